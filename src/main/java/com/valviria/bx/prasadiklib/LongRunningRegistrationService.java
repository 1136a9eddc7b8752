/*
 * Builds a JSON request from the constructor's values, posts it to the server's RegisterUser
 * endpoint on a background thread, and passes the parsed outcome to the calling context. The
 * constructor stores the inputs and may create a dialog; onPreExecute shows it, doInBackground
 * does the network call and fills the detail fields and messageText, and onPostExecute dismisses
 * the dialog and calls the handler. The fields written in doInBackground are only read in
 * onPostExecute, which AsyncTask runs after the background work finishes.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asynchronous Task that posts the user's registration details to the server (the app's licence check) and
 * reports its answer to the calling context.
 */
public class LongRunningRegistrationService extends AsyncTask<String, String, String> {
    // The calling context must implement LongRunningRegistrationServiceHandler
    private LongRunningRegistrationServiceHandler handler;
    protected Context ctx;
    protected ProgressDialog progressDlg;
    String myInfo = "";
    /**
     * Stays empty on success; each failure path sets its own numbered message, which the handler
     * receives as errorMessage.
     */
    private String messageText = "";
    private String myName = "";
    private String myEmail = "";
    private String myMobile = "";
    private String myCouponCode = "";
    private String myRegistration = "";
    private boolean myIsDirectRegistration;
    private String myDiv = "";
    // Filled from the server's ResponseDetail
    private String myOrderId = "";
    private String myProductId = "";
    private String myRegType = "";
    private String myExpiryDate = "";
    /**
     * Also the fallback when the reply has no UserStatus, so the handler never gets an empty
     * status from a parsed entry.
     */
    private String myUserStatus = "0";

    /**
     * isDirectRegistration is true when the stored details are checked again at start, false when the user
     * submits the registration form. No progress dialog is shown when info is empty.
     */
    public LongRunningRegistrationService(Context ctx, String info, String name, String email, String mobile, String couponCode, String registration, boolean isDirectRegistration, String div) {
        this.ctx = ctx;
        this.myInfo = info;
        // The dialog exists only when info is non-empty; onPreExecute and onPostExecute test the
        // same condition, so keep all three checks alike or a null dialog will be shown or
        // dismissed.
        if (!this.myInfo.isEmpty()) {
            this.progressDlg = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
            this.progressDlg.setMessage(this.myInfo);
            this.progressDlg.setIndeterminate(true);
            this.progressDlg.setCancelable(false);
        }
        this.myName = name;
        this.myEmail = email;
        this.myMobile = mobile;
        this.myCouponCode = couponCode;
        this.myRegistration = registration;
        this.myIsDirectRegistration = isDirectRegistration;
        this.myDiv = div;
        // DeviceId is sent, so the machine id must exist first
        CommonUtils.createMId(ctx);
        // Throws ClassCastException here, at construction, when the context does not implement the
        // handler interface.
        handler = (LongRunningRegistrationServiceHandler) ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!this.myInfo.isEmpty()) {
            this.progressDlg.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String response = null;
        try {
            String url = ctx.getResources().getString(R.string.prasadik_url) + "/checkSubscription_Device.svc/RegisterUser";
            System.out.println("url:" + url);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect waits up to 10 s and reads up to 30 s; a timeout throws and ends in the 4005
            // message below.
            conn.setConnectTimeout(1000 * 10);
            conn.setReadTimeout(1000 * 30);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestMethod("POST");
            JSONObject requestObj = new JSONObject();
            requestObj.put("ProductId", CommonUtils.ProductId);
            requestObj.put("DeviceId", CommonUtils.MId);
            requestObj.put("Name", myName);
            requestObj.put("Email", myEmail);
            requestObj.put("Mobile", myMobile);
            requestObj.put("CouponCode", myCouponCode);
            requestObj.put("Registration", myRegistration);
            requestObj.put("Div", myDiv);

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(requestObj.toString());
            wr.flush();

            // Any status other than 200 leaves response null, so parsing is skipped and the
            // handler gets false with the 4001 message.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
                response = sb.toString();
            } else {
                messageText = "4001 - Error: While getting data from server.";
            }
            if (response != null) {
                try {
                    // A single object reply is wrapped so one loop reads both shapes, e.g.
                    // {"ResponseHeader":…} becomes [{"ResponseHeader":…}].
                    if (!response.startsWith("["))
                        response = "[" + response + "]";
                    JSONArray jsonArray = new JSONArray(response);
                    // The first Success or Fail entry is the answer
                    response = null;
                    for (int i = 0; i < jsonArray.length() && response == null; i++) {
                        JSONObject jObj = jsonArray.getJSONObject(i);
                        // An entry without ResponseHeader or ResponseDetail throws and lands in
                        // the catch below as 4003; detail fields read from earlier entries are
                        // kept.
                        String responseType = jObj.getJSONObject("ResponseHeader").getString("ResponseType");
                        JSONObject responseDetailObj = jObj.getJSONObject("ResponseDetail");
                        myOrderId = CommonUtils.getStringFromJson(responseDetailObj, "OrderId", "");
                        myProductId = CommonUtils.getStringFromJson(responseDetailObj, "ProductId", "");
                        myRegType = CommonUtils.getStringFromJson(responseDetailObj, "RegType", "");
                        myExpiryDate = CommonUtils.getStringFromJson(responseDetailObj, "ExpiryDate", "");
                        myUserStatus = CommonUtils.getStringFromJson(responseDetailObj, "UserStatus", "0");
                        if (responseType.equalsIgnoreCase("Success")) {
                            response = "Success";
                        } else if (responseType.equalsIgnoreCase("Fail")) {
                            messageText = "4002 - Error: " + CommonUtils.getStringFromJson(responseDetailObj, "Message", "Registration failed.");
                            response = "Fail";
                        }
                    }
                    // Reached when no entry is Success or Fail, including an empty array.
                    if (response == null) {
                        messageText = "4003 - Error: Invalid response from server.";
                    }
                } catch (Exception e) {
                    messageText = "4003 - Error: Invalid response from server.";
                    e.printStackTrace();
                    response = null;
                }
            }
        } catch (Exception e) {
            // Raised when the host name cannot be resolved, e.g. with no network; every other
            // failure, such as a refused connection or timeout, gives 4005.
            if (e instanceof UnknownHostException) {
                messageText = "4004 - Error: Unable to Connect to the Server as there might be problem with the internet connection or the server may be down, You may try again later.";
            } else {
                messageText = "4005 - Error: While getting data from server.";
                e.printStackTrace();
            }
        }
        // One of "Success", "Fail" or null.
        return response;
    }

    @Override
    protected void onPostExecute(String response) {
        if (!this.myInfo.isEmpty()) {
            this.progressDlg.dismiss();
        }
        // "Fail" and null both give false; messageText is what tells the two apart.
        boolean isSuccess = response != null && response.equals("Success");
        handler.LongRunningRegistrationServiceComplete(isSuccess, myName, myEmail, myMobile, myCouponCode, myOrderId, myIsDirectRegistration, myProductId, myRegType, myExpiryDate, myUserStatus, messageText);
    }

    /**
     * This is implemented by the Context passed to the constructor.
     */
    public interface LongRunningRegistrationServiceHandler {
        /**
         * Arguments are positional: phone receives the mobile value, and the detail values are
         * empty strings (userStatus "0") when the reply never got parsed.
         */
        void LongRunningRegistrationServiceComplete(boolean success, String name, String email, String phone, String couponCode, String orderId, boolean isDirectRegistration, String productId, String regType, String expiryDate, String userStatus, String errorMessage);
    }
}
