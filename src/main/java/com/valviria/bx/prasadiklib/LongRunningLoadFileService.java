/*
 * Requests a file entry from the server as a background task, optionally under a modal progress
 * dialog, and reports back to the Context that created it. doInBackground posts the product,
 * contact and subscription fields, a hashed device identifier and the requested data path as JSON.
 * It then scans the reply for the first Success or Fail header and sets messageText from that
 * response's detail. onPostExecute closes the dialog and calls the handler with a fixed template
 * list; messageText is the only result of the background work that reaches the handler.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that requests a file from the server and reports the file data to the calling context.
 */
public class LongRunningLoadFileService extends AsyncTask<String, String, String> {
    // The calling context must implement LongRunningLoadFileServiceHandler
    private LongRunningLoadFileServiceHandler handler;
    protected Context ctx;
    // Progress Dialog
    protected ProgressDialog progressDlg;
    /**
     * Must not be null. A non-empty value creates the progress dialog and becomes its first
     * message; an empty value means no dialog at all.
     */
    String myInfo = "";
    // messageText contains the error message of service else returned with success or failure
    private String messageText = "";
    private String myMobile = "";
    private String myEmail = "";
    private String myRegistration = "";
    private String myCouponCode = "";
    /**
     * Sent unchanged as the RequestData field of the request.
     */
    private String myDataPath = "";

    public LongRunningLoadFileService(Context ctx, String myInfo, String myEmail, String myMobile, String myCouponCode, String myRegistration, String myDataPath) {
        this.ctx=ctx;
        this.myInfo=myInfo;
        // show a progress dialog only when a message is given
        if (!this.myInfo.isEmpty()){
            // progressDlg is created only here, and every later use is guarded by the same isEmpty
            // test, so it is never touched while null. It is not cancelable, so it stays up until
            // onPostExecute dismisses it.
            this.progressDlg = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
            this.progressDlg.setMessage(this.myInfo);
            this.progressDlg.setIndeterminate(true);
            this.progressDlg.setCancelable(false);
        }
        this.myMobile = myMobile;
        this.myEmail = myEmail;
        this.myRegistration = myRegistration;
        this.myCouponCode = myCouponCode;
        this.myDataPath = myDataPath;
        // Throws ClassCastException at construction if ctx does not implement the handler
        // interface.
        handler = (LongRunningLoadFileServiceHandler) ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!this.myInfo.isEmpty()){
            // Runs on the calling thread before doInBackground starts, so the dialog covers the
            // whole request.
            this.progressDlg.show();
        }
    }

    // Main Processing
    @Override
    protected String doInBackground(String... params) {

        String ReturnData=null;

        // do your network stuff
            String tmpReturnData;
            String tmpMessage="";

        try {
            final String PATH2SERVER=ctx.getResources().getString(R.string.prasadik_url) + "Files.php";
            System.out.println("url:"+PATH2SERVER);
            URL url = new URL(PATH2SERVER);
            HttpURLConnection connection=null;
            connection = (HttpURLConnection)url.openConnection();
            // A timeout throws into the outer catch, leaving ReturnData null and the generic error
            // message.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("charset","utf-8");
            connection.setRequestMethod("POST");
            TelephonyManager telephonyManager = ((TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE));
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            // The id text is the telephony device id followed by the Wi-Fi MAC address in
            // parentheses. SimpleSHA1.SHA1 hashes it; if either checked exception is thrown, the
            // request goes out with an empty DeviceId.
            String tmpId = telephonyManager.getDeviceId()+"("+wifiManager.getConnectionInfo().getMacAddress()+")";
            String tmpMId = "";
            try {
                tmpMId = SimpleSHA1.SHA1(tmpId);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String requestString="";
            requestString="{ \"ProductId\": " + "\"" +CommonUtils.ProductId + "\"," ;
            requestString+="\"Mobile\": " + "\"" + myMobile + "\"," ;
            requestString+="\"DeviceId\": " + "\"" + tmpMId + "\"," ;
            requestString+="\"Email\": " + "\"" + myEmail + "\"," ;
            requestString+="\"Registration\": " + "\"" + myRegistration + "\"," ;
            requestString+="\"CouponCode\": " + "\"" + myCouponCode + "\"," ;
            // Plugin, RequestType and Offline are fixed values. The other seven fields come from
            // the constructor, CommonUtils.ProductId and the device hash.
            requestString+="\"Plugin\": " + "\"All\"," ;
            requestString+="\"RequestType\": " + "\"File\"," ;
            requestString+="\"RequestData\": " + "\"" + myDataPath + "\"," ;
            requestString+="\"Offline\": " + "\"True\"" + "}" ;
            OutputStreamWriter wd = new OutputStreamWriter(connection.getOutputStream());
            wd.write(requestString.toString());
            wd.flush();
            wd.close();
            StringBuilder sb = new StringBuilder();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Read Server Response
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line)
                            .append("\n");
                }
                br.close();
                ReturnData = sb.toString();
                if (ReturnData != null) {
                    publishProgress("Please wait, querying data from server .... ");
                    try {
                        // Wraps a lone object so that both reply shapes go through one loop; an
                        // empty body becomes [], the loop does nothing, and ReturnData ends as
                        // null.
                        if (!ReturnData.startsWith("[")) {
                            ReturnData = "[" + ReturnData + "]";
                        }
                        JSONArray jArray = new JSONArray(ReturnData);
                        // stays null unless a Success or Fail response is found
                        ReturnData = null;
                        // Elements are read in order, and the first Success or Fail header stops
                        // the scan; any other type only sets a generic message and the scan
                        // continues. Example: a Pending header followed by a Fail header with
                        // Message x leaves ReturnData as Fail and messageText as  - Error : "x".
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            JSONObject jsonObject = jObject.getJSONObject("ResponseHeader");
                            tmpReturnData = jsonObject.getString("ResponseType");
                            if (tmpReturnData.equalsIgnoreCase("Success")) {
                                // Success
                                ReturnData = tmpReturnData;
                                jsonObject = jObject.getJSONObject("ResponseDetail");
                                messageText = CommonUtils.getStringFromJson(jsonObject, "Message", "");
                                break;
                            } else if (tmpReturnData.equalsIgnoreCase("Fail")) {
                                jsonObject = jObject.getJSONObject("ResponseDetail");
                                tmpMessage = CommonUtils.getStringFromJson(jsonObject, "Message", "");
                                messageText=String.format(" - Error : \"%s\"", tmpMessage);
                                ReturnData = tmpReturnData;
                                break;
                            } else {
                                messageText=String.format(" - Error : While getting data from server .");
                            }
                        }
                    } catch (Exception e) {
                        // Covers JSON errors such as a missing ResponseHeader, ResponseType or
                        // ResponseDetail, and discards any Success or Fail found so far.
                        messageText=" - Error : While getting data from server.";
                        e.printStackTrace();
                        ReturnData = null;
                    }
                }
            }
            connection.disconnect();
        }catch (Exception e) {
            // An unknown host gets the connection-problem message with no stack trace printed;
            // every other failure gets the generic message.
            if (e instanceof UnknownHostException) {
                messageText=" - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, You may try again later.";
            } else {
                messageText=" - Error : While getting data from server.";
                e.printStackTrace();
            }
        }

        return ReturnData;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (!this.myInfo.isEmpty()){
            // values[0] is the single string that publishProgress sends, so once the reply has
            // been read the dialog text switches from myInfo to the querying message.
            this.progressDlg.setMessage(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String ReturnData) {
        if (!this.myInfo.isEmpty()) {
            // Dismissed on the calling thread before the handler is called.
            this.progressDlg.dismiss();
        }
        // the fixed file list is always reported as loaded
        boolean tmpReturnData = true;

        JSONObject jsonFileData = null;
        try {
            // The literal holds one Templates array of Thumb and File pairs; if it failed to
            // parse, jsonFileData would reach the handler as null.
            jsonFileData = new JSONObject("{    \"Templates\": [        {            \"Thumb\": \"1.jpg\",            \"File\": \"1.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"2.jpg\",            \"File\": \"2.zip\"        },        {            \"Thumb\": \"3.jpg\",            \"File\": \"3.zip\"        }    ]}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.LongRunningLoadFileServiceComplete(tmpReturnData, jsonFileData,messageText);
    }

    public interface LongRunningLoadFileServiceHandler {
        /**
         * Implemented by the Context given to the constructor and called once per run from
         * onPostExecute.
         */
        void LongRunningLoadFileServiceComplete(boolean success, JSONObject jsonFileData, String messageDetails);
    }

}
