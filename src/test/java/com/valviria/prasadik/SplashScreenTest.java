/*
 * Runs SplashScreen's start-up flow under Robolectric against a ServerStandIn server that serves a
 * fresh temporary data folder. Each test seeds PrasadikPreference.xml as a Properties XML file
 * and, where needed, version folders on external storage. It then starts the splash and lets two
 * seconds of main-looper time pass. Afterwards it reads the preferences back and follows the
 * activities started for result, passing each child's result back with returnResult. setUp makes
 * AsyncTasks finish synchronously, fixes ANDROID_ID and grants the permissions the flow checks.
 */
package com.valviria.prasadik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.valviria.bx.prasadiklib.CommonUtils;
import com.valviria.bx.prasadiklib.MainActivity;
import com.valviria.bx.prasadiklib.RegistrationActivity;
import com.valviria.bx.prasadiklib.ServerStandIn;
import com.valviria.bx.prasadiklib.SettingsActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

/** The start: SplashScreen against the server stand-in (which refuses every registration). */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    static HttpServer myServer;
    static File myDataDir;

    @BeforeClass
    public static void startServer() throws Exception {
        // A new temporary folder for each class run means devices.txt, read by the last test,
        // holds only what this run wrote.
        myDataDir = Files.createTempDirectory("server-data").toFile();
        myServer = ServerStandIn.start(myDataDir);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        myServer.stop(0);
    }

    @Before
    public void setUp() {
        // Background work runs at once, so each step is settled by idling the main looper
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // The device's id (the app's machine id is made from it)
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5a1d0c3e9f2b4a67");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Version folders are named Prasadik/vN on external storage; SplashScreen compares N with the
     * package's versionCode.
     */
    private static File versionFolder(int version) {
        return new File(Environment.getExternalStorageDirectory(), "Prasadik/v" + version);
    }

    /**
     * The arguments are taken as key, value pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException. Mode 0 is MODE_PRIVATE, which replaces any earlier file.
     */
    private static void storePreferences(String... keyValues) throws Exception {
        Properties myProperties = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            myProperties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        java.io.FileOutputStream myOut = RuntimeEnvironment.getApplication().openFileOutput("PrasadikPreference.xml", 0);
        myProperties.storeToXML(myOut, null);
        myOut.close();
    }

    /**
     * Returns null for a key that is absent, and throws FileNotFoundException if the file was
     * never written.
     */
    private static String preference(String key) throws Exception {
        Properties myProperties = new Properties();
        FileInputStream myIn = new FileInputStream(RuntimeEnvironment.getApplication().getFileStreamPath("PrasadikPreference.xml"));
        myProperties.loadFromXML(myIn);
        myIn.close();
        return myProperties.getProperty(key);
    }

    private static void settle() {
        // Runs every main-looper task due within the next two seconds of simulated time, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static SplashScreen startSplash() {
        SplashScreen mySplash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        settle();
        return mySplash;
    }

    /** Opens the screen the parent started and returns it; asserts its class and request code. */
    private static <T extends Activity> T follow(Activity parent, Class<T> screen, int requestCode, IntentForResult[] started) {
        // The one-element array returns the popped IntentForResult to the caller, which needs it
        // later for returnResult.
        started[0] = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started[0].intent.getComponent().getClassName());
        assertEquals(requestCode, started[0].requestCode);
        return Robolectric.buildActivity(screen, started[0].intent).setup().get();
    }

    private static void returnResult(Activity parent, Activity child, IntentForResult started) {
        // receiveResult hands the child's result code and intent to the parent's onActivityResult,
        // matched to the parent by the original intent.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    @Test
    public void freshInstallGoesToRegistrationThenSettingsThenMain() throws Exception {
        SplashScreen mySplash = startSplash();
        IntentForResult[] myStarted = new IntentForResult[1];

        // Refused by the server: the registration screen, Back goes on to settings
        RegistrationActivity myRegistration = follow(mySplash, RegistrationActivity.class, 129, myStarted);
        ((Button) myRegistration.findViewById(R.id.buttonBackRegistration)).performClick();
        assertTrue(myRegistration.isFinishing());
        returnResult(mySplash, myRegistration, myStarted[0]);

        // Settings comes next with request code 101 and an assetsstructure extra describing the
        // folders.
        SettingsActivity mySettings = follow(mySplash, SettingsActivity.class, 101, myStarted);
        assertTrue(myStarted[0].intent.getStringExtra("assetsstructure").contains("Folders"));
        ((EditText) mySettings.findViewById(R.id.editTextSettingsName)).setText("Asha");
        ((EditText) mySettings.findViewById(R.id.editTextSettingsPhone)).setText("12345");
        ((Button) mySettings.findViewById(R.id.buttonSettingsSave)).performClick();
        // Saving sets setting to true and stores the entered name in company.json under
        // Organization-Authority-Name.
        assertEquals("true", preference("setting"));
        assertEquals("Asha", CommonUtils.getStringFromJson(CommonUtils.loadCompanyJsonFile(mySettings, "company.json"), "Organization-Authority-Name", ""));
        returnResult(mySplash, mySettings, myStarted[0]);

        follow(mySplash, MainActivity.class, 102, myStarted);
        // Registration is never recorded, yet the flow still reaches MainActivity with code 102.
        assertEquals(null, preference("registration"));
    }

    @Test
    public void previewLimitAboveTenGoesOnWithoutTheServer() throws Exception {
        versionFolder(1).mkdirs();
        // A limit of 25 with registration and settings already done, plus a v1 folder, skips the
        // upgrade path.
        storePreferences("preview_limit", "25", "registration", "true", "setting", "true");
        SplashScreen mySplash = startSplash();
        // One preview is spent; a refused check would have taken another
        assertEquals("24", preference("preview_limit"));
        follow(mySplash, MainActivity.class, 102, new IntentForResult[1]);
    }

    @Test
    public void versionFolderUpgradeCapsPreviewLimitAndRemovesGuide() throws Exception {
        // A versionCode of 12 against an existing v8 folder triggers the upgrade: the limit of 25
        // is capped to 10, the guide PDF is deleted and v8 is replaced by v12.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.valviria.prasadik").versionCode = 12;
        versionFolder(8).mkdirs();
        File myGuide = new File(Environment.getExternalStorageDirectory(), "Prasadik/Quick_Startup_Guide.pdf");
        myGuide.getParentFile().mkdirs();
        myGuide.createNewFile();
        storePreferences("preview_limit", "25");
        startSplash();
        assertEquals("10", preference("preview_limit"));
        assertFalse(myGuide.exists());
        assertTrue(versionFolder(12).isDirectory());
        assertFalse(versionFolder(8).exists());
    }

    @Test
    public void refusedDirectRegistrationSpendsAPreviewWhileAnyIsLeft() throws Exception {
        versionFolder(1).mkdirs();
        // With status 2 and five previews, a refusal costs one preview and the device stays
        // registered.
        storePreferences("preview_limit", "5", "registration", "true", "registration_user_status", "2", "setting", "true");
        SplashScreen mySplash = startSplash();
        assertEquals("4", preference("preview_limit"));
        assertEquals("true", preference("registration"));
        follow(mySplash, MainActivity.class, 102, new IntentForResult[1]);
    }

    @Test
    public void refusedDirectRegistrationWithNoPreviewLeftUnregisters() throws Exception {
        versionFolder(1).mkdirs();
        // With no previews left, the same refusal clears registration, resets the status to 0 and
        // sends the user back to registration.
        storePreferences("preview_limit", "0", "registration", "true", "registration_user_status", "2", "setting", "true");
        SplashScreen mySplash = startSplash();
        assertEquals("false", preference("registration"));
        assertEquals("0", preference("registration_user_status"));
        follow(mySplash, RegistrationActivity.class, 129, new IntentForResult[1]);
    }

    @Test
    public void registrationFormIsRefusedByTheServer() throws Exception {
        startSplash();
        // The form is opened directly rather than through the splash; the splash start only runs
        // the start-up steps first.
        RegistrationActivity myRegistration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) myRegistration.findViewById(R.id.editTextRegistrationName)).setText("Asha");
        ((EditText) myRegistration.findViewById(R.id.editTextRegistrationEmail)).setText("asha@example.com");
        ((EditText) myRegistration.findViewById(R.id.editTextRegistrationMobile)).setText("12345");
        ((Button) myRegistration.findViewById(R.id.buttonRegistrationSubmit)).performClick();
        settle();
        assertFalse(myRegistration.isFinishing());
        // After a refusal the entered email is kept in reg_email, but registration stays unset and
        // the form stays open.
        assertEquals(null, preference("registration"));
        assertEquals("asha@example.com", preference("reg_email"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("4002 - Error: Registration refused"));
    }

    @Test
    public void deviceRegistrationStoresTheIdOnlyOnSuccess() throws Exception {
        // Without Play services the start registers no device
        SplashScreen mySplash = startSplash();
        // An empty registration id means no device was registered.
        assertEquals("", CommonUtils.getRegistrationId(mySplash, "gcmNotificationName"));

        // With Play services the start fetches a token and the server accepts the device
        PackageInfo myPlayServices = new PackageInfo();
        myPlayServices.packageName = "com.google.android.gms";
        myPlayServices.applicationInfo = new android.content.pm.ApplicationInfo();
        myPlayServices.applicationInfo.packageName = "com.google.android.gms";
        myPlayServices.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(myPlayServices);
        // A second start within the same test now finds the package, fetches an id and registers
        // the device.
        mySplash = startSplash();
        String myId = CommonUtils.getRegistrationId(mySplash, "gcmNotificationName");
        assertFalse(myId.isEmpty());
        // The server records accepted ids in devices.txt inside its data folder.
        assertTrue(new String(Files.readAllBytes(new File(myDataDir, "devices.txt").toPath()), "UTF-8").contains(myId));
    }
}
