/*
 * Runs the app's startup screen. It first sets the shared CommonUtils configuration and asks for
 * runtime permissions, and only after they are granted does it create the app folders, migrate the
 * version folder and copy bundled data on a background task. When that task finishes, the stored
 * preview_limit decides whether startup goes straight on or first runs a registration check, whose
 * callback rewrites the registration preferences. callNextActivity then opens registration,
 * settings or the main screen with request codes that onActivityResult routes back, and this
 * screen finishes when the next one closes. Most steps reload the same XML Properties preference
 * file from private storage into one static field, and a Firebase token is fetched and posted to
 * the notification server when none is stored.
 */
package com.valviria.prasadik;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valviria.bx.prasadiklib.CommonUtils;
import com.valviria.bx.prasadiklib.ImageDataLatest;
import com.valviria.bx.prasadiklib.LongRunningRegistrationService;
import com.valviria.bx.prasadiklib.MainActivity;
import com.valviria.bx.prasadiklib.RegistrationActivity;
import com.valviria.bx.prasadiklib.SettingsActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the registration service handler so that LongRunningRegistrationService, started with
 * this activity as its first argument, can report its outcome through
 * LongRunningRegistrationServiceComplete.
 */
public class SplashScreen extends Activity implements LongRunningRegistrationService.LongRunningRegistrationServiceHandler {

    /**
     * Delay in milliseconds before callNextActivity runs. Both delayed calls use it, so the splash
     * stays visible for at least one second after the startup work ends.
     */
    private static int SPLASH_TIME_OUT = 1000;

    boolean button_click = false;

    String regid;
    /**
     * Serves as the log tag and as the notification title.
     */
    static final String TAG = "Prasadik Notification";
    /**
     * Request code for the Play Services error dialog. No branch in onActivityResult matches it,
     * so its result is ignored.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Reassigned by many methods, including LongRunningSplash on its background thread, and then
     * filled from the preference file. onPostExecute reads the copy loaded at the end of
     * doInBackground.
     */
    private static Properties myPreferenceProperties;
    private File myFilePreference;
    ProgressBar myProgressBar;
    TextView myTextViewLoaderSplash;

    ImageView myImageViewSplashScreen;

    ArrayList<ImageDataLatest> myImageDataArrayListBrochures;
    ArrayList<ImageDataLatest> myImageDataArrayListGreetings;


    /**
     * Holds the value of the "setting" preference: "true" routes to MainActivity and anything else
     * to SettingsActivity. It keeps its last value when the preference file is absent.
     */
    String mySetting = "false";
    /**
     * Copied from the explore_app preference only inside callNextActivity. The registration
     * callback therefore sees "false" unless callNextActivity has already run in this activity.
     */
    String myShowAdvertisement = "false";
    /**
     * Set once a registration screen returns, so that callNextActivity goes on to settings or the
     * main screen instead of asking for registration again.
     */
    Boolean myRegistrationAsked = false;
    String root_sd = "";

    /**
     * Set on back press. It is checked only when a delayed callNextActivity is about to be
     * scheduled, not when the delay ends.
     */
    boolean myBackClicked = false;

    /**
     * Parsed from Data/assetsstructure.json on the background task or from the settings result. It
     * is passed as a string extra to MainActivity and SettingsActivity, so those launches need it
     * to be non-null.
     */
    JSONObject myAssetsStructureObject = null;
    JSONObject myCompanyJSONObject = null;
    final public static String EXTRA_MESSAGE = "message";
    AtomicInteger msgId = new AtomicInteger();

    /**
     * Taken from the launching intent's callWhatsNew extra. When true, it skips the registration
     * screen and is forwarded to MainActivity.
     */
    boolean myCallWhatsNew = false;
    /**
     * Replaced with the package's versionCode in onCreate. It names the v<code> folder that
     * LongRunningSplash migrates to.
     */
    int myVersionCode = 1;

    /**
     * Loaded from registration_user_status in callAfterPermission, defaulting to "0" when the file
     * or the key is absent.
     */
    String myUserStatus = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);


        //region Configure Common Utils Properties
        CommonUtils.AppFolderName = "Prasadik";
        // These statics must be assigned before callAfterPermission runs, because the code below
        // reads them directly. AppFolderName builds the version folder paths, PreferenceFileName
        // names the XML preference file, and ProductId forms the PluginId sent with the
        // notification token.
        CommonUtils.AlertTitle = "Prasadik";
        CommonUtils.PreferenceFileName = "PrasadikPreference.xml";
        CommonUtils.ProductId = "ZI";
        CommonUtils.IsDisplayWallet = false;
        CommonUtils.AutoSelectGreetings = true;
        CommonUtils.IsBrochureVisible = false;
        CommonUtils.IsProfileFieldVisible = false;
        CommonUtils.IsAppTextSettingVisible = false;
        CommonUtils.IsAppLogoVisble = false;
        CommonUtils.IsCompnayTextVisible = false;
        CommonUtils.IsNameVisible = true;
        CommonUtils.IsDesignationVisible = false;
        CommonUtils.IsCompnayPhotoVisible = false;
        CommonUtils.IsCompanyNameVisible = false;
        CommonUtils.IsPhoneVisible = true;
        CommonUtils.IsEmailVisible = false;
        CommonUtils.IsChangeFromDetail = false;
        CommonUtils.IsWriteDefaultCompanyJson = true;
        CommonUtils.IsCallAutoWhatsNew = false;
        CommonUtils.IsUnicodeFolderStructure = true;
        CommonUtils.IsStartUpScreenVisible = false;
        CommonUtils.GreetingFolderJsonFileName = "Prasadik-Folder-Greetings-2.json";
        CommonUtils.GreetingDesignDbFileName = "Prasadik-Greetings.designdb";
        CommonUtils.BrouchureFolderJsonFileName = "Prasadik-Folder-Brochures.json";
        CommonUtils.BruchureDesignDbFileName = "Prasadik-Brochures.designdb";
        CommonUtils.NotificationVersionKey = "NotifyVersionV2";
        CommonUtils.NotificationPhotoKey = "NotifyPhotoV2";
        CommonUtils.GetMoreProductId = "ZI2";
        CommonUtils.DefaultLanguageCode = "2";
        CommonUtils.SchemaName = "Prasadik";
        CommonUtils.DataJsonBrandSchemaPath = "PrasadikSchemaPath";

        CommonUtils.clearApplicationData();
        //endregion Configure Common Utils Properties

        myProgressBar = (ProgressBar) findViewById(R.id.progressBar4);
        // An indeterminate bar is shown because no startup step reports progress.
        myProgressBar.setIndeterminate(true);
        myTextViewLoaderSplash = (TextView) findViewById(R.id.textViewLoaderSplash);

        root_sd = Environment.getExternalStorageDirectory().toString();

        // The version name and code default to "0.0" and 1 if the package lookup fails. With code
        // 1, the version folder loop in LongRunningSplash checks only v1.
        myVersionCode = 1;
        String myVersionName = "0.0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            myVersionName  = pInfo.versionName;
            myVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView textViewVersion = (TextView)findViewById(R.id.textViewSplashVersion);
        textViewVersion.setText(myVersionName);

        // getBoolean returns false when the callWhatsNew key is absent, so only an explicit true
        // changes the routing.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            try {
                myCallWhatsNew = extras.getBoolean("callWhatsNew");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        myImageViewSplashScreen = (ImageView)findViewById(R.id.imageViewSplashScreen);
        myImageViewSplashScreen.setImageResource(R.drawable.splash);

        // All further setup waits on permissions. callAfterPermission runs either directly from
        // here when nothing is missing, or from onRequestPermissionsResult once every checked
        // permission is granted.
        askMarshmallowPermissions();
    }


    /**
     * Second half of startup, reached only after permissions. It creates the external app
     * directory, loads the user status, optionally starts push token registration and launches
     * LongRunningSplash, whose completion drives the rest of the flow.
     */
    private void callAfterPermission()
    {
        // The click only logs and does not shorten the splash delay.
        myImageViewSplashScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d("Splash","Clicked");
            }
        });

        // The external storage root is both the parent of the app directory and the base that
        // LongRunningSplash uses for the v<code> folders.
        String myAppFolderPath = Environment.getExternalStorageDirectory().toString();
        CommonUtils.createExDirectory(CommonUtils.AppFolderName,this,myAppFolderPath);//Create App Directory on external SD card
        CommonUtils.setCommonVariables(this, this);
        CommonUtils.createMId(this);


        // getFileStreamPath resolves the name inside the app's private files directory. If the
        // file is absent, myUserStatus stays at "0".
        myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        myPreferenceProperties = new Properties();
        if (myFilePreference.exists()) {
            try {
                FileInputStream myInPutStream = new FileInputStream(myFilePreference);
                myPreferenceProperties.loadFromXML(myInPutStream);
                myInPutStream.close();
                myUserStatus = myPreferenceProperties.getProperty("registration_user_status", "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A company.json that fails to load is replaced by an empty object, so the lookup below
        // falls back to its default.
        myCompanyJSONObject = CommonUtils.loadCompanyJsonFile(this,"company.json");
        if(myCompanyJSONObject == null){
            myCompanyJSONObject = new JSONObject();
        }


        // Notification setup runs when CheckForNotification is empty or "true", with "true" passed
        // as the default for a missing key; any other value skips it. A token is requested only
        // when none is stored under gcmNotificationName.
        String myCheckForNotification = CommonUtils.getStringFromJson(myCompanyJSONObject,"CheckForNotification","true");
        if(myCheckForNotification.isEmpty() || myCheckForNotification.equals("true")) {
            if (checkPlayServices()) {
                regid = CommonUtils.getRegistrationId(this,"gcmNotificationName");
                if (regid.isEmpty()) {
                    registerInBackground();
                }
            } else {
                Log.i(TAG, "No valid Google Play Services APK found.");
            }
        }

        // Passing the version code and storage root lets the task find and rename older version
        // folders. Its onPostExecute continues the startup flow.
        LongRunningSplash longRunningSplash = new LongRunningSplash(this,myVersionCode,myAppFolderPath);
        longRunningSplash.execute();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myUserStatus.equals("2");
                    }
                });
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks back after super.onBackPressed, so the paths that schedule the next screen stop
        // once this screen has begun closing.
        myBackClicked = true;
    }

    /**
     * Routes results by request code: 101 is settings, 106 and 129 are registration, and 102 is
     * the main screen. An AutoCloseApp extra is passed on to this activity's caller with
     * RESULT_OK, so the close request travels back through the whole chain of screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 101){//Settings
            if(resultCode == Activity.RESULT_OK){
                if(data != null){
                    boolean mAutoCloseApp = data.getBooleanExtra("AutoCloseApp",false);
                    if(mAutoCloseApp){
                        Intent closeIntent = new Intent();
                        closeIntent.putExtra("AutoCloseApp",true);
                        setResult(Activity.RESULT_OK,closeIntent);
                        finish();
                    }else {
                        // Precondition: a RESULT_OK settings result carries extras. If
                        // settingChanged is false, this screen simply closes.
                        boolean myReload = data.getExtras().getBoolean("settingChanged");
                        if (myReload) {
                            String assetsstructure =data.getExtras().getString("assetsstructure");

                            try {
                                // When parsing fails, the earlier myAssetsStructureObject stays in
                                // place. The error alert below therefore shows only when none had
                                // been loaded yet.
                                myAssetsStructureObject = new JSONObject(assetsstructure);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(myAssetsStructureObject != null) {
                                // Runs the routing again with the new structure.
                                // myRegistrationAsked and the stored setting decide which screen
                                // follows.
                                callNextActivity();
                            }else{
                                CommonUtils.showAlertDialogWithFinishActivity(this,"2002 - Error : Unable to load app data, please try again or restarting / reinstall app.",CommonUtils.AlertTitle,false,-5,null);
                            }

                        }else{
                            finish();
                        }
                    }
                }
            }else if(resultCode == Activity.RESULT_CANCELED){
                // Cancelling settings also ends the flow at this screen.
                finish();
            }
        }
        else if(requestCode == 106)//Registration
        {
            if(data != null) {
                boolean mAutoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (mAutoCloseApp) {
                    Intent closeIntent = new Intent();
                    closeIntent.putExtra("AutoCloseApp", true);
                    setResult(Activity.RESULT_OK, closeIntent);
                    finish();

                    return;
                }
            }

            // Keeps callNextActivity from sending the user back to registration later in this
            // activity's life.
            myRegistrationAsked = true;
            myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
            myPreferenceProperties = new Properties();
            if (myFilePreference.exists()) {
                try {
                    FileInputStream myInPutStream = new FileInputStream(myFilePreference);
                    myPreferenceProperties.loadFromXML(myInPutStream);
                    myInPutStream.close();
                    // Only "setting" is reread here. If the file is absent, the value from the
                    // last load stays.
                    mySetting = myPreferenceProperties.getProperty("setting", "false");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With registration done, the stored setting chooses between the main screen and
            // settings, as in callNextActivity but without the callWhatsNew extra.
            if (mySetting.equals("true")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("assetsstructure",myAssetsStructureObject.toString());
                startActivityForResult(intent, 102);
            } else {
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("assetsstructure",myAssetsStructureObject.toString());
                startActivityForResult(intent, 101);
            }
        }
        else if(requestCode == 102){//MainActivity finished
            // When the main screen closes, this screen closes too, so back does not return to the
            // splash.
            finish();
        }
        else if(requestCode == 129)//Registration for Prasadik
        {
            // Handled the same way as request 106; only the request code chosen by
            // callNextActivity differs.
            if(data != null) {
                boolean mAutoCloseApp = data.getBooleanExtra("AutoCloseApp", false);
                if (mAutoCloseApp) {
                    Intent closeIntent = new Intent();
                    closeIntent.putExtra("AutoCloseApp", true);
                    setResult(Activity.RESULT_OK, closeIntent);
                    finish();

                    return;
                }
            }

            myRegistrationAsked = true;
            myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
            myPreferenceProperties = new Properties();
            if (myFilePreference.exists()) {
                try {
                    FileInputStream myInPutStream = new FileInputStream(myFilePreference);
                    myPreferenceProperties.loadFromXML(myInPutStream);
                    myInPutStream.close();
                    mySetting = myPreferenceProperties.getProperty("setting", "false");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mySetting.equals("true")) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("assetsstructure",myAssetsStructureObject.toString());
                startActivityForResult(intent, 102);
            } else {
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("assetsstructure",myAssetsStructureObject.toString());
                startActivityForResult(intent, 101);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stores the new orientation in the shared CommonUtils field for other code to read.
        CommonUtils.Orientation = newConfig.orientation;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume rereads company.json, so a changed CheckForNotification value takes effect.
        myCompanyJSONObject = CommonUtils.loadCompanyJsonFile(this,"company.json");

        if(myCompanyJSONObject == null){
            myCompanyJSONObject = new JSONObject();
        }

        String myCheckForNotification = CommonUtils.getStringFromJson(myCompanyJSONObject,"CheckForNotification","true");
        if(myCheckForNotification.isEmpty() || myCheckForNotification.equals("true")) {
            // The return value is not used here. Only the side effects matter: the repair dialog
            // for a recoverable error, or finishing on an unsupported device.
            checkPlayServices();
        }
    }

    /**
     * Async Task class that prepares the app folders and data files.
     * */
    public class LongRunningSplash extends AsyncTask<String, String, String> {

        /**
         * Used for the error toast and for createRequiredFolders.
         */
        protected Context ctx;

        /**
         * Shadows the activity field of the same name. Both values are fixed at construction.
         */
        private int myVersionCode ;
        private String myAppFolderPath ;

        public LongRunningSplash(Context ctx,int versionCode,String appFolderPath){
            this.ctx = ctx;
            this.myVersionCode = versionCode;
            this.myAppFolderPath = appFolderPath;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Result contract for onPostExecute: "" when assetsstructure.json fails to parse,
            // otherwise "true" or "false" for whether the activation file was copied.
            String myActivationData = "";

            // Target name for the current version, for example <storage>/Prasadik/v12 for
            // versionCode 12.
            String myBackupFolderPath = myAppFolderPath+"/"+CommonUtils.AppFolderName+"/v"+myVersionCode;

            boolean myRemoveAllDesigns = false;
            boolean myResetPreviewLimit = false;
            boolean myIsGuideRequired = false;
            boolean myFolderFound = false;

            // Scans from the current version down to v1 and stops at the first folder that exists.
            // Example with versionCode 12: if v12 exists, nothing changes. If only v9 exists, the
            // preview limit is reset (9 <= 9), designs are kept (9 > 3), the guide is marked for
            // removal and v9 is renamed to v12.
            for(int myCount = myVersionCode;myCount>0;myCount--){

                String myFolderPath = myAppFolderPath+"/"+CommonUtils.AppFolderName+"/v"+myCount;
                File myFolder = new File(myFolderPath);
                if (myFolder.exists()) {
                    myFolderFound = true;
                    if(myCount < myVersionCode) {//The code will come here only once.

                        //Reset PreviewCount only while upgrading below 10.
                        if(myCount<=9){
                            myResetPreviewLimit = true;
                        }
                        //Remove all designs while upgrading below 4.
                        if(myCount<=3) {
                            myRemoveAllDesigns = true;
                        }
                        myIsGuideRequired = true;

                        // When the rename succeeds, the next launch finds the current version
                        // folder first and repeats none of these upgrade steps.
                        myFolder.renameTo(new File(myBackupFolderPath));//Rename backup folder from previous version to current version
                    }
                    break;
                }
            }

            //No version folder found
            if(!myFolderFound){
                myResetPreviewLimit = true;
                myIsGuideRequired = true;
            }

            myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
            myPreferenceProperties = new Properties();
            if (myFilePreference.exists()) {
                try {
                    FileInputStream myInPutStream = new FileInputStream(myFilePreference);
                    myPreferenceProperties.loadFromXML(myInPutStream);
                    myInPutStream.close();

                    // Caps preview_limit at 10: 25 becomes 10, while 7 stays 7. Both the in-memory
                    // copy and the stored preference are updated. A non-numeric value throws and
                    // is caught below, leaving the value unchanged.
                    if(myResetPreviewLimit) {
                        int myPreviewLimit = Integer.parseInt(myPreferenceProperties.getProperty("preview_limit", "0"));
                        if (myPreviewLimit > 10) {//Don't reset if less than or equal to 10
                            myPreferenceProperties.setProperty("preview_limit", "10");
                            CommonUtils.setSettingPreference(SplashScreen.this, "preview_limit", "10");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only upgrades from v3 or lower wipe the saved designs.
            if(myRemoveAllDesigns) {
                CommonUtils.deleteAllDesignsFromSDCard();
            }

            // The stored quick start guide PDF is deleted on any upgrade or fresh install.
            if(myIsGuideRequired){
                String myGuidePdfPath = CommonUtils.SDCardBasePath+"/Quick_Startup_Guide.pdf";
                File myGuidePdfFile = new File(myGuidePdfPath);
                CommonUtils.DeleteRecursiveFolder(myGuidePdfFile,true,true);
            }
            
            // Seeds quotes from the bundled list. Each entry's FileName is looked up in the Quotes
            // folder on external storage, and only absent files are copied.
            String myQuotesJsonData = CommonUtils.readFileFromAssets("Quotes/quotes.json", SplashScreen.this);
            String myQuotesFolderPath = CommonUtils.SDCardBasePath + "/Quotes";
            JSONObject myQuotesJsonObject = null;
            try {
                myQuotesJsonObject = new JSONObject(myQuotesJsonData);
                JSONArray myQuotesJsonArrayLocal = myQuotesJsonObject.getJSONArray("Quotes");
                //Copy Quotes files from the Asset.
                for (int counterLocal = 0; counterLocal < myQuotesJsonArrayLocal.length(); counterLocal++) {
                    String myQuoteFileName = CommonUtils.getStringFromJson(myQuotesJsonArrayLocal.getJSONObject(counterLocal),"FileName","");
                    File myQuoteFile = new File(myQuotesFolderPath+"/"+myQuoteFileName);
                    if(!myQuoteFile.exists()){//file will be copied only if not exists in the folder.
                        String myXmlFileName = myQuoteFileName.substring(0,myQuoteFileName.lastIndexOf("@")+1)+".xml";
                        CommonUtils.copyFilefromAsset(getAssets(),myXmlFileName,myQuoteFile.getAbsolutePath(), "Quotes");
                    }
                }
            } catch (JSONException e) {
                // A malformed or absent Quotes array stops the seeding at that point; entries
                // copied earlier stay in place.
                e.printStackTrace();
            }

            // Reloaded after the preview limit change, so that onPostExecute reads the current
            // stored value.
            myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
            myPreferenceProperties = new Properties();
            if (myFilePreference.exists()) {
                try {
                    FileInputStream myInPutStream = new FileInputStream(myFilePreference);
                    myPreferenceProperties.loadFromXML(myInPutStream);
                    myInPutStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The folders are created before the activation file is copied into SDCardBasePath.
            CommonUtils.createRequiredFolders(ctx, myAppFolderPath);
            String myActivationFilePath = CommonUtils.SDCardBasePath+"/bmxresellersdetails.json";
            // The copy result becomes this task's "true" or "false" return value.
            boolean myIsActivationFileCopied =   CommonUtils.copyFilefromAsset(getAssets(), "bmxresellersdetails.json", myActivationFilePath, "Data");

            String myJsonData = CommonUtils.readFileFromAssets("Data/assetsstructure.json", SplashScreen.this);
            try {
                // Sets the activity field that callNextActivity and onActivityResult forward to
                // the next screen. On a parse error it stays null, and the result becomes "".
                myAssetsStructureObject = new JSONObject(myJsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(myAssetsStructureObject != null) {
                myActivationData = "" + myIsActivationFileCopied;
            }
            return myActivationData;
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final String success) {

            // The toast shows only for a failed activation copy. The empty result from a failed
            // assets parse does not trigger it.
            if(success.equals("false"))
            {
                Toast.makeText(ctx, "2001 - Error : Unable to load app file, please try again or restoring / reinstall app.", Toast.LENGTH_LONG).show();
            }
            // An empty CommonUtils.MId ends startup with a finishing alert, and no next screen is
            // scheduled.
            if(CommonUtils.MId.isEmpty()){
                CommonUtils.showAlertDialogWithFinishActivity(SplashScreen.this,"Error - Due to unexpected reason, unable to load app files. Please try reinstalling / restarting app.",CommonUtils.AlertTitle,true , -5,null);
            }
            else{
                // Counts down launches that skip the check: a limit above 10 is decremented and
                // the registration check is skipped. Starting from 25, the launches that read 25
                // through 11 (15 launches) go straight on, and the launch that reads 10 runs the
                // check.
                int myPreviewLimit  = Integer.parseInt(myPreferenceProperties.getProperty("preview_limit", "0"));
                if(myPreviewLimit > 10){
                    CommonUtils.setSettingPreference(SplashScreen.this, "preview_limit", "" + (myPreviewLimit - 1));
                    // If back was pressed before this point, nothing is scheduled, and the closing
                    // activity is left alone.
                    if (!myBackClicked) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                callNextActivity();
                            }
                        }, SPLASH_TIME_OUT);
                    }
                }
                else
                {
                    String myName ="";
                    String myEmail = "";
                    String myMobile ="";
                    String myCouponCode ="";
                    String myDiv = "";

                    // Reloads the stored registration details to send them to the service. Missing
                    // keys become empty strings.
                    myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
                    myPreferenceProperties = new Properties();
                    if (myFilePreference.exists()) {
                        try {
                            FileInputStream myInPutStream = new FileInputStream(myFilePreference);
                            myPreferenceProperties.loadFromXML(myInPutStream);
                            myInPutStream.close();

                            String myRegistered = myPreferenceProperties.getProperty("registration", "false");

                            myName = myPreferenceProperties.getProperty("reg_name", "");
                            myEmail = myPreferenceProperties.getProperty("reg_email", "");
                            myMobile = myPreferenceProperties.getProperty("reg_mobile", "");
                            myCouponCode = myPreferenceProperties.getProperty("reg_coupon_code", "");
                            myDiv = myPreferenceProperties.getProperty("reg_div","");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The outcome arrives through LongRunningRegistrationServiceComplete, which
                    // schedules callNextActivity itself.
                    new LongRunningRegistrationService(SplashScreen.this, "",myName, myEmail, myMobile, myCouponCode,"false", true,myDiv).execute();
                }
            }
        }
    }

    /**
     * Chooses the next screen from freshly loaded preferences. If the user is registered, was
     * already asked, or came for what's new, setting "true" opens MainActivity (102) and anything
     * else opens SettingsActivity (101). Otherwise RegistrationActivity opens. Results come back
     * to onActivityResult by these request codes.
     */
    void callNextActivity()
    {
        myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        myPreferenceProperties = new Properties();
        String myRegistered = "false";
        if (myFilePreference.exists()) {
            try {
                FileInputStream myInPutStream = new FileInputStream(myFilePreference);
                myPreferenceProperties.loadFromXML(myInPutStream);
                myInPutStream.close();
                mySetting = myPreferenceProperties.getProperty("setting", "false");
                myRegistered = myPreferenceProperties.getProperty("registration", "false");
                // explore_app is cached here for the registration callback's decision.
                myShowAdvertisement = myPreferenceProperties.getProperty("explore_app", "false");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(myRegistered.equals("true") || myRegistrationAsked || myCallWhatsNew) {
            if (mySetting.equals("true")) {
                Intent intent = new Intent(this, MainActivity.class);
                // myAssetsStructureObject must be non-null here, because toString is called on it
                // for the extra.
                intent.putExtra("assetsstructure",myAssetsStructureObject.toString());
                intent.putExtra("callWhatsNew",myCallWhatsNew);
                startActivityForResult(intent, 102);
            } else {
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("assetsstructure",myAssetsStructureObject.toString());
                startActivityForResult(intent, 101);
            }
        }
        else{
            // The package id decides the extras and which request code (129 or 106) comes back to
            // onActivityResult; both open RegistrationActivity.
            if(getApplicationContext().getPackageName().equals("com.valviria.prasadik")) {
                Intent intent = new Intent(this, RegistrationActivity.class);
                intent.putExtra("show_reg_msg", true);
                intent.putExtra("buy_order_coupon", false);
                startActivityForResult(intent, 129);
            }else {
                Intent intent = new Intent(this, RegistrationActivity.class);
                intent.putExtra("show_reg_msg", true);
                intent.putExtra("reg_msg", "Register once to 'Get More' designs and features.");
                intent.putExtra("buy_order_coupon", false);
                startActivityForResult(intent, 106);
            }
        }
    }



    /**
     * Implementation of the interface method.
     */
    @Override
    public void LongRunningRegistrationServiceComplete(final boolean success,String name,String email,String phone,String couponCode,String orderId,boolean isDirectRegistration,String productId,String regType,String expiryDate,String userStatus,String errorMessage) {

        // One of three outcomes updates the registration preferences before the delayed move on:
        // success, a failed direct registration, or any other failure.
        int myPreviewLimit = 0;

        if(success)
        {
            // A successful check restores a full allowance of 25 and records the expiry and check
            // date. With 25, onPostExecute lets the next 15 launches skip the check.
            CommonUtils.setSettingPreference(SplashScreen.this, "registration_user_status", userStatus);
            CommonUtils.setSettingPreference(SplashScreen.this, "registration", "" + success);
            CommonUtils.setSettingPreference(SplashScreen.this, "preview_limit", "25");
            CommonUtils.setSettingPreference(SplashScreen.this, "reg_expiry_date", expiryDate);
            CommonUtils.setRegistrationLastCheckDate(SplashScreen.this);
        }
        else if(isDirectRegistration)
        {
            // A failed direct registration uses up one preview per call while the stored
            // registration is "true". At 0, the user is marked unregistered with status "0".
            // Example: a limit of 3 becomes 2, while a limit of 0 flips registration to "false".
            myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
            myPreferenceProperties = new Properties();
            if (myFilePreference.exists()) {
                try {
                    FileInputStream myInPutStream = new FileInputStream(myFilePreference);
                    myPreferenceProperties.loadFromXML(myInPutStream);
                    myInPutStream.close();

                    String myRegistration = myPreferenceProperties.getProperty("registration","false");
                    if(myRegistration.equals("true")) {
                        myPreviewLimit = Integer.parseInt(myPreferenceProperties.getProperty("preview_limit", "0"));
                        if (myPreviewLimit > 0) {
                            --myPreviewLimit;
                            CommonUtils.setSettingPreference(SplashScreen.this, "preview_limit", "" + myPreviewLimit);
                        } else {
                            CommonUtils.setSettingPreference(SplashScreen.this, "registration_user_status", "0");
                            CommonUtils.setSettingPreference(SplashScreen.this, "registration", "false");
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            CommonUtils.setSettingPreference(SplashScreen.this, "registration_user_status", userStatus);
            CommonUtils.setRegistrationLastCheckDate(SplashScreen.this);
            // For this package id, an explore_app value of "true" still grants registration and 25
            // previews after a failed check. Otherwise registration becomes "false" and the limit
            // 0, so the next launch runs the check again.
            if(getApplicationContext().getPackageName().equals("com.valviria.prasadik")) {
                if(myShowAdvertisement.equals("true")) {
                    CommonUtils.setSettingPreference(SplashScreen.this, "registration", "true");
                    CommonUtils.setSettingPreference(SplashScreen.this, "preview_limit", "25");
                }else {
                    CommonUtils.setSettingPreference(SplashScreen.this, "registration", "" + success);
                    CommonUtils.setSettingPreference(SplashScreen.this, "preview_limit", "0");
                }
            }else {
                CommonUtils.setSettingPreference(SplashScreen.this, "registration", "" + success);
                CommonUtils.setSettingPreference(SplashScreen.this, "preview_limit", "0");
            }
        }

        // Runs on every outcome, so startup continues unless back was pressed.
        if (!myBackClicked) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    callNextActivity();
                }
            }, SPLASH_TIME_OUT);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns true only for SUCCESS. A user-recoverable error shows the Play Services dialog
        // with request code 9000, and any other error finishes this screen. Both failure paths
        // return false, so no token is requested.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regid registration ID
     */
    private void storeRegistrationId(Context context, String regid) {
        // The token and the app version are written in the same edit, and commit writes them
        // synchronously before returning.
        final SharedPreferences prefs = CommonUtils.getGcmPreferences(context,"gcmNotificationName");
        int appVersion = CommonUtils.getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regid);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }


    /**
     * Gets the Firebase token asynchronously and sends it to the backend.
     */
    private void registerInBackground() {
        // The token fetch and the server post both run on the AsyncTask's background thread,
        // because sendRegistrationIdToBackend does blocking network I/O. The token is kept in the
        // regid field, which that method reads.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    regid = FirebaseInstanceId.getInstance().getToken("YOUR_SENDER_ID", "FCM");
                    msg = regid;

                    // Uses the regid just assigned. An IOException from getToken skips this call.
                    sendRegistrationIdToBackend();
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the registration ID to the notification server over HTTP and
     * stores it locally when the server accepts it.
     */
    private void sendRegistrationIdToBackend() {
        try
        {
            // The endpoint is the prasadik_url string resource plus the RegisterDevice path.
            String myRegistrationUrl = getResources().getString(R.string.prasadik_url)+"/GCM_Device_Notification.svc/RegisterDevice";
            System.out.println("url:" + myRegistrationUrl);
            URL serverUrl = new URL(myRegistrationUrl);
            HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();
            // Waits up to 10 s to connect and 30 s for the response.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestMethod("POST");

            String myRegistered = "false";
            String myName = "";
            String myEmail = "";
            String myMobile = "";
            String myCouponCode = "";
            // Reloads the registration details; only the mobile number and email go into the
            // request.
            myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
            myPreferenceProperties = new Properties();
            if (myFilePreference.exists()) {
                try {
                    FileInputStream myInPutStream = new FileInputStream(myFilePreference);
                    myPreferenceProperties.loadFromXML(myInPutStream);
                    myInPutStream.close();

                    myRegistered = myPreferenceProperties.getProperty("registration", "false");
                    myName = myPreferenceProperties.getProperty("reg_name", "");
                    myEmail = myPreferenceProperties.getProperty("reg_email", "");
                    myMobile = myPreferenceProperties.getProperty("reg_mobile", "");
                    myCouponCode = myPreferenceProperties.getProperty("reg_coupon_code", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // PluginId is ProductId plus "_F", which gives "ZI_F" with the ProductId set in
            // onCreate.
            String myStr = "{ \"RegId\": \""+regid+"\",\"DeviceId\": \""+CommonUtils.MId+"\",\"DeviceOS\": \"ADRICARDXPRESS\",\"Mobile\": \""+myMobile+"\",\"Email\": \""+myEmail+"\",\"PluginId\": \""+CommonUtils.ProductId+"_F\"}";

            StringBuilder sb;
            String line;
            String strJson = null;
            OutputStreamWriter wr;
            wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(myStr.toString());
            wr.flush();
            wr.close();
            sb = new StringBuilder();
            // Only HTTP 200 reads a body. Any other status leaves strJson null, and nothing is
            // stored.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //Receive the response from the server
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                reader.close();
                strJson = sb.toString();
            }
            conn.disconnect();

            if(strJson != null) {
                try {
                    // Wraps a single object so that both response shapes parse as an array: {...}
                    // becomes [{...}].
                    if (!strJson.startsWith("["))//Return array or single object
                        strJson = "[" + strJson + "]";

                    JSONArray nJsonArray = new JSONArray(strJson);
                    for (int counter = 0; counter < nJsonArray.length(); counter++) {
                        JSONObject jsonObj = nJsonArray.getJSONObject(counter);

                        JSONObject myResponseHeader = jsonObj.getJSONObject("ResponseHeader");
                        String myResponseType = myResponseHeader.getString("ResponseType");
                        // Only a "Success" response, in any letter case, saves the token; "Fail"
                        // and other values leave nothing stored.
                        if (myResponseType.equalsIgnoreCase("Success")) {
                            storeRegistrationId(this, regid);
                        } else if (myResponseType.equalsIgnoreCase("Fail")) {

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex) {
            // Unknown hosts, as when the device is offline, are skipped silently; other errors are
            // printed.
            if(!(ex instanceof UnknownHostException)){
                ex.printStackTrace();
            }
        }
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification reopens SplashScreen.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,new Intent(this, SplashScreen.class), 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVibrate(new long[]{100,250,100,250,100,250})
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.activity_toolbar_color))
                .setContentTitle(TAG)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(msg)))
                .setPriority(Notification.PRIORITY_MAX)
                .setContentText(Html.fromHtml(msg));
        // Lollipop and later get a separate small icon resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.notification_icon1);
        }else{
            mBuilder.setSmallIcon(R.drawable.notification_icon);
        }

        mBuilder.setContentIntent(contentIntent);

        // Each post uses the next id from notification_id_count, so notifications do not replace
        // each other. A stored 5 posts as id 6 and saves 6. With no preference file the id is 1,
        // and with the file but no key, the default "1" gives 2.
        int notifycationCounter = 1;
        File myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        Properties myPreferenceProperties = new Properties();
        if (myFilePreference.exists()) {
            try {
                FileInputStream myInPutStream = new FileInputStream(myFilePreference);
                myPreferenceProperties.loadFromXML(myInPutStream);
                myInPutStream.close();
                String myNotificationIdCount = myPreferenceProperties.getProperty("notification_id_count","1");
                notifycationCounter = Integer.parseInt(myNotificationIdCount);
                notifycationCounter++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notificationManager.notify(notifycationCounter,mBuilder.build());
        CommonUtils.setSettingPreference(this, "notification_id_count" , ""+notifycationCounter);
    }

    /**
     * Collects the five permissions not yet granted. If any were collected and at least one has a
     * description, a dialog lists them and the request is made on OK. If all of them need a
     * rationale, they are requested directly. With nothing missing, startup continues at once.
     */
    private void askMarshmallowPermissions(){

        final List<String> permissionsList = new ArrayList<String>();
        List<String> permissionsDescription = new ArrayList<String>();


        if(!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE)){
            permissionsDescription.add("Get Phone Status");
        }
        if(!addPermission(permissionsList, Manifest.permission.READ_CONTACTS)){
            permissionsDescription.add("Read Contacts");
        }
        if(!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsDescription.add("Write to storage");
        }
        if(!addPermission(permissionsList,Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsDescription.add("Read from storage");
        }
        if(!addPermission(permissionsList, Manifest.permission.CAMERA)){
            permissionsDescription.add("Camera");
        }

        if (permissionsList.size() > 0) {
            if (permissionsDescription.size() > 0) {
                // Joins the descriptions in check order, for example "You need to grant access to
                // Read Contacts, Camera".
                String message = "You need to grant access to " + permissionsDescription.get(0);
                for (int i = 1; i < permissionsDescription.size(); i++)
                    message = message + ", " + permissionsDescription.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Request code 124 is the one that onRequestPermissionsResult
                                // handles.
                                ActivityCompat.requestPermissions(SplashScreen.this, permissionsList.toArray(new String[permissionsList.size()]),124);                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),124);        }
        else {//Call after permission condition
            callAfterPermission();
        }
    }
    /**
     * Adds a permission that is not granted to the list. It returns false only when the permission
     * is missing and no rationale should be shown, as on a first request or after "don't ask
     * again". A granted permission, or a missing one that needs a rationale, returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED){
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
                return false;
        }
        return true;
    }
    /**
     * Cancel replaces this dialog with a finishing alert, so declining ends startup.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.showAlertDialogWithFinishActivity(SplashScreen.this,"Please grant all required permissions to continue running the app. Please restart the app and allow permissions.",CommonUtils.AlertTitle,true,-5,null);
                    }
                })
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode)
        {
            case 124:{
                // Every expected permission starts as granted, and only the returned results
                // overwrite entries. Permissions granted earlier and not requested again therefore
                // count as granted, and WRITE_CONTACTS, which askMarshmallowPermissions never
                // requests, passes on its default.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // All six must be granted to continue; a single denial shows the finishing alert.
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    // All Permissions Granted
                    callAfterPermission();
                } else {
                    // Permission Denied
                    CommonUtils.showAlertDialogWithFinishActivity(this, "Please grant all required permissions to continue running the app. Please restart the app and allow permissions.", CommonUtils.AlertTitle, true, -5, null);
                }
            }
            break;
            default:
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
