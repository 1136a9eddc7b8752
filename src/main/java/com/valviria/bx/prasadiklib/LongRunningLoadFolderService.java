/*
 * Fetches the template folder tree for one local folder from the server on a background thread and
 * turns it into two lists of image entries: one for the selected type and one for brochures. The
 * constructor works out which folder to ask for and can prepare a blocking progress dialog, which
 * onPreExecute shows. doInBackground posts a JSON request, unwraps the response header,
 * hex-decodes the payload and stores both lists in fields. onPostExecute dismisses the dialog and
 * passes the decoded payload, any error text and both lists to the parent context through the
 * handler interface.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous Task to load the template folder data from server and
 * collect the greeting and brochure images it lists.
 */
class LongRunningLoadFolderService extends AsyncTask<String, String, String> {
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
    private LongRunningLoadFolderServiceHandler handler;
    /**
     * LongRunning Message alert.
     */
    private String messageText = "";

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
     * Images found in the brochure folders.
     */
    ArrayList<ImageDataLatest> myImageDataArrayListBrochures;
    /**
     * Images found in the folders of the selected type.
     */
    ArrayList<ImageDataLatest> myImageDataArrayListGreetings;

    /**
     * Folder to look in, relative to the templates base folder.
     */
    String myDestinationPath  = "";
    
    
    /**
     * Constructor
     *
     * @param parent          Parent Context object, must implement {@link LongRunningLoadFolderServiceHandler}.
     * @param message         Alert message content; no progress dialog is shown when empty.
     * @param email           Email of the user.
     * @param mobile          Mobile number of the user.
     * @param couponCode      Coupon code of the user.
     * @param registration    Registration value of the user.
     * @param destinationPath Local template folder path.
     */
    public LongRunningLoadFolderService(Context parent, String message, String email, String mobile, String couponCode, String registration,String destinationPath) {
        ctx = parent;
        myInfo = message;
        // The dialog is created only when the message is non-empty, and every later use of
        // progressDlg is guarded by the same isEmpty check, so an empty message runs the task with
        // no visible progress.
        if (!myInfo.isEmpty()) {
            progressDlg = new ProgressDialog(parent, ProgressDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(message);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable((false));
        }
        myMobile = mobile;
        myEmail = email;
        myRegistration = registration;
        myCouponCode = couponCode;
        // Strips the local templates base so the server receives a relative folder; for example
        // the base followed by /Themes/Templates/Festivals becomes /Festivals, while a path
        // outside that base is sent unchanged.
        myDestinationPath = destinationPath.replace(CommonUtils.SDCardBasePath +"/Themes/Templates","");
        // The cast throws ClassCastException here if the parent does not implement the handler
        // interface, which guarantees the completion callback in onPostExecute has a target.
        handler = (LongRunningLoadFolderServiceHandler) parent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!myInfo.isEmpty()) {
            progressDlg.show();
        }

    }

    /**
     * Runs off the UI thread and returns the decoded ResponseJson text only when the server
     * answers HTTP 200, an entry reports Success and both image lists are built; every other path
     * returns null, with messageText set or left empty after a non-200 answer or an empty array.
     */
    @Override
    protected String doInBackground(String... value) {
        String response = null;
        try {
            String url = ctx.getResources().getString(R.string.prasadik_url) + "/GetTemplates.svc/GetTemplate";
            System.out.println("url:" + url);
            URL serverUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();
            // Connecting waits at most 10 seconds and each read at most 30; a timeout raises an
            // exception that the outer catch reports with the generic 0006 text.
            conn.setConnectTimeout(1000 * 10);
            conn.setReadTimeout(1000 * 30);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestMethod("POST");
            JSONObject requestObj = new JSONObject();
            requestObj.put("Plugin", CommonUtils.GetMoreProductId);
            requestObj.put("LookInFolder", myDestinationPath);
            String json = requestObj.toString();
            
            // The body must be written before getResponseCode, because that call sends the request
            // and the output stream cannot be opened after it.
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
                    // The server may answer with a single object or an array; a bare object {..}
                    // is wrapped as [{..}] so both shapes go through the same loop.
                    if (!response.startsWith("["))
                        response = "[" + response + "]";
                    JSONArray jsonArray = new JSONArray(response);
                    // Stays null unless an entry reports success.
                    response = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObj = jsonArray.getJSONObject(i);
                        JSONObject headerObj = jObj.getJSONObject("ResponseHeader");
                        String responseType = headerObj.getString("ResponseType");
                        // The first Success entry ends the loop; earlier entries that are neither
                        // Success nor Fail only leave the 0003 text behind, which is what the
                        // caller sees if no Success entry follows.
                        if (responseType.equalsIgnoreCase("Success")) {

                            JSONObject responseDetailObj = jObj.getJSONObject("ResponseDetail");
                            response = CommonUtils.getStringFromJson(responseDetailObj, "ResponseJson", "");
                            // The payload arrives hex-encoded and is turned into UTF-8 text here,
                            // before it is parsed as folder JSON further down.
                            response = CommonUtils.hexToUTF8String(response);
                            break;

                        } else if (responseType.equalsIgnoreCase("Fail")) {
                            JSONObject responseDetailObj = jObj.getJSONObject("ResponseDetail");
                            String message = CommonUtils.getStringFromJson(responseDetailObj, "Message", "");
                            // A Fail entry returns null at once, so later entries are never
                            // examined; an empty server message falls back to the 0012 text.
                            message = message.isEmpty() ? "0012 - Error: While getting Data from Server." : message;
                            messageText = String.format(" \"%s\"", message);
                            return null;
                        } else {
                            messageText = String.format("0003 - Error: While getting Data from server for this Category.");
                        }
                    }
                }
                catch (Exception e) {
                    // Any parse failure, including a missing ResponseHeader or ResponseDetail key,
                    // ends the task here with null.
                    messageText = "0004 - Error: While getting Data from Server.";
                    e.printStackTrace();
                    return null;
                 }
            }
            if(response !=null)
            {
                    try
                    {
                        // The decoded payload is searched twice, first for the folder array of the
                        // currently selected type and then for the Brochures folder array; each is
                        // flattened to image files and converted into ImageDataLatest entries.
                        JSONObject responseDetailObj = new JSONObject(response);

                        //Assign Greeting Themes.
                        JSONArray allFiles = CommonUtils.getAllImageFiles(CommonUtils.getRequiredFolderArray(responseDetailObj, CommonUtils.SelectedType).getJSONArray("Folders"));
                        // A null file list aborts the task; when the brochure check fails, the
                        // greeting list is already filled while the brochure list stays null, and
                        // both still reach the handler.
                        if (allFiles == null) {
                            messageText = "0010 - Error: While getting Data from server.(" + CommonUtils.getMoreExceptionFolderName + ")";
                            return null;
                        }
                         myImageDataArrayListGreetings = CommonUtils.getImageData(allFiles);
                        //Assign Brouchure Themes.
                        allFiles = CommonUtils.getAllImageFiles(CommonUtils.getRequiredFolderArray(responseDetailObj, "Brochures").getJSONArray("Folders"));
                        if (allFiles == null) {
                            messageText = "0009 - Error: While getting Data from server.(" + CommonUtils.getMoreExceptionFolderName + ")";
                            return null;
                        }
                         // Both list fields are assigned only in this block, so after any failure
                         // either may be null when passed to the handler.
                         myImageDataArrayListBrochures = CommonUtils.getImageData(allFiles);
                    } catch (JSONException e) {
                        messageText = "0004 - Error: While getting Data from Server.";
                        e.printStackTrace();
                        return null;
                    } catch (Exception e) {
                        messageText = "0004 - Error: While getting Data from Server.";
                        e.printStackTrace();
                        return null;
                    }
            }
        } catch (Exception e) {
            // An unresolvable host gets the connection text without a stack trace; every other
            // failure, such as a timeout or malformed URL, gets the generic 0006 text.
            if (e instanceof UnknownHostException) {
                messageText = "0005 - Error: Unable to Connect to the Server as there might be problem with the Internet Connection" +
                        " Or The Server may be down, You may try again Later.";
            } else {
                messageText = "0006 - Error: While getting Data from Server.";
                e.printStackTrace();
            }
        }
        // The result is the decoded ResponseJson on success, or null.
        return response;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        if (!myInfo.isEmpty()) {
            progressDlg.setMessage(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(String asyncTaskResponse) {

        // The dismiss is wrapped in a try so that a failure there cannot stop the handler callback
        // below.
        try {
            if (!myInfo.isEmpty()) {
                progressDlg.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject responseObj = null;
        boolean isSuccess;
        // The payload is parsed again to hand the handler a JSONObject; a null result reports
        // failure with responseObj null, and a parse failure shows an alert and still reports
        // failure.
        if (asyncTaskResponse != null) {
            try {
                responseObj = new JSONObject(asyncTaskResponse);
                isSuccess = true;
            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess = false;
                CommonUtils.showAlertDialogWithFinishActivity(ctx,"0001 - Error: Invalid Response.",CommonUtils.AlertTitle,false,-5,null);
            }
        } else {
            isSuccess = false;
        }

        // Runs on the UI thread as the single completion signal; the handler receives the error
        // text and both lists whatever the outcome.
        handler.LongRunningLoadFolderServiceComplete(isSuccess, responseObj, messageText,myImageDataArrayListGreetings,myImageDataArrayListBrochures);
    }

    /**
     * Implemented by the parent context given to the constructor.
     */
    public interface LongRunningLoadFolderServiceHandler {
        void LongRunningLoadFolderServiceComplete(boolean success, JSONObject responseDetails, String message,ArrayList<ImageDataLatest> myImageDataArrayListGreetings,ArrayList<ImageDataLatest> myImageDataArrayListBrochures);
    }


}
