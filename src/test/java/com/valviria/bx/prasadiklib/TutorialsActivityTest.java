/*
 * Tests TutorialsActivity against a ServerStandIn HTTP server that serves stubs/server/data and is
 * started once for the class. The tests cover a download followed by playback in PlayerActivity, a
 * video already on the device, sharing from a reused grid tile, and a failed download. Downloads
 * run on real background threads here, so waitFor alternates sleeps with main-looper idles until
 * its condition holds. setUp clears FileProvider's static cache before and after each test.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class TutorialsActivityTest {
    private static HttpServer myServer;
    private File myTutorialFolder;

    @BeforeClass
    public static void startServer() throws Exception {
        myServer = ServerStandIn.start(new File("stubs/server/data"));
    }

    @AfterClass
    public static void stopServer() {
        myServer.stop(0);
    }

    @Before
    @After
    public void setUp() throws Exception {
        CommonUtils.AppFolderName = "Prasadik";
        // The folder follows the AppFolderName set on the line above.
        myTutorialFolder = new File(Environment.getExternalStorageDirectory(), "Prasadik/Tutorial");
        // FileProvider keeps the roots it read (the external folder) for good; each test has a new one
        Field myCache = FileProvider.class.getDeclaredField("sCache");
        myCache.setAccessible(true);
        ((Map<?, ?>) myCache.get(null)).clear();
    }

    @Test
    public void aNewTutorialDownloadsFromTheServerAndPlays() throws Exception {
        TutorialsActivity myActivity = Robolectric.setupActivity(TutorialsActivity.class);
        GridView myGrid = (GridView) myActivity.findViewById(R.id.gridViewSelectTutorialsUrlList);
        // With no tutorialsurl.json written, the first tile is titled "How to start".
        assertEquals("How to start", ((TextView) myGrid.getAdapter().getView(0, null, myGrid)
                .findViewById(R.id.textViewTutorialTitle)).getText().toString());
        // When no video file is present, the click opens a dialog whose download button starts the
        // download.
        myGrid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogVideoDownload).performClick();
        ShadowActivity myShadow = shadowOf(myActivity);
        // The download ends by starting the player for a result, and that is the condition waited
        // for.
        waitFor(() -> myShadow.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult myStarted = myShadow.getNextStartedActivityForResult();
        assertEquals(122, myStarted.requestCode);
        assertEquals(PlayerActivity.class.getName(), myStarted.intent.getComponent().getClassName());
        File myVideo = new File(myTutorialFolder, "howtostart.mp4");
        assertEquals(new File("stubs/server/data/tutorials/howtostart.mp4").length(), myVideo.length());
        // The temporary .tmp name must be gone once the download is complete.
        assertFalse(new File(myTutorialFolder, "howtostart.mp4.tmp").exists());

        // the player plays the downloaded file
        PlayerActivity myPlayer = Robolectric.buildActivity(PlayerActivity.class, myStarted.intent).setup().get();
        ShadowVideoView myVideoView = shadowOf((VideoView) myPlayer.findViewById(R.id.videoViewPlayer));
        assertEquals(myStarted.intent.getData().toString(), myVideoView.getVideoURIString());
        assertEquals(ShadowVideoView.START, myVideoView.getCurrentVideoState());
    }

    @Test
    public void aTutorialOnTheDeviceOpensAtOnce() throws Exception {
        myTutorialFolder.mkdirs();
        // An empty file with the expected name counts as present, so the click skips the dialog
        // and starts the player at once.
        new File(myTutorialFolder, "howtostart.mp4").createNewFile();
        TutorialsActivity myActivity = Robolectric.setupActivity(TutorialsActivity.class);
        ((GridView) myActivity.findViewById(R.id.gridViewSelectTutorialsUrlList)).performItemClick(null, 0, 0);

        assertNull(ShadowDialog.getLatestDialog());
        Intent myStarted = shadowOf(myActivity).peekNextStartedActivityForResult().intent;
        assertEquals(PlayerActivity.class.getName(), myStarted.getComponent().getClassName());
        assertTrue(myStarted.getData().getPath().endsWith("/Prasadik/Tutorial/howtostart.mp4"));
    }

    @Test
    public void aReusedTileSharesItsOwnTutorial() throws Exception {
        TutorialsActivity myActivity = startWithList("{\"Title\":\"Lesson 1\",\"Url\":\"one\",\"DownloadUrl\":\"\"},{\"Title\":\"Lesson 2\",\"Url\":\"two\",\"DownloadUrl\":\"\"}");
        GridView myGrid = (GridView) myActivity.findViewById(R.id.gridViewSelectTutorialsUrlList);
        // The tile built for position 0 is passed back as convertView for position 1. The share
        // listener must therefore be rebound, and the shared text must name Lesson 2 with a link
        // built from its Url, "two".
        android.view.View myTile = myGrid.getAdapter().getView(0, null, myGrid);
        myGrid.getAdapter().getView(1, myTile, myGrid).findViewById(R.id.imageViewTutorialShareImage).performClick();
        Intent myShared = shadowOf(myActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(myShared.getStringExtra(Intent.EXTRA_TEXT).contains("'Lesson 2' link: https://www.youtube.com/watch?v=two"));
    }

    @Test
    public void aFailedDownloadShowsItsErrorAndLeavesNoFile() throws Exception {
        // a list whose video the server does not have
        TutorialsActivity myActivity = startWithList("{\"Title\":\"Gone\",\"Url\":\"\",\"DownloadUrl\":\"http://localhost:8642/tutorials/gone.mp4\"}");
        GridView myGrid = (GridView) myActivity.findViewById(R.id.gridViewSelectTutorialsUrlList);
        // This test clicks the tile's download image rather than the grid item.
        myGrid.getAdapter().getView(0, null, myGrid).findViewById(R.id.imageViewTutorialdownloadImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogVideoDownload).performClick();
        // The wait ends once the latest alert dialog is something other than a ProgressDialog, or
        // after the loop's limit.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        // The failure leaves no .tmp file and starts no player.
        assertEquals("Error: Unable to download video.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(new File(myTutorialFolder, "gone.mp4.tmp").exists());
        assertNull(shadowOf(myActivity).getNextStartedActivity());
    }

    /** Opens the tutorials on a device whose tutorial list holds the given entries. */
    private TutorialsActivity startWithList(String theTutorials) throws Exception {
        // The JSON wraps the entries in a "Tutorial" array of Title, Url and DownloadUrl objects.
        // It is written before setupActivity, since the list is read when the screen starts.
        myTutorialFolder.mkdirs();
        FileWriter myWriter = new FileWriter(new File(myTutorialFolder, "tutorialsurl.json"));
        myWriter.write("{\"Tutorial\":[" + theTutorials + "]}");
        myWriter.close();
        return Robolectric.setupActivity(TutorialsActivity.class);
    }

    /** Runs the main looper until the download task has reported back. */
    private static void waitFor(BooleanSupplier theDone) throws InterruptedException {
        // The loop allows at most 200 rounds of 50 ms, about 10 seconds. It returns quietly on
        // timeout, so the assertion that follows reports the failure.
        for (int i = 0; i < 200 && !theDone.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
