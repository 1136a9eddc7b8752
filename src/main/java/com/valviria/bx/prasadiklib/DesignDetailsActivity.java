/*
 * Lets the user personalise a design's details: a photo (F02), a name (F03), a personal message
 * (F04), two clipart images (F05, F06) and, in one mode, a sender name and phone. onCreate loads
 * the design's schema JSON and its schema-type JSON from assets. Only fields the type file lists
 * are shown, and each is prefilled from the XML preference file or else from the schema value. The
 * photo area is a RelativeLayout built in code, whose children are looked up by fixed index
 * constants and shared by the camera preview, the scale (crop) view and the edit buttons. Child
 * activities report back through onActivityResult, and the rotate and crop tasks report back
 * through the handler interfaces. doneClick packs every value into the result intent, writes it to
 * the preferences and finishes.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces: ButtonsFragment reports its five button slots here, and
 * LongRunningRotateBitmap and LongRunningCroppedBitmap call back here when their background work
 * ends. Those completion callbacks drive the photo area's switch between edit mode and save mode.
 */
public class DesignDetailsActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler, LongRunningRotateBitmap.LongRunningRotateBitmapHandler, LongRunningCroppedBitmap.LongRunningCroppedBitmapHandler {

    private EditText myEditTextF04;
    private EditText myEditTextFrom01;
    private EditText myEditTextFrom02;
    private Button myEditCropButton;
    /**
     * Degrees computed by setCameraDisplayOrientation when the in-place camera opens (0, 90, 180
     * or 270). capturedIt reuses the same value to rotate the captured JPEG, so the saved photo
     * matches what the preview showed.
     */
    private int myCameraDisplayOrientation;
    /**
     * Index passed to Camera.open. The switch button toggles it between 0 and 1, and
     * rotateJpegBitmap compares it with CAMERA_FACING_FRONT to decide whether to mirror.
     */
    private int myCurrentCameraId;
    private ImageView myImageViewClipartF05, myImageViewDeleteF05;
    private ImageView myImageViewClipartF06, myImageViewDeleteF06;
    private ImageView myImageViewSelectMessageF04;
    private ImageView myImageViewMessageSaveF04;
    private ImageView myImageViewEditF02;
    private ImageView myImageViewBrowseF02;
    private ImageView myImageViewBrowseF03;
    private ImageView myImageViewDeleteF02;
    private ImageView myImageViewBrowseF05;
    private ImageView myImageViewBrowseF06;
    private ImageView myImageViewColorF03;
    private ImageView myImageViewColorF04;
    private ImageView myImageViewFontSizeF03;
    private ImageView myImageViewFontSizeF04;
    private ImageView myImageViewScaleCall;

    /**
     * Distance in pixels between the first two pointers, recorded on ACTION_POINTER_DOWN and
     * updated on each zoom step. handleZoom compares the new spacing with it only to choose a
     * direction.
     */
    private float myFingerSpace;
    /**
     * Crop guide and face guide overlays on the camera preview. Like the other "current" views
     * below, callInPlaceCameraInFragment fetches them from the F02 layout, and the close paths set
     * them back to null.
     */
    private View myViewSquare;
    private View myViewSquareFaceDetection;
    private ImageView myCurrentPhotoImage;
    private TextView myCurrentPhotoImageTextHint;
    private ScaleImageView myCurrentScaleImageView;
    private FrameLayout myCurrentCameraFrameLayout;
    private ImageView myCurrentCameraSnapButton, myCurrentCameraChangeButton;
    /**
     * The preview view and the open Camera. onActivityTouchEvent and handleZoom act only while
     * both are non-null together with myCurrentCameraFrameLayout. clearCamera nulls them, and that
     * is how the code knows the camera has closed.
     */
    private ShowCamera myShowCamera;
    private Camera myCameraObject;
    private TextView myTextViewColorF03;
    private TextView myTextViewColorF04;
    /**
     * Font colours read from the preferences as decimal ARGB ints in string form, e.g. "-65536"
     * for opaque red. An empty string means no colour chosen.
     */
    private String myF04FontColor = "";
    private String myF03FontColor = "";
    /**
     * Tells the colour picker's buttons which swatch to update: true for the message (F04), false
     * for the name (F03). Each colour icon's click handler sets it.
     */
    private boolean isF04FontColor = false;
    private EditText myEditTextF03;
    private TextView myTextViewCaptionFrom01, myTextViewCaptionF02, myTextViewCaptionF03, myTextViewCaptionF04, myTextViewCaptionF05, myTextViewCaptionF06;
    private RelativeLayout myRelativeLayout05, myRelativeLayout06;
    private RelativeLayout myRelativeLayout04, myRelativeLayout03, myRelativeLayout07;
    private RelativeLayout myRelativeLayoutButtons02;
    private RelativeLayout myRelativeLayoutF02;
    private Button myButtonChangeFromDetails;

    /**
     * Child indexes inside myRelativeLayoutF02. addDesignDetailsImageView inserts the views in
     * exactly this order, and every getChildAt call in the class depends on these numbers matching
     * that insertion order.
     */
    final int IMAGE_VIEW_FIELD_POSITION = 0;
    final int FRAME_LAYOUT_FIELD_POSITION = 1;
    final int IMAGE_BUTTON_CAMERA_SNAP_POSITION = 2;
    final int IMAGE_BUTTON_CAMERA_CHANGE_POSITION = 3;
    final int TEXT_VIEW_FIELD_POSITION = 4;
    final int SCALE_IMAGE_VIEW_FIELD_POSITION = 5;
    final int IMAGEVIEW_SCALE_CALL_IMAGE_POSITION = 6;
    final int BTN_INFO_POSITION = 7;
    final int BTN_EDIT_CROP_POSITION = 8;
    final int VIEW_SQUARE_POSITION = 9;
    final int VIEW_SQUARE_FACE_DETECTION = 10;
    final int TEXT_VIEW_MSG_POSITION = 11;
    final int TEXT_VIEW_CAPTION_POSITION = 12;

    private String photoSource = ""; //Used for direct camera or gallery call
    /**
     * Set in addDesignDetailsImageView to Temp/PhotoEditCrop/DesignDetails.jpg under the storage
     * base. It is the file an external capture writes into (request 702), the file the in-place
     * camera writes, and one of the files hideShowRelativeLayoutF02 checks.
     */
    private String myTargetImageFilePath = "";
    /**
     * Set to true in onCreate. addNew does nothing while it is false.
     */
    private boolean editMode = false;
    /**
     * Both stay 0 here. saveClicked passes them to the crop task as minimum sizes.
     */
    private int minWidth = 0;
    private int minHeight = 0;
    /**
     * Pixel size parsed from the F02 field's "Format" (e.g. "600x800"). When both are positive,
     * onCreate resamples the initial photo to this size. When parsing fails they stay 0 and that
     * step is skipped.
     */
    private int mySchemaPhotoWidth = 0;
    private int mySchemaPhotoHeight = 0;
    /**
     * Set by advanceClick to the next free file from CommonUtils.getNextFileName.
     */
    private String myOutputFilePath = null;
    /**
     * Original path of the photo being edited. setImageToScaleViewAfterSelection and advanceClick
     * set it, and saveClicked takes the output file extension from it.
     */
    private String mySelectedImagePath = "";
    /**
     * Base name for the working files, e.g. Temp/Crop/DesignDetails.jpg and
     * InputImage/DesignDetails/<name>.
     */
    private String mySelectedType = "DesignDetails";
    private String myContactJsonPath = "";
    private String myObjectId = "";
    private String myGroupId = "";
    /**
     * Results of a contact pick (request 803). The list holds every returned name, and the single*
     * fields hold the first contact's name, id and photo Uri. setVisibilityOfMyPhotoAndMyName
     * consumes them.
     */
    private ArrayList<String> mySelectedContactsArrayList = null;
    private String mySingleContactName = "";
    private String mySingleContactPhoto = "";
    private String mySingleContactDisplayPhoto = "";
    private long mySingleContactId = 0;
    /**
     * Copied from the ShowName / ShowPhoto flags that the contact library echoes back.
     */
    private boolean myShowSingleName = false;
    private boolean myShowSinglePhoto = false;
    private String myId = "", myValue = "", myQuotes = "";
    private String myUserStatus = "0";
    /**
     * Static, but onCreate and doneClick each rebuild it from the preference file before reading
     * it.
     */
    private static Properties myPrefernceProperties;
    private File myFilePreference;
    private String mySchemaFilePath = "";
    private JSONObject mySchemaJsonObject = null;
    private JSONObject myTypeFileJsonObject = null;
    private JSONObject myDefaultCompanyJSONObject = null;
    /**
     * Passed in by the caller. The value 2 makes this screen read the schema from assets and build
     * theme paths under bundle_path instead of the storage base.
     */
    private int myDeleteSelection;
    private String root_sd = "";
    private String mySchemaPathWithoutFileName;
    /**
     * Tail of the schema's folder starting at CommonUtils.SelectedType. For a parent
     * ".../Themes/Cards/Birthday/X1" with SelectedType "Cards" it is "Cards/Birthday/X1". It names
     * the theme subfolder for images and is passed to the clipart and message pickers.
     */
    private String myClipartFolderCodePath;
    private String myRegistration = "";
    /**
     * Scroll container for the whole form. isScrolling locks it while the camera preview or the
     * scale view is active, so pinch and pan gestures are not taken as scrolls.
     */
    private LockableScrollView myScrollViewDesignDetailsActivityCropPic;
    /**
     * Set only when the schema has a visible F02 field. doneClick stores the F02Photo preference
     * only when this is true.
     */
    private boolean myIsPhotoPresentInDesign = false;
    /**
     * Current value per image field, under the keys PhotoF02, ClipartF05 and ClipartF06. Every
     * path that changes an image updates it, and doneClick reads the final values from here rather
     * than from the views.
     */
    private HashMap<String, String> myHashMapImageTag = null;

    /**
     * Set by capturedIt so that the next rotate completion also runs saveClicked.
     * LongRunningRotateBitmapComplete clears it after one use.
     */
    private boolean myAutoSavePhoto = false;
    private Spinner mySpinnerFontSizeF04;

    /**
     * The order matters: the schema must be parsed before addDesignDetailsImageView, which reads
     * the F02 "Format", and the F02 children must exist before the field loop fetches child 0. If
     * either JSON file fails to load, an alert is shown and the return stops all further setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_details);

        CommonUtils.setCommonVariables(this,this);
        CommonUtils.closeOnCrashApp(this);

        // root_sd is the external storage root. setImageToSchemaImageFields uses it to tell
        // storage paths from bundled relative paths.
        root_sd = Environment.getExternalStorageDirectory().toString();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mySchemaFilePath = extras.getString("schemaFilePath");
            myDeleteSelection = extras.getInt("deleteSelection");
            myId = extras.getString("Id");
            myValue = extras.getString("Value");
            myQuotes = extras.getString("Quotes");
        }

        myHashMapImageTag = new HashMap<>();
        String schemaFileStr = "";
        // With deleteSelection 2 the schema is an asset path; any other value reads a file on
        // storage.
        if(myDeleteSelection == 2){
            schemaFileStr = CommonUtils.readFileFromAssets(mySchemaFilePath,this);
        }else{
            schemaFileStr = CommonUtils.readFile(mySchemaFilePath);
        }
        try {
            mySchemaJsonObject = new JSONObject(schemaFileStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(mySchemaJsonObject == null){
            CommonUtils.showAlertDialogWithFinishActivity(this, "7001 - Error: Unable to load application files, Please download again.", CommonUtils.AlertTitle, true, -5,null);
            return;
        }
        // The type file is named after the schema's "Schema" value and always comes from assets:
        // "Schema":"Card2" reads "SchemaType/Card2.txt". It lists which fields exist and what
        // their captions are.
        String schemaTypeStr = CommonUtils.readFileFromAssets("SchemaType/" + CommonUtils.getStringFromJson(mySchemaJsonObject, "Schema", "") + ".txt",this);
        try {
            myTypeFileJsonObject = new JSONObject(schemaTypeStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(myTypeFileJsonObject == null){
            CommonUtils.showAlertDialogWithFinishActivity(this, "7002 - Error: Unable to load application files. Please try Reinstalling App.", CommonUtils.AlertTitle, true, -5,null);
            return;
        }
        // The schema's parent folder is cut from the first occurrence of SelectedType to its end,
        // giving the relative clipart folder code used in every theme path below.
        mySchemaPathWithoutFileName = new File(mySchemaFilePath).getParent();
        int selectedTypeIndex = mySchemaPathWithoutFileName.indexOf(CommonUtils.SelectedType);
        myClipartFolderCodePath = mySchemaPathWithoutFileName.substring(selectedTypeIndex,mySchemaPathWithoutFileName.length());

        // Loads company.json into myDefaultCompanyJSONObject, which setCompanyJsonValues reads
        // later in this method and doneClick writes.
        readCompanyJson();

        mySelectedContactsArrayList = new ArrayList<String>();
        myImageViewEditF02 = (ImageView) findViewById(R.id.imageViewEditF02);
        myImageViewBrowseF02= (ImageView) findViewById(R.id.imageViewBrowseF02);
        myImageViewBrowseF03= (ImageView) findViewById(R.id.imageViewBrowseF03);
        myImageViewBrowseF05= (ImageView) findViewById(R.id.imageViewBrowseF05);
        myImageViewBrowseF06= (ImageView) findViewById(R.id.imageViewBrowseF06);
        myImageViewDeleteF02 = (ImageView) findViewById(R.id.imageViewDeleteF02);
        myImageViewDeleteF06 = (ImageView) findViewById(R.id.imageViewDeleteF06);
        myImageViewDeleteF05 = (ImageView) findViewById(R.id.imageViewDeleteF05);

        myImageViewSelectMessageF04 = (ImageView) findViewById(R.id.imageViewSelectMessageF04);
        myEditTextF03 = (EditText) findViewById(R.id.editTextF03);
        myEditTextF04 = (EditText) findViewById(R.id.editTextF04);
        myEditTextFrom01 = (EditText) findViewById(R.id.editTextFrom01);
        myEditTextFrom02 = (EditText) findViewById(R.id.editTextFrom02);
        myImageViewClipartF06 = (ImageView) findViewById(R.id.imageViewClipartF06);
        myImageViewClipartF05 = (ImageView) findViewById(R.id.imageViewClipartF05);
        // The clipart keys are seeded with empty strings so they exist in the map even when the
        // schema has no F05 or F06 entry.
        myHashMapImageTag.put("ClipartF05","");
        myHashMapImageTag.put("ClipartF06","");
        myRelativeLayout05 = (RelativeLayout) findViewById(R.id.relativeLayout05);
        myRelativeLayout06 = (RelativeLayout) findViewById(R.id.relativeLayout06);
        myRelativeLayout04 = (RelativeLayout) findViewById(R.id.relativeLayout04);
        myRelativeLayout03 = (RelativeLayout) findViewById(R.id.relativeLayout03);
        myRelativeLayout07 = (RelativeLayout) findViewById(R.id.relativeLayout07);
        myRelativeLayoutButtons02 = (RelativeLayout) findViewById(R.id.relativeLayoutButtons02);
        myRelativeLayoutF02 = (RelativeLayout) findViewById(R.id.relativeLayoutF02);
        myTextViewCaptionF05 = (TextView) findViewById(R.id.textViewCaptionF05);
        myTextViewCaptionF06 = (TextView) findViewById(R.id.textViewCaptionF06);
        myTextViewCaptionF04 = (TextView) findViewById(R.id.textViewCaptionF04);
        myTextViewCaptionF03 = (TextView) findViewById(R.id.textViewCaptionF03);
        myTextViewCaptionF02 = (TextView) findViewById(R.id.textViewCaptionF02);
        myTextViewCaptionFrom01 = (TextView) findViewById(R.id.textViewCaptionFrom01);
        myImageViewMessageSaveF04 = (ImageView) findViewById(R.id.imageViewMessageSaveF04);
        myImageViewColorF04 = (ImageView) findViewById(R.id.imageViewColorF04);
        myImageViewColorF03 = (ImageView) findViewById(R.id.imageViewColorF03);
        myImageViewFontSizeF04 = (ImageView) findViewById(R.id.imageViewFontSizeF04);
        myTextViewColorF04 = (TextView) findViewById(R.id.textViewColorF04);
        myImageViewFontSizeF03 = (ImageView) findViewById(R.id.imageViewFontSizeF03);
        myTextViewColorF03 = (TextView) findViewById(R.id.textViewColorF03);
        myButtonChangeFromDetails = (Button) findViewById(R.id.buttonChangeFromDetails);

        // Chooses between the in-place sender fields and the Settings button, depending on
        // CommonUtils.IsChangeFromDetail.
        DesignDetailLayoutVisibility();

        // Contact results from an earlier visit are deleted, so a later pick cannot reread stale
        // data.
        myContactJsonPath = CommonUtils.SDCardBasePath + "/Contacts/ContactData.json";
        File contactJsonFile =  new File(myContactJsonPath);
        contactJsonFile.delete();
        File contactListJsonFile =  new File(CommonUtils.SDCardBasePath + "/InputImage/ContactList.json");
        contactListJsonFile.delete();

        int setIdValueF02 = 22;

        myScrollViewDesignDetailsActivityCropPic  = (LockableScrollView) findViewById(R.id.scrollViewPhotoEditCropPic);
        // The F02 container gets a fixed id so RelativeLayout rules can refer to it.
        myRelativeLayoutF02.setId(setIdValueF02);

        // Working state is reset on every creation. The finger spacing starts at 0, so the first
        // pinch measurement counts as a spread.
        editMode = true;
        myFingerSpace = 0;
        minWidth = 0;
        minHeight = 0;

        // Builds the thirteen F02 child views and parses the photo size. This must come before the
        // schema loop, which loads into child 0.
        addDesignDetailsImageView();
        String getF02Photo = "";
        String getF03String = "";
        String getF04Msg = "";
        String getF04Size = "";
        String getF03Size = "";
        String getF05Title = "";
        String getF06Message = "";
        // Preference values override schema defaults field by field. Font sizes default to "20"
        // (message) and "28" (name). When the file is missing every value stays empty, and the
        // size tags further down fall back to the same defaults.
        myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        myPrefernceProperties = new Properties();
        if (myFilePreference.exists()) {
            try {
                FileInputStream fis = new FileInputStream(myFilePreference);
                myPrefernceProperties.loadFromXML(fis);
                fis.close();

                getF02Photo = myPrefernceProperties.getProperty("F02Photo","");
                getF03String = myPrefernceProperties.getProperty("F03Name", "");
                getF04Msg = myPrefernceProperties.getProperty("F04PersonalMessage", "");
                getF05Title = myPrefernceProperties.getProperty("F05Title", "");
                getF06Message = myPrefernceProperties.getProperty("F06Message", "");
                myF04FontColor = myPrefernceProperties.getProperty("F04FontColor", "");
                myF03FontColor = myPrefernceProperties.getProperty("F03FontColor", "");
                getF04Size = myPrefernceProperties.getProperty("F04FontSize", "20");
                getF03Size = myPrefernceProperties.getProperty("F03FontSize", "28");
                myUserStatus = myPrefernceProperties.getProperty("registration_user_status", "0");
                myRegistration = myPrefernceProperties.getProperty("registration", "false");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            //Captions and available fields come from the schema type file
            JSONArray fieldArray = myTypeFileJsonObject.getJSONArray("Fields");
            // Every field starts hidden and becomes visible only when the type file lists its id.
            // The schema loop below skips entries whose field stayed GONE, so a schema value alone
            // never reveals a field.
            int setF02Visibility = View.GONE;
            int setF03Visibility = View.GONE;
            int setF04Visibility = View.GONE;
            int setF05Visibility = View.GONE;
            int setF06Visibility = View.GONE;
            for (int j = 0; j < fieldArray.length(); j++) {
                JSONObject fieldjObj = fieldArray.getJSONObject(j);
                String fieldId = CommonUtils.getStringFromJson(fieldjObj, "Id", "");
                String fieldCaption = CommonUtils.getStringFromJson(fieldjObj, "Caption", "");
                if (fieldId.equals("F02")) {
                    myTextViewCaptionF02.setText(fieldCaption);
                    setF02Visibility = View.VISIBLE;
                } else if (fieldId.equals("F03")) {
                    myTextViewCaptionF03.setText(fieldCaption);
                    setF03Visibility = View.VISIBLE;
                } else if (fieldId.equals("F04")) {
                    myTextViewCaptionF04.setText(fieldCaption);
                    setF04Visibility = View.VISIBLE;
                } else if (fieldId.equals("F05")) {
                    myTextViewCaptionF05.setText(fieldCaption);
                    setF05Visibility = View.VISIBLE;
                } else if (fieldId.equals("F06")) {
                    myTextViewCaptionF06.setText(fieldCaption);
                    setF06Visibility = View.VISIBLE;
                }
            }

            // The second pass fills the visible fields with schema values, in the order the schema
            // lists them.
            JSONArray schemaArray = mySchemaJsonObject.getJSONArray("Fields");
            for (int j = 0; j < schemaArray.length(); j++) {
                JSONObject schemaJObj = schemaArray.getJSONObject(j);
                String jObjId = CommonUtils.getStringFromJson(schemaJObj, "Id", "");
                String jObjValue = CommonUtils.getStringFromJson(schemaJObj, "Value", "");

                // A leading "MYPATH/" marker is removed, so "MYPATH/photo.jpg" becomes "photo.jpg"
                // before it is joined to the theme folder. The replace removes every occurrence,
                // not only the prefix.
                if(jObjValue.startsWith("MYPATH/")){
                    jObjValue = jObjValue.replace("MYPATH/", "");
                }
                // The schema's "Type" names the Themes subfolder. Brochure designs always use the
                // BrochureClipart folder.
                String jObjFilePath = CommonUtils.getStringFromJson(schemaJObj, "Type", "");
                if (CommonUtils.SelectedType.equals("Brochures")) {
                    jObjFilePath = "BrochureClipart";
                }

                // F02 is handled even when hidden, but its views change only when the type file
                // listed it. The other fields test visibility in their else-if condition instead.
                if (jObjId.equals("F02")) {
                    if (setF02Visibility != View.GONE) {
                        myRelativeLayoutButtons02.setVisibility(View.VISIBLE);
                        myRelativeLayoutF02.setVisibility(View.VISIBLE);

                        // A saved photo is used while its file still exists, and so is the dummy
                        // removal marker; otherwise the schema image is rebuilt from the theme folder.
                        if(!getF02Photo.isEmpty() && (new File(getF02Photo).exists() || CommonUtils.isDummyPhoto(getF02Photo))){
                            // The stored path already points to the user's photo or to the dummy
                            // marker, so no theme path is built around it.
                            jObjValue = getF02Photo;
                        }else{
                            if(myDeleteSelection == 2){
                                jObjValue = getResources().getString(R.string.bundle_path) + "/BMX-Demo/Themes/" + jObjFilePath + "/" + myClipartFolderCodePath + "/" + jObjValue;
                            }else {
                                jObjValue = CommonUtils.SDCardBasePath + "/Themes/" + jObjFilePath + "/" + myClipartFolderCodePath + "/" + jObjValue;
                            }
                            // When the plain file is absent, the ".dg" variant is tried, e.g.
                            // "card.jpg" becomes "card.dgjpg" and "card.dgjpg" stays. In asset mode
                            // the .dg name is used without a file check. When MimeTypeMap finds no
                            // extension, the text after the last dot is used.
                            if(!new File(jObjValue).exists()) {
                                String fileExt = MimeTypeMap.getFileExtensionFromUrl(jObjValue);
                                if (fileExt.isEmpty()) {
                                    int dotIndex = jObjValue.lastIndexOf(".");
                                    if (dotIndex > 0) {
                                        fileExt = jObjValue.substring(dotIndex + 1, jObjValue.length());
                                    }
                                }
                                String newFileName = CommonUtils.getFilenameWithoutExt(jObjValue) + (fileExt.startsWith("dg") ? "." : ".dg") + fileExt;
                                if(new File(newFileName).exists() || myDeleteSelection == 2) {
                                    jObjValue = newFileName;
                                }
                            }
                        }

                        // The dummy marker hides the photo, edit and delete controls. Any real
                        // path shows them.
                        if(!CommonUtils.isDummyPhoto(jObjValue)) {
                            showF02ImageViewAndEdit(true);
                        }else{
                            showF02ImageViewAndEdit(false);
                        }
                        // When the schema size is known, the photo is replaced by a copy of that
                        // exact size written to Temp/Crop/DesignDetails.jpg, and that copy's path
                        // is what gets recorded and shown.
                        String pathForCrop = CommonUtils.SDCardBasePath + "/Temp/Crop/" +  "DesignDetails.jpg";
                        if(mySchemaPhotoWidth > 0 && mySchemaPhotoHeight > 0) {
                            jObjValue = (CommonUtils.getCorrectResolutionImageFile(this, jObjValue, mySchemaPhotoWidth, mySchemaPhotoHeight, mySchemaPhotoWidth, mySchemaPhotoHeight, pathForCrop)).getAbsolutePath();
                        }

                        // The photo's current path goes into myHashMapImageTag, since doneClick
                        // reads it from there. The ImageView only shows it.
                        myCurrentPhotoImage = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);
                        myHashMapImageTag.put("PhotoF02",jObjValue);
                        int loadingImageResId = R.drawable.default_thumb;
                        CommonUtils.loadImageWithGlideWithoutCache(this,myCurrentPhotoImage,jObjValue,loadingImageResId);
                        myIsPhotoPresentInDesign = true;
                    }
                }else if (jObjId.equals("F03") && setF03Visibility != View.GONE) {
                    // A saved name wins over the schema's sample name.
                    myRelativeLayout03.setVisibility(View.VISIBLE);
                    if (getF03String.isEmpty()) {
                        myEditTextF03.setText(jObjValue);
                    } else {
                        myEditTextF03.setText(getF03String);
                    }
                } else if (jObjId.equals("F04") && setF04Visibility != View.GONE) {
                    // Schema placeholder text is not copied into the box: "Personal Message", "[
                    // Personal Message ]" and "[Personal Message]" (any case) leave it empty so
                    // the user types their own.
                    myRelativeLayout04.setVisibility(View.VISIBLE);
                    if (getF04Msg.isEmpty()) {
                        if (!jObjValue.equalsIgnoreCase("Personal Message") && !jObjValue.equalsIgnoreCase("[ Personal Message ]") && !jObjValue.equalsIgnoreCase("[Personal Message]")) {
                            myEditTextF04.setText(jObjValue);
                        }
                    } else {
                        myEditTextF04.setText(getF04Msg);
                    }
                } else if (jObjId.equals("F05") && setF05Visibility != View.GONE) {
                    // With no saved F05 value, the path is built from the theme folder. In asset
                    // mode it is kept relative (no storage base), and the bundle_path prefix is
                    // added just before loading.
                    myRelativeLayout05.setVisibility(View.VISIBLE);
                    if (getF05Title.isEmpty()) {
                        if(myDeleteSelection == 2){
                            jObjValue = "BMX-Demo/Themes/" + jObjFilePath + "/" + myClipartFolderCodePath + "/" + jObjValue;
                        }else {
                            jObjValue = CommonUtils.SDCardBasePath + "/Themes/" + jObjFilePath + "/" + myClipartFolderCodePath + "/" + jObjValue;
                        }
                        // Plain file missing: the ".dg" name is formed, e.g. "star.png" gives
                        // "star.dgpng" while "star.dgpng" keeps its name. On storage, when that
                        // file is also missing, the path is moved to the relative demo Themes
                        // tree, and the prefix check before loading then points it at the bundled
                        // copy.
                        if(!new File(jObjValue).exists()){
                            String fileExt = MimeTypeMap.getFileExtensionFromUrl(jObjValue);
                            if (fileExt.isEmpty()){
                                int dotIndex = jObjValue.lastIndexOf(".");
                                if(dotIndex > 0){
                                    fileExt = jObjValue.substring(dotIndex + 1, jObjValue.length());
                                }
                            }
                            String dgJObjValue = CommonUtils.getFilenameWithoutExt(jObjValue) + "." + fileExt;
                            if(!fileExt.startsWith("dg")){
                                dgJObjValue = CommonUtils.getFilenameWithoutExt(jObjValue) + ".dg" + fileExt;
                            }
                            if (!jObjValue.isEmpty() && !jObjValue.equals("deleted")) {
                                showF05ImageViewAndDelete(true);
                            } else {
                                showF05ImageViewAndDelete(false);
                            }
                            if(!new File(dgJObjValue).exists() && myDeleteSelection != 2){
                                jObjValue = dgJObjValue.replace(CommonUtils.SDCardBasePath + "/Themes","BMX-Demo/Themes");
                            }else{
                                jObjValue = dgJObjValue;
                            }
                        }
                    } else {
                        // Stored clipart values are relative unless they begin with the storage
                        // base path, and relative ones (not the "deleted" marker) are rebased on bundle_path.
                        if(!getF05Title.startsWith(CommonUtils.SDCardBasePath) && !getF05Title.equals("deleted")){
                            // Example: a stored "Cards/X1/star.png" becomes bundle_path +
                            // "/Cards/X1/star.png". "deleted" is kept as is, so the image and
                            // delete icon stay hidden.
                            getF05Title = getResources().getString(R.string.bundle_path) + "/" + getF05Title;
                        }
                        if (!getF05Title.isEmpty() && !getF05Title.equals("deleted")) {
                            showF05ImageViewAndDelete(true);
                        } else {
                            showF05ImageViewAndDelete(false);
                        }
                        jObjValue = getF05Title;
                    }
                    int loadingImageResId = R.drawable.default_thumb;
                    // Relative demo paths become full bundle paths here, for both the theme path
                    // and the fallback set above.
                    if(jObjValue.startsWith("BMX-Demo")){
                        jObjValue = getResources().getString(R.string.bundle_path) + "/" + jObjValue;
                    }
                    CommonUtils.loadImageWithGlideWithoutCache(this,myImageViewClipartF05,jObjValue,loadingImageResId);
                    // The loaded path, not the raw schema value, is recorded, so doneClick saves
                    // exactly what is shown.
                    myHashMapImageTag.put("ClipartF05",jObjValue);

                } else if (jObjId.equals("F06") && setF06Visibility != View.GONE) {
                    myRelativeLayout06.setVisibility(View.VISIBLE);
                    // A saved F06 value is taken as is when it is on storage or is the "deleted"
                    // marker. Anything else is treated as relative and prefixed with bundle_path.
                    if (!getF06Message.isEmpty()) {
                        if(getF06Message.startsWith(CommonUtils.SDCardBasePath) || getF06Message.equals("deleted")){
                            jObjValue = getF06Message;
                        }else{
                            jObjValue = getResources().getString(R.string.bundle_path)  + "/" + getF06Message;
                        }
                        if(!jObjValue.isEmpty() && !jObjValue.equals("deleted")){
                            showF06ImageViewAndDelete(true);
                        }else{
                            showF06ImageViewAndDelete(false);
                        }
                    } else {
                        // Same resolution as F05: theme folder path, then the ".dg" variant, then
                        // the bundled demo copy when neither exists on storage.
                        if(myDeleteSelection == 2){
                            jObjValue = "BMX-Demo/Themes/" + jObjFilePath + "/" + myClipartFolderCodePath + "/" + jObjValue;
                        }else {
                            jObjValue = CommonUtils.SDCardBasePath + "/Themes/" + jObjFilePath + "/" + myClipartFolderCodePath + "/" + jObjValue;
                        }
                        if(!new File(jObjValue).exists()){
                            String fileExt = MimeTypeMap.getFileExtensionFromUrl(jObjValue);
                            if (fileExt.isEmpty()){
                                int dotIndex = jObjValue.lastIndexOf(".");
                                if(dotIndex > 0){
                                    fileExt = jObjValue.substring(dotIndex + 1, jObjValue.length());
                                }
                            }
                            String dgJObjValue = CommonUtils.getFilenameWithoutExt(jObjValue) + "." + fileExt;
                            if(!fileExt.startsWith("dg")){
                                dgJObjValue = CommonUtils.getFilenameWithoutExt(jObjValue) + ".dg" + fileExt;
                            }
                            if(!jObjValue.isEmpty() && !jObjValue.equals("deleted")){
                                showF06ImageViewAndDelete(true);
                            }else{
                                showF06ImageViewAndDelete(false);
                            }
                            if(!new File(dgJObjValue).exists() && myDeleteSelection != 2){
                                jObjValue = dgJObjValue.replace(CommonUtils.SDCardBasePath + "/Themes","BMX-Demo/Themes");
                            }else{
                                jObjValue = dgJObjValue;
                            }
                        }
                    }
                    int loadingImageResId = R.drawable.default_thumb;
                    if(jObjValue.startsWith("BMX-Demo")){
                        jObjValue = getResources().getString(R.string.bundle_path) + "/" + jObjValue;
                    }
                    CommonUtils.loadImageWithGlideWithoutCache(this,myImageViewClipartF06,jObjValue,loadingImageResId);
                    myHashMapImageTag.put("ClipartF06",jObjValue);
                }
            }
        }catch(JSONException ex){
            ex.printStackTrace();
        }

        // The size tags always end up holding a value, so showPopupMenu and doneClick can call
        // toString on them. An empty preference gives "28" for the name and "20" for the message.
        if (getF03Size.isEmpty()) {
            myImageViewFontSizeF03.setTag(R.string.selectedSizeName, "28");
        }else{
            myImageViewFontSizeF03.setTag(R.string.selectedSizeName, getF03Size);
        }

        if (getF04Size.isEmpty()) {
            myImageViewFontSizeF04.setTag(R.string.selectedSizeMessage, "20");
        }else{
            myImageViewFontSizeF04.setTag(R.string.selectedSizeMessage, getF04Size);
        }

        // The colour swatch tags hold "" when no colour is set. Otherwise they hold the parsed int
        // (0 when parsing fails). After the picker is used they hold a String, and readers call
        // toString, so both forms work.
        if(myF03FontColor.isEmpty()){
            myTextViewColorF03.setTag(R.string.selectedColorName,"");
            myTextViewColorF03.setBackgroundColor(Color.WHITE);
        }else{
            int getF03ColorInt = 0;
            try {
                getF03ColorInt = Integer.parseInt(myF03FontColor);
            } catch (Exception e){
                e.printStackTrace();
            }
            myTextViewColorF03.setTag(R.string.selectedColorName,getF03ColorInt);
            myTextViewColorF03.setBackgroundColor(getF03ColorInt);
        }

        if(myF04FontColor.isEmpty()){
            myTextViewColorF04.setTag(R.string.selectedColor,"");
            myTextViewColorF04.setBackgroundColor(Color.WHITE);
        }else{
            int getF04ColorInt = 0;
            try {
                getF04ColorInt = Integer.parseInt(myF04FontColor);
            } catch (Exception e){
                e.printStackTrace();
            }
            myTextViewColorF04.setTag(R.string.selectedColor,getF04ColorInt);
            myTextViewColorF04.setBackgroundColor(getF04ColorInt);
        }


        // Opens SettingsActivity under request code 125 to change the sender details. This button
        // is only visible when IsChangeFromDetail is set.
        myButtonChangeFromDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i  = new Intent(DesignDetailsActivity.this, SettingsActivity.class);
                startActivityForResult(i, 125);
            }
        });

        myImageViewColorF03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Colour, font size, message save, message pick and clipart delete are enabled
                // only when the preference "registration" was "true" at creation; otherwise an
                // alert explains this. The photo delete and edit buttons have no such check.
                if (myRegistration.equals("true")) {
                    String colorName = myTextViewColorF03.getTag(R.string.selectedColorName).toString();
                    int finalDefaultColorValue = 0;
                    if(colorName != null && !colorName.isEmpty()) {
                        try {
                            finalDefaultColorValue = Integer.parseInt(colorName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The tag's text becomes the picker's starting colour; "" or a parse failure
                    // gives 0, which callColorPickerDialog replaces with red. The flag is set
                    // after the dialog is shown, but the dialog's buttons only fire later on user
                    // input, so they see the right field.
                    callColorPickerDialog(finalDefaultColorValue);
                    isF04FontColor = false;
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7003 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, -5, null);
                }
            }
        });

        myImageViewColorF04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (myRegistration.equals("true")) {
                    String colorNameF04 = myTextViewColorF04.getTag(R.string.selectedColor).toString();
                    int finalDefaultColorValueF04 = 0;
                    if(colorNameF04 != null && !colorNameF04.isEmpty()) {
                        try {
                            finalDefaultColorValueF04 = Integer.parseInt(colorNameF04);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Same as the F03 handler, but with the message swatch's tag key and the flag
                    // set to true.
                    callColorPickerDialog(finalDefaultColorValueF04);
                    isF04FontColor = true;
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7004 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, -5, null);
                }
            }
        });

        myImageViewFontSizeF04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myRegistration.equals("true")) {
                    // Passing "Message" makes the popup read and write the F04 size tag. Any other
                    // string means the name size.
                    showPopupMenu(v,"Message");
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7005 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, -5, null);
                }
            }
        });
        myImageViewFontSizeF03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myRegistration.equals("true")) {
                    showPopupMenu(v,"Name");
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7006 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, -5, null);
                }
            }
        });

        myImageViewMessageSaveF04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myRegistration.equals("true")) {
                    // Appends the current message to MyMessages.json under the storage base and
                    // rewrites the whole file. For example, {"MyMessages":[{"Message":"Hi"}]}
                    // gains a second object. A missing or unreadable file starts a new object. An
                    // empty (trimmed) message writes nothing and shows no alert. The same text can
                    // be appended again as a duplicate.
                    String  MSG_HEADER = "MyMessages" ;
                    String JsonPath = CommonUtils.SDCardBasePath + "/" + MSG_HEADER + ".json";
                    String jsonAll = CommonUtils.readFile(JsonPath);
                    try {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(jsonAll);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (obj == null) {
                            obj = new JSONObject();
                        }
                        JSONArray dataArr = null;
                        try {
                            dataArr = obj.getJSONArray(MSG_HEADER);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (dataArr == null) {
                            dataArr = new JSONArray();
                        }

                        JSONObject singleObj = new JSONObject();
                        final String Label_Message = "Message";
                        String getF04MessageValue = myEditTextF04.getText().toString().trim();
                        if (!getF04MessageValue.isEmpty()) {
                            CommonUtils.putStringToJson(singleObj, Label_Message, getF04MessageValue);
                            dataArr.put(singleObj);
                            obj.put(MSG_HEADER, dataArr);
                            File fileName = new File(CommonUtils.SDCardBasePath + "/" + MSG_HEADER + ".json");
                            // The old file is deleted and recreated, then the whole JSON is
                            // written, so the file holds only the new serialisation.
                            fileName.delete();
                            fileName.createNewFile();
                            Writer messageOutput = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName)));
                            messageOutput.append(obj.toString());
                            messageOutput.flush();
                            messageOutput.close();
                            CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7007 - Personal message is saved.", CommonUtils.AlertTitle, false, -5, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7008 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, -5, null);
                }
            }
        });

        myImageViewSelectMessageF04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (myRegistration.equals("true")) {
                    // The message picker gets the clipart folder code so it can offer messages for
                    // this theme. Its result (request 115) fills the F04 box.
                    Intent i = new Intent(DesignDetailsActivity.this, MessageSelectionActivity.class);
                    i.putExtra("clipartFolderCodePath", myClipartFolderCodePath);
                    startActivityForResult(i, 115);
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7009 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, -5, null);
                }
            }
        });

        View back = findViewById(R.id.buttonBackDesignDetails);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns without applying anything; see backClicked.
                backClicked();
            }
        });

        myImageViewDeleteF02.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Confirming writes the dummy photo marker to the preferences and to the field at
                // once, not on done.
                deleteDialogCall(DesignDetailsActivity.this);
            }
        });

        myImageViewDeleteF05.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (myRegistration.equals("true")) {
                    // Confirming stores "deleted" for F05 at once. onCreate and doneClick both
                    // treat that marker as no clipart.
                    deleteDialogtTitle(DesignDetailsActivity.this);
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7010 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, -5, null);
                }
            }
        });

        // A long press on the clipart offers the same delete as the delete icon. Returning true
        // consumes the press so no click follows.
        myImageViewClipartF05.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (myRegistration.equals("true")) {
                    deleteDialogtTitle(DesignDetailsActivity.this);
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7011 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, -5, null);
                }
                return true;
            }
        });

        myImageViewDeleteF06.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (myRegistration.equals("true")) {
                    deleteDialogtMessage(DesignDetailsActivity.this);
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7012 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, -5, null);
                }
            }
        });

        myImageViewClipartF06.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (myRegistration.equals("true")) {
                    deleteDialogtMessage(DesignDetailsActivity.this);
                } else {
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this, "7013 - This feature is available only with paid subscription.", CommonUtils.AlertTitle, false, -5, null);
                }
                return true;
            }
        });

        myImageViewEditF02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing always works on a copy in Temp/PhotoEditCrop/<same name>, so the editor
                // never changes the schema or theme original. When the photo is already that copy,
                // it is not copied onto itself.
                myCurrentPhotoImage  = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);
                String imageUrl = "";
                String getHashMapUrl = CommonUtils.getHashmapValueFromKey("PhotoF02", myHashMapImageTag);
                if(getHashMapUrl != null){
                    imageUrl = CommonUtils.getHashmapValueFromKey("PhotoF02", myHashMapImageTag);
                }
                if(imageUrl.isEmpty()){
                    CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this,  "7014 - Error: Please select Image.",CommonUtils.AlertTitle, false, -5, null);
                }else{
                    File schemaImage = new File(imageUrl);
                    String schemaImgaeName  = schemaImage.getName();
                    String schemaCropFilePath = CommonUtils.SDCardBasePath + "/Temp/PhotoEditCrop/" + schemaImgaeName;
                    if(!imageUrl.equals(schemaCropFilePath)) {
                        try {
                            CommonUtils.copyDirectoryOrFile( new File(imageUrl), new File(schemaCropFilePath));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // If the copy failed, no file exists and the user gets alert 7015 instead of
                    // an editor with nothing to open. The editor's answer comes back as request
                    // 111.
                    if(new File(schemaCropFilePath).exists()) {
                        Intent i = new Intent(DesignDetailsActivity.this, SettingImageEditActivity.class);
                        i.putExtra("id", "F02");
                        i.putExtra("imageUrl", schemaCropFilePath);
                        i.putExtra("schemaJson", mySchemaJsonObject.toString());
                        i.putExtra("autoSavePhoto", false);
                        startActivityForResult(i, 111);
                    }else{
                        CommonUtils.showAlertDialogWithFinishActivity(DesignDetailsActivity.this,  "7015 - Error: Please select Photo.",CommonUtils.AlertTitle, false, -5, null);
                    }
                }
            }
        });

        myImageViewBrowseF03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contact library in single-selection mode. The ObjectId and GroupId
                // from the previous pick are sent back so the library can restore its state. The
                // answer comes back as request 803 and is read from the JSON at ContactJsonPath.
                Intent i = new Intent(DesignDetailsActivity.this, com.valviria.contactlistlib.MainActivity.class);
                i.putExtra("ContactJsonPath", myContactJsonPath);
                i.putExtra("singleSelectionType", true);

                JSONObject requiredLibDataJson = new JSONObject();
                CommonUtils.putStringToJson(requiredLibDataJson, "ObjectId", myObjectId);
                CommonUtils.putStringToJson(requiredLibDataJson, "GroupId", myGroupId);
                CommonUtils.putStringToJson(requiredLibDataJson, "ShowName", "true");
                CommonUtils.putStringToJson(requiredLibDataJson, "ShowPhoto", "true");
                i.putExtra("RequiredLibDataJson",requiredLibDataJson.toString());
                startActivityForResult(i, 803);
            }
        });

        myImageViewBrowseF05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked icon's field id ("F05") travels to ClipartSelection and comes back
                // as "Id", which routes the result to the right field.
                callClipartBrowse(v,myTextViewCaptionF05.getText().toString(),"F05",CommonUtils.ClipartFolderName);
            }
        });

        myImageViewBrowseF06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callClipartBrowse(v,myTextViewCaptionF06.getText().toString(),"F06",CommonUtils.ClipartFolderName);
            }
        });

        myImageViewBrowseF02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The container is made visible first, so the photo area is showing when the
                // source dialog opens.
                myRelativeLayoutF02.setVisibility(View.VISIBLE);
                addNew(v);
            }
        });

        // Runs after every listener is set, so an unreadable company.json still leaves a fully
        // wired screen behind the alert.
        if(!setCompanyJsonValues()){
            CommonUtils.showAlertDialogWithFinishActivity(this, "7016 - Error: Unable to read settings file. Please try again by Restarting or Reinstalling App.", CommonUtils.AlertTitle, true, 0,null);
            return;
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        FrameLayout frameLayoutContainer =  (FrameLayout)findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams params = frameLayoutContainer.getLayoutParams();
        // The bottom button area takes the height kept in CommonUtils.cuBottomViewHeight.
        params.height = CommonUtils.cuBottomViewHeight;
        frameLayoutContainer.setLayoutParams(params);
        // The fragment is added only on first creation; after a recreation the FragmentManager
        // restores it. myGetFragmentString is then not set, so setImageAfterCroppedBitmap leaves
        // the fragment as it is.
        if (savedInstanceState == null) {

            String getFragmentString = CommonUtils.readFileFromAssets("DesignDetailsFragmentJson.json",this);
            myGetFragmentString = getFragmentString;
            ButtonsFragment frag = new ButtonsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("fragmentString", getFragmentString);
            frag.setArguments(bundle);
            getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer,frag).commit();
        }

    }

    /**
     * A default of 0 is treated as no colour and the picker opens on red. Live selection is
     * ignored; only "Ok" applies a colour, and "No color" clears it. Both act on the swatch chosen
     * by isF04FontColor.
     */
    private void callColorPickerDialog(int getDefaultColorCode) {
        int setDefaultCode = 0;
        if(getDefaultColorCode == 0){
            setDefaultCode = Color.RED ;
        }else{
            setDefaultCode = getDefaultColorCode;
        }
        ColorPickerDialogBuilder
                .with(DesignDetailsActivity.this)
                .setTitle("Choose Color")
                .initialColor(setDefaultCode)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton("Ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        changeBackgroundColor(selectedColor);
                    }
                })
                .setNegativeButton("No color", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeBackgroundToNoColor();
                    }
                })
                .build()
                .show();

    }

    /**
     * Clearing stores "" in the tag, and doneClick then sends and saves an empty colour. The
     * swatch turns white.
     */
    private void changeBackgroundToNoColor() {
        if (isF04FontColor == true){
            myTextViewColorF04.setTag(R.string.selectedColor,"");
            myTextViewColorF04.setBackgroundColor(Color.WHITE);
        }else{
            myTextViewColorF03.setTag(R.string.selectedColorName,"");
            myTextViewColorF03.setBackgroundColor(Color.WHITE);
        }
    }
    /**
     * The colour is stored as its decimal string, e.g. red (0xFFFF0000) as "-65536". onCreate
     * parses that same form back from the preferences.
     */
    private void changeBackgroundColor(int selectedColor) {
        if (isF04FontColor == true){
            myTextViewColorF04.setTag(R.string.selectedColor,"" + selectedColor);
            myTextViewColorF04.setBackgroundColor(selectedColor);
        }else{
            myTextViewColorF03.setTag(R.string.selectedColorName,"" + selectedColor);
            myTextViewColorF03.setBackgroundColor(selectedColor);
        }
    }

    /**
     * Exactly one of the two is hidden: with IsChangeFromDetail the in-place sender fields go;
     * otherwise the button that opens SettingsActivity goes.
     */
    private void  DesignDetailLayoutVisibility()
    {
        // With IsChangeFromDetail the sender fields live in SettingsActivity. Otherwise they are
        // edited here and doneClick writes them into company.json.
        if(CommonUtils.IsChangeFromDetail){
                myRelativeLayout07.setVisibility(View.GONE);
        }else{
                myButtonChangeFromDetails.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.closeOnCrashApp(this);
    }

    @Override
    protected void onDestroy() {
        // An in-place camera still open when the screen goes is released for other apps.
        clearCamera(myCurrentCameraFrameLayout);
        // clearCamera is safe to call here even when no camera was opened, since it checks each
        // reference for null.
        super.onDestroy();
    }

    /**
     * Purpose:: This is a method to show the PopupMenu
     */
    public void showPopupMenu(View v, final String theType) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_size, popup.getMenu());

        // The tag holds the current size as text, e.g. "20", and is matched against the titles
        // added below.
        String getSelectedSize = "";
        if(theType.equalsIgnoreCase("Message")){
            getSelectedSize = myImageViewFontSizeF04.getTag(R.string.selectedSizeMessage).toString();
        }else{
            getSelectedSize = myImageViewFontSizeF03.getTag(R.string.selectedSizeName).toString();
        }

        // Adds the sizes 10, 12, ... 100 (46 items) and records the 1-based position of the
        // current one. For "20": (20 − 10) / 2 + 1 = 6, so getItem(5) is coloured and checked.
        int item = 0;
        int visibleItem = -1;
        for(int k = 10; k <= 100; k+=2  ){
            item++;
            String getValue = "" + k;
            popup.getMenu().add(getValue);
            if(getSelectedSize.equals(getValue)){
                visibleItem = item;
            }
        }

        MenuItem recognizeItem = popup.getMenu().getItem(visibleItem - 1);

        SpannableString spanString = new SpannableString(recognizeItem.getTitle().toString());
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.activity_toolbar_color)), 0, spanString.length(), 0);
        recognizeItem.setTitle(spanString);
        recognizeItem.setChecked(true);
        recognizeItem.setVisible(true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if (theType.equalsIgnoreCase("Message")) {
                    // The chosen item's title goes into the tag. doneClick reads it back with
                    // toString, e.g. "36".
                    myImageViewFontSizeF04.setTag(R.string.selectedSizeMessage, item.getTitle());
                }else{
                    myImageViewFontSizeF03.setTag(R.string.selectedSizeName, item.getTitle());
                }

                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    public void callClipartBrowse(View view, String selectionType ,String tag, String fileType){
        // Needs a loaded schema. The result comes back as request 110 carrying "selection", "Id"
        // and "Value".
        if(mySchemaJsonObject != null) {
            String getIdVlaue = view.getTag().toString();
            try {
                Intent i = new Intent(this, ClipartSelection.class);
                i.putExtra("clipartFolderCodePath",myClipartFolderCodePath);
                i.putExtra("Id", tag);
                i.putExtra("Type", fileType);
                i.putExtra("cliaprt_title",selectionType);
                startActivityForResult(i, 110);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            CommonUtils.showAlertDialogWithFinishActivity(this, "7017 - Error: Unable to load application file, Please try again.", CommonUtils.AlertTitle, true, -5,null);
        }
    }

    /**
     * "result" false tells the caller nothing changed. RESULT_OK is still used, so the caller has
     * to check the extra.
     */
    private void backClicked() {
        Intent myIntent = new Intent();
        myIntent.putExtra("result", false);
        setResult(RESULT_OK, myIntent);
        finish();
    }
    @Override
    public void onBackPressed() {
        backClicked();
    }

    /**
     * Every touch reaches the camera logic before any child view, so taps outside the preview
     * close it and two-finger gestures on it zoom, whatever view lies underneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onActivityTouchEvent(ev))
        {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Works only while the in-place camera is open. A touch outside the frame, the snap and switch
     * buttons and both guides closes the camera, restores the photo view, unlocks scrolling and
     * returns false, so the touch still reaches its target. Two or more pointers inside the frame
     * zoom and are consumed. One pointer inside falls through.
     */
    public boolean onActivityTouchEvent(MotionEvent event) {

        if(myCurrentCameraFrameLayout != null && myShowCamera != null && myCameraObject != null) {
            Rect viewRectFaceDetection = new Rect();
            Rect viewRectSquare = new Rect();
            Rect viewRectSnapButton = new Rect();
            Rect viewRectChangeButton = new Rect();
            Rect viewRectCameraFrame = new Rect();
            myCurrentCameraSnapButton.getGlobalVisibleRect(viewRectSnapButton);
            myCurrentCameraChangeButton.getGlobalVisibleRect(viewRectChangeButton);
            myCurrentCameraFrameLayout.getGlobalVisibleRect(viewRectCameraFrame);
            myViewSquare.getGlobalVisibleRect(viewRectSquare);
            myViewSquareFaceDetection.getGlobalVisibleRect(viewRectFaceDetection);

            // Five hit tests against the visible rectangles. All five must miss for the camera to
            // close, so pressing snap or switch never closes it first.
            if(!viewRectCameraFrame.contains((int) event.getX(), (int) event.getY())  && !viewRectSnapButton.contains((int) event.getX(), (int) event.getY()) && !viewRectSquare.contains((int) event.getX(), (int) event.getY()) && !viewRectFaceDetection.contains((int) event.getX(), (int) event.getY())  && !viewRectChangeButton.contains((int) event.getX(), (int) event.getY())) {

                clearCamera(myCurrentCameraFrameLayout);
                myCurrentCameraFrameLayout.setVisibility(View.INVISIBLE);
                myCurrentCameraSnapButton.setVisibility(View.INVISIBLE);
                myCurrentCameraChangeButton.setVisibility(View.INVISIBLE);
                myViewSquare.setVisibility(View.INVISIBLE);
                myViewSquareFaceDetection.setVisibility(View.INVISIBLE);
                myCurrentScaleImageView.setVisibility(View.INVISIBLE);
                myCurrentPhotoImage.setVisibility(View.VISIBLE);
                myCurrentPhotoImageTextHint.setVisibility(View.VISIBLE);
                // Nulling these references is what marks the camera as closed for every later
                // touch and for handleZoom.
                myCurrentCameraFrameLayout = null;
                myCurrentCameraSnapButton = null;
                myCurrentCameraChangeButton = null;
                myViewSquare = null;
                myViewSquareFaceDetection = null;
                myCurrentPhotoImage  = null;
                myCurrentPhotoImageTextHint = null;
                myCurrentScaleImageView = null;
                isScrolling(true);
                return false;

            }else if(viewRectCameraFrame.contains((int) event.getX(), (int) event.getY())){
                // The parameters are read fresh on each touch, so the zoom read in handleZoom is
                // the camera's current value.
                Camera.Parameters params = myCameraObject.getParameters();
                int action = event.getActionMasked();
                if (event.getPointerCount() > 1) {
                    // handle multi-touch events
                    if (action == MotionEvent.ACTION_POINTER_DOWN) {
                        // A second finger going down records the starting spacing; later moves
                        // compare against it.
                        myFingerSpace = getFingerSpacing(event);
                    } else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                        // Autofocus is cancelled before the zoom changes.
                        myCameraObject.cancelAutoFocus();
                        handleZoom(event, params);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Euclidean distance between pointers 0 and 1. For (100,0) and (40,80): dx 60, dy −80, giving
     * 100.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Changes zoom by one step per move event, whatever the size of the spacing change, clamped to
     * 0..getMaxZoom. Example: zoom 5, max 30, fingers spreading gives 6. Equal spacing leaves zoom
     * as is, but the parameters are still written back.
     */
    private void handleZoom(MotionEvent event, Camera.Parameters params) {
        if(myCurrentCameraFrameLayout != null && myShowCamera != null && myCameraObject != null) {
            int maxZoom = params.getMaxZoom();
            int zoom = params.getZoom();
            float newDist = getFingerSpacing(event);
            if (newDist > myFingerSpace) {
                //zoom in
                if (zoom < maxZoom)
                    zoom++;
            } else if (newDist < myFingerSpace) {
                //zoom out
                if (zoom > 0)
                    zoom--;
            }
            // The spacing is updated on every move, so each step compares against the previous
            // event, not against the first touch.
            myFingerSpace = newDist;
            params.setZoom(zoom);
            myCameraObject.setParameters(params);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_design_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the photo area in code: photo view, camera frame, snap and switch buttons, hint
     * label, scale view, scale-call icon, info and edit buttons, two preview guides, instruction
     * text and caption (thirteen children). The ids set here let the RelativeLayout rules refer to
     * one another. It also parses the F02 "Format", which sizes the photo views.
     */
    void addDesignDetailsImageView() {
        TextView captionTextView = new TextView(this);
        captionTextView.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,CommonUtils.dpsToPixal(this, 40)));
        captionTextView.setText("Photo:");
        captionTextView.setGravity(Gravity.CENTER_VERTICAL);
        captionTextView.setTextSize(18);
        captionTextView.setTextColor(getResources().getColor(R.color.edit_save_button_color));
        captionTextView.setVisibility(View.INVISIBLE);

        ImageView imgView = new ImageView(this);
        int setId = 10;
        imgView.setId(setId);

        ScaleImageView scaleImageView = new ScaleImageView(this);

        Button btnEditCrop = new Button(this);
        setId = 20;
        btnEditCrop.setId(setId);

        ImageView imgScaleFaceCall = new ImageView(this);
        setId = 21;
        imgScaleFaceCall.setId(setId);
        // Two tags: the keyed one marks edit mode, the plain one holds a ratio of "0".
        imgScaleFaceCall.setTag(R.string.tag_edit_crop_button_mode,"true");
        imgScaleFaceCall.setTag("0");
        imgScaleFaceCall.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_transparent_rect));
        imgScaleFaceCall.setImageResource(R.drawable.scaleimage);
        imgScaleFaceCall.setVisibility(View.INVISIBLE);

        Button btnInfo = new Button(this);
        setId = 22;
        btnInfo.setId(setId);
        btnInfo.setTag(R.string.tag_edit_crop_button_mode,"true");
        btnInfo.setTag("0");
        btnInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_transparent_rect));
        btnInfo.setText("i");
        btnInfo.setVisibility(View.INVISIBLE);
        // Gives the edit button ratio 0, so its click handler's ratio check (>= 0) passes, and
        // sets it to edit mode.
        setScaleImageViewAndEditCropButton(btnEditCrop,scaleImageView,0 , "Browse-Photo");

        imgView.setImageResource(R.drawable.browse_photo);
        imgView.setEnabled(true);
        imgView.setPadding(2, 2, 2, 2);
        imgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_dialog));
        // The "Browse-Photo" browse-type tag is checked by the rotate, crop and edit paths before
        // they touch this field.
        imgView.setTag(R.string.tag_browse_type,"Browse-Photo");

        // A capture left over from an earlier visit is removed, so hideShowRelativeLayoutF02
        // cannot treat it as a current photo.
        String filePath = CommonUtils.SDCardBasePath + "/Temp/PhotoEditCrop/" +  "DesignDetails.jpg";
        myTargetImageFilePath = filePath;
        try {
            File file = new File(filePath);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The scale-call icon runs cropClicked, which loads the current photo into the scale view
        // through the rotate task.
        imgScaleFaceCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropClicked();
            }
        });
        // A long press on the photo offers the same delete as the F02 delete icon.
        imgView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteDialogCall(DesignDetailsActivity.this);
                return true;
            }
        });
        // Holder for the camera preview: 200×300 dp, centred, 40 dp below the caption, and
        // invisible until callInPlaceCameraInFragment resizes and shows it.
        FrameLayout layout_MainMenu = new FrameLayout(this);
        setId = 11;
        layout_MainMenu.setId(setId);
        RelativeLayout.LayoutParams mainMenuParam = new RelativeLayout.LayoutParams(CommonUtils.dpsToPixal(this, 200), CommonUtils.dpsToPixal(this, 300));
        mainMenuParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mainMenuParam.setMargins(0, CommonUtils.dpsToPixal(this, 40), 0, 0);
        layout_MainMenu.setLayoutParams(mainMenuParam);
        layout_MainMenu.setVisibility(View.INVISIBLE);

        ImageView imgBtnCameraSnap = new ImageView(this);
        setId = 12;
        imgBtnCameraSnap.setId(setId);
        imgBtnCameraSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        ImageView imgBtnCameraChange = new ImageView(this);
        setId = 13;
        imgBtnCameraChange.setId(setId);
        imgBtnCameraChange.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        imgBtnCameraSnap.setImageResource(R.drawable.camera);
        imgBtnCameraChange.setImageResource(R.drawable.switchcamera);
        // Snap and switch are 75×75 px, at the bottom of the container, aligned to the left and
        // right edges of the camera frame.
        RelativeLayout.LayoutParams cameraLayoutParam = new RelativeLayout.LayoutParams(75,75);
        cameraLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cameraLayoutParam.addRule(RelativeLayout.ALIGN_LEFT, layout_MainMenu.getId());
        RelativeLayout.LayoutParams cameraChangeLayoutParam = new RelativeLayout.LayoutParams(75,75);
        cameraChangeLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cameraChangeLayoutParam.addRule(RelativeLayout.ALIGN_RIGHT, layout_MainMenu.getId());
        imgBtnCameraChange.setLayoutParams(cameraChangeLayoutParam);
        imgBtnCameraSnap.setLayoutParams(cameraLayoutParam);

        imgBtnCameraSnap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCameraObject != null) {
                    // Only the JPEG callback is given, so the picture arrives in capturedIt as
                    // compressed bytes.
                    myCameraObject.takePicture(null, null, capturedIt);
                }
            }
        });

        imgBtnCameraChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview must be torn down and the camera released before the other camera
                // can be opened. Then the id toggles between 0 and 1 and the camera is reopened.
                layout_MainMenu.removeView(myShowCamera);
                clearCamera(layout_MainMenu);
                if (myCurrentCameraId == 0) {
                    myCurrentCameraId = 1;
                } else {
                    myCurrentCameraId = 0;
                }
                myRelativeLayoutF02.setVisibility(View.VISIBLE);
                callInPlaceCameraInFragment(null);
            }

        });
        imgBtnCameraSnap.setVisibility(View.INVISIBLE);
        imgBtnCameraChange.setVisibility(View.INVISIBLE);

        TextView label = new TextView(this);
        label.setLayoutParams(new LinearLayout.LayoutParams(
                CommonUtils.dpsToPixal(this, 200), CommonUtils.dpsToPixal(this, 300)));
        label.setText("Long press to remove photo");
        label.setEnabled(false);
        label.setGravity(Gravity.CENTER_HORIZONTAL);

        // Example: Format "600x800" gives width 600 and height 800; "600.5x800" gives 600 after
        // the float parse and int cast. No F02 entry, or a malformed Format, throws inside the try
        // and leaves both at 0.
        JSONObject getSelectedFieldJson = null;
        try {
            JSONArray jsonArray = mySchemaJsonObject.getJSONArray("Fields");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jObjField = jsonArray.getJSONObject(i);
                String jObjFieldTag = CommonUtils.getStringFromJson(jObjField, "Id", "");
                if(jObjFieldTag.equals("F02")){
                    getSelectedFieldJson = jObjField;
                    break;
                }
            }
            String getFormat = CommonUtils.getStringFromJson(getSelectedFieldJson, "Format", "");
            String[] FormatArray = getFormat.split("x");
            mySchemaPhotoWidth = (int)Float.parseFloat(FormatArray[0]);
            mySchemaPhotoHeight = (int)Float.parseFloat(FormatArray[1]);
            // Runs before the shared LayoutParams below read
            // CommonUtils.requiredImageViewWidthInPixel and requiredImageViewHeightInPixel.
            CommonUtils.setRequiredWidthAndHeight(mySchemaPhotoWidth, mySchemaPhotoHeight);
        }catch(Exception e){
            e.printStackTrace();
        }

        // One LayoutParams object is shared by the photo, the scale view and the hint label, so
        // all three keep the same size and position.
        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(CommonUtils.dpsToPixal(this,CommonUtils.requiredImageViewWidthInPixel), CommonUtils.dpsToPixal(this,CommonUtils.requiredImageViewHeightInPixel));
        // Centred with a 40 dp top margin, the same offset the preview guides use with setY.
        imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        imgLayoutParams.setMargins(0, CommonUtils.dpsToPixal(this, 40), 0, 0);
        imgView.setLayoutParams(imgLayoutParams);
        scaleImageView.setLayoutParams(imgLayoutParams);
        scaleImageView.setVisibility(View.INVISIBLE);
        label.setLayoutParams(imgLayoutParams);
        label.setGravity(Gravity.CENTER_HORIZONTAL);

        // Info is centred below the photo. setEditCropButton puts Edit to its right and the
        // scale-call icon goes to its left, forming one row.
        RelativeLayout.LayoutParams btnInfoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtils.dpsToPixal(this, 40));
        btnInfoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnInfoParams.addRule(RelativeLayout.BELOW,imgView.getId());
        btnInfoParams.setMargins(0,10,0,0);
        btnInfo.setLayoutParams(btnInfoParams);
        // The edit button starts side by side with info, and invisible.
        setEditCropButton(true, btnEditCrop, btnInfo, imgView);

        RelativeLayout.LayoutParams imgScaleCallParams = new RelativeLayout.LayoutParams(180, CommonUtils.dpsToPixal(this, 40));
        imgScaleCallParams.addRule(RelativeLayout.LEFT_OF, btnInfo.getId());
        imgScaleCallParams.addRule(RelativeLayout.BELOW, imgView.getId());
        imgScaleCallParams.setMargins(0,10,0,0);
        imgScaleFaceCall.setLayoutParams(imgScaleCallParams);

        // Crop guide over the camera preview; callInPlaceCameraInFragment sizes it to the photo's
        // aspect.
        View viewSquare = new View(this);
        setId = 15;
        viewSquare.setId(setId);

        viewSquare.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_crop_transparent_rect));

        // Face guide inside the crop guide; callInPlaceCameraInFragment sizes and places it.
        View viewSquareFaceDetection = new View(this);
        setId = 151;
        viewSquareFaceDetection.setId(setId);

        viewSquareFaceDetection.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_crop_facedetection));

        // Instructions shown under the Save button while the scale view is active; GONE otherwise.
        final TextView textViewBottomMsg = new TextView(this);
        String instructionText = "Use Pinch/zoom, Pan or double tap to adjust the contact 'face' on Photo. Tap on 'Save' button to set the modified Photo.";
        textViewBottomMsg.setText(instructionText);
        textViewBottomMsg.setTextColor(getResources().getColor(R.color.activity_theam_color));
        textViewBottomMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams textViewBottomMsgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewBottomMsgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textViewBottomMsgParams.addRule(RelativeLayout.BELOW,btnEditCrop.getId());
        textViewBottomMsg.setLayoutParams(textViewBottomMsgParams);
        textViewBottomMsg.setVisibility(View.GONE);

        // addView with an index inserts at that position, so the views must be added in ascending
        // index order. Adding one out of order would shift the children already at or after that
        // index.
        myRelativeLayoutF02.addView(imgView, IMAGE_VIEW_FIELD_POSITION);
        myRelativeLayoutF02.addView(layout_MainMenu,FRAME_LAYOUT_FIELD_POSITION);
        myRelativeLayoutF02.addView(imgBtnCameraSnap, IMAGE_BUTTON_CAMERA_SNAP_POSITION);
        myRelativeLayoutF02.addView(imgBtnCameraChange, IMAGE_BUTTON_CAMERA_CHANGE_POSITION);
        myRelativeLayoutF02.addView(label, TEXT_VIEW_FIELD_POSITION);
        myRelativeLayoutF02.addView(scaleImageView, SCALE_IMAGE_VIEW_FIELD_POSITION);
        myRelativeLayoutF02.addView(imgScaleFaceCall, IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        myRelativeLayoutF02.addView(btnInfo, BTN_INFO_POSITION);
        myRelativeLayoutF02.addView(btnEditCrop, BTN_EDIT_CROP_POSITION);
        myRelativeLayoutF02.addView(viewSquare,VIEW_SQUARE_POSITION);
        myRelativeLayoutF02.addView(viewSquareFaceDetection,VIEW_SQUARE_FACE_DETECTION);
        myRelativeLayoutF02.addView(textViewBottomMsg,TEXT_VIEW_MSG_POSITION);
        myRelativeLayoutF02.addView(captionTextView,TEXT_VIEW_CAPTION_POSITION);
    }
    /**
     * The button JSON for the normal button set, read in onCreate. setImageAfterCroppedBitmap puts
     * the fragment back to it after a save.
     */
    private String myGetFragmentString;
    /**
     * Makes sure Temp/Crop exists, builds a Uri for myTargetImageFilePath, then offers gallery,
     * camera or a source dialog depending on photoSource. The capture result comes back as request
     * 702 and is read from myTargetImageFilePath, not from the intent.
     */
    private void addNew(View view) {
        if (editMode) {

            try {

                String folderPath = CommonUtils.SDCardBasePath + "/Temp";
                String createOutputSuccessfully = CommonUtils.createExDirectory("Crop",this, folderPath);
                if(!createOutputSuccessfully.isEmpty()) {

                    File imageFile = new File(myTargetImageFilePath);
                    if (imageFile == null) {
                        Toast.makeText(this, "7012 - Error : While getting the storage name file for camera ... ", Toast.LENGTH_LONG).show();
                    } else {
                        Uri m_imgUri = CommonUtils.getUriFromFile(this,imageFile);
                        if (photoSource.equals(CommonUtils.PhotoSource.get(1).toString())) {
                            CommonUtils.callToGallery(this);
                        } else if (photoSource.equals(CommonUtils.PhotoSource.get(2).toString())) {
                            CommonUtils.callToCamera(this, m_imgUri, 801);
                        } else {
                            myEditCropButton = (Button) myRelativeLayoutF02.getChildAt(BTN_EDIT_CROP_POSITION);

                            CommonUtils.SelectedCameraType = "Default";

                            if (CommonUtils.SelectedCameraType.equals("Default")) {
                                // The dialog gets the capture Uri and request code 702, plus the
                                // clicked view and the field id "F02".
                                CommonUtils.getServiceAlertDialogSingleImage(this, m_imgUri, 702, view, 703, "Photo", "F02", "Photo");
                            } else {
                                CommonUtils.getServiceAlertDialogSingleImage(this, m_imgUri, 801, view, 703, "Photo", "F02", "Photo");
                            }

                        }
                    }
                }else {
                    CommonUtils.showAlertDialogWithFinishActivity(this, "7018 - Error: Due to unexpected error, Unable to Create Folder. Please try Restarting App or Device.", CommonUtils.AlertTitle, false, -5,null);
                }

            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(this, "7019 - Error: While getting Unique file Name. ", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void FragmentButtonClickOneComplete(String imageName, String buttonCaption, View view) {
        // the "photorotate" button of the edit set turns the photo
        if(view.getTag(R.string.view_click) != null && view.getTag(R.string.view_click).toString().equals("photorotate"))
            photoRotateClicked();
    }

    @Override
    public void FragmentButtonClickTwoComplete(String imageName, String buttonCaption, View view) {

    }

    /**
     * Rotates the working copy Temp/Crop/DesignDetails.<ext> by 90° in place on a background
     * thread, then reloads it into the scale view. With isCropRotate it only swaps the frame's
     * aspect ratio. A progress dialog that cannot be cancelled covers the screen while it runs.
     */
    private class LongRunningPhotoRotate extends AsyncTask<String, String, String> {

        protected ProgressDialog progressDlg;
        private String mySrcFilePath = "";
        private String myScaleImageViewFilePath;
        private boolean myIsCropRotate = false;

        public LongRunningPhotoRotate(String pDlgMessage, boolean isCropRotate) {
            myIsCropRotate = isCropRotate;
            progressDlg = new ProgressDialog(DesignDetailsActivity.this, ProgressDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(pDlgMessage);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(false);
        }


        /**
         * Runs on the UI thread, so the view tag is read here and doInBackground does not touch
         * views.
         */
        protected void onPreExecute() {
            ImageView imageView = (ImageView) myRelativeLayoutF02.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
            if (imageView.getTag() != null && !imageView.getTag().toString().isEmpty()) {
                // Used only to pick the file extension; the scale view's tag holds the loaded file's name.
                mySrcFilePath = CommonUtils.SDCardBasePath + "/InputImage/" + mySelectedType + "/" + imageView.getTag().toString();
            }

            progressDlg.show();
        }

        /**
         * Result codes: "1" means the file was rewritten (or, for a crop rotate, nothing to do);
         * "0" means missing file or failure. With no tag the extension stays "jpg", so the path is
         * Temp/Crop/DesignDetails.jpg.
         */
        protected String doInBackground(String... pParam) {

            String returnValue = "0";

            if (myIsCropRotate) {
                returnValue = "1";
            } else {
                Bitmap inputBitmap = null;
                Bitmap outputImage = null;
                FileOutputStream fileOutputStream = null;

                String fileExt = "jpg";
                if (!mySrcFilePath.isEmpty()) {
                    fileExt = MimeTypeMap.getFileExtensionFromUrl(mySrcFilePath);
                    if(fileExt.isEmpty()){
                        int dotIndex = mySrcFilePath.lastIndexOf(".");
                        if(dotIndex > 0) {
                            fileExt = mySrcFilePath.substring(dotIndex + 1, mySrcFilePath.length());
                        }
                    }
                }
                String newFileName = mySelectedType + "." + fileExt;
                myScaleImageViewFilePath = CommonUtils.SDCardBasePath + "/Temp/Crop/" + newFileName;
                if(new File(myScaleImageViewFilePath).exists()) {
                    try {
                        inputBitmap = BitmapFactory.decodeFile(myScaleImageViewFilePath);
                        if (inputBitmap != null) {

                            // Camera id 0 is not CAMERA_FACING_FRONT (1), so this rotation is
                            // never mirrored.
                            outputImage = rotateJpegBitmap(inputBitmap, 90, 0);

                            if (outputImage != null) {
                                fileOutputStream = new FileOutputStream(myScaleImageViewFilePath);
                                // The rotated image overwrites the same file as JPEG at quality
                                // 90, and "1" is returned only when that succeeds.
                                outputImage.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                                returnValue = "1";
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The stream is closed and both bitmaps recycled on every path. The identity
                    // check prevents recycling one object twice when createBitmap returned its
                    // input.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputBitmap != null && inputBitmap != outputImage) {
                        inputBitmap.recycle();
                    }
                    if(outputImage != null) {
                        outputImage.recycle();
                    }
                    System.gc();
                }
            }
            return returnValue;
        }


        /**
         * Runs on the UI thread. Success is signalled by changing pResult to "2"; any other final
         * value shows the error toast.
         */
        protected void onPostExecute(String pResult) {

            Bitmap imageBitmap = null;
            RelativeLayout relativeLayout = myRelativeLayoutF02;
            ScaleImageView scaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
            ImageView imgView = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
            boolean isBrowsePhoto = imgView.getTag(R.string.tag_browse_type).equals("Browse-Photo");
            if (pResult.equals("1")) {

                if (myIsCropRotate) {
                    // For a crop rotate the width and height ratios swap and the view is resized
                    // so its longer side is ImageViewMaxWidthHeight. Example: 3:4 with max 300
                    // becomes 4:3, resizeRatio 300/4 = 75, giving 300×225.
                    float tempRatio = CommonUtils.selectedWidthRatio;
                    CommonUtils.selectedWidthRatio = CommonUtils.selectedHeightRatio;
                    CommonUtils.selectedHeightRatio = tempRatio;
                    float resizeRatio = 0;
                    if (CommonUtils.selectedWidthRatio > CommonUtils.selectedHeightRatio) {
                        resizeRatio = (CommonUtils.ImageViewMaxWidthHeight / CommonUtils.selectedWidthRatio);
                    } else {
                        resizeRatio = (CommonUtils.ImageViewMaxWidthHeight / CommonUtils.selectedHeightRatio);
                    }
                    CommonUtils.requiredImageViewWidthInPixel = Math.round((resizeRatio * CommonUtils.selectedWidthRatio));
                    CommonUtils.requiredImageViewHeightInPixel = Math.round((resizeRatio * CommonUtils.selectedHeightRatio));

                    RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(CommonUtils.dpsToPixal(DesignDetailsActivity.this, CommonUtils.requiredImageViewWidthInPixel), CommonUtils.dpsToPixal(DesignDetailsActivity.this, CommonUtils.requiredImageViewHeightInPixel));
                    imgLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    imgLayoutParams.setMargins(0, CommonUtils.dpsToPixal(DesignDetailsActivity.this, 40), 0, 0);
                    imgView.setLayoutParams(imgLayoutParams);
                    scaleImageView.setLayoutParams(imgLayoutParams);
                    pResult = "2";
                }else if (isBrowsePhoto) {

                    // A bounds-only decode reads the rotated size first. The sample size is then
                    // worked out against the image's own longer side, and that sample size is
                    // stored on the scale view with the bitmap.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(myScaleImageViewFilePath, options);
                    if (options.outWidth > 0) {

                        int maxWidthHeghtLetter = Math.max(options.outHeight, options.outWidth);

                        if (maxWidthHeghtLetter > 0) {
                            options.inSampleSize = CommonUtils.calculateInSampleSize(options, maxWidthHeghtLetter, maxWidthHeghtLetter, true);
                            int sampleSize = options.inSampleSize;
                            options.inJustDecodeBounds = false;

                            imageBitmap = BitmapFactory.decodeFile(myScaleImageViewFilePath, options);
                            scaleImageView.setImageBitmap(imageBitmap);
                            scaleImageView.setTag(R.string.tag_scale_imageview_bitmap_samplesize,sampleSize);
                            pResult = "2";
                        }
                    }
                }
            }
            progressDlg.dismiss();
            if (!pResult.equals("2")) {
                Toast.makeText(DesignDetailsActivity.this, "Error: Could not rotate the Photo.", Toast.LENGTH_LONG).show();
            }
        }

    }
    private void photoRotateClicked() {
        String photoRotateThreadName = "Please Wait Rotating Photo ...";
        boolean isCropRotate = false;
        // isCropRotate false makes the task rotate the file itself, not just swap the frame ratio.
        LongRunningPhotoRotate longRunningPhotoRotate = new LongRunningPhotoRotate(photoRotateThreadName, isCropRotate);
        longRunningPhotoRotate.execute("");
    }
    @Override
    public void FragmentButtonClickThreeComplete(String imageName, String buttonCaption, View view) {

    }

    @Override
    public void FragmentButtonClickFourComplete(String imageName, String buttonCaption, View view) {
        // Slot four leaves the screen like the back button.
        backClicked();
    }

    @Override
    public void FragmentButtonClickFiveComplete(String imageName, String buttonCaption, View view) {

        // the "save" button sets the edited photo, otherwise the details are submitted
        if(view.getTag(R.string.view_click) != null && view.getTag(R.string.view_click).toString().equals("save")){
            saveClicked();
        }else{
            doneClick();
        }
    }
    /**
     * Registration is reread from the preference file rather than taken from myRegistration, so a
     * registration finished in this screen (request 106) counts. Registered users get every value
     * in the result and the preferences and then finish. Others get a dialog offering
     * registration.
     */
    private void doneClick(){
        String getRegistration = "";
        myFilePreference = getFileStreamPath(CommonUtils.PreferenceFileName);
        myPrefernceProperties = new Properties();
        if (myFilePreference.exists()) {
            try {
                FileInputStream fis = new FileInputStream(myFilePreference);
                myPrefernceProperties.loadFromXML(fis);
                fis.close();

                getRegistration = myPrefernceProperties.getProperty("registration", "false");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (getRegistration.equals("true")) {
            Intent myIntent = new Intent();

            //get All Value
            ImageView imgView = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);
            // The recorded path, not the view, is the source of the photo.
            String getF02Photo = "";
            String getHashMapValue = CommonUtils.getHashmapValueFromKey("PhotoF02", myHashMapImageTag);
            if(getHashMapValue != null){
                getF02Photo = getHashMapValue;
            }
            // A real photo is copied to Personalize/DesignDetails.jpg and that path is reported.
            // If the copy throws, the original path is kept. The dummy marker is reported as "".
            String personalizedF02Photo = CommonUtils.SDCardBasePath + "/Personalize/DesignDetails.jpg";
            if(CommonUtils.isDummyPhoto(getF02Photo)){
                getF02Photo = "";
            }else {
                if (!getF02Photo.equalsIgnoreCase(personalizedF02Photo)) {
                    try {
                        CommonUtils.copyDirectoryOrFile(new File(getF02Photo), new File(personalizedF02Photo));
                        getF02Photo = personalizedF02Photo;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The asset URL prefix is stripped from F05, so a bundled clipart is saved as a
            // relative path that onCreate rebases again.
            String getClipartF05Title = CommonUtils.getHashmapValueFromKey("ClipartF05",myHashMapImageTag);

            if(getClipartF05Title.contains("file:///android_asset")){
                getClipartF05Title = getClipartF05Title.replace("file:///android_asset/","");
            }

            String getClipartF06Message = CommonUtils.getHashmapValueFromKey("ClipartF06",myHashMapImageTag);
            if(getClipartF06Message.contains(getResources().getString(R.string.bundle_path))){
                getClipartF06Message = getClipartF06Message.replaceAll("file:///android_asset/","");
            }

            // Result keys: F02–F06 plus the message colour and size (FontColor, FontSize) and the
            // name colour and size (FontColorName, FontSizeName), and "result" true.
            myIntent.putExtra("F02", getF02Photo);
            myIntent.putExtra("F03", myEditTextF03.getText().toString());
            myIntent.putExtra("F04", myEditTextF04.getText().toString());
            myIntent.putExtra("F05",getClipartF05Title);
            myIntent.putExtra("F06", getClipartF06Message);
            myIntent.putExtra("FontColor", myTextViewColorF04.getTag(R.string.selectedColor).toString());
            myIntent.putExtra("FontColorName", myTextViewColorF03.getTag(R.string.selectedColorName).toString());
            myIntent.putExtra("FontSize", myImageViewFontSizeF04.getTag(R.string.selectedSizeMessage).toString());
            myIntent.putExtra("FontSizeName", myImageViewFontSizeF03.getTag(R.string.selectedSizeName).toString());
            myIntent.putExtra("result",true);
            setResult(RESULT_OK, myIntent);

            if(myIsPhotoPresentInDesign){
                // Skipped when the design has no photo field, so a saved photo from another design
                // is not overwritten by "".
                CommonUtils.setSettingPreference(this,"F02Photo", getF02Photo);
            }
            // These keys are the ones onCreate reads back, so the next opening starts from these
            // values.
            CommonUtils.setSettingPreference(this,"F03Name", myEditTextF03.getText().toString());
            CommonUtils.setSettingPreference(this,"F04PersonalMessage", myEditTextF04.getText().toString());
            String setColor = myTextViewColorF04.getTag(R.string.selectedColor).toString();
            String setColorName = myTextViewColorF03.getTag(R.string.selectedColorName).toString();
            String setFontSize = myImageViewFontSizeF04.getTag(R.string.selectedSizeMessage).toString();
            String setFontSizeName = myImageViewFontSizeF03.getTag(R.string.selectedSizeName).toString();

            CommonUtils.setSettingPreference(this,"F05Title", getClipartF05Title);
            CommonUtils.setSettingPreference(this,"F06Message", getClipartF06Message);
            CommonUtils.setSettingPreference(this,"F04FontColor", setColor);
            CommonUtils.setSettingPreference(this,"F03FontColor", setColorName);
            CommonUtils.setSettingPreference(this,"F04FontSize", setFontSize);
            CommonUtils.setSettingPreference(this,"F03FontSize", setFontSizeName);

            // When the sender fields are edited here, they go into company.json and the screen
            // finishes only if that save succeeds. On failure the alert keeps the screen open and
            // the result already set stays pending.
            if (CommonUtils.IsChangeFromDetail == false) {
                String firstName, phone;
                firstName = myEditTextFrom01.getText().toString();
                phone = myEditTextFrom02.getText().toString();
                try {
                    myDefaultCompanyJSONObject.put("Organization-Authority-Name", firstName);
                    myDefaultCompanyJSONObject.put("Organization-Phone", phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(!CommonUtils.saveCompanyJsonFileToPreference(this,"company.json",myDefaultCompanyJSONObject.toString()) ){
                    CommonUtils.showAlertDialogWithFinishActivity(this, "7020 - Error: ", CommonUtils.AlertTitle, false, -5, null);
                }else {
                    finish();
                }
            }else{
                finish();
            }
        } else {
            // Unregistered: no result is set. Register opens RegistrationActivity under request
            // 106; cancel just closes the dialog.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_unregister_user);
            TextView upgradeMesageTextView = (TextView)dialog.findViewById(R.id.textViewDialogUnregisterUserMsg);
            Button dialogButtonRegister = (Button) dialog.findViewById(R.id.buttonDialogUnregisterUserRegister);
            Button dialogButtonCancel = (Button) dialog.findViewById(R.id.buttonDialogUnregisterUserCancel);
            dialogButtonRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(DesignDetailsActivity.this, RegistrationActivity.class);

                    in.putExtra("show_reg_msg", false);
                    in.putExtra("reg_msg", "");
                    in.putExtra("buy_order_coupon", false);
                    startActivityForResult(in, 106);
                    dialog.cancel();
                }
            });
            dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    /**
     * The uri argument is not read. Opens camera myCurrentCameraId, sizes the preview frame to fit
     * a 200×300 dp box with the preview's aspect, lays the crop and face guides over it, locks
     * scrolling and scrolls to the photo. If the camera cannot be opened, only the F02 controls
     * are shown.
     */
    public void callInPlaceCameraInFragment(Uri uri) {

        showF02ImageViewAndEdit(true);

        RelativeLayout relativeLayout = myRelativeLayoutF02;

        myCurrentPhotoImage = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        myCurrentCameraFrameLayout = (FrameLayout) relativeLayout.getChildAt(FRAME_LAYOUT_FIELD_POSITION);
        myCurrentCameraSnapButton = (ImageView) relativeLayout.getChildAt(IMAGE_BUTTON_CAMERA_SNAP_POSITION);
        myImageViewScaleCall = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        myCurrentCameraChangeButton = (ImageView) relativeLayout.getChildAt(IMAGE_BUTTON_CAMERA_CHANGE_POSITION);
        myCurrentPhotoImageTextHint = (TextView) relativeLayout.getChildAt(TEXT_VIEW_FIELD_POSITION);
        myCurrentScaleImageView = (ScaleImageView)  relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);

        myEditCropButton = (Button) relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);

        myViewSquare = relativeLayout.getChildAt(VIEW_SQUARE_POSITION);
        myViewSquareFaceDetection = relativeLayout.getChildAt(VIEW_SQUARE_FACE_DETECTION);

        // Null when the camera cannot be opened, and then none of the preview setup runs.
        myCameraObject = isCameraAvailiable(myCurrentCameraId);
        if (myCameraObject != null) {
            myCameraObject.startPreview();

            // Create our Preview view
            myShowCamera = new ShowCamera(this, myCameraObject);
            // The orientation must be known before sizing, since 90° and 270° swap the preview's
            // width and height.
            myCameraDisplayOrientation = setCameraDisplayOrientation(this, myCurrentCameraId, myCameraObject);

            Camera.Size previewSize = myCameraObject.getParameters().getPreviewSize();
            // Calculate ratios of current camera preview size and our frame layout size
            ViewGroup.LayoutParams params = myCurrentCameraFrameLayout.getLayoutParams();

            float previewSizeWidth = previewSize.width;
            float previewSizeHeight = previewSize.height;

            // Example: preview 1280×720 at 90° becomes 720 wide by 1280 high for fitting.
            if (myCameraDisplayOrientation == 90 || myCameraDisplayOrientation == 270) {
                previewSizeWidth = previewSize.height;
                previewSizeHeight = previewSize.width;
            }
            int deviceWidth = CommonUtils.dpsToPixal(this,200);
            int deviceHeight = CommonUtils.dpsToPixal(this,300);

            float calculatedPreviewRatio = 0.0f;
            // Fitting example: with a 400×600 px box, 720×1280 gives widthRatio 0.556 and
            // heightRatio 0.469. The smaller one (height) is used, so the frame becomes 337×600:
            // it fills the height and is narrower than the box.
            float widthRatio =deviceWidth / previewSizeWidth;
            float heightRatio = deviceHeight / previewSizeHeight;

            if(widthRatio > heightRatio){
                calculatedPreviewRatio = ((deviceHeight * 1.0f) / (previewSizeHeight));
            }else{
                calculatedPreviewRatio = ((deviceWidth  * 1.0f) / (previewSizeWidth));
            }
            previewSizeHeight = (previewSizeHeight * calculatedPreviewRatio);
            previewSizeWidth = (previewSizeWidth * calculatedPreviewRatio);

            // Finally, adjust the layout
            params.width = (int) previewSizeWidth;
            params.height = (int) previewSizeHeight;

            ((RelativeLayout.LayoutParams)params).addRule(RelativeLayout.CENTER_HORIZONTAL);

            // Scrolling is locked while the preview is up, so two-finger zoom does not scroll the
            // form.
            isScrolling(false);
            myCurrentCameraFrameLayout.setLayoutParams(params);
            myCurrentCameraFrameLayout.setVisibility(View.VISIBLE);
            myCurrentCameraSnapButton.setVisibility(View.VISIBLE);
            myCurrentCameraChangeButton.setVisibility(View.VISIBLE);
            myViewSquare.setVisibility(View.VISIBLE);
            myViewSquareFaceDetection.setVisibility(View.VISIBLE);
            myCurrentPhotoImage.setVisibility(View.INVISIBLE);
            myCurrentPhotoImageTextHint.setVisibility(View.INVISIBLE);
            myCurrentScaleImageView.setVisibility(View.INVISIBLE);
            myEditCropButton.setVisibility(View.INVISIBLE);
            myImageViewScaleCall.setVisibility(View.INVISIBLE);

            // The preview goes in as the frame's first child.
            myCurrentCameraFrameLayout.addView(myShowCamera,0);

            //**** Crop square sized to the photo aspect inside the camera preview
            int defaultPreviewWidthForContact = params.width;
            // Fits the photo's aspect inside the preview. Example: preview 337×600 and image view
            // 300×400 px give width ratio 1.123 and height ratio 1.5. Since height is not smaller,
            // the square is 337 wide by 400 × 1.123 = 449 high.
            int defaultPreviewHeightForContact = params.height;
            ViewGroup.LayoutParams viewSquareFragmentLayoutParams = myViewSquare.getLayoutParams();

            int defaultImageViewWidth = CommonUtils.dpsToPixal(this,CommonUtils.requiredImageViewWidthInPixel);
            int defaultImageViewHeight = CommonUtils.dpsToPixal(this,CommonUtils.requiredImageViewHeightInPixel);

            float calculatedSquareCameraPreviewWidthRatio = (defaultPreviewWidthForContact * 1.0f) / (defaultImageViewWidth);
            float calculatedSquareCameraPreviewHeightRatio = (defaultPreviewHeightForContact * 1.0f) / (defaultImageViewHeight);
            if(calculatedSquareCameraPreviewHeightRatio < calculatedSquareCameraPreviewWidthRatio){
                viewSquareFragmentLayoutParams.height = defaultPreviewHeightForContact;
                viewSquareFragmentLayoutParams.width = (int)((defaultImageViewWidth * calculatedSquareCameraPreviewHeightRatio));
            }else{
                viewSquareFragmentLayoutParams.width = defaultPreviewWidthForContact;
                viewSquareFragmentLayoutParams.height = (int)((defaultImageViewHeight * calculatedSquareCameraPreviewWidthRatio));
            }
            ((RelativeLayout.LayoutParams)viewSquareFragmentLayoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Offset 40 dp down, the same top margin as the frame, so the guide lines up with the
            // preview.
            myViewSquare.setY(CommonUtils.dpsToPixal(this, 40) );

            //Face guide: a 150x200 area of a 200x300 reference, scaled to the crop square
            ViewGroup.LayoutParams viewSquareFaceFragmentLayoutParams = myViewSquareFaceDetection.getLayoutParams();

            int defaultPreviewWidthForFACEContact = 200;
            int defaultPreviewHeightForFACEContact =  300;
            // Example: square 337×449 gives ratios 1.685 and 1.497, so the face guide is 252×299
            // and sits 1.497 × 25 ≈ 37 px plus 40 dp from the top.
            float calculatedFACESquareCameraPreviewWidthRatio = (viewSquareFragmentLayoutParams.width * 1.0f) / (defaultPreviewWidthForFACEContact);
            float calculatedFACESquareCameraPreviewHeightRatio = (viewSquareFragmentLayoutParams.height * 1.0f) / (defaultPreviewHeightForFACEContact);
            viewSquareFaceFragmentLayoutParams.width = (int)((calculatedFACESquareCameraPreviewWidthRatio * 150.0f));
            viewSquareFaceFragmentLayoutParams.height = (int)((200.0f * calculatedFACESquareCameraPreviewHeightRatio));
            ((RelativeLayout.LayoutParams)viewSquareFaceFragmentLayoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
            myViewSquareFaceDetection.setLayoutParams(viewSquareFaceFragmentLayoutParams);
            myViewSquareFaceDetection.setY(calculatedFACESquareCameraPreviewHeightRatio * 25.0f + CommonUtils.dpsToPixal(DesignDetailsActivity.this, 40) );

            // Scrolls the form so the F02 area is at the top while the preview is shown.
            int scrollY = myRelativeLayoutF02.getTop();
            myScrollViewDesignDetailsActivityCropPic.scrollTo(0, scrollY);
        }
    }

    /**
     * Finds the scroll view by id each time instead of using the stored field.
     */
    void isScrolling(boolean flag){
        LockableScrollView mainLayout = (LockableScrollView) findViewById(R.id.scrollViewPhotoEditCropPic);
        mainLayout.setScrollingEnabled(flag);
    }
    /**
     * Returns the preview rotation in degrees and applies it. Example: front camera with sensor
     * orientation 270 on an unrotated display gives 270, then (360 − 270) % 360 = 90 to undo the
     * mirror. Back camera with orientation 90 gives 90. With a null camera it returns 0 and
     * applies nothing.
     */
    public static int setCameraDisplayOrientation(Activity activity, int cameraInstance, Camera camera) {
        int result = 0;
        if(camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraInstance, info);
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {
                // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(result);
        }
        return result;
    }
    /**
     * Returns null when Camera.open throws, e.g. when the camera is in use or the id does not
     * exist.
     */
    public static Camera isCameraAvailiable(int cameraInstance){
        Camera object = null;
        try {
            object = Camera.open(cameraInstance);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }

    /**
     * The preview view is removed and destroyed before the camera is stopped and released. Each
     * step is skipped when its reference is already null, so repeated calls do nothing.
     */
    private void clearCamera(ViewGroup viewGroup) {
        if(myShowCamera != null){
            viewGroup.removeView(myShowCamera);
            myShowCamera.DistroyShowCamera();
            myShowCamera = null;
        }

        if(myCameraObject != null) {
            myCameraObject.stopPreview();
            myCameraObject.release();
            myCameraObject = null;
        }
    }
    /**
     * Decodes the JPEG bytes, rotates (and mirrors for the front camera) by the display
     * orientation, and writes JPEG at quality 80 to myTargetImageFilePath. Then it closes the
     * camera, switches the area to scale-view mode, arms myAutoSavePhoto and starts
     * setDetailsImageOfField. The rotate completion then runs saveClicked once.
     */
    private Camera.PictureCallback capturedIt = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            String getPath = myTargetImageFilePath;
            Bitmap capturedpic;
            capturedpic = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (capturedpic == null) {
                Toast.makeText(DesignDetailsActivity.this,"Photo not taken", Toast.LENGTH_SHORT).show();
            } else {
                FileOutputStream fileOutputStream = null;
                capturedpic = rotateJpegBitmap(capturedpic,myCameraDisplayOrientation,myCurrentCameraId);
                try {
                    fileOutputStream = new FileOutputStream(getPath);
                    capturedpic.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The camera is released first, then the camera views are hidden and nulled, which
            // ends the touch handling in onActivityTouchEvent.
            clearCamera(myCurrentCameraFrameLayout);
            myCurrentCameraFrameLayout.setVisibility(View.INVISIBLE);
            myCurrentCameraSnapButton.setVisibility(View.INVISIBLE);
            myCurrentCameraChangeButton.setVisibility(View.INVISIBLE);
            myViewSquare.setVisibility(View.INVISIBLE);
            myViewSquareFaceDetection.setVisibility(View.INVISIBLE);
            myCurrentPhotoImage.setVisibility(View.INVISIBLE);
            myCurrentPhotoImageTextHint.setVisibility(View.INVISIBLE);
            myEditCropButton.setVisibility(View.VISIBLE);
            myCurrentScaleImageView.setVisibility(View.VISIBLE);
            myImageViewScaleCall.setVisibility(View.INVISIBLE);
            myCurrentCameraFrameLayout = null;
            myCurrentCameraSnapButton = null;
            myViewSquare = null;
            myViewSquareFaceDetection = null;
            myCurrentCameraChangeButton = null;
            myCurrentPhotoImage = null;
            myCurrentPhotoImageTextHint = null;
            // Must be set before setDetailsImageOfField starts the task, so the completion sees
            // it.
            myAutoSavePhoto  = true;
            setDetailsImageOfField(myTargetImageFilePath);
        }
    };

    /**
     * Copies or rotates imagePath into Temp/Crop/DesignDetails.<ext> through
     * LongRunningRotateBitmap. Its completion calls setImageToScaleViewAfterSelection. The
     * extension comes from MimeTypeMap: ".../DesignDetails.jpg" gives "jpg".
     */
    void setDetailsImageOfField(String imagePath){
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView imgView = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView scaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView textViewCamera = (TextView)  relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button btnEditCrop = (Button)  relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        boolean isBrowsePhoto = imgView.getTag(R.string.tag_browse_type).equals("Browse-Photo");
        relativeLayout = myRelativeLayoutF02;
        myCurrentPhotoImage = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        myCurrentScaleImageView = (ScaleImageView)  relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        btnEditCrop = (Button)  relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);

        File file = new File(imagePath);
        String imageName = file.getName();
        String fileExt = MimeTypeMap.getFileExtensionFromUrl(imagePath);

        try {
            int fieldRatio = Integer.parseInt(btnEditCrop.getTag().toString());

        }catch(Exception e){
            e.printStackTrace();
        }

        imageName = mySelectedType + "." + fileExt;
        String getOutputPath = CommonUtils.SDCardBasePath + "/Temp/Crop/" + imageName;
        // isBrowsePhoto comes from the photo view's browse-type tag and decides whether the
        // completion fills the scale view or the plain photo view.
        LongRunningRotateBitmap longRunningRotateBitmap = new LongRunningRotateBitmap(DesignDetailsActivity.this, "Please wait...", isBrowsePhoto, imagePath, getOutputPath, imageName);
        longRunningRotateBitmap.execute();
    }
    /**
     * With orientation 0 the bitmap is returned as it is. Otherwise it is rotated about its
     * centre, and for the front camera it is mirrored horizontally before the rotation, since
     * preScale applies before setRotate. Out of memory returns the unrotated input.
     */
    private Bitmap rotateJpegBitmap(Bitmap bitmap, int orientation, int mCurrentCameraId) {

        Log.v("bitmap ",bitmap.getWidth() + " " + bitmap.getHeight() );
        if (orientation > 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(orientation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
                matrix.preScale(-1, 1);
            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Two layouts: next to btnCrop (the info button) in edit mode, or centred alone in save mode,
     * where btnCrop is not read and may be null. Both leave the button invisible; callers decide
     * when to show it.
     */
    void setEditCropButton(boolean isCheckBothEditCropVisible, Button btnEditCrop, Button btnCrop, ImageView imgView) {
        RelativeLayout.LayoutParams btnEditCropParams = new RelativeLayout.LayoutParams(180,CommonUtils.dpsToPixal(this, 40));
        if (isCheckBothEditCropVisible) {
            //For Side by Side of Crop and Edit
            btnEditCropParams.addRule(RelativeLayout.RIGHT_OF,btnCrop.getId());
            btnEditCropParams.addRule(RelativeLayout.BELOW,imgView.getId());
            btnEditCropParams.setMargins(0,10,0,0);
        }else{
            //For only Edit button
            btnEditCropParams.addRule(RelativeLayout.BELOW,imgView.getId());
            btnEditCropParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            btnEditCropParams.setMargins(0,10,0,0);
        }
        btnEditCrop.setLayoutParams(btnEditCropParams);
        btnEditCrop.setVisibility(View.INVISIBLE);
    }
    /**
     * The button keeps two tags: the plain tag is a ratio that must parse as a non-negative int,
     * and the keyed mode tag picks the action — "true" runs advanceClick (edit), "false" runs
     * saveClicked (save). Every mode switch in the class rewrites the mode tag and the text
     * together.
     */
    void setScaleImageViewAndEditCropButton(Button btnEditCrop, ScaleImageView selectedImageView, int ratio ,String browseType) {
        selectedImageView.setEnabled(true);
        selectedImageView.setPadding(2, 2, 2, 2);
        selectedImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_dialog));
        btnEditCrop.setText("Edit");
        btnEditCrop.setTextColor(getResources().getColor(R.color.edit_save_button_color));
        btnEditCrop.setVisibility(View.INVISIBLE);
        btnEditCrop.setTag(R.string.tag_edit_crop_button_mode,"true");
        btnEditCrop.setTag("" + ratio);
        btnEditCrop.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_transparent_rect));
        btnEditCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int ratioValue = -1;
                try {
                    ratioValue = Integer.parseInt(v.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ratioValue >= 0) {
                    if (v.getTag(R.string.tag_edit_crop_button_mode).equals("false")) {
                        saveClicked();
                    } else {
                        advanceClick();
                    }
                } else {
                    Toast.makeText(DesignDetailsActivity.this, "7017 - Error : Unable to find element, please try restarting application.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds the image path from the photo view's tag, preferring the Temp/Crop copy over
     * InputImage/DesignDetails/. Only a "Browse-Photo" field goes on to the rotate task. With no
     * tag, an alert is shown.
     */
    void cropClicked() {
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView imgView = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        String imagePath = "";
        if (imgView.getTag() != null && !imgView.getTag().toString().isEmpty()) {
            imagePath = CommonUtils.SDCardBasePath + "/InputImage/" + mySelectedType + "/" + imgView.getTag().toString();
            String getCropImagePath = CommonUtils.SDCardBasePath + "/Temp/Crop/" + imgView.getTag().toString();
            if (new File(getCropImagePath).exists()) {
                imagePath = getCropImagePath;
            }
            if (imgView.getTag(R.string.tag_browse_type).equals("Browse-Photo")  && imagePath != null) {
                setDetailsImageOfField(imagePath);
            }
        } else {
            CommonUtils.showAlertDialogWithFinishActivity(this, "7021 - Error: Cannot find Photo to Edit.", CommonUtils.AlertTitle ,false, -5,null);
        }
    }

    /**
     * Takes the scale view's current image (the Temp/Crop copy when present) and starts
     * LongRunningCroppedBitmap, writing Temp/Crop/DesignDetails.<ext of mySelectedImagePath>. Both
     * branches of the try return, so the UI reset after it runs only when an exception was caught.
     * On success the reset is done by setImageAfterCroppedBitmap.
     */
    void saveClicked() {
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView fieldImageView = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView scaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView textViewCamera = (TextView)  relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button btnEditCrop = (Button)  relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView imgScaleCall = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        Button btnInfo = (Button)  relativeLayout.getChildAt(BTN_INFO_POSITION);

        String schemaImagepath = CommonUtils.SDCardBasePath + "/InputImage/" + mySelectedType + "/" +  scaleImageView.getTag().toString();
        String schemaCropImagePath = CommonUtils.SDCardBasePath + "/Temp/Crop/" + scaleImageView.getTag().toString();
        if(new File(schemaCropImagePath).exists() ){
            schemaImagepath = schemaCropImagePath;
        }
        try {
            // Example: mySelectedImagePath ".../Temp/Crop/DesignDetails.jpg" gives "jpg", so the
            // crop is written to Temp/Crop/DesignDetails.jpg.
            String fileExt = MimeTypeMap.getFileExtensionFromUrl(mySelectedImagePath);
            if(fileExt.isEmpty()){
                int dotIndex = mySelectedImagePath.lastIndexOf(".");
                if(dotIndex > 0){
                    fileExt = mySelectedImagePath.substring(dotIndex + 1, mySelectedImagePath.length());
                }
            }

            String newFileName = mySelectedType + "." + fileExt;
            String folderPath = CommonUtils.SDCardBasePath + "/Temp";

            String createOutputSuccessfully = CommonUtils.createExDirectory("Crop",this, folderPath);

            if(!createOutputSuccessfully.isEmpty()) {
                String croppedImagePath = CommonUtils.SDCardBasePath + "/Temp/Crop/" + newFileName;
                int fieldMinWidth = minWidth;
                int fieldMinHeight = minHeight;

                // Source type "Browse-Photo" and mode 0 are fixed. The scale view is passed so the
                // task can read its current pan and zoom.
                new LongRunningCroppedBitmap(DesignDetailsActivity.this, "Please wait...", schemaImagepath, 0, "Browse-Photo", scaleImageView, croppedImagePath, newFileName, 0, fieldMinWidth, fieldMinHeight).execute();
                return;
            }else{
                Toast.makeText(this, "7022 - Error : Due to unexpected error, unable to create folder. Please try restarting app or device.", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnEditCrop.setTag(R.string.tag_edit_crop_button_mode,"true");
        btnEditCrop.setText("Edit");
        setEditCropButton(true, btnEditCrop, btnInfo, fieldImageView);
        textViewCamera.setVisibility(View.GONE);
        fieldImageView.setVisibility(View.VISIBLE);
        scaleImageView.setVisibility(View.INVISIBLE);
        imgScaleCall.setVisibility(View.INVISIBLE);

        isScrolling(true);

    }
    /**
     * Edit mode. For a "Browse-Photo" field it only reserves the next output file and records
     * mySelectedImagePath; the view does not change. For other fields it decodes the photo down
     * toward about 900 px, shows it in the scale view in save mode and locks scrolling.
     */
    void advanceClick() {

        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView fieldImageView = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView scaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView textViewCamera = (TextView)  relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button btnEditCrop = (Button)  relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView  imgScaleCall = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        String imagePath = "";
        // Without a tag on the photo view there is no file name to resolve, and the alert is
        // shown.
        if (fieldImageView.getTag() != null && !fieldImageView.getTag().toString().isEmpty()) {

            imagePath = CommonUtils.SDCardBasePath + "/InputImage/" + mySelectedType + "/" + fieldImageView.getTag().toString();
            String getCropImagePath = CommonUtils.SDCardBasePath + "/Temp/Crop/" + fieldImageView.getTag().toString();
            if (new File(getCropImagePath).exists()) {
                imagePath = getCropImagePath;
            }
            if (fieldImageView.getTag(R.string.tag_browse_type).equals("Browse-Photo")) {
                if (imagePath != null) {
                    File file = CommonUtils.getNextFileName();
                    if (file != null) {
                        myOutputFilePath = file.getAbsolutePath();
                    } else {
                        CommonUtils.showAlertDialogWithFinishActivity(this, "7022 - Error: Failed to create a new File for Aviary usage.", CommonUtils.AlertTitle, false, -5,null);
                    }
                    mySelectedImagePath = imagePath;
                    CommonUtils.AddAviaryIntent = false;
                }
            } else {
                // Bounds are read first, so the sample size is chosen before any pixels are
                // decoded.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                if (options.outWidth > 0) {
                    int maxWidthHeghtLetter2 = 900;
                    options.inSampleSize = CommonUtils.calculateInSampleSize(options, maxWidthHeghtLetter2, maxWidthHeghtLetter2,true);
                    options.inJustDecodeBounds = false;

                    Bitmap bitmap =  BitmapFactory.decodeFile(imagePath, options);
                    Log.v("bitmap",bitmap.getWidth() + " " + bitmap.getHeight() );
                    scaleImageView.setImageBitmap(bitmap);
                    scaleImageView.setTag(new File(imagePath).getName());
                    imgScaleCall.setVisibility(View.INVISIBLE);
                    btnEditCrop.setText("Save");
                    setEditCropButton(false, btnEditCrop, null, fieldImageView);
                    fieldImageView.setVisibility(View.INVISIBLE);
                    textViewCamera.setVisibility(View.VISIBLE);
                    scaleImageView.setVisibility(View.VISIBLE);

                    isScrolling(false);

                    btnEditCrop.setTag(R.string.tag_edit_crop_button_mode,"false");
                } else {
                    Toast.makeText(this, "7023 - Error: Image/Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            CommonUtils.showAlertDialogWithFinishActivity(this, "7024 - Error: Cannot find Photo to Edit.", CommonUtils.AlertTitle ,false, -5,null);
        }
    }

    /**
     * Every branch that reads AutoCloseApp passes it on as this activity's own result and
     * finishes, so a close request travels back through the whole stack. Request codes: 701 is a
     * picked image whose Uri CommonUtils.getPath resolves; 702 is a capture into
     * myTargetImageFilePath; 111 is SettingImageEditActivity; 110 is clipart; 115 is a message; 803 is a
     * contact; 106 is registration; 1020 carries a Uri whose path is deleted.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 701: a picked image whose path CommonUtils.getPath resolves. It is always opened for
        // field F02 in SettingImageEditActivity, whose answer comes back as 111. A null intent
        // counts as a cancelled pick.
        if ( requestCode == 701) {
            if(data!=null) {
                String selectedImagePath = CommonUtils.getPath(DesignDetailsActivity.this, data.getData());
                System.out.println("imagepath........" + selectedImagePath);
                if (selectedImagePath != null && !selectedImagePath.isEmpty()) {

                    String type = "F02";
                    if (type.equals("F02") || type.equals("F05") || type.equals("F06")) {
                        Intent i = new Intent(DesignDetailsActivity.this, SettingImageEditActivity.class);
                        i.putExtra("id", "F02");
                        i.putExtra("imageUrl", selectedImagePath);
                        i.putExtra("schemaJson", mySchemaJsonObject.toString());
                        i.putExtra("autoSavePhoto", false);
                        startActivityForResult(i, 111);
                        return;
                    }

                }else{
                    Toast.makeText(this,"Error - 6001 : Image / Photo selection failed, Please try again.",Toast.LENGTH_LONG).show();
                }
            }else{
                // The photo controls are hidden only when no photo file is left.
                hideShowRelativeLayoutF02();
            }
        } else if ( requestCode == 702) {
            // A capture written into the supplied Uri comes back without a data intent, so the
            // photo is read from myTargetImageFilePath; a cancelled capture is taken like a
            // cancelled pick. A non-null data on this request code is ignored.
            if(data == null){
                // The photo is used only when the file exists and the capture reported RESULT_OK;
                // anything else is treated like a cancel.
                File imageFile = new File(myTargetImageFilePath);
                if(imageFile.exists() && resultCode == RESULT_OK){

                    String type = "F02";
                    if (type.equals("F02")) {

                        //Downscale a large captured photo in place
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(myTargetImageFilePath, options);
                        // A sample size of 1 leaves the file untouched. A larger one decodes at
                        // reduced size and overwrites the capture as JPEG at quality 90 before it
                        // is edited.
                        options.inSampleSize = CommonUtils.calculateInSampleSize(options, 900, 900, false);
                        if (options.inSampleSize > 1) {
                            Bitmap imageBitmap = null;
                            FileOutputStream fos = null;
                            try {
                                options.inJustDecodeBounds = false;
                                imageBitmap = BitmapFactory.decodeFile(myTargetImageFilePath, options);
                                fos = new FileOutputStream(myTargetImageFilePath);
                                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (imageBitmap != null) {
                                imageBitmap.recycle();
                            }
                        }
                    }

                    if (type.equals("F02") || type.equals("F05") || type.equals("F06")) {
                        Intent i = new Intent(DesignDetailsActivity.this, SettingImageEditActivity.class);
                        i.putExtra("id", "F02");
                        i.putExtra("imageUrl", myTargetImageFilePath);
                        i.putExtra("schemaJson", mySchemaJsonObject.toString());
                        i.putExtra("autoSavePhoto", false);
                        startActivityForResult(i, 111);
                        return;
                    }
                }else{
                   hideShowRelativeLayoutF02();
                }
            }
        } else if(requestCode == 1020){
            if (data != null) {
                // 1020: an AutoCloseApp request is passed up. Otherwise, when extras and a Uri are
                // present, the folder or file at the Uri's path is deleted.
                boolean autoCloseApp = data.getBooleanExtra("AutoCloseApp",false);
                if(autoCloseApp){
                    Intent myIntent = new Intent();
                    myIntent.putExtra("AutoCloseApp",true);
                    setResult(RESULT_OK, myIntent);
                    finish();
                    return;
                }else {
                    Uri uri = data.getData();
                    if (data.getExtras() != null && uri != null) {
                        String chosenDropboxPath = uri.getPath();
                        CommonUtils.DeleteRecursiveFolder(new File(chosenDropboxPath), true, true);
                    }
                }
            }
        } else if(requestCode == 803){
            if (data != null && resultCode == RESULT_OK) {
                // The contact library sets "error" when it failed. Then a toast is shown and the
                // name is left as it was.
                boolean isContactActivityCrash = data.getBooleanExtra("error", false);
                if(!isContactActivityCrash) {
                    // The first contact fills the name and may open the photo editor with that
                    // contact's picture; a pick that read nothing leaves the name as typed.
                    String fillContactDetailsFilePath = data.getStringExtra("contactsJsonPath");
                    // The path the contact library returns replaces the list;
                    // getSelectedContactList also refreshes the single-contact fields and the
                    // ShowName/ShowPhoto flags.
                    mySelectedContactsArrayList = getSelectedContactList(fillContactDetailsFilePath);
                    if (!mySelectedContactsArrayList.isEmpty()) setVisibilityOfMyPhotoAndMyName();
                }else{
                    Toast.makeText(this,"Unable to load contacts",Toast.LENGTH_LONG).show();
                }
            }
        }else if(requestCode == 110){
            if (data != null && resultCode == RESULT_OK) {
                boolean autoCloseApp = data.getBooleanExtra("AutoCloseApp",false);
                if(autoCloseApp){
                    Intent myIntent = new Intent();
                    myIntent.putExtra("AutoCloseApp",true);
                    setResult(RESULT_OK, myIntent);
                    finish();
                    return;
                }else {
                    // Only a confirmed selection applies. The Id/Value locals shadow the fields of
                    // the same name, and those fields keep the values from the starting intent.
                    boolean getResult = data.getBooleanExtra("selection", false);
                    try {
                        if (getResult) {
                            if (data != null) {
                                String myId = data.getStringExtra("Id");
                                String myValue = data.getStringExtra("Value");
                                setImageToSchemaImageFields(myId, myValue);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(requestCode == 111){
            if (data != null && resultCode == RESULT_OK) {
                boolean autoCloseApp = data.getBooleanExtra("AutoCloseApp",false);
                if(autoCloseApp){
                    Intent myIntent = new Intent();
                    myIntent.putExtra("AutoCloseApp",true);
                    setResult(RESULT_OK, myIntent);
                    finish();
                    return;
                }else {
                    // "result" true places the edited image ("imageUrl") into the field named by
                    // "id" and scrolls to F02. False hides the photo controls when no photo file
                    // remains.
                    boolean getResult = data.getBooleanExtra("result", false);
                    if (getResult) {
                        setImageToSchemaImageFields(data.getStringExtra("id"), data.getStringExtra("imageUrl"));
                        int scrollY = myRelativeLayoutF02.getTop();
                        myScrollViewDesignDetailsActivityCropPic.scrollTo(0, scrollY);
                    }else{
                        hideShowRelativeLayoutF02();
                    }
                }
            }
        }else if(requestCode == 115){
            if (data != null && resultCode == RESULT_OK) {
                boolean autoCloseApp = data.getBooleanExtra("AutoCloseApp",false);
                if(autoCloseApp){
                    Intent myIntent = new Intent();
                    myIntent.putExtra("AutoCloseApp",true);
                    setResult(RESULT_OK, myIntent);
                    finish();
                    return;
                }else {
                    boolean getResult = data.getBooleanExtra("selection", false);
                    try {
                        if (getResult) {
                            if (data != null) {
                                // The chosen message replaces the F04 text entirely.
                                String getMessage = data.getStringExtra("Quotes");
                                myEditTextF04.setText(getMessage);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(requestCode == 106){
            // Registration returns matter here only when they ask to close the whole app; the next
            // doneClick rereads the registration state.
            if (data != null && data.getBooleanExtra("AutoCloseApp",false)) {
                Intent myIntent = new Intent();
                myIntent.putExtra("AutoCloseApp",true);
                setResult(RESULT_OK, myIntent);
                finish();
                return;
            }
        }

    }

    /**
     * Hides the F02 controls when neither the capture target nor the recorded PhotoF02 path exists
     * as a file. It never shows them, so a field that is already visible stays so.
     */
    public void hideShowRelativeLayoutF02(){
        ImageView imgView = (ImageView)myRelativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        String getHashMapValueF02Photo = CommonUtils.getHashmapValueFromKey("PhotoF02", myHashMapImageTag);
        boolean isPhotoNotExist = false;
        if(getHashMapValueF02Photo != null && !getHashMapValueF02Photo.isEmpty()){
            String photoPath = getHashMapValueF02Photo.toString();
            if (new File(myTargetImageFilePath).exists() || new File(photoPath).exists() ) {
                isPhotoNotExist = false;
            } else {
                isPhotoNotExist = true;
            }
        }else{
            isPhotoNotExist = true;
        }
        if(isPhotoNotExist == true){
            showF02ImageViewAndEdit(false);
        }
    }

    /**
     * Any value outside root_sd, except the "deleted" marker, is treated as bundled and prefixed
     * with bundle_path before the branch, and that prefixed value is what myHashMapImageTag stores.
     * doneClick strips the asset prefix again before saving.
     */
    private void setImageToSchemaImageFields(String getId, String getValue) {
        int loadingImageResId = R.drawable.default_thumb;
        // Example: Id "F05" with Value "Cards/X1/star.png" is loaded and recorded as bundle_path +
        // "/Cards/X1/star.png". The dummy photo marker from the delete dialog does not start with
        // root_sd, so it gets the prefix too.
        if(!getValue.startsWith(root_sd) && !getValue.equals("deleted")){
            getValue = getResources().getString(R.string.bundle_path)  + "/" + getValue;
        }
        if (getId.equals("F02")) {
            myCurrentPhotoImage = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);
            CommonUtils.loadImageWithGlideWithoutCache(this,myCurrentPhotoImage,getValue, loadingImageResId);
            myHashMapImageTag.put("PhotoF02",getValue);
            File imgFile = new File(getValue);
            // The photo controls stay visible only for a non-dummy value that exists as a file.
            // Otherwise the whole F02 area is hidden.
            if(CommonUtils.isDummyPhoto(getValue) == false && imgFile.exists()){
                showF02ImageViewAndEdit(true);
            }else{
                showF02ImageViewAndEdit(false);
            }
        }else if (getId.equals("F05")) {
            CommonUtils.loadImageWithGlideWithoutCache(this,myImageViewClipartF05,getValue, loadingImageResId);
            File imgFile = new File(getValue);
            myHashMapImageTag.put("ClipartF05",getValue);
            // An empty value or "deleted" hides the clipart and its delete icon together.
            if (!getValue.isEmpty() && !getValue.equals("deleted")) {
                showF05ImageViewAndDelete(true);
            } else {
                showF05ImageViewAndDelete(false);
            }
        } else if (getId.equals("F06")) {
            CommonUtils.loadImageWithGlideWithoutCache(this,myImageViewClipartF06,getValue, loadingImageResId);
            File imgFile = new File(getValue);
            myHashMapImageTag.put("ClipartF06",getValue);
            if (!getValue.isEmpty() && !getValue.equals("deleted")) {
                showF06ImageViewAndDelete(true);
            } else {
                showF06ImageViewAndDelete(false);
            }
        }
    }
    /**
     * GONE rather than INVISIBLE, so the row collapses when a clipart is removed.
     */
    private void showF06ImageViewAndDelete(boolean isShow) {
        if(isShow){
            myImageViewClipartF06.setVisibility(View.VISIBLE);
            myImageViewDeleteF06.setVisibility(View.VISIBLE);
        }else{
            myImageViewClipartF06.setVisibility(View.GONE);
            myImageViewDeleteF06.setVisibility(View.GONE);
        }
    }
    private void showF05ImageViewAndDelete(boolean isShow) {
        if(isShow){
            myImageViewClipartF05.setVisibility(View.VISIBLE);
            myImageViewDeleteF05.setVisibility(View.VISIBLE);
        }else{
            myImageViewClipartF05.setVisibility(View.GONE);
            myImageViewDeleteF05.setVisibility(View.GONE);
        }
    }
    /**
     * Copies the given image into Temp/Crop under its own name, shows it downscaled toward about
     * 900 px in the scale view in save mode, deletes the given file and swaps the fragment to the
     * edit button set. When the image cannot be decoded, only a toast is shown and nothing is
     * deleted.
     */
    public void setImageFromAviary(String aviaryImage) {

        String newFileName = new File(aviaryImage).getName();
        String newFilePath = CommonUtils.SDCardBasePath + "/Temp/Crop/" + newFileName;
        try {
            CommonUtils.copyDirectoryOrFile(new File(aviaryImage), new File(newFilePath));
        } catch (IOException e) {
            e.printStackTrace();
        }

        RelativeLayout relativeLayout = myRelativeLayoutF02;

        ImageView fieldImageView = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView scaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView textViewCamera = (TextView)  relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button btnEditCrop = (Button)  relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView  imgScaleCall = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(aviaryImage, options);
        if (options.outWidth > 0) {
            int maxWidthHeghtLetter2 = 900;
            options.inSampleSize = CommonUtils.calculateInSampleSize(options, maxWidthHeghtLetter2, maxWidthHeghtLetter2,true);
            options.inJustDecodeBounds = false;

            Bitmap bitmap =  BitmapFactory.decodeFile(aviaryImage, options);
            Log.v("bitmap",bitmap.getWidth() + " " + bitmap.getHeight() );
            scaleImageView.setImageBitmap(bitmap);
            scaleImageView.setTag(newFileName);
            imgScaleCall.setVisibility(View.INVISIBLE);
            btnEditCrop.setText("Save");
            setEditCropButton(false, btnEditCrop, null, fieldImageView);
            fieldImageView.setVisibility(View.INVISIBLE);
            textViewCamera.setVisibility(View.VISIBLE);
            scaleImageView.setVisibility(View.VISIBLE);

            isScrolling(false);

            btnEditCrop.setTag(R.string.tag_edit_crop_button_mode,"false");
            // The source is deleted only after its copy exists and has been decoded into the view.
            CommonUtils.DeleteRecursiveFolder(new File(aviaryImage),true,true);

            // Replace the fragment
            String getFragmentString = CommonUtils.readFileFromAssets("EditDesignDetailsFragmentJson.json",this);
            if (getFragmentString != null) {
                ButtonsFragment frag = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
                frag.initializeFragment(getFragmentString);
            }
        } else {
            Toast.makeText(this,"7018 - Error : Image / Photo selection failed, Please try again.",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void LongRunningCroppedBitmapComplete(String imageName, String imagePath, String selectedImagePath, int mode, boolean isBrowse) {
        // The crop task finished; its values go straight to setImageAfterCroppedBitmap.
        setImageAfterCroppedBitmap(imagePath, selectedImagePath, mode, isBrowse);
    }

    @Override
    public void LongRunningRotateBitmapComplete(boolean isBrowse, String imagePath, String imageName, String selectedImagePath) {
        // After an in-place capture the flag turns the rotate result into an automatic save; the
        // flag is cleared so later rotates wait for the user's Save.
        setImageToScaleViewAfterSelection(isBrowse, imagePath, imageName, selectedImagePath);
        if (myAutoSavePhoto) {
            saveClicked();
            myAutoSavePhoto = false;
        }
    }

    /**
     * Browse: decodes imagePath toward about 900 px into the scale view, tags it with the file
     * name and sample size, switches to save mode and swaps the fragment to the edit button set. A
     * decode failure deletes imagePath. Otherwise the file name is recorded as PhotoF02 and
     * imagePath is loaded into the photo view.
     */
    void setImageToScaleViewAfterSelection(boolean isBrowse, String imagePath, String imageName, String selectedImagePath) {

        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView fieldImageView = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView scaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView textViewCamera = (TextView)  relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button btnEditCrop = (Button)  relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView  imgScaleCall = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);

        if (isBrowse) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            if (options.outWidth > 0) {
                options.inSampleSize = CommonUtils.calculateInSampleSize(options, 900, 900, true);
                int sampleSize = options.inSampleSize;
                options.inJustDecodeBounds = false;

                Bitmap bitmap =  BitmapFactory.decodeFile(imagePath, options);
                Log.v("bitmap",bitmap.getWidth() + " " + bitmap.getHeight() );
                scaleImageView.setImageBitmap(bitmap);
                scaleImageView.setTag(imageName);
                scaleImageView.setTag(R.string.tag_scale_imageview_bitmap_samplesize, sampleSize);
                mySelectedImagePath = selectedImagePath;
                fieldImageView.setVisibility(View.INVISIBLE);
                scaleImageView.setVisibility(View.VISIBLE);
                btnEditCrop.setTag(R.string.tag_edit_crop_button_mode,"false");
                btnEditCrop.setText("Save");
                setEditCropButton(false, btnEditCrop, null, fieldImageView);
                imgScaleCall.setVisibility(View.INVISIBLE);
                textViewCamera.setVisibility(View.VISIBLE);
                // The scale view's tag was set just above, so a non-empty imageName keeps the edit
                // button hidden; saving then goes through the fragment's buttons, which
                // FragmentButtonClickFiveComplete routes to saveClicked for a "save" tag.
                if ((myCurrentPhotoImage.getTag() != null && !myCurrentPhotoImage.getTag().toString().isEmpty())
                        || (myCurrentScaleImageView.getTag() != null && !myCurrentScaleImageView.getTag().toString().isEmpty())) {
                    btnEditCrop.setVisibility(View.INVISIBLE);
                }
                // Scrolling stays locked while the scale view takes pan and zoom.
                isScrolling(false);

                // Replace the fragment
                String getFragmentString = CommonUtils.readFileFromAssets("EditDesignDetailsFragmentJson.json",this);
                if (getFragmentString != null) {
                    ButtonsFragment frag = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
                    frag.initializeFragment(getFragmentString);
                }
            } else {
                CommonUtils.DeleteRecursiveFolder(new File(imagePath),true,true);
                Toast.makeText(this,"7019 - Error : Image / Photo selection failed, Please try again.",Toast.LENGTH_LONG).show();
            }
        } else {
            myHashMapImageTag.put("PhotoF02", imageName);
            int loadingImageResId = R.drawable.default_thumb;
            CommonUtils.loadImageWithGlideWithoutCache(this,fieldImageView, imagePath, loadingImageResId);
        }
    }

    void setImageAfterCroppedBitmap(String imageName, String selectedImagePath, int mode, boolean isBrowse) {

        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView fieldImageView = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView scaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView textViewCamera = (TextView)  relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button btnEditCrop = (Button)  relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView  imgScaleCall = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        Button btnInfo = (Button)  relativeLayout.getChildAt(BTN_INFO_POSITION);

        if (isBrowse) {

            // The first value decides visibility; it is then replaced by selectedImagePath, which
            // is what doneClick later reports and copies.
            myHashMapImageTag.put("PhotoF02",imageName);
            if(CommonUtils.isDummyPhoto(imageName) == true){
                showF02ImageViewAndEdit(false);
            }else {
                showF02ImageViewAndEdit(true);
            }
            myHashMapImageTag.put("PhotoF02", selectedImagePath);
            int loadingImageResId = R.drawable.default_thumb;
            CommonUtils.loadImageWithGlideWithoutCache(this,fieldImageView, imageName, loadingImageResId);

        }
        // Back to edit mode: the button is next to info with the text "Edit", the photo view is
        // shown and the scale view hidden, and scrolling is unlocked.
        btnEditCrop.setTag(R.string.tag_edit_crop_button_mode,"true");
        btnEditCrop.setText("Edit");
        setEditCropButton(true, btnEditCrop, btnInfo, fieldImageView);
        imgScaleCall.setVisibility(View.INVISIBLE);
        textViewCamera.setVisibility(View.GONE);
        fieldImageView.setVisibility(View.VISIBLE);
        scaleImageView.setVisibility(View.INVISIBLE);
        isScrolling(true);

        // The fragment goes back to the normal button set read in onCreate.
        if (myGetFragmentString != null) {
            ButtonsFragment frag = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
            frag.initializeFragment(myGetFragmentString);
        }

    }
    /**
     * Reads the contact library's JSON: "Error", "RequiredLibDataJson" (a JSON object stored as a
     * string) and "Contacts" with Name, ContactId and PhotoUri. Every name is collected; only the
     * first contact fills the single fields. A parse error returns the names read so far.
     */
    private ArrayList<String> getSelectedContactList(String jsonPath) {
        ArrayList<String> selectedContact = new ArrayList<String>();
        String jsonSelectedContactStr = CommonUtils.readFile(jsonPath);
        try {
            JSONObject jsonSelectedContactObj = new JSONObject(jsonSelectedContactStr);
            String error = CommonUtils.getStringFromJson(jsonSelectedContactObj,"Error","");
            // Any non-empty "Error" returns an empty list, and the caller then skips filling the
            // name and photo.
            if(error.isEmpty()) {

                //Read other default details
                String requiredLibDataJsonStr = CommonUtils.getStringFromJson(jsonSelectedContactObj,"RequiredLibDataJson","");
                JSONObject requiredLibDataJsonObj = new JSONObject(requiredLibDataJsonStr);
                myObjectId = CommonUtils.getStringFromJson(requiredLibDataJsonObj,"ObjectId","");
                myGroupId = CommonUtils.getStringFromJson(requiredLibDataJsonObj,"GroupId","");
                String getDetails = CommonUtils.getStringFromJson(requiredLibDataJsonObj,"ShowName","");
                if (getDetails.equals("true")) {
                    myShowSingleName = true;
                }else{
                    myShowSingleName = false;
                }
                getDetails = CommonUtils.getStringFromJson(requiredLibDataJsonObj,"ShowPhoto","");
                if (getDetails.equals("true")) {
                    myShowSinglePhoto = true;
                }else{
                    myShowSinglePhoto = false;
                }

                JSONArray jsonArray = jsonSelectedContactObj.getJSONArray("Contacts");
                for (int j = 0; j < jsonArray.length(); j++) {

                    JSONObject jsonObjSelectedCom = jsonArray.getJSONObject(j);
                    String getName = CommonUtils.getStringFromJson(jsonObjSelectedCom, "Name", "");
                    selectedContact.add(getName);
                    if (j == 0) {
                        mySingleContactName = getName;
                        // A missing ContactId parses as "0".
                        mySingleContactId = Long.parseLong(CommonUtils.getStringFromJson(jsonObjSelectedCom, "ContactId", "0"));
                        mySingleContactPhoto = CommonUtils.getStringFromJson(jsonObjSelectedCom, "PhotoUri", "");
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return selectedContact;
    }

    /**
     * Opens the contact's full-size display photo through the Contacts provider. An IOException —
     * including FileNotFoundException when the contact has no display photo — gives null.
     */
    public Bitmap getDisplayPhoto(long contactId) {

        Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactPhotoUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        Bitmap b = null;
        try {
            AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(photoUri, "r");
            b = BitmapFactory.decodeStream(fd.createInputStream());
            fd.close();
        } catch (IOException e) {
            return null;
        }
        return b;
    }

    /**
     * The name is filled only when ShowName was requested. The photo is taken only while the F02
     * buttons are visible: the display photo first, else the thumbnail Uri. Either is written to
     * Contacts/Contact.png and opened in SettingImageEditActivity under request 111.
     */
    void setVisibilityOfMyPhotoAndMyName() {
        String path = "";
        // The name box is cleared, not left as typed, when ShowName was not requested.
        if (myShowSingleName) {
            myEditTextF03.setText(mySingleContactName);
        } else {
            myEditTextF03.setText("");
        }
        Bitmap myPhotoBitmap = getDisplayPhoto(mySingleContactId);

        // PNG is lossless, so the quality value 100 does not change the output. The same
        // Contacts/Contact.png is overwritten on every pick.
        if (myPhotoBitmap != null && myRelativeLayoutButtons02.getVisibility() == View.VISIBLE) {

            FileOutputStream outStream = null;
            try {
                File mySingleContactDisplayPhotoFile = new File(CommonUtils.SDCardBasePath + "/Contacts","Contact.png");
                outStream = new FileOutputStream(mySingleContactDisplayPhotoFile);
                myPhotoBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                path = mySingleContactDisplayPhotoFile.getAbsolutePath();
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The thumbnail Uri is tried only when the display photo gave no file.
        if(path.isEmpty() && mySingleContactPhoto.isEmpty() == false && myRelativeLayoutButtons02.getVisibility() == View.VISIBLE) {
            Uri photoUri = Uri.parse(mySingleContactPhoto);
            myPhotoBitmap = openPhoto(photoUri);
            FileOutputStream outStream = null;
            try {
                File mySingleContactPhotoFile = new File(CommonUtils.SDCardBasePath + "/Contacts","Contact.png");
                outStream = new FileOutputStream(mySingleContactPhotoFile );
                myPhotoBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                path = mySingleContactPhotoFile.getAbsolutePath();
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // Nothing opens when neither source gave a photo; the name is still filled.
        if (!path.isEmpty()) {
            Intent i = new Intent(this, SettingImageEditActivity.class);
            i.putExtra("id", "F02");
            i.putExtra("imageUrl", path);
            i.putExtra("schemaJson", mySchemaJsonObject.toString());
            i.putExtra("autoSavePhoto", false);
            startActivityForResult(i, 111);
        }
    }

    /**
     * Reads the first row's Photo.PHOTO blob from the given Uri and decodes it. Returns null when
     * the query gives no cursor, no rows or a null blob. The cursor is closed in every case.
     */
    public Bitmap openPhoto(Uri myContactPhotoUri) {

        String[] projection = new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO };

        Cursor cursor = getContentResolver().query(myContactPhotoUri,
                projection, null, null, null);
        if (cursor == null) {
            return null;
        } else {
            try {
                if (cursor.moveToFirst()) {
                    byte[] data = cursor.getBlob(0);
                    if (data != null) {
                        return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                    }

                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    private String readCompanyJson() {
        // The camera type comes from company.json's "CameraType", falling back to the first
        // CommonUtils.CameraType entry. When the file cannot be loaded the object is null, and
        // setCompanyJsonValues reports that.
        myDefaultCompanyJSONObject = CommonUtils.loadCompanyJsonFile(this,"company.json");
        if(myDefaultCompanyJSONObject!=null){
            CommonUtils.SelectedCameraType = CommonUtils.getStringFromJson(myDefaultCompanyJSONObject,"CameraType", CommonUtils.CameraType.get(0).toString());
        }
        return "";
    }
    private void  loadInterstitialAd() {
    }

    private class MessageItemList {}

    /**
     * Fills the sender fields from company.json, leaving them empty when a key is absent. False
     * when company.json could not be read.
     */
    boolean setCompanyJsonValues()
    {
        // Both fields are filled before the null check, so with no company data they end up empty.
        String forCompanyEditText = "";
        forCompanyEditText = CommonUtils.getStringFromJson(myDefaultCompanyJSONObject, "Organization-Authority-Name", "");
        myEditTextFrom01.setText(forCompanyEditText);
        forCompanyEditText = CommonUtils.getStringFromJson(myDefaultCompanyJSONObject, "Organization-Phone", "");
        myEditTextFrom02.setText(forCompanyEditText);
        return myDefaultCompanyJSONObject != null;
    }

    /**
     * Confirming stores the "deleted" marker for F05 in the preferences at once and updates the
     * field. doneClick writes the same marker again from myHashMapImageTag.
     */
    private void deleteDialogtTitle(final Context ctx)
    {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog_title);

        TextView messageTextView = (TextView)dialog.findViewById(R.id.textViewDialogDeleteMsg);
        Button btnDelete = (Button)dialog.findViewById(R.id.buttonDialogAlbumDelete);
        Button btnCancel = (Button)dialog.findViewById(R.id.buttonDialogAlbumCancel);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonUtils.setSettingPreference(ctx, "F05Title", "deleted");
                setImageToSchemaImageFields("F05", "deleted");
                dialog.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
    /**
     * Same as the F05 dialog, for F06 and the F06Message preference.
     */
    private void deleteDialogtMessage(final Context ctx)
    {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog_message);

        TextView messageTextView = (TextView)dialog.findViewById(R.id.textViewDialogDeleteMsg);
        Button btnDelete = (Button)dialog.findViewById(R.id.buttonDialogAlbumDelete);
        Button btnCancel = (Button)dialog.findViewById(R.id.buttonDialogAlbumCancel);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonUtils.setSettingPreference(ctx, "F06Message", "deleted");
                setImageToSchemaImageFields("F06", "deleted");
                dialog.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Confirming stores "DUMMY_Photo.jpg" as F02Photo at once. onCreate accepts that marker
     * through isDummyPhoto even though no such file exists.
     */
    private void deleteDialogCall(final Context ctx)
    {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog);

        TextView messageTextView = (TextView)dialog.findViewById(R.id.textViewDialogDeleteMsg);
        Button btnDelete = (Button)dialog.findViewById(R.id.buttonDialogAlbumDelete);
        Button btnCancel = (Button)dialog.findViewById(R.id.buttonDialogAlbumCancel);

        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonUtils.setSettingPreference(ctx, "F02Photo", "DUMMY_Photo.jpg");
                setImageToSchemaImageFields("F02", "DUMMY_Photo.jpg");
                dialog.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
    /**
     * Hiding removes the whole F02 container along with its edit and delete icons, so no photo
     * space remains.
     */
    public void showF02ImageViewAndEdit(boolean isShow){
        if(isShow){
            myImageViewDeleteF02.setVisibility(View.VISIBLE);
            myImageViewEditF02.setVisibility(View.VISIBLE);
            myRelativeLayoutF02.setVisibility(View.VISIBLE);
        }else{
            myImageViewDeleteF02.setVisibility(View.GONE);
            myImageViewEditF02.setVisibility(View.GONE);
            myRelativeLayoutF02.setVisibility(View.GONE);
        }
    }
}
