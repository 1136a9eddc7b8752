/*
 * Refreshes the greeting and brochure catalog files kept in the ProductJson folder, and optionally
 * tutorial and brand-event files, as a background task that reports back to the Context that
 * created it. When the force flag is set, doInBackground posts the product, device and
 * subscription fields as JSON and reads the reply. For each response object it derives a server
 * folder URL, fetches files into .tmp copies, checks that they parse, and only then replaces the
 * live files. onPostExecute turns the returned string into the success and service-exception flags
 * and passes them, with messageText, to the handler.
 */
package com.valviria.bx.prasadiklib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor and callbacks run on the calling thread and doInBackground runs on a worker.
 * Most fields are set once in the constructor and only read afterwards. messageText is written by
 * the worker and read in onPostExecute.
 */
class LongRunningDownloadFolderJson extends AsyncTask<String, String, String> {
    // The calling context must implement LongRunningDownloadFolderJsonServiceHandler
    private LongRunningDownloadFolderJsonServiceHandler handler;
    /**
     * Supplies resources, the package name and preferences, and also serves as the result handler.
     */
    protected Context ctx;
    /**
     * Must not be null, since the constructor and every callback call isEmpty on it.
     */
    String myInfo = "";
    /**
     * Starts false and is set true only in onPostExecute, when doInBackground returned null. That
     * covers a non-200 status and failures that happen before the reply is read.
     */
    private boolean myServiceException;
    /**
     * Stays empty on success and on a non-200 reply; otherwise it holds the 5001, 5002 or 5003
     * message set by doInBackground.
     */
    private String messageText = "";
    private String myMobile = "";
    private String myEmail = "";
    private String myRegistration = "";
    private String myCouponCode = "";
    /**
     * When false, doInBackground makes no network call and returns Success straight away.
     */
    private boolean myForceFolderJsonDownload = false;
    /**
     * Adds the tutorial and brand-event downloads to each response element; their outcome changes
     * neither the result nor the whats_new flag.
     */
    private boolean myDownloadAllFiles = false;

    public LongRunningDownloadFolderJson(Context ctx, String myInfo, String myEmail, String myMobile, String myCouponCode, String myRegistration, boolean myForceFolderJsonDownload, boolean myDownloadAllFiles) {
        this.ctx=ctx;
        this.myInfo=myInfo;
        // no progress dialog is shown for this task
        if (!this.myInfo.isEmpty()){
        }
        this.myServiceException=false;
        // Get Properties
        this.myMobile=myMobile;
        this.myEmail=myEmail;
        this.myRegistration=myRegistration;
        this.myCouponCode=myCouponCode;
        this.myForceFolderJsonDownload=myForceFolderJsonDownload;
        this.myDownloadAllFiles = myDownloadAllFiles;
        // Runs on the calling thread, before doInBackground reads CommonUtils.MId for the DeviceId
        // field.
        CommonUtils.createMId(ctx);
        // The cast throws ClassCastException here if ctx does not implement the handler interface,
        // so a wrong caller fails before any network work starts.
        handler=(LongRunningDownloadFolderJsonServiceHandler) ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!this.myInfo.isEmpty()){
        }
    }

    // Main Processing
    @Override
    protected String doInBackground(String... params) {

        String ReturnData=null;

        // Used only to build the brand-event file location; all other files live under
        // CommonUtils.SDCardBasePath.
        String appPath = Environment.getExternalStorageDirectory().toString();

        if (this.myForceFolderJsonDownload) {
                try {
                    String packageName = ctx.getApplicationContext().getPackageName();
                    String tmpProductId = CommonUtils.ProductId;
                    // One specific application package sends a fixed product id instead of
                    // CommonUtils.ProductId; every other package sends the shared value.
                    if (packageName.equals("com.valviria.dgteamxpress")) {
                        tmpProductId = "OF";
                    }
                    final String PATH2SERVER = ctx.getResources().getString(R.string.prasadik_url) + "/checkSubscription_Device.svc/NotificationPath";
                    System.out.println("url:" + PATH2SERVER);
                    URL url = new URL(PATH2SERVER);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Exceeding either timeout throws outside the inner try, into the outer catch,
                    // which gives the 5003 message and leaves the result null.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("charset", "utf-8");
                    connection.setRequestMethod("POST");
                    String requestString = "";
                    requestString = "{ \"ProductId\": " + "\"" + tmpProductId + "\",";
                    requestString += "\"Mobile\": " + "\"" + myMobile + "\",";
                    requestString += "\"DeviceId\": " + "\"" + CommonUtils.MId + "\",";
                    requestString += "\"Email\": " + "\"" + myEmail + "\",";
                    requestString += "\"Registration\": " + "\"" + myRegistration + "\",";
                    requestString += "\"CouponCode\": " + "\"" + myCouponCode + "\"}";
                    OutputStreamWriter wd = new OutputStreamWriter(connection.getOutputStream());
                    wd.write(requestString.toString());
                    wd.flush();
                    wd.close();
                    StringBuilder sb = new StringBuilder();
                    // Any status other than 200 skips every download, and ReturnData then stays
                    // null.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            // Each line gets a trailing newline, which the JSON parser skips as
                            // whitespace.
                            sb.append(line + "\n");
                        }
                        br.close();
                        ReturnData = sb.toString();

                        if (ReturnData != null) {
                            publishProgress("Please wait, querying data from server .... ");
                            try {
                                // Wraps a single object so that one object and an array of objects
                                // go through the same loop: {..} becomes [{..}]. An empty 200 body
                                // becomes [], the loop runs zero times, and the task still returns
                                // Success.
                                if (!ReturnData.startsWith("[")) {
                                    ReturnData = "[" + ReturnData + "]";
                                }
                                JSONArray jArray = new JSONArray(ReturnData);
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jObject = jArray.getJSONObject(i);
                                    // getJSONObject throws if ResponseDetail is missing, and the
                                    // catch below turns that into the 5001 message.
                                    JSONObject jsonObject = jObject.getJSONObject("ResponseDetail");
                                    // the response detail must carry a message
                                    jsonObject.getString("Message");
                                    String LocalQueryFilePath = "";
                                    String LocalFileName = "";

                                    // Resolve the server folder that holds the notification file
                                    String tmpNotificationFilePath = jsonObject.getString("NotificationFilePath");
                                    URI uri = new URI(tmpNotificationFilePath);
                                    String uriPath = uri.getPath();
                                    if (uriPath.endsWith("/"))
                                        uriPath = "..";
                                    else
                                        uriPath = ".";
                                    String tmpNotificationFolderUrl = uri.resolve(uriPath).toString();

                                    // Check if New Folder.Json is available in the server. If it is, then download the same
                                    boolean tmpDownloadSuccess = false;
                                    // Both downloads go to .tmp names so that the live files are
                                    // replaced only after the pair is complete. Every element of
                                    // the response array writes to these same paths, so a later
                                    // element overwrites an earlier one.
                                    File myLocalTmpGreetingJsonFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.GreetingFolderJsonFileName + ".tmp");
                                    File myLocalTmpGreetingDesignDbFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.GreetingDesignDbFileName + ".tmp");
                                    tmpDownloadSuccess = CommonUtils.downloadFile(tmpNotificationFolderUrl + CommonUtils.GreetingFolderJsonFileName, myLocalTmpGreetingJsonFile.getAbsolutePath());
                                    if (tmpDownloadSuccess) {
                                        // Check if this file is a valid json file by checking if it throws exception
                                        String tmpFileContent = CommonUtils.readFile(myLocalTmpGreetingJsonFile.getAbsolutePath());
                                        try {
                                            // Only a top-level JSON object passes; a file whose
                                            // top level is an array, or any unparsable text,
                                            // counts as a failed download.
                                            JSONObject jsonObjectTmp = new JSONObject(tmpFileContent);
                                            tmpDownloadSuccess = true;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            tmpDownloadSuccess = false;
                                        }
                                    }

                                    // if Greeting downloaded, then download the corresponding designdb file
                                    if (tmpDownloadSuccess) {
                                        // Fetched only after its JSON validated. The design DB
                                        // itself is not content-checked, so this download's result
                                        // alone decides whether the pair is installed.
                                        tmpDownloadSuccess = CommonUtils.downloadFile(tmpNotificationFolderUrl + CommonUtils.GreetingDesignDbFileName, myLocalTmpGreetingDesignDbFile.getAbsolutePath());
                                    }

                                    // Copy tmp File to permanent folder
                                    if (tmpDownloadSuccess) {
                                        File myLocalGreetingJsonFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.GreetingFolderJsonFileName);
                                        File myLocalGreetingDesignDbFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.GreetingDesignDbFileName);
                                        // Live files are deleted only here, after both temp
                                        // downloads succeeded. A failed JSON or design DB step
                                        // therefore leaves the previous pair in place, and a JSON
                                        // file that failed validation stays behind as its .tmp
                                        // file.
                                        if (myLocalGreetingJsonFile.exists()) {
                                            myLocalGreetingJsonFile.delete();
                                        }
                                        if (myLocalGreetingDesignDbFile.exists()) {
                                            myLocalGreetingDesignDbFile.delete();
                                        }
                                        myLocalTmpGreetingJsonFile.renameTo(myLocalGreetingJsonFile);
                                        myLocalTmpGreetingDesignDbFile.renameTo(myLocalGreetingDesignDbFile);
                                    }
                                    // download Brochure Files
                                    boolean tmpBDownloadSuccess = false;
                                    // Gates the whole brochure branch; when it is false the
                                    // brochure files on disk are left unchanged and
                                    // tmpBDownloadSuccess stays false.
                                    if (CommonUtils.IsBrochureVisible) {
                                        File myLocalTmpBrouchureJsonFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.BrouchureFolderJsonFileName + ".tmp");
                                        File myLocalTmpBrochureDesignDbFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.BruchureDesignDbFileName + ".tmp");
                                        tmpBDownloadSuccess = CommonUtils.downloadFile(tmpNotificationFolderUrl + CommonUtils.BrouchureFolderJsonFileName, myLocalTmpBrouchureJsonFile.getAbsolutePath());
                                        if (tmpBDownloadSuccess) {
                                            // Check if this file is a valid json file by checking if it throws exception
                                            String tmpFileContent = CommonUtils.readFile(myLocalTmpBrouchureJsonFile.getAbsolutePath());
                                            try {
                                                // Same check as for the greeting file: only a
                                                // parsable top-level JSON object keeps
                                                // tmpBDownloadSuccess true.
                                                JSONObject jsonObjectTmp = new JSONObject(tmpFileContent);
                                                tmpBDownloadSuccess = true;
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                tmpBDownloadSuccess = false;
                                            }
                                        }

                                        // if Brouchure downloaded, then download the corresponding designdb file
                                        if (tmpBDownloadSuccess) {
                                            tmpBDownloadSuccess = CommonUtils.downloadFile(tmpNotificationFolderUrl + CommonUtils.BruchureDesignDbFileName, myLocalTmpBrochureDesignDbFile.getAbsolutePath());
                                        }

                                        // Copy tmp to parmanent files
                                        if (tmpBDownloadSuccess) {
                                            File myLocalBrouchureJsonFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.BrouchureFolderJsonFileName);
                                            File myLocalBrochureDesignDbFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.BruchureDesignDbFileName);
                                            if (myLocalBrouchureJsonFile.exists()) {
                                                myLocalBrouchureJsonFile.delete();
                                            }
                                            if (myLocalBrochureDesignDbFile.exists()) {
                                                myLocalBrochureDesignDbFile.delete();
                                            }
                                            myLocalTmpBrouchureJsonFile.renameTo(myLocalBrouchureJsonFile);
                                            myLocalTmpBrochureDesignDbFile.renameTo(myLocalBrochureDesignDbFile);
                                        }
                                    } else {
                                        // Brochure is not visible
                                        tmpBDownloadSuccess = false;
                                    }

                                    // The boolean results of these helper calls are ignored, so
                                    // one failed file does not stop the next one from being tried.
                                    if (myDownloadAllFiles) {
                                        // download the tutorial config files and the Brand-Event file
                                        if (packageName.equals("com.valviria.prasadik")) {
                                            // Tutorial Config files
                                            LocalQueryFilePath = CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurl.json";
                                            // One specific package fetches a single tutorial list.
                                            // Every other package fetches the En and Hi tutorial
                                            // lists plus the brand-event list.
                                            LocalFileName = "tutorialsurl.json";
                                            downloadAndConfirmJsonFile(tmpNotificationFolderUrl + LocalFileName, LocalQueryFilePath);
                                        } else {
                                            // Tutorial Config files
                                            LocalQueryFilePath = CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurlEn.json";
                                            LocalFileName = "tutorialsurlEn.json";
                                            downloadAndConfirmJsonFile(tmpNotificationFolderUrl + LocalFileName, LocalQueryFilePath);
                                            // Tutorial Config files
                                            LocalQueryFilePath = CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurlHi.json";
                                            LocalFileName = "tutorialsurlHi.json";
                                            downloadAndConfirmJsonFile(tmpNotificationFolderUrl + LocalFileName, LocalQueryFilePath);
                                            // Brand Event File
                                            String WorkSpacePath = appPath + "/" + CommonUtils.AppFolderName;
                                            // The brand-event list is placed under the external
                                            // storage root plus CommonUtils.AppFolderName, not
                                            // under SDCardBasePath.
                                            LocalQueryFilePath = WorkSpacePath + "/TP/Brand-EventList.json";
                                            LocalFileName = "Brand-EventList.json";
                                            downloadAndConfirmJsonFile(tmpNotificationFolderUrl + LocalFileName, LocalQueryFilePath);
                                        }
                                    }
                                    // Reset whats new flag if new json files were downloaded
                                    if ((tmpDownloadSuccess && !CommonUtils.IsBrochureVisible)
                                            || (tmpDownloadSuccess && tmpBDownloadSuccess && CommonUtils.IsBrochureVisible)) {
                                        // Reached when the greeting pair was installed and, if
                                        // brochures are visible, the brochure pair was installed
                                        // too. With brochures hidden, a greeting success alone
                                        // clears the flag; a greeting success with a brochure
                                        // failure does not. The flag is only ever set to false
                                        // here, per element, so one qualifying element is enough.
                                        CommonUtils.setSettingPreference(ctx, "whats_new", "false");
                                    }
                                }
                                // Set only once every element was processed without an exception;
                                // downloads that failed inside an element do not prevent it.
                                ReturnData = "Success";
                            } catch (Exception e) {
                                // Any parse, URI or download exception skips the remaining array
                                // elements. ReturnData keeps the answer text, which is not Success.
                                messageText = "5001 - Error : While getting data from server.";
                                e.printStackTrace();
                            }
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Only UnknownHostException gets the connection-problem message; timeouts, I/O
                    // and other failures get 5003. When these arise before the reply is read,
                    // ReturnData is still null, so onPostExecute also flags a service exception.
                    if (e instanceof UnknownHostException) {
                        messageText = "5002 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, You may try again later.";
                    } else {
                        messageText = "5003 - Error : While getting data from server.";
                    }
                }
        }
        else {
            // Not forcing counts as success, with messageText empty.
            ReturnData="Success";
        }
        return ReturnData;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (!this.myInfo.isEmpty()){
        }
    }

    @Override
    protected void onPostExecute(String ReturnData) {
        if (!this.myInfo.isEmpty()) {
        }
        boolean success=false;
        // The comparison ignores case. Any other non-null string, such as the raw reply left by
        // the 5001 path, gives success false without a service exception.
        if (ReturnData!=null && ReturnData.equalsIgnoreCase("Success")){
            success=true;
        }
        else {
            if (ReturnData == null) {
                myServiceException = true;
            }
        }
        // Report the result to the calling context
        handler.LongRunningDownloadFolderJsonServiceComplete(success,myEmail,myMobile,myCouponCode,myRegistration,this.myServiceException,messageText);
    }

    /**
     * Implemented by the Context given to the constructor and called from onPostExecute. The
     * request fields are passed back unchanged alongside the outcome.
     */
    public interface LongRunningDownloadFolderJsonServiceHandler {
        void LongRunningDownloadFolderJsonServiceComplete(boolean success, String email, String mobile, String couponCode, String registration, boolean isServiceException, String messageDetails);
    }

    /**
     * Downloads the URL pFileName to pLocalFileName plus .tmp and keeps it only if it parses as a
     * JSON object, then replaces pLocalFileName with it. For example,
     * .../Tutorial/tutorialsurl.json is first written as .../Tutorial/tutorialsurl.json.tmp.
     * Returns true only when both the download and the parse succeed; on false the existing local
     * file is left as it was.
     */
    private boolean downloadAndConfirmJsonFile(String pFileName, String pLocalFileName){
        boolean tmpDownloadSuccess = false;
        File myLocalFile = new File(pLocalFileName + ".tmp");
        tmpDownloadSuccess = CommonUtils.downloadFile(pFileName, myLocalFile.getAbsolutePath());
        if (tmpDownloadSuccess) {
            // Check if this file is a valid json file by checking if it throws exception
            String tmpFileContent = CommonUtils.readFile(myLocalFile.getAbsolutePath());
            try {
                JSONObject jsonObject = new JSONObject(tmpFileContent);
                tmpDownloadSuccess = true;
            } catch (JSONException e) {
                e.printStackTrace();
                tmpDownloadSuccess = false;
            }

            // Copy tmp File to parmanent folder
            if (tmpDownloadSuccess) {
                File myLocalJsonFile = new File(pLocalFileName);
                if (myLocalJsonFile.exists()) {
                    myLocalJsonFile.delete();
                }
                myLocalFile.renameTo(myLocalJsonFile);
            }
        }
        return tmpDownloadSuccess;
    }
}
