/*
 * Asks the server where the notification file lives, sending the user's identity fields and the
 * device id. When forced, or at least one day after the last recorded download, it fetches that
 * file and the greeting and brochure design files stored beside it. Design files go to .tmp copies
 * and replace the live ones only after both files of a pair arrive. After a notification download
 * it records the date, compares version numbers from the file with stored preference values and
 * may fetch a referenced photo. onPostExecute reports success, the identity fields and an error
 * flag to the parent context through the handler interface.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asynchronous Task to get the notification path from server and, when due,
 * download the notification file and the greeting and brochure design files.
 */
class LongRunningNotification extends AsyncTask<String, String, String> {
    /**
     * Parent Context Object.
     */
    protected Context ctx;
    /**
     * Progress DialogBox to show Progress.
     */
    protected ProgressDialog progressDlg;
    /**
     * Reference to the handler object.
     */
    private LongRunningNotificationServiceHandler handler;
    /**
     * LongRunning Message alert.
     */
    private String messageText = "";
    /**
     * Preference File Reference.
     */
    private File myFilePreference;
    /**
     * Preference Properties Reference.
     */
    private static Properties myPreferenceProperties;

    /**
     * Mobile number of the user.
     */
    private String myMobile = "";
    /**
     * Email of the user.
     */
    private String myEmail = "";
    /**
     * Registration value of the user.
     */
    private String myRegistration = "";
    /**
     * Coupon code of the user.
     */
    private String myCouponCode = "";
    /**
     * Alert Message Content.
     */
    String myInfo = "";
    /**
     * Set true in onPostExecute when the background result is null; since the background work
     * returns either Success or null, every failed run reports true.
     */
    private boolean myServiceException;
    /**
     * When true, files are downloaded even if the last download happened on the same day.
     */
    private boolean myForceNotificationDownload;
    /**
     * Constructor
     *
     * @param parent                        Parent Context object, must implement {@link LongRunningNotificationServiceHandler}.
     * @param message                       Alert message content; no progress dialog is shown when empty.
     * @param email                         Email of the user.
     * @param mobile                        Mobile number of the user.
     * @param couponCode                    Coupon Code
     * @param registration                  Registration value of the user.
     * @param forceNotificationDownload     Force Notification Download.
     */
    public LongRunningNotification(Context parent, String message, String email, String mobile, String couponCode, String registration,boolean forceNotificationDownload) {
        ctx = parent;
        myInfo = message;
        if (!myInfo.isEmpty()) {
            progressDlg = new ProgressDialog(parent, ProgressDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(message);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable((false));
        }
        myServiceException = false;
        myMobile = mobile;
        myEmail = email;
        myRegistration = registration;
        myCouponCode = couponCode;
        myForceNotificationDownload = forceNotificationDownload;
        // Prepares CommonUtils.MId before the background thread sends it as DeviceId.
        CommonUtils.createMId(ctx);
        // The cast throws ClassCastException here if the parent does not implement the handler
        // interface.
        handler = (LongRunningNotificationServiceHandler) parent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!myInfo.isEmpty()) {
            progressDlg.show();
        }

    }

    /**
     * Returns the string Success only once an entry's notification file has been downloaded and
     * parsed and its version checks have completed; every other path ends in null, either through
     * the assignment after the response block or through the outer catch.
     */
    @Override
    protected String doInBackground(String... value) {
        String response = null;
        try {
            String packageName = ctx.getApplicationContext().getPackageName();

            String productId = CommonUtils.ProductId;

            // One specific package name replaces the product id sent to the server with OF.
            if (packageName.equals("com.valviria.dgteamxpress"))
                productId = "OF";
            String url = ctx.getResources().getString(R.string.prasadik_url) + "/checkSubscription_Device.svc/NotificationPath";

            System.out.println("url:" + url);
            URL serverUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();
            conn.setConnectTimeout(1000 * 10);
            conn.setReadTimeout(1000 * 30);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestMethod("POST");
            // The body carries the product id, device id and the user's identity fields as flat
            // string values.
            JSONObject requestObj = new JSONObject();
            requestObj.put("ProductId", productId);
            requestObj.put("Mobile", myMobile);
            requestObj.put("DeviceId", CommonUtils.MId);
            requestObj.put("Email", myEmail);
            requestObj.put("Registration", myRegistration);
            requestObj.put("CouponCode", myCouponCode);
            String json = requestObj.toString();


            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(json.toString());
            wr.flush();
            wr.close();

            StringBuilder sb = new StringBuilder();
            int HttpResult = conn.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                response = sb.toString();
            } else {
                response = null;
            }
            conn.disconnect();
            if (response != null) {
                publishProgress("Please wait, querying data from server .... ");
                try {
                    // A bare object {..} is wrapped as [{..}] so a single response and an array go
                    // through the same loop.
                    if (!response.startsWith("["))
                        response = "[" + response + "]";
                    JSONArray jsonArray = new JSONArray(response);
                    // Entries are handled in order, and the first one that reaches the Success
                    // return ends the task; an entry whose notification file is not downloaded
                    // lets the loop move on to the next.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObj = jsonArray.getJSONObject(i);

                        JSONObject responseDetailObj = jObj.getJSONObject("ResponseDetail");

                        // The message must be present; its value is not used.
                        responseDetailObj.getString("Message");

                        // A missing ResponseDetail, Message or NotificationFilePath key throws and
                        // ends the loop through the 5005 catch.
                        String notificationFilePath = responseDetailObj.getString("NotificationFilePath");

                        myFilePreference = ctx.getFileStreamPath(CommonUtils.PreferenceFileName);
                        // The preference file is reread for each entry into this static
                        // Properties, which every instance of the class shares; when the file is
                        // missing it stays empty and each lookup falls back to its default.
                        myPreferenceProperties = new Properties();
                        if (myFilePreference.exists()) {
                            FileInputStream streamReader = new FileInputStream(myFilePreference);
                            myPreferenceProperties.loadFromXML(streamReader);
                            streamReader.close();
                        }
                        String lastNotificationdownloadDate = "";
                        if (myPreferenceProperties != null) {
                            lastNotificationdownloadDate = myPreferenceProperties.getProperty("device_notification_downloaded_date", "");
                        }
                        Date todayDate = new Date();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                        Date lastdwldDate = new Date();
                        // An absent saved date is the empty string, which fails to parse, so
                        // lastdwldDate keeps the current time and dateDiff comes out as 0; without
                        // a saved date the download runs only when forced.
                        try {
                             lastdwldDate = dateFormat.parse(lastNotificationdownloadDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        long dateDiff = 0;
                        if (lastdwldDate != null) {
                            Calendar c1 = Calendar.getInstance(); // today
                            c1.setTime(todayDate);
                            Calendar c2 = Calendar.getInstance();
                            c2.setTime(lastdwldDate); // last download date

                            // Whole days elapsed, truncated. The saved date parses to midnight, so
                            // on the same day the gap is under one day and gives 0. A date saved
                            // the previous day gives between 24 and 48 hours, which yields 1 and
                            // allows a new download.
                            dateDiff = (c1.getTimeInMillis() - c2.getTimeInMillis()) / (24 * 60 * 60 * 1000);
                        }
                        // The date recorded after a notification download, in the same yyyyMMdd
                        // form parsed above.
                        String writeDate = dateFormat.format(todayDate);

                        boolean brochureDownloaded = false;
                        boolean notificationDownloaded = false;
                        if (myForceNotificationDownload || dateDiff > 0) {
                            notificationDownloaded = CommonUtils.downloadFile(notificationFilePath, CommonUtils.SDCardBasePath + "/Notification/" + "Notification.txt");

                            URI uri = new URI(notificationFilePath);

                            // Folder of the notification file on the server.
                            String filepath;

                            // Finds the server folder holding the notification file so the design
                            // files can be fetched from beside it: a path /a/b/n.txt resolves to
                            // /a/b/, and a path ending in a slash resolves one level up.
                            if (uri.getPath().endsWith("/")) {
                                filepath = uri.resolve("..").toString();
                            } else {
                                filepath = uri.resolve(".").toString();
                            }

                            // Downloads land in .tmp files first, and the second file of each pair
                            // is fetched only if the first succeeded.
                            File GreetingDesignFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.GreetingFolderJsonFileName + ".tmp");
                            File GreetingDesignDBFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.GreetingDesignDbFileName + ".tmp");
                            boolean greetingDownloaded = CommonUtils.downloadFile(filepath + CommonUtils.GreetingFolderJsonFileName, GreetingDesignFile.getAbsolutePath());
                            if (greetingDownloaded)
                                greetingDownloaded = CommonUtils.downloadFile(filepath + CommonUtils.GreetingDesignDbFileName, GreetingDesignDBFile.getAbsolutePath());


                            //renaming
                            if (greetingDownloaded) {
                                // The live files are deleted and replaced only after both
                                // temporary files arrived, so a failed download leaves the
                                // previous greeting files in place.
                                File tempOld = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.GreetingFolderJsonFileName);
                                File tempOldDB = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.GreetingDesignDbFileName);
                                if (tempOld.exists())
                                    tempOld.delete();
                                if (tempOldDB.exists())
                                    tempOldDB.delete();
                                GreetingDesignFile.renameTo(tempOld);
                                GreetingDesignDBFile.renameTo(tempOldDB);
                            }

                            File BruchureDesignFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.BrouchureFolderJsonFileName + ".tmp");
                            File BruchureDesignDBFile = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.BruchureDesignDbFileName + ".tmp");
                            // When brochures are hidden, nothing is fetched and brochureDownloaded
                            // stays false.
                            if (CommonUtils.IsBrochureVisible) {
                                // Same pair handling as for greetings: the database file is
                                // fetched only after the folder file succeeds, and the live files
                                // are swapped only when both arrived.
                                brochureDownloaded = CommonUtils.downloadFile(filepath + CommonUtils.BrouchureFolderJsonFileName, BruchureDesignFile.getAbsolutePath());
                                if (brochureDownloaded)
                                    brochureDownloaded = CommonUtils.downloadFile(filepath + CommonUtils.BruchureDesignDbFileName, BruchureDesignDBFile.getAbsolutePath());

                                //renaming
                                if (brochureDownloaded) {
                                    File tempOld = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.BrouchureFolderJsonFileName);
                                    File tempOldDB = new File(CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.BruchureDesignDbFileName);
                                    if (tempOld.exists())
                                        tempOld.delete();
                                    if (tempOldDB.exists())
                                        tempOldDB.delete();
                                    BruchureDesignFile.renameTo(tempOld);
                                    BruchureDesignDBFile.renameTo(tempOldDB);

                                }

                            }
                            // whats_new is cleared only when every design set that applies was
                            // fetched: the greeting pair alone when brochures are hidden,
                            // otherwise both the greeting and brochure pairs.
                            if ((greetingDownloaded && !CommonUtils.IsBrochureVisible) || (greetingDownloaded && brochureDownloaded && CommonUtils.IsBrochureVisible))
                                CommonUtils.setSettingPreference(ctx, "whats_new", "false");
                        }
                        // Without a downloaded notification file this entry ends without
                        // returning, and the loop continues.
                        if (notificationDownloaded) {
                            CommonUtils.setSettingPreference(ctx, "device_notification_downloaded_date", writeDate);
                            String notificationList = CommonUtils.readFile(CommonUtils.SDCardBasePath + "/Notification/" + "Notification.txt");
                            // Invalid JSON here throws to the 5005 catch, so the date saved just
                            // above stays recorded even though the task then fails.
                            JSONObject jsonObject = new JSONObject(notificationList);
                            try {
                                String deviceNotifyVersion = myPreferenceProperties.getProperty("device_notify_version", "0");
                                String deviceGetMoreVersion = myPreferenceProperties.getProperty("device_get_more_version", "0");
                                // Versions default to 0 on both sides, so a file without the
                                // version key never triggers a photo download; a non-numeric value
                                // throws into the catch below, and Success is then not returned
                                // for this entry.
                                int remoteNotifyVersion = Integer.parseInt(CommonUtils.getStringFromJson(jsonObject, CommonUtils.NotificationVersionKey, "0"));
                               int remoteGetMoreVersion = Integer.parseInt(CommonUtils.getStringFromJson(jsonObject, CommonUtils.NotificationVersionKey, "0"));
                                URL fileUrl = new URL(notificationFilePath);
                                try {
                                    // Rebuilds the server folder by dropping the last path
                                    // segment: a file /a/b/n.txt gives the same protocol and
                                    // authority followed by /a/b, and the photo name is appended
                                    // after a slash.
                                    String spath = fileUrl.getFile();
                                    int forwardSlashIndex = fileUrl.getFile().lastIndexOf('/');
                                    String remoteFilePath = spath.substring(0, forwardSlashIndex);
                                    remoteFilePath = fileUrl.getProtocol() + "://" + fileUrl.getAuthority() + remoteFilePath;
                                   // A photo is fetched only when the remote version exceeds the
                                   // stored one and its name, once resolved, stays inside the
                                   // local notification folder.
                                   if (remoteNotifyVersion > Integer.parseInt(deviceNotifyVersion)) {
                                        String notificationPhotoUrl = CommonUtils.getStringFromJson(jsonObject, CommonUtils.NotificationPhotoKey, "");
                                        if (!notificationPhotoUrl.isEmpty() && isInNotificationFolder(notificationPhotoUrl))
                                            CommonUtils.downloadFile(remoteFilePath + "/" + notificationPhotoUrl, CommonUtils.SDCardBasePath + "/Notification/" + notificationPhotoUrl);
                                    }
                                           if (remoteGetMoreVersion > Integer.parseInt(deviceGetMoreVersion)) {
                                        String notificationPhotoUrl = CommonUtils.getStringFromJson(jsonObject, CommonUtils.NotificationPhotoKey, "");
                                        if (!notificationPhotoUrl.isEmpty() && isInNotificationFolder(notificationPhotoUrl))
                                            CommonUtils.downloadFile(remoteFilePath + "/" + notificationPhotoUrl, CommonUtils.SDCardBasePath + "/Notification/" + notificationPhotoUrl);
                                    }
                                    // Clears error text left by earlier entries before reporting
                                    // success.
                                    messageText = "";
                                    return "Success";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }


                }
                catch (Exception e) {
                    // Any parse or file failure inside the loop lands here, and the task falls
                    // through to a null result.
                    messageText = "5005 - Error : While getting data from server.";
                    e.printStackTrace();
                }
            }
            // Reached when no entry returned Success, including after a non-200 answer, so the
            // result is null.
            response = null;
        } catch (Exception e) {
            // An unresolvable host gets the connection text; any other failure, such as a timeout,
            // gets the 5010 text.
            if (e instanceof UnknownHostException) {
                messageText = "5007 - Error : Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, You may try again later.";
            } else {
                messageText = "5010 - Error : While getting data from server.";
            }
        }
        return response;
    }

    /**
     * Canonicalises both paths so that names containing .. or links are judged by where they
     * actually resolve. For example sub/p.png passes and ../p.png fails. A name that resolves to
     * the folder itself also fails, because the target must start with the folder path plus a
     * separator.
     */
    private static boolean isInNotificationFolder(String fileName) throws IOException {
        File base = new File(CommonUtils.SDCardBasePath + "/Notification/").getCanonicalFile();
        File target = new File(CommonUtils.SDCardBasePath + "/Notification/" + fileName).getCanonicalFile();
        return target.getPath().startsWith(base.getPath() + File.separator);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        if (!myInfo.isEmpty()) {
            progressDlg.setMessage(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(String response) {

        // Runs on the UI thread before the callback; the dialog exists only when the message was
        // non-empty.
        if (!myInfo.isEmpty()) {
            progressDlg.dismiss();
        }

        boolean isSuccess;
        // Only the literal Success result counts as success, and a null result also sets the
        // service exception flag.
        if (response != null && response.equalsIgnoreCase("Success")) {
            isSuccess = true;
        } else {
            if (response == null) {
                myServiceException = true;
            }
            isSuccess = false;
        }
        // The single completion signal, passing back the identity fields given to the constructor
        // together with the outcome and error text.
        handler.LongRunningNotificationServiceComplete(isSuccess, myEmail, myMobile, myCouponCode, myRegistration, myServiceException, messageText);
    }

    /**
     * Implemented by the parent context given to the constructor.
     */
    public interface LongRunningNotificationServiceHandler {
        void LongRunningNotificationServiceComplete(boolean success, String email, String mobile, String couponCode, String registration, boolean myServiceException, String message);
    }


}
