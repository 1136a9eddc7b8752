/*
 * Lets the user edit the profile's name and phone. onCreate reads the stored company JSON, or
 * starts from an empty object if nothing loads, and fills both fields from the authority-name and
 * phone keys. Save writes the trimmed texts back into that same object and stores all of it. Only
 * when the store succeeds does Save set the preference and return a result. A failed store shows
 * an alert and leaves the screen open. The crash check runs both at creation and on every resume.
 */
package com.valviria.bx.prasadiklib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sender's profile (name and phone, each shown by its CommonUtils flag), kept in company.json.
 * Save sets the preference "setting" and returns settingChanged with the assetsstructure it got;
 * Back returns RESULT_CANCELED.
 */
public class SettingsActivity extends AppCompatActivity {

    private EditText myEditTextName, myEditTextPhone;
    private Button myButtonSave, myButtonBack;
    /**
     * The whole loaded profile object. Save changes only its two keys, so any other keys it was
     * loaded with are written back unchanged.
     */
    private JSONObject myCompanyJSONObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this); // closes, asking the screens below to close (AutoCloseApp), after a crash restart

        myEditTextName = (EditText) findViewById(R.id.editTextSettingsName);
        myEditTextPhone = (EditText) findViewById(R.id.editTextSettingsPhone);
        myButtonSave = (Button) findViewById(R.id.buttonSettingsSave);
        myButtonBack = (Button) findViewById(R.id.buttonBackSettings);

        // Hidden fields are still filled and read on Save, so a hidden value survives a save,
        // trimmed.
        myEditTextName.setVisibility(CommonUtils.IsNameVisible ? View.VISIBLE : View.GONE);
        myEditTextPhone.setVisibility(CommonUtils.IsPhoneVisible ? View.VISIBLE : View.GONE);

        // A missing company.json starts an empty profile
        myCompanyJSONObject = CommonUtils.loadCompanyJsonFile(this, "company.json");
        if (myCompanyJSONObject == null) {
            myCompanyJSONObject = new JSONObject();
        }
        // An absent key gives an empty field, and pressing Save then stores that key as an empty
        // string.
        myEditTextName.setText(CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Authority-Name", ""));
        myEditTextPhone.setText(CommonUtils.getStringFromJson(myCompanyJSONObject, "Organization-Phone", ""));

        myButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If a put throws, the remaining put is skipped, but Save still goes on to
                    // store the object.
                    myCompanyJSONObject.put("Organization-Authority-Name", myEditTextName.getText().toString().trim());
                    myCompanyJSONObject.put("Organization-Phone", myEditTextPhone.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On a failed store, neither the preference nor a result is set, and the activity
                // does not finish here.
                if (!CommonUtils.saveCompanyJsonFileToPreference(SettingsActivity.this, "company.json", myCompanyJSONObject.toString())) {
                    CommonUtils.showAlertDialogWithFinishActivity(SettingsActivity.this, "6001 - Error: Unable to save settings, please try again.", CommonUtils.AlertTitle, false, -5, null);
                    return;
                }
                // The preference is set only after the profile has been stored, so it is never set
                // for a save that failed.
                CommonUtils.setSettingPreference(SettingsActivity.this, "setting", "true");
                Intent myIntent = new Intent();
                myIntent.putExtra("settingChanged", true);
                // The caller's assetsstructure extra is handed back as it came. It is null when
                // the launching intent had none.
                myIntent.putExtra("assetsstructure", getIntent().getStringExtra("assetsstructure"));
                setResult(RESULT_OK, myIntent);
                finish();
            }
        });

        myButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on each resume, not only at creation, so the check also covers this screen
        // coming back to the front.
        CommonUtils.closeOnCrashApp(this);
    }
}
