/*
 * Collects a name, email, mobile, division and coupon code, prefilled from the stored preference
 * file, and hands them to LongRunningRegistrationService. The submit listener checks the required
 * fields, saves the entered values under the same reg_* keys that onCreate reads back, then starts
 * the background task. Its answer, LongRunningRegistrationServiceComplete, either records the
 * registration state and returns RESULT_OK to the caller, or shows the server's error and leaves
 * the form open. myBuyOrderCoupon is set once from the intent and read at click time by both the
 * check and its error text.
 */
package com.valviria.bx.prasadiklib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * The registration form: the user's details go to the server's licence check through
 * LongRunningRegistrationService. Extras: show_reg_msg and reg_msg (the message above the form),
 * buy_order_coupon (a coupon code is then required).
 */
public class RegistrationActivity extends AppCompatActivity implements LongRunningRegistrationService.LongRunningRegistrationServiceHandler {

    private EditText myEditTextName, myEditTextEmail, myEditTextMobile, myEditTextCouponCode, myEditTextDiv;
    private Button myButtonSubmit, myButtonBack;
    private TextView myTextViewMessage;
    /**
     * Set in onCreate before any click can happen; it decides whether the coupon is required and
     * how the error text ends.
     */
    private boolean myBuyOrderCoupon = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this); // closes, asking the screens below to close (AutoCloseApp), after a crash restart

        myTextViewMessage = (TextView) findViewById(R.id.textViewRegistrationMsg);
        myEditTextName = (EditText) findViewById(R.id.editTextRegistrationName);
        myEditTextEmail = (EditText) findViewById(R.id.editTextRegistrationEmail);
        myEditTextMobile = (EditText) findViewById(R.id.editTextRegistrationMobile);
        myEditTextCouponCode = (EditText) findViewById(R.id.editTextRegistrationCouponCode);
        myEditTextDiv = (EditText) findViewById(R.id.editTextRegistrationDiv);
        myButtonSubmit = (Button) findViewById(R.id.buttonRegistrationSubmit);
        myButtonBack = (Button) findViewById(R.id.buttonBackRegistration);

        // The message shows only when asked for; without reg_msg the layout's text stays
        Intent myIntent = getIntent();
        // A missing extra gives false, so the message is hidden by default; visibility and text
        // are set apart, so reg_msg alone changes the text but keeps it hidden.
        myTextViewMessage.setVisibility(myIntent.getBooleanExtra("show_reg_msg", false) ? View.VISIBLE : View.GONE);
        String myMessage = myIntent.getStringExtra("reg_msg");
        if (myMessage != null && !myMessage.isEmpty()) {
            myTextViewMessage.setText(myMessage);
        }
        myBuyOrderCoupon = myIntent.getBooleanExtra("buy_order_coupon", false);

        // Fill the form with the details stored before
        File myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        // On a first run there is no file and every field starts empty; a key missing from the
        // file defaults to "", so a partial file still fills what it holds.
        if (myFilePreference.exists()) {
            try {
                Properties myPreferenceProperties = new Properties();
                FileInputStream myInPutStream = new FileInputStream(myFilePreference);
                myPreferenceProperties.loadFromXML(myInPutStream);
                myInPutStream.close();
                myEditTextName.setText(myPreferenceProperties.getProperty("reg_name", ""));
                myEditTextEmail.setText(myPreferenceProperties.getProperty("reg_email", ""));
                myEditTextMobile.setText(myPreferenceProperties.getProperty("reg_mobile", ""));
                myEditTextCouponCode.setText(myPreferenceProperties.getProperty("reg_coupon_code", ""));
                myEditTextDiv.setText(myPreferenceProperties.getProperty("reg_div", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        myButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String myName = myEditTextName.getText().toString().trim();
                String myEmail = myEditTextEmail.getText().toString().trim();
                String myMobile = myEditTextMobile.getText().toString().trim();
                String myCouponCode = myEditTextCouponCode.getText().toString().trim();
                String myDiv = myEditTextDiv.getText().toString().trim();
                // Values are trimmed, so blanks count as empty; the division is never required.
                // Example: with buy_order_coupon false and a blank coupon, the submit goes on and
                // "" is sent as the coupon.
                if (myName.isEmpty() || myEmail.isEmpty() || myMobile.isEmpty() || (myBuyOrderCoupon && myCouponCode.isEmpty())) {
                    // In coupon mode the text ends in " and coupon code."; the return leaves
                    // stored values untouched and starts no task.
                    CommonUtils.showAlertDialogWithFinishActivity(RegistrationActivity.this, "4010 - Error: Please fill in name, email, mobile" + (myBuyOrderCoupon ? " and coupon code." : "."), CommonUtils.AlertTitle, false, -5, null);
                    return;
                }
                // The details are kept, so the start checks them again with the server
                CommonUtils.setSettingPreference(RegistrationActivity.this, "reg_name", myName);
                CommonUtils.setSettingPreference(RegistrationActivity.this, "reg_email", myEmail);
                CommonUtils.setSettingPreference(RegistrationActivity.this, "reg_mobile", myMobile);
                CommonUtils.setSettingPreference(RegistrationActivity.this, "reg_coupon_code", myCouponCode);
                CommonUtils.setSettingPreference(RegistrationActivity.this, "reg_div", myDiv);
                // Each click starts a new task; its result comes back to this activity through
                // LongRunningRegistrationServiceComplete.
                new LongRunningRegistrationService(RegistrationActivity.this, "Please wait, registering ...", myName, myEmail, myMobile, myCouponCode, "false", false, myDiv).execute();
            }
        });

        myButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No setResult call here, so the caller gets Android's default RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * A registration the server accepts is stored and the form closes with RESULT_OK; a refusal is shown
     * and the form stays.
     */
    @Override
    public void LongRunningRegistrationServiceComplete(boolean success, String name, String email, String phone, String couponCode, String orderId, boolean isDirectRegistration, String productId, String regType, String expiryDate, String userStatus, String errorMessage) {
        // The state is stored before setResult and finish, so the caller sees it once RESULT_OK
        // arrives.
        if (success) {
            CommonUtils.setSettingPreference(this, "registration_user_status", userStatus);
            CommonUtils.setSettingPreference(this, "registration", "true");
            // A fixed value, whatever the server returns.
            CommonUtils.setSettingPreference(this, "preview_limit", "25");
            CommonUtils.setSettingPreference(this, "reg_expiry_date", expiryDate);
            CommonUtils.setRegistrationLastCheckDate(this);
            // The empty Intent carries no data; the caller learns only that registration
            // succeeded.
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            // On a refusal nothing is stored, and the server's errorMessage is shown as it is.
            CommonUtils.showAlertDialogWithFinishActivity(this, errorMessage, CommonUtils.AlertTitle, false, -5, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume, not only at creation.
        CommonUtils.closeOnCrashApp(this);
    }
}
