package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static HttpServer myServer;
    private static File myDataDir;

    @BeforeClass
    public static void startServer() throws Exception {
        // a copy of the server's data, as one test spoils its notification file
        myDataDir = Files.createTempDirectory("serverdata").toFile();
        final Path mySource = new File("stubs/server/data").toPath();
        try (Stream<Path> myPaths = Files.walk(mySource)) {
            for (Path myPath : (Iterable<Path>) myPaths::iterator) {
                Path myTarget = myDataDir.toPath().resolve(mySource.relativize(myPath).toString());
                if (Files.isDirectory(myPath)) {
                    Files.createDirectories(myTarget);
                } else {
                    Files.copy(myPath, myTarget, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        myServer = startStubServer();
    }

    private static HttpServer startStubServer() throws Exception {
        // the server stand-in is package-less, so reached by name
        return (HttpServer) Class.forName("StubServer").getMethod("start", int.class, File.class).invoke(null, 8642, myDataDir);
    }

    @AfterClass
    public static void stopServer() {
        myServer.stop(0);
    }

    @Before
    public void setUp() {
        // what SplashScreen sets for the app
        CommonUtils.AppFolderName = "Prasadik";
        CommonUtils.AlertTitle = "Prasadik";
        CommonUtils.PreferenceFileName = "PrasadikPreference.xml";
        CommonUtils.ProductId = "ZI";
        CommonUtils.GetMoreProductId = "ZI2";
        CommonUtils.GreetingFolderJsonFileName = "Prasadik-Folder-Greetings-2.json";
        CommonUtils.GreetingDesignDbFileName = "Prasadik-Greetings.designdb";
        CommonUtils.NotificationVersionKey = "NotifyVersionV2";
        CommonUtils.NotificationPhotoKey = "NotifyPhotoV2";
        CommonUtils.DataJsonBrandSchemaPath = "PrasadikSchemaPath";
        CommonUtils.AutoSelectGreetings = true;
    }

    private MainActivity startMain() {
        Intent myIntent = new Intent().putExtra("assetsstructure", CommonUtils.readFileFromAssets("Data/assetsstructure.json", RuntimeEnvironment.getApplication()));
        MainActivity myActivity = Robolectric.buildActivity(MainActivity.class, myIntent).setup().get();
        waitForTasks();
        return myActivity;
    }

    /** Tasks run one after another, so an empty one ends after those started before it. */
    private static void waitForTasks() {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }
            }.execute().get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int designCount(MainActivity activity) {
        return ((GridView) activity.findViewById(R.id.gridViewMainDesigns)).getAdapter().getCount();
    }

    private static String latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aDesignOpensItsDetailsAndTheirResultIsRenderedIntoAGreeting() throws Exception {
        MainActivity myMain = startMain();
        assertEquals(2, designCount(myMain));
        GridView myGrid = (GridView) myMain.findViewById(R.id.gridViewMainDesigns);
        myGrid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult myDetails = shadowOf(myMain).getNextStartedActivityForResult();
        assertEquals(DesignDetailsActivity.class.getName(), myDetails.intent.getComponent().getClassName());
        assertEquals("BMX-Demo/Themes/Templates/Greetings/Birthday/Birthday.json", myDetails.intent.getStringExtra("schemaFilePath"));
        assertEquals(2, myDetails.intent.getIntExtra("deleteSelection", 0));

        // a registered user fills in the name and presses Done
        CommonUtils.setSettingPreference(myMain, "registration", "true");
        CommonUtils.saveCompanyJsonFileToPreference(myMain, "company.json", "{\"Organization-Authority-Name\": \"Ravi\", \"Organization-Phone\": \"98450\"}");
        DesignDetailsActivity myDetailsActivity = Robolectric.buildActivity(DesignDetailsActivity.class, myDetails.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) myDetailsActivity.findViewById(R.id.editTextF03)).setText("Asha");
        myDetailsActivity.FragmentButtonClickFiveComplete("", "Done", new View(myDetailsActivity));
        shadowOf(myMain).receiveResult(myDetails.intent, shadowOf(myDetailsActivity).getResultCode(), shadowOf(myDetailsActivity).getResultIntent());

        // writeDataJson hands the greeting to the renderer
        ShadowActivity.IntentForResult myRender = shadowOf(myMain).getNextStartedActivityForResult();
        assertEquals(105, myRender.requestCode);
        JSONObject myData = new JSONObject(CommonUtils.readFile(myRender.intent.getStringExtra("DataJsonPath")));
        assertEquals("BMX-Demo/Themes/Templates/Greetings/Birthday/Birthday.json", myData.getString("PrasadikSchemaPath"));
        assertEquals("BMX-Demo/Themes/Templates/Greetings/Birthday/Birthday.dgpng", myData.getString("DesignPath"));
        assertEquals("Asha", myData.getString("F03"));
        assertEquals("BMX-Demo/Themes/Clipart/Greetings/Birthday/logo.dgpng", myData.getString("F05"));
        assertEquals("28", myData.getString("F03FontSize"));

        DisplayActivity myRenderer = Robolectric.buildActivity(DisplayActivity.class, myRender.intent).setup().get();
        String[] myGreetings = new File(CommonUtils.SDCardBasePath + "/OutputImage").list();
        assertEquals(1, myGreetings.length);
        myRenderer.onBackPressed();
        assertTrue(shadowOf(myRenderer).getResultIntent().getBooleanExtra("result", false));
        shadowOf(myMain).receiveResult(myRender.intent, shadowOf(myRenderer).getResultCode(), shadowOf(myRenderer).getResultIntent());
        assertEquals("Greeting saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationDownloadsTheProductFilesAndTheListGainsTheNewDesign() throws Exception {
        MainActivity myMain = startMain();
        new LongRunningNotification(myMain, "", "", "", "", "false", true).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(CommonUtils.SDCardBasePath + "/Notification/Notification.txt").isFile());
        assertTrue(new File(CommonUtils.SDCardBasePath + "/Notification/notify.png").isFile());
        assertTrue(new File(CommonUtils.SDCardBasePath + "/ProductJson/Prasadik-Greetings.designdb").isFile());
        assertEquals(3, designCount(myMain));
        assertNull(latestAlert());
    }

    @Test
    public void notificationWithABadNotificationFileShowsTheError() throws Exception {
        File myNotification = new File(myDataDir, "Products/ZI/Notification.txt");
        byte[] myGood = Files.readAllBytes(myNotification.toPath());
        Files.write(myNotification.toPath(), "not json".getBytes());
        try {
            MainActivity myMain = startMain();
            new LongRunningNotification(myMain, "", "", "", "", "false", true).execute().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("5005 - Error : While getting data from server.", latestAlert());
        } finally {
            Files.write(myNotification.toPath(), myGood);
        }
    }

    @Test
    public void whatsNewRefreshesTheDesignsAndTheTutorialList() throws Exception {
        MainActivity myMain = startMain();
        shadowOf(myMain).clickMenuItem(R.id.menuMainWhatsNew);
        waitForTasks();
        assertEquals("Designs are up to date.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, designCount(myMain));
        assertTrue(new File(CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurl.json").isFile());
        Properties myPreferences = new Properties();
        myPreferences.loadFromXML(new FileInputStream(myMain.getFileStreamPath(CommonUtils.PreferenceFileName)));
        assertEquals("false", myPreferences.getProperty("whats_new"));
    }

    @Test
    public void whatsNewWithTheServerDownShowsTheError() throws Exception {
        MainActivity myMain = startMain();
        myServer.stop(0);
        try {
            shadowOf(myMain).clickMenuItem(R.id.menuMainWhatsNew);
            waitForTasks();
        } finally {
            myServer = startStubServer();
        }
        assertEquals("5003 - Error : While getting data from server.", latestAlert());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getMoreShowsTheServersDesignsOnly() {
        MainActivity myMain = startMain();
        shadowOf(myMain).clickMenuItem(R.id.menuMainGetMore);
        waitForTasks();
        assertEquals(1, designCount(myMain));
        ((GridView) myMain.findViewById(R.id.gridViewMainDesigns)).performItemClick(null, 0, 0);
        assertNull(shadowOf(myMain).getNextStartedActivity());
    }

    @Test
    public void getMoreOfATypeTheServerLacksShowsItsFailAnswer() {
        MainActivity myMain = startMain();
        CommonUtils.SelectedType = "Cards";
        shadowOf(myMain).clickMenuItem(R.id.menuMainGetMore);
        waitForTasks();
        assertEquals(" \"Folder not found.\"", latestAlert());
        assertEquals(2, designCount(myMain));
    }
}
