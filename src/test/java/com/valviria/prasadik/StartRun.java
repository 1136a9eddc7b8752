package com.valviria.prasadik;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.valviria.bx.prasadiklib.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (run only when named: mvn test -Dtest=StartRun): starts the server stand-in,
 * launches SplashScreen on a device with the app's permissions granted and Play services installed, lets it go
 * screen to screen as far as it goes on its own, and saves each screen reached as target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void run() throws Exception {
        HttpServer myServer = ServerStandIn.start(ServerStandIn.copyOfData());

        // The device's id (the app's machine id is made from it)
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5a1d0c3e9f2b4a67");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PackageInfo myPlayServices = new PackageInfo();
        myPlayServices.packageName = "com.google.android.gms";
        myPlayServices.applicationInfo = new ApplicationInfo();
        myPlayServices.applicationInfo.packageName = "com.google.android.gms";
        myPlayServices.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(myPlayServices);

        File myScreens = new File("target/screens");
        myScreens.mkdirs();
        Activity myScreen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        for (int myCount = 1; myScreen != null; myCount++) {
            idle(5);
            File myPng = new File(myScreens, String.format("%02d-%s.png", myCount, myScreen.getClass().getSimpleName()));
            save(myScreen, myPng);
            System.out.println("Screen " + myCount + ": " + myScreen.getClass().getName() + " -> " + myPng.getPath());
            // Up to 20 s for the screen to move on by itself
            IntentForResult myNext = null;
            for (int mySecond = 0; mySecond < 20 && myNext == null && !myScreen.isFinishing(); mySecond++) {
                idle(10);
                myNext = shadowOf(myScreen).getNextStartedActivityForResult();
            }
            if (myNext == null) {
                System.out.println(myScreen.isFinishing() ? "The run ends: the screen closed." : "The run stops here: this screen waits for the user.");
                break;
            }
            myScreen = Robolectric.buildActivity(Class.forName(myNext.intent.getComponent().getClassName()).asSubclass(Activity.class), myNext.intent).setup().get();
        }
        myServer.stop(0);
    }

    /** Lets background tasks run and the main looper's clock move on, in steps of 100 ms. */
    private static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void save(Activity screen, File png) throws Exception {
        View myView = screen.getWindow().getDecorView();
        int myWidth = screen.getResources().getDisplayMetrics().widthPixels;
        int myHeight = screen.getResources().getDisplayMetrics().heightPixels;
        myView.measure(View.MeasureSpec.makeMeasureSpec(myWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(myHeight, View.MeasureSpec.EXACTLY));
        myView.layout(0, 0, myWidth, myHeight);
        Bitmap myBitmap = Bitmap.createBitmap(myWidth, myHeight, Bitmap.Config.ARGB_8888);
        myView.draw(new Canvas(myBitmap));
        FileOutputStream myOut = new FileOutputStream(png);
        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, myOut);
        myOut.close();
    }
}
