/*
 * Runs LongRunningLoadFileService against the local HTTP server that ServerStandIn starts on
 * stubs/server/data. It checks the message the completion callback hands back for a file the
 * server has and for one it lacks, and the JSON body the task sends. The server is started once
 * for the class and stopped after it. Each test builds a fresh Caller activity, waits for the
 * task, then drains the main looper so the callback has run before any assertion.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LongRunningLoadFileServiceTest {
    private static HttpServer myServer;

    /** A caller that hands in its handler, as the task asks of its callers. */
    public static class Caller extends Activity implements LongRunningLoadFileService.LongRunningLoadFileServiceHandler {
        /**
         * Keeps only the last messageDetails; the success flag and the JSON data are not recorded.
         */
        String myMessage;

        @Override
        public void LongRunningLoadFileServiceComplete(boolean success, JSONObject jsonFileData, String messageDetails) {
            myMessage = messageDetails;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        myServer = ServerStandIn.start(new File("stubs/server/data"));
    }

    @AfterClass
    public static void stopServer() {
        myServer.stop(0);
    }

    private Caller call(String dataPath) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Caller myCaller = Robolectric.buildActivity(Caller.class).setup().get();
        // get() blocks until the background work returns, but the completion callback is still
        // queued on the main looper, so the next line idles the looper to run it.
        new LongRunningLoadFileService(myCaller, "", "", "", "", "false", dataPath).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        return myCaller;
    }

    @Test
    public void aFileTheServerHoldsIsReportedWithItsMessage() throws Exception {
        assertEquals("File found.", call("Products/ZI/Notification.txt").myMessage);
    }

    @Test
    public void aFileTheServerLacksGivesItsFailMessage() throws Exception {
        assertEquals(" - Error : \"File not found.\"", call("Products/ZI/none.txt").myMessage);
    }

    @Test
    public void theRequestIsJson() throws Exception {
        // A one-element array lets the anonymous handler, which runs on the server's thread, pass
        // the body back to the test.
        final String[] myBody = new String[1];
        // Captures the raw request body for /Files.php and answers 404 with no body (length -1),
        // so the call is expected to fail while the body is still recorded.
        myServer.createContext("/Files.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                myBody[0] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        try {
            call("Products/ZI/Notification.txt");
        } finally {
            // Removed in finally so that later tests on this shared server are not answered by the
            // capturing handler, even if the call throws.
            myServer.removeContext("/Files.php");
        }
        JSONObject myRequest = new JSONObject(myBody[0]);
        // RequestData must carry the path given to the task unchanged.
        assertEquals("Products/ZI/Notification.txt", myRequest.getString("RequestData"));
        assertEquals("True", myRequest.getString("Offline"));
    }
}
