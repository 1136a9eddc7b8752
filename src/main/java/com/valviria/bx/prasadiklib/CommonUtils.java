package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state and helpers of the library. The settings block is filled by the app's SplashScreen
 * before any screen runs; the other statics are set by setCommonVariables and by the screens.
 */
public class CommonUtils {

    //region Settings set by the app at start
    public static String AppFolderName = "";
    public static String AlertTitle = "";
    public static String PreferenceFileName = "";
    public static String ProductId = "";
    public static boolean IsDisplayWallet = false;
    /** SelectedType is "Greetings" without asking the user. */
    public static boolean AutoSelectGreetings = false;
    public static boolean IsBrochureVisible = false;
    public static boolean IsProfileFieldVisible = false;
    public static boolean IsAppTextSettingVisible = false;
    public static boolean IsAppLogoVisble = false;
    public static boolean IsCompnayTextVisible = false;
    public static boolean IsNameVisible = false;
    public static boolean IsDesignationVisible = false;
    public static boolean IsCompnayPhotoVisible = false;
    public static boolean IsCompanyNameVisible = false;
    public static boolean IsPhoneVisible = false;
    public static boolean IsEmailVisible = false;
    public static boolean IsChangeFromDetail = false;
    /** loadCompanyJsonFile first writes the company file shipped in assets/Data when none exists. */
    public static boolean IsWriteDefaultCompanyJson = false;
    public static boolean IsCallAutoWhatsNew = false;
    public static boolean IsUnicodeFolderStructure = false;
    public static boolean IsStartUpScreenVisible = false;
    public static String GreetingFolderJsonFileName = "";
    public static String GreetingDesignDbFileName = "";
    public static String BrouchureFolderJsonFileName = "";
    public static String BruchureDesignDbFileName = "";
    public static String NotificationVersionKey = "";
    public static String NotificationPhotoKey = "";
    public static String GetMoreProductId = "";
    public static String DefaultLanguageCode = "";
    public static String SchemaName = "";
    public static String DataJsonBrandSchemaPath = "";
    //endregion

    //region Shared state
    /** External storage + "/" + AppFolderName, no trailing slash. */
    public static String SDCardBasePath = "";
    /** Device id hash made by createMId; empty until then. */
    public static String MId = "";
    /** "Greetings" or "Brochures". */
    public static String SelectedType = "Greetings";
    public static String OutputImagePath = "";
    public static String ExportFileName = "";
    public static String DesignAutoSave = "0";
    public static String WaterMarkPrint = "";
    public static String ClipartFolderName = "Clipart";
    /** Index 1 gallery, 2 camera; anything else asks. */
    public static ArrayList<String> PhotoSource = new ArrayList<String>(Arrays.asList("Ask", "Gallery", "Camera"));
    /** Index 0 is the default camera app. */
    public static ArrayList<String> CameraType = new ArrayList<String>(Arrays.asList("Default", "InPlace"));
    public static String SelectedCameraType = "Default";
    public static int Orientation = Configuration.ORIENTATION_PORTRAIT;
    /** Height of the bottom button bar, in px. */
    public static int cuBottomViewHeight = 0;
    /** Size of the photo box in dp, despite the names (callers pass them through dpsToPixal). */
    public static int requiredImageViewWidthInPixel = 0;
    public static int requiredImageViewHeightInPixel = 0;
    public static float selectedWidthRatio = 1;
    public static float selectedHeightRatio = 1;
    /** Longer side of the photo box, in dp. */
    public static int ImageViewMaxWidthHeight = 0;
    public static boolean AddAviaryIntent = false;
    /** The folder that getAllImageFiles could not read. */
    public static String getMoreExceptionFolderName = "";
    //endregion

    //region Screens

    /**
     * Sets the statics a screen reads right after this call.
     */
    public static void setCommonVariables(Context context, Activity activity) {
        SDCardBasePath = Environment.getExternalStorageDirectory().toString() + "/" + AppFolderName;
        Configuration myConfiguration = activity.getResources().getConfiguration();
        Orientation = myConfiguration.orientation;
        cuBottomViewHeight = dpsToPixal(context, 60);
        // three quarters of the shorter screen side
        ImageViewMaxWidthHeight = Math.min(myConfiguration.screenWidthDp, myConfiguration.screenHeightDp) * 3 / 4;
        if (AutoSelectGreetings) {
            SelectedType = "Greetings";
        }
    }

    /**
     * After a crash Android restarts the top screen in a new process, where the settings the
     * start sets are gone. Such a screen closes and asks the screens below to close too
     * (AutoCloseApp), so the app is started again from its start screen.
     */
    public static void closeOnCrashApp(Activity activity) {
        if (AppFolderName == null || AppFolderName.isEmpty()) {
            Intent myIntent = new Intent();
            myIntent.putExtra("AutoCloseApp", true);
            activity.setResult(Activity.RESULT_OK, myIntent);
            activity.finish();
        }
    }

    public static int dpsToPixal(Context context, int dps) {
        float myScale = context.getResources().getDisplayMetrics().density;
        return Math.round(dps * myScale);
    }

    /**
     * An alert with one OK button. With finishActivity the screen ends on OK, with resultCode and
     * data as its result unless resultCode is -5.
     */
    public static void showAlertDialogWithFinishActivity(final Context context, String message, String title, final boolean finishActivity, final int resultCode, final Intent data) {
        AlertDialog.Builder myBuilder = new AlertDialog.Builder(context);
        myBuilder.setTitle(title);
        myBuilder.setMessage(message);
        myBuilder.setCancelable(false);
        myBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finishActivity && context instanceof Activity) {
                    if (resultCode != -5) {
                        ((Activity) context).setResult(resultCode, data);
                    }
                    ((Activity) context).finish();
                }
            }
        });
        myBuilder.create().show();
    }

    public static void shareDefaultAndroid(Context context, String subject, String text) {
        Intent myIntent = new Intent(Intent.ACTION_SEND);
        myIntent.setType("text/plain");
        myIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        myIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(myIntent, context.getResources().getString(R.string.common_share_via)));
    }

    /** Picks an image in the gallery; the screen gets it back as request 701. */
    public static void callToGallery(Activity activity) {
        Intent myIntent = new Intent(Intent.ACTION_PICK);
        myIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(myIntent, 701);
    }

    /** The camera app writes its photo into outputUri; the screen gets requestCode back. */
    public static void callToCamera(Activity activity, Uri outputUri, int requestCode) {
        Intent myIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        myIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        myIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(myIntent, requestCode);
    }

    /**
     * The photo-source chooser: the camera app into outputUri (cameraRequestCode), the gallery
     * (701), and, on the design details and photo editing screens, their in-place camera
     * (callInPlaceCameraInFragment(Uri)). No other source answers with a request code, so
     * otherRequestCode, the view and the field id are not needed here.
     */
    public static void getServiceAlertDialogSingleImage(final Activity activity, final Uri outputUri, final int cameraRequestCode, View view, int otherRequestCode, String title, String fieldId, String caption) {
        List<String> myItems = new ArrayList<String>();
        myItems.add(activity.getResources().getString(R.string.common_photo_source_camera, caption));
        myItems.add(activity.getResources().getString(R.string.common_photo_source_gallery, caption));
        if (activity instanceof DesignDetailsActivity || activity instanceof SettingImageEditActivity) {
            myItems.add(activity.getResources().getString(R.string.common_photo_source_in_place_camera, caption));
        }
        AlertDialog.Builder myBuilder = new AlertDialog.Builder(activity);
        myBuilder.setTitle(title);
        myBuilder.setItems(myItems.toArray(new String[myItems.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    callToCamera(activity, outputUri, cameraRequestCode);
                } else if (which == 1) {
                    callToGallery(activity);
                } else if (activity instanceof DesignDetailsActivity) {
                    ((DesignDetailsActivity) activity).callInPlaceCameraInFragment(outputUri);
                } else {
                    ((SettingImageEditActivity) activity).callInPlaceCameraInFragment(outputUri);
                }
            }
        });
        myBuilder.setNegativeButton(activity.getResources().getString(R.string.common_cancel), null);
        myBuilder.create().show();
    }
    //endregion

    //region Preferences

    /**
     * Sets one key of the Properties XML file getFileStreamPath(PreferenceFileName), keeping the
     * others.
     */
    public static synchronized void setSettingPreference(Context context, String key, String value) {
        File myFilePreference = context.getFileStreamPath(PreferenceFileName);
        Properties myPreferenceProperties = new Properties();
        try {
            if (myFilePreference.exists()) {
                FileInputStream myInPutStream = new FileInputStream(myFilePreference);
                myPreferenceProperties.loadFromXML(myInPutStream);
                myInPutStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        myPreferenceProperties.setProperty(key, value);
        try {
            FileOutputStream myOutPutStream = new FileOutputStream(myFilePreference);
            myPreferenceProperties.storeToXML(myOutPutStream, null);
            myOutPutStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stores today as "registration_last_check_date" (yyyyMMdd). */
    public static void setRegistrationLastCheckDate(Context context) {
        setSettingPreference(context, "registration_last_check_date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    public static SharedPreferences getGcmPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The stored push registration id, or "" when none is stored or it was stored by another app
     * version (a new version must register again).
     */
    public static String getRegistrationId(Context context, String name) {
        SharedPreferences myPreferences = getGcmPreferences(context, name);
        String myRegistrationId = myPreferences.getString("registration_id", "");
        if (myRegistrationId.isEmpty()) {
            return "";
        }
        int myRegisteredVersion = myPreferences.getInt("appVersion", Integer.MIN_VALUE);
        if (myRegisteredVersion != getAppVersion(context)) {
            return "";
        }
        return myRegistrationId;
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * MId is the SHA-1 of "<device id>(<Wi-Fi MAC>)", as LongRunningLoadFileService builds its
     * DeviceId. Where the device gives neither (newer Android versions hide both), the Android id
     * stands in.
     */
    public static void createMId(Context context) {
        String myDeviceId = null;
        String myMacAddress = null;
        try {
            myDeviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            myMacAddress = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "02:00:00:00:00:00" is what Android gives every app in place of the real MAC
        if ("02:00:00:00:00:00".equals(myMacAddress)) {
            myMacAddress = null;
        }
        String myId = myDeviceId + "(" + myMacAddress + ")";
        if (myDeviceId == null && myMacAddress == null) {
            myId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        try {
            MId = (myId == null) ? "" : SimpleSHA1.SHA1(myId);
        } catch (Exception e) {
            e.printStackTrace();
            MId = "";
        }
    }
    //endregion

    //region Files

    /** Makes parent/name (and its parents); its path, or "" when it cannot be made. */
    public static String createExDirectory(String name, Context context, String parent) {
        File myFolder = new File(parent, name);
        if (!myFolder.exists()) {
            myFolder.mkdirs();
        }
        return myFolder.isDirectory() ? myFolder.getAbsolutePath() : "";
    }

    /**
     * Every folder the app writes into below SDCardBasePath, and the folder of this app version
     * (v<versionCode>) that the start looks for on the next run.
     */
    public static void createRequiredFolders(Context context, String appFolderPath) {
        String myBase = appFolderPath + "/" + AppFolderName;
        String[] myFolders = {"Themes/Templates", "ProductJson", "Notification", "Quotes", "Tutorial",
                "Temp/Crop", "Temp/PhotoEditCrop", "InputImage", "Contacts", "Personalize",
                "InsuranceOutputImage", "v" + getAppVersion(context)};
        for (String myFolder : myFolders) {
            new File(myBase + "/" + myFolder).mkdirs();
        }
    }

    /**
     * Clears the app's scratch folder (AppFolderName/Temp on external storage). Settings and
     * company files (private storage) and designs (Themes) stay.
     */
    public static void clearApplicationData() {
        File myTemp = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppFolderName + "/Temp");
        DeleteRecursiveFolder(myTemp, false, true);
    }

    /** Removes every downloaded design (SDCardBasePath/Themes). */
    public static void deleteAllDesignsFromSDCard() {
        DeleteRecursiveFolder(new File(SDCardBasePath + "/Themes"), false, true);
    }

    /**
     * Deletes a file, or a folder's contents. deleteItself also removes the folder itself;
     * recursive also clears the sub-folders (without it only the files directly inside go).
     */
    public static void DeleteRecursiveFolder(File fileOrDirectory, boolean deleteItself, boolean recursive) {
        if (fileOrDirectory.isDirectory()) {
            File[] myChildren = fileOrDirectory.listFiles();
            if (myChildren != null) {
                for (File myChild : myChildren) {
                    if (myChild.isDirectory()) {
                        if (recursive) {
                            DeleteRecursiveFolder(myChild, true, true);
                        }
                    } else {
                        myChild.delete();
                    }
                }
            }
        }
        if (deleteItself) {
            fileOrDirectory.delete();
        }
    }

    /** Copies a file or a whole folder, making the target's parent folders. */
    public static void copyDirectoryOrFile(File source, File target) throws IOException {
        if (source.isDirectory()) {
            target.mkdirs();
            String[] myChildren = source.list();
            if (myChildren != null) {
                for (String myChild : myChildren) {
                    copyDirectoryOrFile(new File(source, myChild), new File(target, myChild));
                }
            }
        } else {
            // FileInputStream throws when the source is missing
            InputStream myIn = new FileInputStream(source);
            try {
                File myParent = target.getParentFile();
                if (myParent != null) {
                    myParent.mkdirs();
                }
                OutputStream myOut = new FileOutputStream(target);
                try {
                    copyStream(myIn, myOut);
                } finally {
                    myOut.close();
                }
            } finally {
                myIn.close();
            }
        }
    }

    /** Copies assets assetFolder/name to destPath (making its folders); false on failure. */
    public static boolean copyFilefromAsset(AssetManager assetManager, String name, String destPath, String assetFolder) {
        String myAssetPath = assetFolder.isEmpty() ? name : assetFolder + "/" + name;
        try {
            InputStream myIn = assetManager.open(myAssetPath);
            File myTarget = new File(destPath);
            myTarget.getAbsoluteFile().getParentFile().mkdirs();
            OutputStream myOut = new FileOutputStream(myTarget);
            copyStream(myIn, myOut);
            myOut.close();
            myIn.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The file's text (UTF-8), or "" when it cannot be read. */
    public static String readFile(String path) {
        try {
            InputStream myIn = new FileInputStream(path);
            String myText = readStream(myIn);
            myIn.close();
            return myText;
        } catch (Exception e) {
            return "";
        }
    }

    /** The asset's text (UTF-8), or "" when it cannot be read. */
    public static String readFileFromAssets(String path, Context context) {
        try {
            InputStream myIn = context.getAssets().open(path);
            String myText = readStream(myIn);
            myIn.close();
            return myText;
        } catch (Exception e) {
            return "";
        }
    }

    /** "/a/b/c.jpg" gives "/a/b/c"; a name without a dot stays as it is. */
    public static String getFilenameWithoutExt(String path) {
        int myDot = path.lastIndexOf('.');
        if (myDot <= path.lastIndexOf('/') + 1) {
            return path;
        }
        return path.substring(0, myDot);
    }

    /** A new, not yet existing file in SDCardBasePath/Temp, or null when that folder cannot be made. */
    public static File getNextFileName() {
        String myFolder = createExDirectory("Temp", null, SDCardBasePath);
        if (myFolder.isEmpty()) {
            return null;
        }
        long myTime = System.currentTimeMillis();
        File myFile = new File(myFolder, "IMG_" + myTime + ".jpg");
        while (myFile.exists()) {
            myTime++;
            myFile = new File(myFolder, "IMG_" + myTime + ".jpg");
        }
        return myFile;
    }

    /**
     * The file path behind a picked image's Uri. When the provider shows no readable file, the
     * content is copied into SDCardBasePath/Temp and that copy's path is given; "" on failure.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            Cursor myCursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (myCursor != null) {
                String myPath = null;
                if (myCursor.moveToFirst()) {
                    myPath = myCursor.getString(0);
                }
                myCursor.close();
                if (myPath != null && new File(myPath).canRead()) {
                    return myPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            InputStream myIn = context.getContentResolver().openInputStream(uri);
            File myFolder = new File(SDCardBasePath + "/Temp");
            myFolder.mkdirs();
            File myCopy = new File(myFolder, "Gallery_" + System.currentTimeMillis() + ".jpg");
            OutputStream myOut = new FileOutputStream(myCopy);
            copyStream(myIn, myOut);
            myOut.close();
            myIn.close();
            return myCopy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A content Uri of the app's FileProvider (authority getPackageName() + ".fileprovider", paths
     * in res/xml/file_paths.xml), which a camera app can write to and a player can read.
     */
    public static Uri getUriFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Fetches url into destPath (making its folders); false on any failure. */
    public static boolean downloadFile(String url, String destPath) {
        File myTarget = new File(destPath);
        try {
            HttpURLConnection myConnection = (HttpURLConnection) new URL(dgEncodeUrlString(url)).openConnection();
            myConnection.setConnectTimeout(10000);
            myConnection.setReadTimeout(30000);
            if (myConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                myConnection.disconnect();
                return false;
            }
            myTarget.getAbsoluteFile().getParentFile().mkdirs();
            InputStream myIn = myConnection.getInputStream();
            OutputStream myOut = new FileOutputStream(myTarget);
            copyStream(myIn, myOut);
            myOut.close();
            myIn.close();
            myConnection.disconnect();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Percent-encodes (UTF-8) what a URL may not carry as it is, such as spaces and non-ASCII
     * folder names, and keeps the rest, "%" escapes included: "http://h/a b/é.mp4" gives
     * "http://h/a%20b/%C3%A9.mp4".
     */
    public static String dgEncodeUrlString(String url) {
        StringBuilder myEncoded = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            int myCodePoint = url.codePointAt(i);
            String myCharacter = new String(Character.toChars(myCodePoint));
            if (myCodePoint <= 0x20 || myCodePoint >= 0x7f || "\"<>\\^`{|}".indexOf(myCodePoint) >= 0) {
                for (byte myByte : myCharacter.getBytes(Charset.forName("UTF-8"))) {
                    myEncoded.append(String.format("%%%02X", myByte & 0xff));
                }
            } else {
                myEncoded.append(myCharacter);
            }
            i += myCharacter.length();
        }
        return myEncoded.toString();
    }

    /** The server's ResponseJson is the UTF-8 bytes of the text in hex: "7b7d" gives "{}". */
    public static String hexToUTF8String(String hex) {
        byte[] myBytes = new byte[hex.length() / 2];
        for (int i = 0; i < myBytes.length; i++) {
            myBytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(myBytes, Charset.forName("UTF-8"));
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] myBuffer = new byte[8192];
        int myCount;
        while ((myCount = in.read(myBuffer)) != -1) {
            out.write(myBuffer, 0, myCount);
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream myOut = new ByteArrayOutputStream();
        copyStream(in, myOut);
        return myOut.toString("UTF-8");
    }
    //endregion

    //region JSON

    /** The key's value as text (nested objects and arrays as JSON text); defaultValue for a null object, a missing key or a JSON null. */
    public static String getStringFromJson(JSONObject jsonObject, String key, String defaultValue) {
        if (jsonObject == null || jsonObject.isNull(key)) {
            return defaultValue;
        }
        return jsonObject.opt(key).toString();
    }

    public static void putStringToJson(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The map's value for key, null when absent. */
    public static String getHashmapValueFromKey(String key, HashMap<String, String> hashMap) {
        return hashMap.get(key);
    }

    /**
     * The company JSON from the private "Company" folder. When IsWriteDefaultCompanyJson is set
     * and none exists, the one shipped in assets (Data/name) is written there first. null when it
     * cannot be read or parsed.
     */
    public static JSONObject loadCompanyJsonFile(Context context, String name) {
        File myFile = new File(context.getDir("Company", Context.MODE_PRIVATE), name);
        if (!myFile.exists() && IsWriteDefaultCompanyJson) {
            copyFilefromAsset(context.getAssets(), name, myFile.getAbsolutePath(), "Data");
        }
        try {
            return new JSONObject(readFile(myFile.getAbsolutePath()));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Writes the company JSON text into the private "Company" folder; false on failure. */
    public static boolean saveCompanyJsonFileToPreference(Context context, String name, String json) {
        try {
            OutputStream myOut = new FileOutputStream(new File(context.getDir("Company", Context.MODE_PRIVATE), name));
            myOut.write(json.getBytes("UTF-8"));
            myOut.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The buttons JSON with targetKey set to selectedValue on the entry whose key equals value and
     * to normalValue on the other entries that have the key (wherever they sit in the JSON). ""
     * when the text is no JSON object.
     */
    public static String updateView(String jsonString, String key, String value, String targetKey, String normalValue, String selectedValue) {
        try {
            JSONObject myRoot = new JSONObject(jsonString);
            updateEntries(myRoot, key, value, targetKey, normalValue, selectedValue);
            return myRoot.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void updateEntries(Object json, String key, String value, String targetKey, String normalValue, String selectedValue) throws JSONException {
        if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                updateEntries(((JSONArray) json).get(i), key, value, targetKey, normalValue, selectedValue);
            }
        } else if (json instanceof JSONObject) {
            JSONObject myObject = (JSONObject) json;
            Iterator<String> myKeys = myObject.keys();
            while (myKeys.hasNext()) {
                updateEntries(myObject.get(myKeys.next()), key, value, targetKey, normalValue, selectedValue);
            }
            if (myObject.has(key)) {
                myObject.put(targetKey, getStringFromJson(myObject, key, "").equals(value) ? selectedValue : normalValue);
            }
        }
    }

    /*
     * The folder JSON. One shape serves the bundled design list (assets Data/assetsstructure.json),
     * the downloaded folder JSON (SDCardBasePath/ProductJson/GreetingFolderJsonFileName, and
     * BrouchureFolderJsonFileName) and the decoded ResponseJson of the server's GetTemplate answer:
     *
     * {
     *   "Greetings": { "Folders": [ <folder>, ... ] },
     *   "Brochures": { "Folders": [ <folder>, ... ] }
     * }
     * <folder> = { "Name": "Birthday", "Files": [ <file>, ... ] }
     * <file>   = { "Thumb": "Greetings/Birthday/Card1.jpg",
     *              "File": "Greetings/Birthday/Card1/Card1.json",
     *              "BigImage": "Greetings/Birthday/Card1-big.jpg",
     *              "Date": "20240131" }
     *
     * Both types are always there (a type without designs has an empty "Folders"). A folder's
     * Name is its category. Thumb is the thumbnail, File the design (its schema JSON, or a .zip
     * still to fetch), BigImage a larger preview and Date (yyyyMMdd) its date; BigImage and Date
     * may be left out. Paths are relative to the Themes root of their source: bundle_path +
     * "/BMX-Demo/Themes/" for the bundled list, SDCardBasePath + "/Themes/" on the device,
     * prasadik_url + "Themes/" on the server.
     */

    /** The entry of the folder JSON for type ("Greetings" or "Brochures"); null when it has none. */
    public static JSONObject getRequiredFolderArray(JSONObject folderJson, String type) {
        return folderJson.optJSONObject(type);
    }

    /**
     * Every file entry of the folders, each with its folder's Name added as "Category". null when
     * a folder cannot be read (no "Files" array); getMoreExceptionFolderName then names it.
     */
    public static JSONArray getAllImageFiles(JSONArray folders) {
        JSONArray myAllFiles = new JSONArray();
        for (int i = 0; i < folders.length(); i++) {
            JSONObject myFolder = folders.optJSONObject(i);
            String myFolderName = getStringFromJson(myFolder, "Name", "" + i);
            try {
                JSONArray myFiles = myFolder.getJSONArray("Files");
                for (int j = 0; j < myFiles.length(); j++) {
                    JSONObject myFile = new JSONObject(myFiles.getJSONObject(j).toString());
                    myFile.put("Category", myFolderName);
                    myAllFiles.put(myFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
                getMoreExceptionFolderName = myFolderName;
                return null;
            }
        }
        return myAllFiles;
    }

    /**
     * The file entries of getAllImageFiles as ImageDataLatest: Thumb, File, BigImage, Category and
     * Date; isDownload is 1 when the File is already on the device (below SDCardBasePath/Themes).
     */
    public static ArrayList<ImageDataLatest> getImageData(JSONArray files) {
        ArrayList<ImageDataLatest> myList = new ArrayList<ImageDataLatest>();
        for (int i = 0; i < files.length(); i++) {
            JSONObject myFile = files.optJSONObject(i);
            ImageDataLatest myData = new ImageDataLatest();
            myData.imageFilePath = getStringFromJson(myFile, "Thumb", "");
            myData.zipFilePath = getStringFromJson(myFile, "File", "");
            myData.bigImageFilePath = getStringFromJson(myFile, "BigImage", "");
            myData.categoryName = getStringFromJson(myFile, "Category", "");
            myData.fileDate = getStringFromJson(myFile, "Date", "");
            myData.isDownload = (!myData.zipFilePath.isEmpty() && new File(SDCardBasePath + "/Themes/" + myData.zipFilePath).exists()) ? 1 : 0;
            myList.add(myData);
        }
        return myList;
    }
    //endregion

    //region Images

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight (4000 x
     * 3000 for 900 x 900 gives 2). forDisplay also halves further until no side exceeds 2048 px,
     * the largest bitmap a view can draw everywhere.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean forDisplay) {
        int myHeight = options.outHeight;
        int myWidth = options.outWidth;
        int mySampleSize = 1;
        if (myHeight > reqHeight || myWidth > reqWidth) {
            int myHalfHeight = myHeight / 2;
            int myHalfWidth = myWidth / 2;
            while ((myHalfHeight / mySampleSize) >= reqHeight && (myHalfWidth / mySampleSize) >= reqWidth) {
                mySampleSize *= 2;
            }
        }
        if (forDisplay) {
            while (Math.max(myHeight, myWidth) / mySampleSize > 2048) {
                mySampleSize *= 2;
            }
        }
        return mySampleSize;
    }

    /**
     * Sets the ratios (600 x 800 gives 3 : 4) and the photo box (dp) so its longer side is
     * ImageViewMaxWidthHeight. A zero side throws, and nothing changes.
     */
    public static void setRequiredWidthAndHeight(int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Photo size " + width + "x" + height);
        }
        int myDivisor = greatestCommonDivisor(width, height);
        selectedWidthRatio = width / myDivisor;
        selectedHeightRatio = height / myDivisor;
        float myResizeRatio = ImageViewMaxWidthHeight / Math.max(selectedWidthRatio, selectedHeightRatio);
        requiredImageViewWidthInPixel = Math.round(selectedWidthRatio * myResizeRatio);
        requiredImageViewHeightInPixel = Math.round(selectedHeightRatio * myResizeRatio);
    }

    private static int greatestCommonDivisor(int a, int b) {
        return b == 0 ? a : greatestCommonDivisor(b, a % b);
    }

    /**
     * Writes the image at source (a file path or a file:///android_asset/ URL) to outputPath as a
     * JPEG: scaled up to cover minWidth x minHeight when smaller, down to cover maxWidth x
     * maxHeight when larger. Gives that file, or a File of source when it cannot be done.
     */
    public static File getCorrectResolutionImageFile(Context context, String source, int minWidth, int minHeight, int maxWidth, int maxHeight, String outputPath) {
        try {
            BitmapFactory.Options myOptions = new BitmapFactory.Options();
            myOptions.inJustDecodeBounds = true;
            InputStream myIn = openImage(context, source);
            BitmapFactory.decodeStream(myIn, null, myOptions);
            myIn.close();
            int myWidth = myOptions.outWidth;
            int myHeight = myOptions.outHeight;
            if (myWidth <= 0 || myHeight <= 0) {
                return new File(source);
            }
            float myScale = 1;
            if (myWidth < minWidth || myHeight < minHeight) {
                myScale = Math.max(minWidth / (float) myWidth, minHeight / (float) myHeight);
            } else if (myWidth > maxWidth && myHeight > maxHeight) {
                myScale = Math.max(maxWidth / (float) myWidth, maxHeight / (float) myHeight);
            }
            // decode no larger than needed, then scale to the exact size
            myOptions.inJustDecodeBounds = false;
            myOptions.inSampleSize = Math.max(1, (int) (1 / myScale));
            myIn = openImage(context, source);
            Bitmap myBitmap = BitmapFactory.decodeStream(myIn, null, myOptions);
            myIn.close();
            int myTargetWidth = Math.max(1, Math.round(myWidth * myScale));
            int myTargetHeight = Math.max(1, Math.round(myHeight * myScale));
            Bitmap myScaled = Bitmap.createScaledBitmap(myBitmap, myTargetWidth, myTargetHeight, true);
            File myOutput = new File(outputPath);
            myOutput.getAbsoluteFile().getParentFile().mkdirs();
            OutputStream myOut = new FileOutputStream(myOutput);
            myScaled.compress(Bitmap.CompressFormat.JPEG, 90, myOut);
            myOut.close();
            return myOutput;
        } catch (Exception e) {
            e.printStackTrace();
            return new File(source);
        }
    }

    private static InputStream openImage(Context context, String source) throws IOException {
        String myAssetPrefix = "file:///android_asset/";
        if (source.startsWith(myAssetPrefix)) {
            return context.getAssets().open(source.substring(myAssetPrefix.length()));
        }
        return new FileInputStream(source);
    }

    /**
     * Loads a storage path or a file:///android_asset/ URL into the view with Glide, skipping
     * both its memory and disk cache, so a file rewritten under the same name shows anew.
     */
    public static void loadImageWithGlideWithoutCache(Context context, ImageView imageView, String path, int placeholderResId) {
        Glide.with(context)
                .load(path)
                .placeholder(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
    }

    /** The placeholder photo of a design is named "DUMMY_Photo.jpg". */
    public static boolean isDummyPhoto(String path) {
        return new File(path).getName().equals("DUMMY_Photo.jpg");
    }
    //endregion

    /**
     * Writes the data JSON of one greeting (SDCardBasePath/Data/DataJson.json): the schema path
     * under DataJsonBrandSchemaPath, the design, the field values, colours, sizes, the company
     * file and the export settings. Then the renderer (DisplayActivity) draws it and answers
     * request 105 with "result".
     */
    public static void writeDataJson(Activity activity, String schemaPath, String designPath, int designFolderType, String F02, String F03, String F04, String F05, String F06, String category, String F04FontColor, String F04FontSize, String F03FontColor, String F03FontSize, String companyJsonFileName) {
        JSONObject myDataJson = new JSONObject();
        putStringToJson(myDataJson, DataJsonBrandSchemaPath, schemaPath);
        putStringToJson(myDataJson, "DesignPath", designPath);
        putStringToJson(myDataJson, "DesignFolderType", "" + designFolderType);
        putStringToJson(myDataJson, "F02", F02);
        putStringToJson(myDataJson, "F03", F03);
        putStringToJson(myDataJson, "F04", F04);
        putStringToJson(myDataJson, "F05", F05);
        putStringToJson(myDataJson, "F06", F06);
        putStringToJson(myDataJson, "Category", category);
        putStringToJson(myDataJson, "F04FontColor", F04FontColor);
        putStringToJson(myDataJson, "F04FontSize", F04FontSize);
        putStringToJson(myDataJson, "F03FontColor", F03FontColor);
        putStringToJson(myDataJson, "F03FontSize", F03FontSize);
        putStringToJson(myDataJson, "CompanyJsonFileName", companyJsonFileName);
        putStringToJson(myDataJson, "DesignAutoSave", DesignAutoSave);
        putStringToJson(myDataJson, "OutputImagePath", OutputImagePath);
        putStringToJson(myDataJson, "ExportFileName", ExportFileName);
        putStringToJson(myDataJson, "WaterMarkPrint", WaterMarkPrint);
        File myDataJsonFile = new File(SDCardBasePath + "/Data/DataJson.json");
        try {
            myDataJsonFile.getParentFile().mkdirs();
            FileOutputStream myOutputStream = new FileOutputStream(myDataJsonFile);
            myOutputStream.write(myDataJson.toString().getBytes("UTF-8"));
            myOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent myIntent = new Intent(activity, DisplayActivity.class);
        myIntent.putExtra("DataJsonPath", myDataJsonFile.getAbsolutePath());
        activity.startActivityForResult(myIntent, 105);
    }
}
