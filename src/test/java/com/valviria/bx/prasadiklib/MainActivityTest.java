/*
 * Drives MainActivity end to end under Robolectric against the local HTTP server, which serves a
 * temporary copy of stubs/server/data. The copy lets one test corrupt the notification file and
 * restore it. Before each test the CommonUtils statics are filled, and the tutorial and what's-new
 * preferences are set to "false" so a start counts as a later start. startMain builds the activity
 * with the asset structure in its intent, and waitForTasks lets pending tasks and their
 * main-looper callbacks finish. The tests then check the grid's design count, the activities
 * started, the files under SDCardBasePath, and the alert or toast text.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Static and reassigned: whatsNewWithTheServerDownShowsTheError stops the server and starts a
     * new one, and stopServer then stops that one.
     */
    private static HttpServer myServer;
    private static File myDataDir;

    @BeforeClass
    public static void startServer() throws Exception {
        // a copy of the server's data, as one test spoils its notification file
        myDataDir = ServerStandIn.copyOfData();
        myServer = ServerStandIn.start(myDataDir);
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
        // how-to-start seen and what's new installed: a later start
        CommonUtils.setSettingPreference(RuntimeEnvironment.getApplication(), "tutorial", "false");
        CommonUtils.setSettingPreference(RuntimeEnvironment.getApplication(), "whats_new", "false");
    }

    private MainActivity startMain() {
        // The asset structure JSON read from the app's assets goes in as the "assetsstructure"
        // extra of the intent MainActivity is built with.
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
            // Any failure or interruption of the wait is rethrown as an AssertionError, so the
            // test stops instead of checking a half-finished state.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int designCount(MainActivity activity) {
        return ((GridView) activity.findViewById(R.id.gridViewMainDesigns)).getAdapter().getCount();
    }

    private static String latestAlert() {
        // Returns null when no alert dialog has been shown, so tests can assert that none
        // appeared.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aDesignOpensItsDetails() {
        MainActivity myMain = startMain();
        // A later start lists two designs. Clicking the first must start DesignDetailsActivity for
        // result with request code 103 and the Birthday schema path.
        assertEquals(2, designCount(myMain));
        ((GridView) myMain.findViewById(R.id.gridViewMainDesigns)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult myDetails = shadowOf(myMain).getNextStartedActivityForResult();
        assertEquals(DesignDetailsActivity.class.getName(), myDetails.intent.getComponent().getClassName());
        assertEquals(103, myDetails.requestCode);
        assertEquals("BMX-Demo/Themes/Templates/Greetings/Birthday/Birthday.json", myDetails.intent.getStringExtra("schemaFilePath"));
        assertEquals(2, myDetails.intent.getIntExtra("deleteSelection", 0));
    }

    @Test
    public void aFirstStartOpensHowToStartAndInstallsWhatsNew_aLaterStartDoesNeither() {
        File myPreferences = RuntimeEnvironment.getApplication().getFileStreamPath(CommonUtils.PreferenceFileName);
        // Deleting the preference file drops the values setUp wrote, so this start counts as the
        // first.
        myPreferences.delete();
        MainActivity myMain = startMain();
        assertEquals(HowtostartTutorialActivity.class.getName(), shadowOf(myMain).getNextStartedActivity().getComponent().getClassName());
        File myDesignDb = new File(CommonUtils.SDCardBasePath + "/ProductJson/Prasadik-Greetings.designdb");
        assertTrue(myDesignDb.isFile());
        // The first start installs the design db, which brings the list to three designs against
        // two on a later start.
        assertEquals(3, designCount(myMain));

        // how-to-start marks itself seen when it opens
        Robolectric.buildActivity(HowtostartTutorialActivity.class).setup();
        myDesignDb.delete();
        MainActivity myLater = startMain();
        assertNull(shadowOf(myLater).getNextStartedActivity());
        assertFalse(myDesignDb.exists());
    }

    @Test
    public void notificationDownloadsTheProductFilesAndTheListGainsTheNewDesign() throws Exception {
        MainActivity myMain = startMain();
        new LongRunningNotification(myMain, "", "", "", "", "false", true).execute().get();
        // Runs the callbacks the finished task posted to the main looper before the files and the
        // grid are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(CommonUtils.SDCardBasePath + "/Notification/Notification.txt").isFile());
        assertTrue(new File(CommonUtils.SDCardBasePath + "/Notification/notify.png").isFile());
        assertTrue(new File(CommonUtils.SDCardBasePath + "/ProductJson/Prasadik-Greetings.designdb").isFile());
        // Three designs, against two right after start, show the downloaded design db reached the
        // list; no alert means no error was reported.
        assertEquals(3, designCount(myMain));
        assertNull(latestAlert());
    }

    @Test
    public void notificationWithABadNotificationFileShowsTheError() throws Exception {
        File myNotification = new File(myDataDir, "Products/ZI/Notification.txt");
        byte[] myGood = Files.readAllBytes(myNotification.toPath());
        // Corrupts the served copy in place. The finally block writes back the original bytes so
        // later tests in the class still get valid data.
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
        // What's new also saves the tutorial URL list under the Tutorial folder.
        assertTrue(new File(CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurl.json").isFile());
    }

    @Test
    public void whatsNewWithTheServerDownShowsTheError() throws Exception {
        MainActivity myMain = startMain();
        // Stopping the shared server makes the what's-new request fail. The finally block starts a
        // fresh server on the same data so later tests still have one, even if the click throws.
        myServer.stop(0);
        try {
            shadowOf(myMain).clickMenuItem(R.id.menuMainWhatsNew);
            waitForTasks();
        } finally {
            myServer = ServerStandIn.start(myDataDir);
        }
        assertEquals("5003 - Error : While getting data from server.", latestAlert());
        // No toast means the up-to-date message is not shown when the request fails.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getMoreShowsTheServersDesignsOnly() {
        MainActivity myMain = startMain();
        shadowOf(myMain).clickMenuItem(R.id.menuMainGetMore);
        waitForTasks();
        // Get More lists only the one design the server offers, and a click on it starts no
        // activity directly.
        assertEquals(1, designCount(myMain));
        ((GridView) myMain.findViewById(R.id.gridViewMainDesigns)).performItemClick(null, 0, 0);
        assertNull(shadowOf(myMain).getNextStartedActivity());
    }

    @Test
    public void getMoreOfATypeTheServerLacksShowsItsFailAnswer() {
        MainActivity myMain = startMain();
        // SelectedType is changed after start, so Get More asks for a type the server has no
        // folder for.
        CommonUtils.SelectedType = "Cards";
        shadowOf(myMain).clickMenuItem(R.id.menuMainGetMore);
        waitForTasks();
        assertEquals(" \"Folder not found.\"", latestAlert());
        // and no other alert (the progress dialog aside)
        for (Dialog myDialog : ShadowDialog.getShownDialogs()) {
            assertTrue(myDialog instanceof ProgressDialog || myDialog == ShadowAlertDialog.getLatestAlertDialog());
        }
        // The grid still holds the two local designs after the failed fetch.
        assertEquals(2, designCount(myMain));
    }
}
