/*
 * Generates greetings one by one for the entries of a "UserDetails" JSON file, reporting the
 * output folder back when every entry succeeds. onCreate reads the intent extras, loads the user
 * file, sets the shared CommonUtils export fields for entry 0, clears and recreates the output
 * folder and calls callDisplayActivity. callDisplayActivity merges the entry's name and image with
 * defaults from the design schema and passes them to CommonUtils.writeDataJson. onActivityResult,
 * for request code 105, advances myGreetingCount on each true "result" and repeats for the next
 * entry, calling close(true) after the last; any failure calls close(false).
 */
package com.valviria.bx.prasadiklib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleGreetingsActivity extends AppCompatActivity {
    private File myFilePreference;
    /**
     * Static, so shared by every instance; callDisplayActivity replaces it with a new, empty
     * Properties each time before loading the preference file.
     */
    private static Properties myPreferenceProperties;

    String myBrandInsuranceUserFilePath = "",myBrandInsuranceSelectedDesignPath = "";
    String myCategory = "";
    String mySelectedDesignSchemaName = "";
    String myWaterMarkPrint = "";
    /**
     * 2 marks a packaged design whose schema is read from the app assets; any other value reads
     * the schema from a file path. If the extra is missing it is 0.
     */
    int mySelectedDesignFolderType;
    /**
     * Index in myUserDetailsJsonArray of the entry being generated; onActivityResult moves it
     * forward after each successful greeting.
     */
    int myGreetingCount =  0;
    JSONArray myUserDetailsJsonArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_greetings);

        CommonUtils.setCommonVariables(this,this);
        // Absent string extras set their fields to null; only the user file path is checked before
        // use.
        Bundle InputBundle = getIntent().getExtras();
        if (InputBundle != null) {
            myBrandInsuranceSelectedDesignPath = InputBundle.getString("intent_brand_insurance_selected_design");
            myBrandInsuranceUserFilePath = InputBundle.getString("intent_brand_insurance_file_path");
            mySelectedDesignFolderType = InputBundle.getInt("intent_selected_design_type");
            myCategory = InputBundle.getString("intent_my_category");
            mySelectedDesignSchemaName = InputBundle.getString("intent_schema_path");
            myWaterMarkPrint = InputBundle.getString("intent_water_mark_print");
        }

        // Generation starts only when a user file path was passed in; without one the batch fails.
        if(myBrandInsuranceUserFilePath != null && !myBrandInsuranceUserFilePath.isEmpty()) {
            // The file must hold an object with a "UserDetails" array; a parse failure or a
            // missing array ends the batch through the catch below.
            String strJson = CommonUtils.readFile(myBrandInsuranceUserFilePath);
            JSONObject mainJsonObject;
            try {
                mainJsonObject = new JSONObject(strJson);
                myUserDetailsJsonArray = mainJsonObject.getJSONArray("UserDetails");

                // The first entry is index 0. An empty array throws here, and the catch ends the
                // batch as failed.
                JSONObject tmpDetails = myUserDetailsJsonArray.getJSONObject(myGreetingCount);
                String tmpName = CommonUtils.getStringFromJson(tmpDetails, "Name", "");
                String tmpImageUrl = CommonUtils.getStringFromJson(tmpDetails, "ImageUrl", "");
                String exportName = CommonUtils.getStringFromJson(tmpDetails, "GreetingName", "");


                // delete existing files in export folder.
                CommonUtils.OutputImagePath = CommonUtils.SDCardBasePath + "/InsuranceOutputImage/" + myCategory + "/";
                // These are shared static CommonUtils fields; onActivityResult sets them again for
                // each later entry, while the folder below is cleared only here, once per batch.
                CommonUtils.DesignAutoSave = "1";
                CommonUtils.ExportFileName = exportName;
                CommonUtils.WaterMarkPrint = myWaterMarkPrint;
                CommonUtils.DeleteRecursiveFolder(new File(CommonUtils.OutputImagePath), false, true);

                // The parent folder is created before the category folder inside it.
                CommonUtils.createExDirectory("InsuranceOutputImage", this, CommonUtils.SDCardBasePath);
                CommonUtils.createExDirectory(myCategory, this, CommonUtils.SDCardBasePath + "/InsuranceOutputImage");

                callDisplayActivity(tmpName, tmpImageUrl);

            } catch (JSONException e) {
                e.printStackTrace();
                close(false);
            }
        }else{
            close(false);
        }
    }

    /**
     * Starts from the entry's name and image path, fills gaps from the design schema's "Fields"
     * (F02 photo, F03 name, F04 personal message, F05 profile image, F06 design xml), resets the
     * text styling preferences, picks the company file and passes everything to
     * CommonUtils.writeDataJson.
     */
    private void callDisplayActivity(String myCustomName, String myCustomImagePath) {

        myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        myPreferenceProperties = new Properties();

        String myOverwriteName = myCustomImagePath;
        String myName = myCustomName;
        String myPersonalMessage = "";
        String myProfileImage = "";
        String myDemoDesignxml = "";

        if (myFilePreference.exists()) {
            try {
                FileInputStream in = new FileInputStream(myFilePreference);
                myPreferenceProperties.loadFromXML(in);
                in.close();

                if(myBrandInsuranceUserFilePath == null || myBrandInsuranceUserFilePath.isEmpty()) {
                    myOverwriteName = myPreferenceProperties.getProperty("F02Photo", "");
                    myName = myPreferenceProperties.getProperty("F03Name", "");
                }

                // A dummy photo clears the path, so the F02 default from the schema is used below.
                if (CommonUtils.isDummyPhoto(myOverwriteName)) {
                    myOverwriteName = ""; // call design, default images.
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        JSONObject jsonObj = null;
        String strJson = "";
        // If the schema text fails to parse, jsonObj stays null and the field loop is skipped, so
        // only the entry's name and image path reach writeDataJson.
        if(mySelectedDesignFolderType == 2){
            strJson = CommonUtils.readFileFromAssets(mySelectedDesignSchemaName,this);
        }else {
            strJson = CommonUtils.readFile(mySelectedDesignSchemaName);
        }
        try {
            jsonObj = new JSONObject(strJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jsonObj != null){
            try {
                // Any exception in the loop, such as a missing "Fields" array, ends it at the
                // catch below; values gathered so far are kept.
                JSONArray fields = jsonObj.getJSONArray("Fields");
                for (int i=0;i<fields.length();i++) {
                    JSONObject aField = fields.getJSONObject(i);

                    String sFid = CommonUtils.getStringFromJson(aField, "Id", "");
                    String sValue = CommonUtils.getStringFromJson(aField, "Value", "");
                    if(sValue.startsWith("MYPATH/")) {
                        // these files are loaded from the folder of the schema file
                        sValue = sValue.replace("MYPATH/", "");
                    }
                    String sType = CommonUtils.getStringFromJson(aField, "Type", "");
                    // For brochures every field's folder is "BrochureClipart", whatever its "Type"
                    // says.
                    if(CommonUtils.SelectedType.equals("Brochures")) {
                        sType = "BrochureClipart";
                    }

                    // "themes" path is not same for packaged themes and user themes.
                    // hence, base path to be retrieved from schema path
                    String tmpMyPath = new File(mySelectedDesignSchemaName).getParent();
                    int index = tmpMyPath.indexOf(CommonUtils.SelectedType);
                    tmpMyPath = tmpMyPath.substring(index, tmpMyPath.length());

                    if(sFid.equals("F02")) {
                        // The schema photo is used only when the entry gave no image path or that
                        // path is not an existing file.
                        if (myOverwriteName.isEmpty() || !(new File(myOverwriteName).exists())) {
                            // Builds root/Type/folder/value, e.g.
                            // "BMX-Demo/Themes/Clipart/Greetings/Birthday/Red/photo.jpg" for a
                            // packaged design.
                            String myPhoto = (mySelectedDesignFolderType == 2) ? "BMX-Demo/Themes" : CommonUtils.SDCardBasePath + "/Themes";
                            myPhoto += "/" + sType + "/" + tmpMyPath + "/" + sValue; // this will be complete path.
                            if (!(new File(myPhoto).exists())) {
                                // getFileExtensionFromUrl returns an empty string for names it
                                // can't parse, such as ones with spaces, so the text after the
                                // last "." is taken instead.
                                String ext = MimeTypeMap.getFileExtensionFromUrl(myPhoto);
                                if (ext.isEmpty()) {
                                    int SubIndex = myPhoto.lastIndexOf(".");
                                    if (SubIndex > 0) {
                                        ext = myPhoto.substring((SubIndex + 1), myPhoto.length());
                                    }
                                }
                                // Tries the ".dg" variant: extension "jpg" gives name + ".dgjpg",
                                // and "dgjpg" stays. Packaged (type 2) designs always take it,
                                // since File.exists cannot see assets.
                                String strTmp = CommonUtils.getFilenameWithoutExt(myPhoto) + (ext.startsWith("dg") ? "." : ".dg") + ext;
                                if (new File(strTmp).exists() || (mySelectedDesignFolderType == 2)) {
                                    myPhoto = strTmp;
                                }
                            }
                            myOverwriteName = myPhoto;
                            // The resolved schema photo can itself be a dummy, which again leaves
                            // the path empty.
                            if (CommonUtils.isDummyPhoto(myOverwriteName)) {
                                myOverwriteName = "";
                            }
                        }
                    }else if(sFid.equals("F03")) {
                        // myName starts as the entry's name, so the schema value is only a
                        // fallback for an empty name.
                        if (myName.isEmpty()) {
                            myName = sValue;
                        }
                    }else if(sFid.equals("F04")) {
                        // The first F04 value that is not one of the three placeholder spellings
                        // is kept; later ones are ignored.
                        if (myPersonalMessage.isEmpty()) {
                            if((sValue.equalsIgnoreCase("Personal Message")) || (sValue.equalsIgnoreCase("[ Personal Message ]")) || (sValue.equalsIgnoreCase("[Personal Message]"))){
                                // placeholder text, keep the message empty
                            }else {
                                myPersonalMessage = sValue;
                            }
                        }
                    }else if(sFid.equals("F05")) {
                        // F05 has no empty check, so a later F05 field replaces an earlier one.
                        String ProfilePath = (mySelectedDesignFolderType == 2) ? "BMX-Demo/Themes" : CommonUtils.SDCardBasePath + "/Themes";
                        ProfilePath += "/" + sType + "/" + tmpMyPath + "/" + sValue;
                        if (!(new File(ProfilePath).exists())) {
                            String ext = MimeTypeMap.getFileExtensionFromUrl(ProfilePath);
                            if (ext.isEmpty()) {
                                int SubIndex = ProfilePath.lastIndexOf(".");
                                if (SubIndex > 0) {
                                    ext = ProfilePath.substring((SubIndex + 1), ProfilePath.length());
                                }
                            }
                            String tmpName = CommonUtils.getFilenameWithoutExt(ProfilePath);
                            String strTmp = tmpName + "." + ext;
                            if (!ext.startsWith("dg")) {
                                strTmp = tmpName + ".dg" + ext;
                            }
                            // Unlike F02, a ".dg" file missing from storage falls back to the
                            // packaged root: SDCardBasePath + "/Themes/Clipart/A/p.png" becomes
                            // "BMX-Demo/Themes/Clipart/A/p.dgpng".
                            if (new File(strTmp).exists() || (mySelectedDesignFolderType == 2)) {
                                ProfilePath = strTmp;
                            }else{
                                ProfilePath = strTmp.replace(CommonUtils.SDCardBasePath + "/Themes", "BMX-Demo/Themes");
                            }
                        }
                        myProfileImage = ProfilePath;
                    }else if(sFid.equals("F06")) {
                        // Resolved the same way as F05, with the same packaged-root fallback; the
                        // last F06 field wins.
                        String MobilePath = (mySelectedDesignFolderType == 2) ? "BMX-Demo/Themes" : CommonUtils.SDCardBasePath + "/Themes";
                        MobilePath += "/" + sType + "/" + tmpMyPath + "/" + sValue;
                        if(!new File(MobilePath).exists()){
                            String ext = MimeTypeMap.getFileExtensionFromUrl(MobilePath);
                            if (ext.isEmpty()) {
                                int SubIndex = MobilePath.lastIndexOf(".");
                                if (SubIndex > 0) {
                                    ext = MobilePath.substring((SubIndex + 1), MobilePath.length());
                                }
                            }
                            String tmpName = CommonUtils.getFilenameWithoutExt(MobilePath);
                            String strTmp = tmpName + "." + ext;
                            if(!ext.startsWith("dg")) {
                                strTmp = tmpName + ".dg" + ext;
                            }
                            if(new File(strTmp).exists() || (mySelectedDesignFolderType == 2)){
                                MobilePath = strTmp;
                            }else{
                                MobilePath = strTmp.replace(CommonUtils.SDCardBasePath + "/Themes", "BMX-Demo/Themes");
                            }
                        }
                        myDemoDesignxml = MobilePath;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Text settings are reset for every greeting, before the data for that greeting is
        // written.
        CommonUtils.setSettingPreference(this, "F05Title", "");
        CommonUtils.setSettingPreference(this, "F06Message", "");
        CommonUtils.setSettingPreference(this, "F04FontColor", "");
        CommonUtils.setSettingPreference(this, "F04FontSize", "20");
        CommonUtils.setSettingPreference(this, "F03FontColor", "");
        CommonUtils.setSettingPreference(this, "F03FontSize", "28");

        String customerJsonFilePath = "company.json";
        // When IsChangeFromDetail is set, a private "Company/companyTemp.json" is used, seeded
        // once from company.json if it does not exist yet.
        if(CommonUtils.IsChangeFromDetail == true){
            customerJsonFilePath = "companyTemp.json";
            File filepath = this.getDir("Company", MODE_PRIVATE);
            filepath = new File(filepath, customerJsonFilePath);

            if(!filepath.exists()){
                JSONObject jsonCompany = CommonUtils.loadCompanyJsonFile(this, "company.json");
                if(jsonCompany == null){
                    // loading of file is failed, we can not continue.so finish the activity.
                    final String errorMsg = "2501" + " - Error: Unable to continue, Please start "+getResources().getString(R.string.app_name)+" App properly once.";
                    // Returns before writeDataJson, so this entry's data is not written.
                    CommonUtils.showAlertDialogWithFinishActivity(this, errorMsg, CommonUtils.AlertTitle, true, -5, null);
                    return;
                }
                CommonUtils.saveCompanyJsonFileToPreference(this,"companyTemp.json",jsonCompany.toString());
            }
        }

        // The blank colours and the "20" and "28" sizes repeat the preferences saved above.
        CommonUtils.writeDataJson(this, mySelectedDesignSchemaName, myBrandInsuranceSelectedDesignPath, mySelectedDesignFolderType, myOverwriteName, myName, myPersonalMessage, myProfileImage, myDemoDesignxml, myCategory,"","20","","28",customerJsonFilePath);
    }

    /**
     * Handles only request code 105; other codes go to super and are otherwise ignored. Example
     * with three entries: index 0 comes from onCreate, then each true "result" moves to 1, 2 and
     * finally 3, which is not below 3, so close(true) runs.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    boolean result = data.getBooleanExtra("result", false);
                    if(result){
                        myGreetingCount++;
                        if(myGreetingCount < myUserDetailsJsonArray.length()) {
                            try {
                                JSONObject tmpDetails = myUserDetailsJsonArray.getJSONObject(myGreetingCount);
                                String tmpName = CommonUtils.getStringFromJson(tmpDetails, "Name", "");
                                String tmpImageUrl = CommonUtils.getStringFromJson(tmpDetails, "ImageUrl", "");
                                // Unlike onCreate, the output folder is not cleared here, so
                                // earlier greetings of the batch stay in it.
                                CommonUtils.ExportFileName = CommonUtils.getStringFromJson(tmpDetails, "GreetingName", "");
                                CommonUtils.DesignAutoSave = "1";
                                CommonUtils.WaterMarkPrint = myWaterMarkPrint;
                                CommonUtils.OutputImagePath = CommonUtils.SDCardBasePath + "/InsuranceOutputImage/" + myCategory + "/";
                                CommonUtils.createExDirectory("InsuranceOutputImage", this, CommonUtils.SDCardBasePath);
                                CommonUtils.createExDirectory(myCategory, this, CommonUtils.SDCardBasePath + "/InsuranceOutputImage");
                                callDisplayActivity(tmpName, tmpImageUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                close(false); // a bad entry stops generation.
                            }
                        }else {
                            close(true); // greetings are generated successfully.
                        }
                    }else{
                        close(false); // greetings are failed due to some reason, so stop generation.
                    }
                }else{
                    close(false); // greetings are failed to generate due to some null value.
                }
            }else{
                close(false); // result was not OK, so stop generation.
            }
        }
    }

    /**
     * Only success sets RESULT_OK with the output folder and the user file path; failure finishes
     * without setResult, so the caller sees RESULT_CANCELED.
     */
    private void close(boolean status){
        if(status){
            Intent intent = new Intent();
            intent.putExtra("intent_greetings_load_folder_path", CommonUtils.OutputImagePath);
            intent.putExtra("intent_brand_insurance_file_path", myBrandInsuranceUserFilePath);
            setResult(RESULT_OK, intent);
        }

        finish();
    }
}
