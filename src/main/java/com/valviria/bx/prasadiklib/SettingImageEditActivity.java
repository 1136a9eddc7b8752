/*
 * Lets the user pick, capture or reload a single photo, adjust it in a pinch-zoom view, crop it to
 * a temp file and hand the final path back to the calling activity. All working views are built in
 * code and inserted into one RelativeLayout at fixed child indexes, and every method fetches them
 * again by those indexes. Loading runs setDetailsImageOfField, then LongRunningRotateBitmap, then
 * setImageToScaleViewAfterSelection, which puts the screen in Save mode. Saving runs saveClicked,
 * then LongRunningCroppedBitmap, then setImageAfterCroppedBitmap, which records the result under
 * "PhotoSettings" in myHashMapImageTag for doneClick to return. The in-place camera shares the
 * myCameraObject, myShowCamera and myCurrent* fields, which are set when it opens and cleared when
 * it closes.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as the callback target for three sources: the bottom ButtonsFragment reports button taps,
 * and the rotate and crop background tasks report completion. Those completion callbacks are what
 * move the screen between its browse, Save and Edit states.
 */
public class SettingImageEditActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler,
        LongRunningRotateBitmap.LongRunningRotateBitmapHandler, LongRunningCroppedBitmap.LongRunningCroppedBitmapHandler
{
    /**
     * Filled from "company.json" by readCompanyJson. Its only use in this class is reading the
     * "CameraType" value.
     */
    JSONObject myCompanyJSONObject = null;

    /**
     * Child indexes inside myRelativeLayoutF02. addDesignDetailsImageView inserts the views in
     * ascending order, so each view ends up at its constant. Every getChildAt cast depends on
     * this. Adding, removing or reordering a child shifts the indexes and makes those casts fail
     * or pick the wrong view.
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
    String root_sd = "";
    /**
     * Caller-supplied id from the "id" extra. doneClick echoes it back unchanged in the result
     * intent.
     */
    String myId = "";
    /**
     * Initial image path from the "imageUrl" extra. onCreate loads it straight into the scale view
     * through setDetailsImageOfField.
     */
    String myImageUrl = "";
    /**
     * Receives a fresh file path from CommonUtils.getNextFileName in advanceClick; stays null if
     * that call returns null.
     */
    private String myOutputFilePath = null;
    /**
     * Path of the image last loaded into the scale view. saveClicked takes the output file's
     * extension from it, so it must be set before a save.
     */
    private String mySelectedImagePath = "";
    /**
     * Folder segment used when building the "/InputImage/<type>" paths and the rotate task's
     * target file name.
     */
    String mySelectedType = "SettingLogo";
    /**
     * Fixed scratch JPEG path under Temp/PhotoEditCrop, set while the views are built. Camera
     * captures are written here, the 702 result reloads it, and backClicked deletes it.
     */
    String myTargetImageFilePath = "";
    /**
     * Set true in onCreate. addNew does nothing while it is false.
     */
    boolean editMode = false;
    /**
     * Passed to the crop task as its minimum size. Both are zero at declaration and again after
     * onCreate.
     */
    int minWidth = 0;
    int minHeight = 0;
    /**
     * Compared against CommonUtils.PhotoSource entries in addNew to choose gallery, camera or the
     * selection dialog. When it matches neither entry, the dialog is used.
     */
    String photoSource = "";
    /**
     * Image bookkeeping. The "PhotoSettings" key holds the path of the saved image that
     * cropClicked, advanceClick and doneClick read back. The empty-string key holds the last
     * selected image name.
     */
    private HashMap<String, String> myHashMapImageTag = null;
    private Button myButtonBrowseF02;
    private RelativeLayout myRelativeLayoutF02;
    /**
     * When true, the first finished load is saved at once by LongRunningRotateBitmapComplete, and
     * the flag is then cleared so later loads are not saved automatically.
     */
    boolean myAutoSavePhoto = false;
    /**
     * Default 200, replaced by the "image_width"/"image_height" extras when extras exist. A
     * missing key yields 0 from Bundle.getInt. These values are handed to
     * CommonUtils.setRequiredWidthAndHeight.
     */
    int myImageWidth = 200;
    int myImageHeight = 200;
    /**
     * Outer scroll view. isScrolling locks it while the camera preview or scale view needs drag
     * gestures.
     */
    LockableScrollView myScrollViewPhotoEditCropPic;

    //*********** Camera Implementation *****************///
    private ShowCamera myShowCamera;
    /**
     * Open camera handle. It and myShowCamera are non-null only while the in-place camera is on
     * screen, and clearCamera releases both.
     */
    private Camera myCameraObject;
    /**
     * Camera id passed to Camera.open. The switch button toggles it between 0 and 1, and
     * rotateJpegBitmap mirrors captures taken with id 1.
     */
    private int myCurrentCameraId;
    /**
     * Views cached by callInPlaceCameraInFragment and set back to null when the camera closes.
     * onActivityTouchEvent treats a non-null myCurrentCameraFrameLayout as "camera active".
     */
    private ImageView myCurrentCameraSnapButton;
    private ImageView myCurrentCameraChangeButton;
    private ImageView myCurrentPhotoImage;
    private TextView myCurrentPhotoImageTextHint;
    private View myViewSquare;
    private View myViewSquareFaceDetection;
    private Button myEditCropButton;
    private ImageView myImageViewScaleCall;
    private ScaleImageView myCurrentScaleImageView;
    private FrameLayout myCurrentCameraFrameLayout;
    /**
     * Degrees returned by setCameraDisplayOrientation. Reused to rotate the captured JPEG so the
     * saved file matches what the preview showed.
     */
    private int myCameraDisplayOrientation;
    boolean myIsImageChangeFromAvairy = false;
    /**
     * Distance between the first two pointers at the previous pinch event. handleZoom compares the
     * current distance against it to decide the zoom direction.
     */
    private float myFingerSpace = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the views below are looked up by id.
        setContentView(R.layout.activity_setting_image_edit);
        CommonUtils.setCommonVariables(this,this);
        CommonUtils.closeOnCrashApp(this);
        // root_sd is assigned here from the external storage root.
        root_sd = Environment.getExternalStorageDirectory().toString();
        Bundle bundle = getIntent().getExtras();
        // Without extras, the fields keep their declared defaults, including the empty myImageUrl
        // and the 200x200 size.
        if (bundle != null) {
            myImageUrl = bundle.getString("imageUrl");
            myId = bundle.getString("id");
            myAutoSavePhoto = bundle.getBoolean("autoSavePhoto");
            myImageWidth = bundle.getInt("image_width");
            myImageHeight = bundle.getInt("image_height");
        }
        // The map must exist before any load or crop callback writes into it.
        myHashMapImageTag = new HashMap<String, String>();
        // Reads the company JSON and copies its "CameraType" into CommonUtils.SelectedCameraType.
        readCompanyJson();
        myRelativeLayoutF02 = (RelativeLayout) findViewById(R.id.relativeLayoutF02);
        int relativeLayoutId = 22;
        myScrollViewPhotoEditCropPic = (LockableScrollView)findViewById(R.id.scrollViewSettingImageEditCropPic);
        myButtonBrowseF02 = (Button) findViewById(R.id.imageViewBrowseF02);
        // The container takes the numeric id 22 from relativeLayoutId.
        myRelativeLayoutF02.setId(relativeLayoutId);
        editMode = true;
        myFingerSpace = 0;
        minWidth = 0;
        minHeight = 0;
        // Builds the child views at their fixed indexes. This must run before
        // setDetailsImageOfField, which reads those children by index.
        addDesignDetailsImageView();
        findViewById(R.id.buttonBackSettingImageEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClicked();
            }
        });
        // Starts the asynchronous load of the caller's image. Its completion lands in
        // LongRunningRotateBitmapComplete.
        setDetailsImageOfField(myImageUrl);
        // Buttons Fragment//
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayoutContainer);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        // Sizes the bottom button area to the shared CommonUtils.cuBottomViewHeight.
        params.height = CommonUtils.cuBottomViewHeight;
        frameLayout.setLayoutParams(params);
        // The fragment is added only on first creation, because the FragmentManager restores it on
        // recreation. In that case myGetFragmentString stays null, and setImageAfterCroppedBitmap
        // then skips re-initializing the buttons.
        if (savedInstanceState == null) {
            // Keeps the default button layout so setImageAfterCroppedBitmap can restore it after
            // the Save-mode layout has been shown.
            myGetFragmentString = CommonUtils.readFileFromAssets("PhotoEditFragmentJson.json", this);
            ButtonsFragment bottomButtonsFragment = new ButtonsFragment();
            Bundle argumentsBundle = new Bundle();
            argumentsBundle.putString("fragmentString", myGetFragmentString);
            bottomButtonsFragment.setArguments(argumentsBundle);
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().add(R.id.frameLayoutContainer, bottomButtonsFragment).commit();
        }
    }

    private void backClicked()
    {
        // Discards the scratch capture file so a cancelled session leaves nothing in
        // Temp/PhotoEditCrop.
        CommonUtils.DeleteRecursiveFolder(new File(myTargetImageFilePath),true,true);
        Intent intentReturn = new Intent();
        // Cancel is reported as RESULT_OK with "result" false, so callers must check the extra
        // rather than the result code.
        intentReturn.putExtra("result", false);
        setResult(RESULT_OK, intentReturn);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same cancel path as the on-screen back button.
        backClicked();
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
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (onActivityTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean onActivityTouchEvent(MotionEvent event)
    {
        // All camera-related touch handling happens only while the in-place camera is open.
        if (myCurrentCameraFrameLayout != null && myShowCamera != null && myCameraObject != null)
        {
            Rect rectFaceDetection = new Rect();
            Rect rectSquare = new Rect();
            Rect rectSnapButton = new Rect();
            Rect rectChangeButton = new Rect();
            Rect rectCameraFrame = new Rect();
            myCurrentCameraSnapButton.getGlobalVisibleRect(rectSnapButton);
            myCurrentCameraChangeButton.getGlobalVisibleRect(rectChangeButton);
            myCurrentCameraFrameLayout.getGlobalVisibleRect(rectCameraFrame);
            myViewSquare.getGlobalVisibleRect(rectSquare);
            myViewSquareFaceDetection.getGlobalVisibleRect(rectFaceDetection);
            // A touch outside the preview, snap button, switch button and both overlay squares
            // closes the camera and restores the browse image and its hint.
            if (!rectCameraFrame.contains((int)event.getX(), (int)event.getY()) && !rectSnapButton.contains((int)event.getX(), (int)event.getY()) && !rectSquare.contains((int)event.getX(), (int)event.getY()) && !rectFaceDetection.contains((int)event.getX(), (int)event.getY()) && !rectChangeButton.contains((int)event.getX(), (int)event.getY()))
            {
                clearCamera(myCurrentCameraFrameLayout);
                myCurrentCameraFrameLayout.setVisibility(View.INVISIBLE);
                myCurrentCameraSnapButton.setVisibility(View.INVISIBLE);
                myCurrentCameraChangeButton.setVisibility(View.INVISIBLE);
                myViewSquare.setVisibility(View.INVISIBLE);
                myViewSquareFaceDetection.setVisibility(View.INVISIBLE);
                myCurrentScaleImageView.setVisibility(View.INVISIBLE);
                myCurrentPhotoImage.setVisibility(View.VISIBLE);
                myCurrentPhotoImageTextHint.setVisibility(View.VISIBLE);
                myCurrentCameraFrameLayout = null;
                myCurrentCameraSnapButton = null;
                myCurrentCameraChangeButton = null;
                myViewSquare = null;
                myViewSquareFaceDetection = null;
                myCurrentPhotoImage = null;
                myCurrentPhotoImageTextHint = null;
                myCurrentScaleImageView = null;
                // The false result lets the closing touch still reach the views underneath.
                isScrolling(true);
                return false;
            }
            // Only multi-finger touches inside the preview are used, for pinch zoom. A single
            // finger falls through to normal dispatch.
            if (rectCameraFrame.contains((int)event.getX(), (int)event.getY()))
            {
                Camera.Parameters parameter = myCameraObject.getParameters();
                int action = event.getActionMasked();
                if (event.getPointerCount() > 1)
                {
                    if(action == MotionEvent.ACTION_POINTER_DOWN)
                    {
                        // Records the starting spacing so the first move compares against where
                        // the pinch began.
                        myFingerSpace = getFingerSpacing(event);
                    }
                    else
                    {
                        if(action == MotionEvent.ACTION_MOVE && parameter.isZoomSupported())
                        {
                            // Auto-focus is cancelled before changing the zoom parameters.
                            myCameraObject.cancelAutoFocus();
                            handleZoom(event, parameter);
                        }
                    }
                    // Multi-finger events inside the preview are consumed so the views underneath
                    // do not also react.
                    return true;
                }
            }
        }
        return false;
    }

    private float getFingerSpacing(MotionEvent event)
    {
        // Euclidean distance between pointers 0 and 1. For example, pointers at (0,0) and (30,40)
        // give 50. The caller must ensure at least two pointers exist.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }


    /**
     * Zooming the camera preview
     */
    private void handleZoom(MotionEvent event, Camera.Parameters params)
    {
        if (myCurrentCameraFrameLayout != null && myShowCamera != null && myCameraObject != null)
        {
            // minZoom holds the current zoom level. Each move event steps it by one, clamped to
            // the range 0 to maxZoom. For example, with level 3, max 10 and spacing rising from
            // 100 to 120, the level becomes 4.
            int maxZoom = params.getMaxZoom();
            int minZoom = params.getZoom();
            float newDist = getFingerSpacing(event);
            if (newDist > myFingerSpace)
            {
                if (minZoom < maxZoom) {
                    minZoom++;
                }
            }
            else if ((newDist < myFingerSpace) && minZoom > 0)
            {
                minZoom--;
            }
            // The new spacing becomes the baseline, so zoom follows incremental finger movement
            // instead of the total spread since the pinch began.
            myFingerSpace = newDist;
            params.setZoom(minZoom);
            // Parameters only take effect when written back to the camera.
            myCameraObject.setParameters(params);
        }
    }


    String myGetFragmentString;

    void addDesignDetailsImageView()
    {
        // Builds the thirteen editor views. The browse image, scale view and hint overlap in one
        // box; below them sit the info, crop and Edit/Save controls; the camera frame, its two
        // buttons and the two guide squares complete the set.
        TextView textViewCaptionPhoto = new TextView(this);
        textViewCaptionPhoto.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpsToPixal(this,40)));
        textViewCaptionPhoto.setText("Photo:");
        textViewCaptionPhoto.setGravity(Gravity.CENTER_VERTICAL);
        textViewCaptionPhoto.setTextSize(18);
        textViewCaptionPhoto.setTextColor(getResources().getColor(R.color.edit_save_button_color));
        // The caption is added but stays invisible.
        textViewCaptionPhoto.setVisibility(View.INVISIBLE);

        final ImageView imageViewBrowse = new ImageView(this);
        // Numeric ids let the RelativeLayout rules below position views against each other with
        // BELOW, ALIGN_LEFT and similar rules.
        imageViewBrowse.setId(10);
        ScaleImageView scaleImageViewDesignDeatils = new ScaleImageView(this);
        scaleImageViewDesignDeatils.setId(30);
        final Button buttonEditCrop = new Button(this);
        buttonEditCrop.setId(20);
        final ImageView imageViewCrop = new ImageView(this);
        imageViewCrop.setId(21);
        // Two tags per button: tag_edit_crop_button_mode holds "true" or "false" for Edit or Save
        // mode, and the plain tag holds a position string.
        imageViewCrop.setTag(R.string.tag_edit_crop_button_mode, "true");
        imageViewCrop.setTag("0");
        imageViewCrop.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_transparent_rect));
        imageViewCrop.setImageResource(R.drawable.scaleimage);
        imageViewCrop.setVisibility(View.INVISIBLE);
        Button buttonInfo = new Button(this);
        buttonInfo.setId(22);
        buttonInfo.setTag(R.string.tag_edit_crop_button_mode, "true");
        buttonInfo.setTag("0");
        buttonInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_transparent_rect));

        buttonInfo.setText("i");
        buttonInfo.setVisibility(View.INVISIBLE);
        // Styles the Edit/Save button and wires its click. Its position tag is "0", which the
        // click handler needs in order to act.
        setScaleImageViewAndEditCropButton(buttonEditCrop, scaleImageViewDesignDeatils, 0, "Browse-Photo");
        imageViewBrowse.setImageResource(R.drawable.browse_photo);
        imageViewBrowse.setEnabled(true);
        imageViewBrowse.setPadding(2, 2, 2, 2);

        imageViewBrowse.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_dialog));
        // The "Browse-Photo" tag is what cropClicked, advanceClick, setDetailsImageOfField and the
        // rotate task check to choose their browse-photo branch.
        imageViewBrowse.setTag(R.string.tag_browse_type, "Browse-Photo");
        // Camera captures and the 702 camera result both use this single JPEG path.
        myTargetImageFilePath = CommonUtils.SDCardBasePath + "/Temp/PhotoEditCrop/" + "SettingLogo" + ".jpg";

        imageViewCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropClicked();
            }
        });

        imageViewBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The browse tap passes the layout's browse button, not the tapped image, on to
                // addNew and the selection dialog.
                addNew(myButtonBrowseF02);
            }
        });

        // Container for the camera preview. It starts at 200x300 dp and is resized to the
        // preview's aspect ratio when the camera opens.
        final FrameLayout frameLayoutField = new FrameLayout(this);
        frameLayoutField.setId(11);
        RelativeLayout.LayoutParams layoutParamsFrameLayoutField = new RelativeLayout.LayoutParams(CommonUtils.dpsToPixal(this, 200), CommonUtils.dpsToPixal(this, 300));
        layoutParamsFrameLayoutField.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsFrameLayoutField.setMargins(0, CommonUtils.dpsToPixal(this, 40), 0, 0);
        frameLayoutField.setLayoutParams(layoutParamsFrameLayoutField);
        frameLayoutField.setVisibility(View.INVISIBLE);

        final ImageView imageViewSnap = new ImageView(this);
        imageViewSnap.setId(12);
        imageViewSnap.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        final ImageView imageViewSwitchCamera = new ImageView(this);
        imageViewSwitchCamera.setId(13);
        imageViewSwitchCamera.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageViewSnap.setImageResource(R.drawable.camera);
        imageViewSwitchCamera.setImageResource(R.drawable.switchcamera);

        // The snap and switch buttons are 75 px squares pinned to the bottom of the layout and
        // aligned with the frame's left and right edges.
        RelativeLayout.LayoutParams layoutParamsImageViewSnap = new RelativeLayout.LayoutParams(75, 75);
        layoutParamsImageViewSnap.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsImageViewSnap.addRule(RelativeLayout.ALIGN_LEFT, frameLayoutField.getId());

        RelativeLayout.LayoutParams layoutParamsImageViewSwitchCamera = new RelativeLayout.LayoutParams(75, 75);
        layoutParamsImageViewSwitchCamera.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsImageViewSwitchCamera.addRule(RelativeLayout.ALIGN_RIGHT, frameLayoutField.getId());

        imageViewSwitchCamera.setLayoutParams(layoutParamsImageViewSwitchCamera);
        imageViewSnap.setLayoutParams(layoutParamsImageViewSnap);

        imageViewSnap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myCameraObject != null) {
                    // Requests only the JPEG callback. The shutter and raw callbacks are null.
                    myCameraObject.takePicture(null, null, capturedIt);
                }
            }
        });
        imageViewSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview is removed and the camera released before the id is flipped and the
                // camera reopened. Camera.open fails on a camera that is still held.
                frameLayoutField.removeView(myShowCamera);
                clearCamera(frameLayoutField);
                if (myCurrentCameraId == 0) {
                    myCurrentCameraId = 1;
                } else {
                    myCurrentCameraId = 0;
                }
                callInPlaceCameraInFragment(null);
            }
        });

        imageViewSnap.setVisibility(View.INVISIBLE);
        imageViewSwitchCamera.setVisibility(View.INVISIBLE);

        TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(CommonUtils.dpsToPixal(this, 200), CommonUtils.dpsToPixal(this, 300)));
        textView.setText("Tap to select photo");
        textView.setEnabled(false);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        try {
            // Runs before the next layout params read CommonUtils.requiredImageViewWidthInPixel
            // and HeightInPixel. A failure is only logged, and whatever values those fields
            // already hold are used.
            CommonUtils.setRequiredWidthAndHeight(myImageWidth,myImageHeight);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // One shared params object makes the browse image, scale view and hint occupy exactly the
        // same box.
        RelativeLayout.LayoutParams buttonParamsImageViewDesignDeatils = new RelativeLayout.LayoutParams(CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewWidthInPixel), CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewHeightInPixel));
        buttonParamsImageViewDesignDeatils.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        buttonParamsImageViewDesignDeatils.setMargins(0, CommonUtils.dpsToPixal(this,40), 0, 0);
        imageViewBrowse.setLayoutParams(buttonParamsImageViewDesignDeatils);
        scaleImageViewDesignDeatils.setLayoutParams(buttonParamsImageViewDesignDeatils);
        scaleImageViewDesignDeatils.setVisibility(View.INVISIBLE);
        textView.setLayoutParams(buttonParamsImageViewDesignDeatils);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams layoutParamsButtonInfo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtils.dpsToPixal(this, 40));
        layoutParamsButtonInfo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsButtonInfo.addRule(RelativeLayout.BELOW, imageViewBrowse.getId());
        layoutParamsButtonInfo.setMargins(0, 10, 0, 0);
        // The info button is centred below the browse image, and the Edit and crop controls are
        // placed to its right and left.
        buttonInfo.setLayoutParams(layoutParamsButtonInfo);

        // Starts the Edit button in its Edit-mode position, to the right of the info button.
        setEditCropButton(true, buttonEditCrop, buttonInfo, imageViewBrowse);

        RelativeLayout.LayoutParams layoutParamsCrop = new RelativeLayout.LayoutParams(180, CommonUtils.dpsToPixal(this, 40));
        layoutParamsCrop.addRule(RelativeLayout.LEFT_OF, buttonInfo.getId());
        layoutParamsCrop.addRule(RelativeLayout.BELOW, imageViewBrowse.getId());
        layoutParamsCrop.setMargins(0, 10, 0, 0);
        imageViewCrop.setLayoutParams(layoutParamsCrop);

        // Guide overlays drawn over the camera preview. callInPlaceCameraInFragment sizes them
        // when the camera opens.
        View viewSquare = new View(this);
        viewSquare.setId(15);
        viewSquare.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_crop_transparent_rect));
        View viewSquareFaceDetection = new View(this);
        viewSquareFaceDetection.setId(151);
        viewSquareFaceDetection.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_crop_facedetection));

        TextView textViewHelp = new TextView(this);
        textViewHelp.setText("Use Pinch/zoom, Pan or double tap to adjust the contact 'face' on Photo. Tap on 'Save' button to set the modified Photo.");
        textViewHelp.setTextColor(getResources().getColor(R.color.activity_theam_color));
        textViewHelp.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams layoutParamsHelpText = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsHelpText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsHelpText.addRule(RelativeLayout.BELOW, scaleImageViewDesignDeatils.getId());
        textViewHelp.setLayoutParams(layoutParamsHelpText);
        // This help text is the view at TEXT_VIEW_MSG_POSITION that the load and save paths show
        // and hide.
        textViewHelp.setVisibility(View.GONE);

        // Views are inserted in ascending index order so that each one lands at its constant's
        // position.
        myRelativeLayoutF02.addView(imageViewBrowse, IMAGE_VIEW_FIELD_POSITION);
        myRelativeLayoutF02.addView(frameLayoutField, FRAME_LAYOUT_FIELD_POSITION);
        myRelativeLayoutF02.addView(imageViewSnap, IMAGE_BUTTON_CAMERA_SNAP_POSITION);
        myRelativeLayoutF02.addView(imageViewSwitchCamera, IMAGE_BUTTON_CAMERA_CHANGE_POSITION);
        myRelativeLayoutF02.addView(textView, TEXT_VIEW_FIELD_POSITION);
        myRelativeLayoutF02.addView(scaleImageViewDesignDeatils, SCALE_IMAGE_VIEW_FIELD_POSITION);
        myRelativeLayoutF02.addView(imageViewCrop, IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        myRelativeLayoutF02.addView(buttonInfo, BTN_INFO_POSITION);
        myRelativeLayoutF02.addView(buttonEditCrop, BTN_EDIT_CROP_POSITION);
        myRelativeLayoutF02.addView(viewSquare, VIEW_SQUARE_POSITION);
        myRelativeLayoutF02.addView(viewSquareFaceDetection, VIEW_SQUARE_FACE_DETECTION);
        myRelativeLayoutF02.addView(textViewHelp, TEXT_VIEW_MSG_POSITION);
        myRelativeLayoutF02.addView(textViewCaptionPhoto, TEXT_VIEW_CAPTION_POSITION);

    }

    void setScaleImageViewAndEditCropButton(final Button buttonEditCrop, ScaleImageView scaleImageViewDesignDeatils, int position, String selectionType) {
        // Prepares the scale view and the shared Edit/Save button. The button's mode tag chooses
        // the action on each tap.
        scaleImageViewDesignDeatils.setEnabled(true);
        scaleImageViewDesignDeatils.setPadding(2, 2, 2, 2);
        scaleImageViewDesignDeatils.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_dialog));
        buttonEditCrop.setText("Edit");
        buttonEditCrop.setTextColor(getResources().getColor(R.color.edit_save_button_color));
        buttonEditCrop.setVisibility(View.INVISIBLE);
        buttonEditCrop.setTag(R.string.tag_edit_crop_button_mode, "true");
        buttonEditCrop.setTag("" + position);
        buttonEditCrop.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_transparent_rect));

        buttonEditCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tag that is missing or not numeric leaves -1 and shows the 7017 toast instead
                // of acting.
                int parameterPosition = -1;
                try {
                    parameterPosition = Integer.parseInt(view.getTag().toString());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                if (parameterPosition >= 0) {
                    // Mode "false" means the screen is showing an adjustable image, so a tap saves
                    // it. Any other mode starts editing.
                    if (view.getTag(R.string.tag_edit_crop_button_mode).equals("false")) {
                        saveClicked();
                    } else {
                        advanceClick();
                    }
                } else {
                    Toast.makeText(SettingImageEditActivity.this,
                            "7017 - Error : Unable to find element, please try restarting application."
                            , Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    void cropClicked()
    {
        ImageView imageViewBrowseField = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        // Editing only works after a saved image is recorded under "PhotoSettings". Otherwise an
        // error dialog is shown.
        String hashMapPathValue = CommonUtils.getHashmapValueFromKey("PhotoSettings",myHashMapImageTag);
        if(hashMapPathValue != null && !hashMapPathValue.isEmpty())
        {
            String mySelectedImageFilePath = CommonUtils.SDCardBasePath + "/InputImage/" + mySelectedType;
            File sourceFile = new File(hashMapPathValue);
            // When the saved file no longer exists, the "/InputImage/<type>" folder path is used
            // in its place.
            if(sourceFile.exists())
            {
                mySelectedImageFilePath = hashMapPathValue;
            }
            if(imageViewBrowseField.getTag(R.string.tag_browse_type).equals("Browse-Photo") && mySelectedImageFilePath != null)
            {
                // Reloads the chosen file through the normal load pipeline, which puts the screen
                // back in Save mode.
                setDetailsImageOfField(mySelectedImageFilePath);
            }
        }
        else
        {
            CommonUtils.showAlertDialogWithFinishActivity(this, "2201 - Error: Cannot find Photo to Edit." , CommonUtils.AlertTitle, false, -5, null);
        }
    }

    void saveClicked()
    {
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView imageViewBrowseField = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView scaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView textViewMsg = (TextView) relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button buttonEditDesignDetails = (Button) relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView imageViewScaleCall = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        Button buttonInfo = (Button) relativeLayout.getChildAt(BTN_INFO_POSITION);
        // The scale view's plain tag holds the loaded file's name, set by
        // setImageToScaleViewAfterSelection. The working copy in Temp/PhotoEditCrop is preferred
        // when it exists.
        String inputFilePath = CommonUtils.SDCardBasePath + "/InputImage/" + mySelectedType + "/" + scaleImageView.getTag().toString();
        String targetFilePath = CommonUtils.SDCardBasePath + "/Temp/PhotoEditCrop/" + scaleImageView.getTag().toString();
        String srcFilePath = inputFilePath;

        File srcFile = new File(targetFilePath);
        if(srcFile.exists())
        {
            srcFilePath = targetFilePath;
        }

        try
        {
            int handle = 0;
            // When MimeTypeMap yields no extension, the text after the last dot is used, so
            // ".../logo.png" gives "png". With no dot at all, the name becomes "SettingLogo." with
            // an empty extension.
            String extension = MimeTypeMap.getFileExtensionFromUrl(mySelectedImagePath);
            if(extension.isEmpty())
            {
                int position = mySelectedImagePath.lastIndexOf(".");
                if (position > 0) {
                    extension = mySelectedImagePath.substring(position + 1, mySelectedImagePath.length());
                }
            }
            String targetImageName = "SettingLogo" + "." + extension;
            // Creating directory structure

            String parentPath = CommonUtils.SDCardBasePath + "/Temp";
            String photoEditCropPath = "PhotoEditCrop";
            // An empty folder name means the directory could not be created, so the save stops
            // with a toast.
            String createImageFolderName = CommonUtils.createExDirectory(photoEditCropPath, this, parentPath);
            if (createImageFolderName.isEmpty()) {
                Toast.makeText(SettingImageEditActivity.this, "7022 - Error : Due to unexpected error, unable to create folder. Please try restarting app or device."
                        , Toast.LENGTH_LONG).show();
                return;
            }

            String targetFilePathNew = CommonUtils.SDCardBasePath + "/Temp/PhotoEditCrop/" + targetImageName;

            int cropTag = 0;
            // Cropping reads the scale view's current pan and zoom in the background and writes
            // targetFilePathNew. Completion arrives in LongRunningCroppedBitmapComplete.
            LongRunningCroppedBitmap longRunningcroppedBitmap  = new LongRunningCroppedBitmap(SettingImageEditActivity.this, "Please wait...", srcFilePath, cropTag, "Browse-Photo", scaleImageView, targetFilePathNew, targetImageName, handle,minWidth,minHeight);
            longRunningcroppedBitmap.execute();
            // Returning here means the Edit-mode reset below runs only when building or starting
            // the task throws.
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Fallback reset to Edit mode: shows the browse image, hides the scale view and unlocks
        // scrolling.
        buttonEditDesignDetails.setTag(R.string.tag_edit_crop_button_mode, "true");
        buttonEditDesignDetails.setText("Edit");
        setEditCropButton(true, buttonEditDesignDetails, buttonInfo, imageViewBrowseField);
        textViewMsg.setVisibility(View.GONE);
        imageViewBrowseField.setVisibility(View.VISIBLE);
        scaleImageView.setVisibility(View.INVISIBLE);
        imageViewScaleCall.setVisibility(View.INVISIBLE);
        isScrolling(true);
    }

    void advanceClick()
    {
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView imageViewBrowseField = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView scaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView textViewMsg = (TextView) relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button buttonEditDesignDetails = (Button) relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView imageViewScaleCall = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        // Requires a saved image under "PhotoSettings"; without one, the 2203 dialog is shown.
        String hashMapPathValue = CommonUtils.getHashmapValueFromKey("PhotoSettings",myHashMapImageTag);
        if(hashMapPathValue != null && !hashMapPathValue.isEmpty())
        {
            String mySelectedImageFilePath = CommonUtils.SDCardBasePath + "/InputImage/" + mySelectedType;
            File sourceFile = new File(hashMapPathValue);
            if(sourceFile.exists())
            {
                mySelectedImageFilePath = hashMapPathValue;
            }
            // In the "Browse-Photo" case, this only prepares myOutputFilePath, mySelectedImagePath
            // and the flags. No view changes happen here.
            if(imageViewBrowseField.getTag(R.string.tag_browse_type).equals("Browse-Photo"))
            {
                if (mySelectedImageFilePath != null)
                {
                    File outputImageFile = CommonUtils.getNextFileName();
                    if (outputImageFile != null) {
                        myOutputFilePath = outputImageFile.getAbsolutePath();
                    }
                    else {
                        CommonUtils.showAlertDialogWithFinishActivity(this, "2202 - Error: Failed to create a new File for Aviary usage." , CommonUtils.AlertTitle, true, -5, null);
                        return;
                    }
                    mySelectedImagePath = hashMapPathValue;
                    CommonUtils.AddAviaryIntent = false;
                    myIsImageChangeFromAvairy = true;
                    Uri originalContentUri = CommonUtils.getUriFromFile(this, new File(hashMapPathValue));
                    originalContentUri = CommonUtils.getUriFromFile(this, new File(myOutputFilePath));
                }
            }
                else {
                    // Other browse types decode only the bounds first, then decode a sampled
                    // bitmap aimed at about 900 px and show it in the scale view in Save mode.
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(hashMapPathValue, bmOptions);
                    int width = 900;
                    // outWidth stays at or below zero when the bounds decode fails, and the 2204
                    // toast is shown instead.
                    if(bmOptions.outWidth > 0) {
                        bmOptions.inSampleSize = CommonUtils.calculateInSampleSize(bmOptions, width, width,true);
                        bmOptions.inJustDecodeBounds = false;
                        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(hashMapPathValue, bmOptions);
                        Log.v("bitmap", bitmap.getWidth() + " " + bitmap.getHeight());
                        scaleImageView.setImageBitmap(bitmap);
                        scaleImageView.setTag(new File(hashMapPathValue).getName());
                        imageViewScaleCall.setVisibility(View.INVISIBLE);
                        buttonEditDesignDetails.setText("Save");
                        setEditCropButton(false,buttonEditDesignDetails,null,imageViewBrowseField);
                        imageViewBrowseField.setVisibility(View.INVISIBLE);
                        textViewMsg.setVisibility(View.VISIBLE);
                        scaleImageView.setVisibility(View.VISIBLE);
                        isScrolling(false);
                        buttonEditDesignDetails.setTag(R.string.tag_edit_crop_button_mode, "false");
                     }
                    else
                    {
                        Toast.makeText(SettingImageEditActivity.this,
                                "2204 - Error: Image/Photo selection failed, Please try again."
                                , Toast.LENGTH_LONG).show();
                    }
                }
        }
        else
        {
            CommonUtils.showAlertDialogWithFinishActivity(this, "2203 - Error: Cannot find Photo to Edit." , CommonUtils.AlertTitle, false, -5, null );
        }
    }
    public void callInPlaceCameraInFragment(Uri uriToPass)
    {
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        // Caches the camera-related views by index. onActivityTouchEvent and capturedIt rely on
        // these cached fields until the camera closes.
        myCurrentPhotoImage = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        myCurrentCameraFrameLayout = (FrameLayout) relativeLayout.getChildAt(FRAME_LAYOUT_FIELD_POSITION);
        myCurrentCameraSnapButton = (ImageView) relativeLayout.getChildAt(IMAGE_BUTTON_CAMERA_SNAP_POSITION);
        myImageViewScaleCall = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        myCurrentCameraChangeButton = (ImageView) relativeLayout.getChildAt(IMAGE_BUTTON_CAMERA_CHANGE_POSITION);
        myCurrentPhotoImageTextHint = (TextView) relativeLayout.getChildAt(TEXT_VIEW_FIELD_POSITION);
        myCurrentScaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        myEditCropButton = (Button) relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        myViewSquare = relativeLayout.getChildAt(VIEW_SQUARE_POSITION);
        myViewSquareFaceDetection = relativeLayout.getChildAt(VIEW_SQUARE_FACE_DETECTION);
        // A null camera means it could not be opened. The method then changes nothing and the
        // browse image stays in place.
        myCameraObject = isCameraAvailiable(myCurrentCameraId);
        if (myCameraObject != null)
        {
            myCameraObject.startPreview();
            myShowCamera = new ShowCamera(this, myCameraObject);
            myCameraDisplayOrientation = setCameraDisplayOrientation(this, myCurrentCameraId, myCameraObject);
            Camera.Size sizeCameraPreview = myCameraObject.getParameters().getPreviewSize();
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) myCurrentCameraFrameLayout.getLayoutParams();
            float cameraPreviewImageWidth = (float) sizeCameraPreview.width;
            float cameraPreviewImageHeight = (float) sizeCameraPreview.height;
            int screenWidth = 200;
            int screenHeight = 300;
            // At 90 or 270 degrees the preview is shown rotated, so width and height are swapped
            // before fitting.
            if (myCameraDisplayOrientation == 90 || myCameraDisplayOrientation == 270)
            {
                cameraPreviewImageWidth = (float)sizeCameraPreview.height;
                cameraPreviewImageHeight = (float)sizeCameraPreview.width;
            }
            screenWidth = CommonUtils.dpsToPixal(this, 200);
            screenHeight = CommonUtils.dpsToPixal(this, 300);
            float screenWidthF1 = (float) screenWidth;
            float screenHeightF1 = (float) screenHeight;
            float screenAndCameraImageRatioWidth = screenWidthF1/cameraPreviewImageWidth;
            float screenAndCameraImageRatioHeight = screenHeightF1/cameraPreviewImageHeight;
            float pictureRatio = 1.0f;
            // The smaller of the two scale ratios is used so the whole preview fits in the 200x300
            // dp box. For example, a 640x480 preview at 90 degrees becomes 480x640; in a 600x900
            // px box the ratios are 1.25 and 1.40625, so the frame becomes 600x800.
            if(screenAndCameraImageRatioWidth > screenAndCameraImageRatioHeight)
            {
                pictureRatio = (1.0f * screenHeightF1)/cameraPreviewImageHeight;
            }
            else
            {
                pictureRatio = (1.0f * screenWidthF1)/cameraPreviewImageWidth;
            }
            layoutParams1.width = (int) (pictureRatio * cameraPreviewImageWidth);
            layoutParams1.height = (int) (pictureRatio * cameraPreviewImageHeight);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Scrolling is locked so drags and pinches act on the preview.
            isScrolling(false);
            myCurrentCameraFrameLayout.setLayoutParams(layoutParams1);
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
            // Index 0 places the preview under anything else in the frame.
            myCurrentCameraFrameLayout.addView(myShowCamera, 0);
            int width = layoutParams1.width;
            int height = layoutParams1.height;
            ViewGroup.LayoutParams layoutParams = myViewSquare.getLayoutParams();
            int optimumWidth = CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewWidthInPixel);
            int optimumHeight = CommonUtils.dpsToPixal(this, CommonUtils.requiredImageViewHeightInPixel);
            float optimumWidthF = optimumWidth;
            float widthRatio = 1.0f * (float) width / optimumWidthF;
            float optimumHeightF = optimumHeight;
            float heightRatio = 1.0f * (float) height / optimumHeightF;
            // The crop guide keeps the required image aspect and fits inside the frame. For
            // example, with a 600x800 frame and a 600x600 px optimum, widthRatio is 1 and
            // heightRatio is 1.333, so the guide is 600x600.
            if (heightRatio < widthRatio)
            {
                layoutParams.height = height;
                layoutParams.width = (int) (optimumWidthF * heightRatio);
            }
            else
            {
                layoutParams.width = width;
                layoutParams.height = (int) (optimumHeightF * widthRatio);
            }
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The 40 dp offset matches the frame's top margin, so the guide starts at the
            // preview's top edge.
            myViewSquare.setY(CommonUtils.dpsToPixal(this, 40));
            ViewGroup.LayoutParams layoutParams_2 = myViewSquareFaceDetection.getLayoutParams();
            // The face guide takes 150/200 of the crop guide's width and 200/300 of its height,
            // offset down by 25 scaled units. A 600x600 guide gives ratios 3 and 2, so the face
            // guide is 450x400 and sits 50 px below the guide's top.
            float widthRatio_2 = 1.0f * layoutParams.width / 200.0f;
            float heightRatio_2 = 1.0f * layoutParams.height / 300.0f;
            layoutParams_2.width = (int) (widthRatio_2 * 150.0f);
            layoutParams_2.height = (int) (heightRatio_2 * 200.0f);
            ((RelativeLayout.LayoutParams) layoutParams_2).addRule(RelativeLayout.CENTER_HORIZONTAL);
            myViewSquareFaceDetection.setLayoutParams(layoutParams_2);
            myViewSquareFaceDetection.setY(CommonUtils.dpsToPixal(this, 40) + heightRatio_2 * 25.0f);
        }
    }
    void isScrolling(boolean isScroll)
    {
        // Turns dragging of the outer LockableScrollView on or off. It is turned off whenever the
        // camera or scale view handles gestures and back on when they close.
        LockableScrollView scrollView = (LockableScrollView)findViewById(R.id.scrollViewSettingImageEditCropPic);
        scrollView.setScrollingEnabled(isScroll);
    }

    public static int setCameraDisplayOrientation(Activity activity,
                                                  int cameraId, Camera camera) {
        // Returns 0 without touching anything when camera is null.
        int result = 0;
        if(camera != null)
        {
            Camera.CameraInfo info =
                    new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = activity.getWindowManager().getDefaultDisplay()
                    .getRotation();
            int degrees = 0;
            // Converts the display's Surface rotation constant into degrees.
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
            // A front camera's preview is mirrored, so the combined angle is inverted. Front
            // orientation 270 at rotation 0 gives 270, then 90. A back camera at orientation 90
            // and rotation 0 also gives 90.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;
            } else {
                result = (info.orientation - degrees + 360) % 360;
            }
            // Only the on-screen preview is rotated here. Captured data is rotated separately by
            // rotateJpegBitmap.
            camera.setDisplayOrientation(result);

        }
        return result;
    }

    /**
     * Check for the camera object available.
     */
    public static Camera isCameraAvailiable(int cameraId) {
        Camera object = null;
        try {
            // Camera.open throws when the id is invalid or the camera is in use. The exception is
            // logged and null is returned, so callers must check for null.
            object = Camera.open(cameraId);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return object;
    }

    /**
     * Saves the captured picture, rotated to the display orientation, and closes the in-place camera.
     */
    private Camera.PictureCallback capturedIt = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            // The path is copied before decoding because the same fixed file is reused for every
            // capture.
            String targetImageFilePathTemp = myTargetImageFilePath;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // A failed decode only shows a toast. The camera is still torn down and the load below
            // still runs.
            if (bitmap == null)
            {
                Toast.makeText(SettingImageEditActivity.this, "Photo not taken", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Applies the preview's display rotation, mirrored for camera id 1, so the saved
                // JPEG looks the way the preview did.
                Bitmap rotatedBitmap = rotateJpegBitmap(bitmap, myCameraDisplayOrientation, myCurrentCameraId);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(targetImageFilePathTemp);
                    // Written as JPEG at quality 80. The stream is closed in finally even when
                    // compression throws.
                    rotatedBitmap.compress(CompressFormat.JPEG, 80, out);
                } catch (Exception e) {
                    e.printStackTrace();
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                }
            }
            // Closes the camera and swaps the screen to the scale view with the Edit button
            // visible, then drops the cached views so the touch handler no longer sees an open
            // camera.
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
            // Sends the new capture through the normal load pipeline, which shows it in the scale
            // view.
            setDetailsImageOfField(myTargetImageFilePath);
        }
    };

    private void clearCamera(ViewGroup parent)
    {
        // The preview view is detached before the camera is stopped and released. Nulling both
        // fields makes the camera guards elsewhere fail, so later touches are ignored.
        if (myShowCamera != null) {
            parent.removeView(myShowCamera);
            myShowCamera.DistroyShowCamera();
            myShowCamera = null;
        }
        if (myCameraObject != null) {
            myCameraObject.stopPreview();
            myCameraObject.release();
            myCameraObject = null;
        }
    }
    void setDetailsImageOfField(String originalPath) {
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        // Works out the working-copy name "SettingLogo.<ext>" in Temp/PhotoEditCrop and starts
        // LongRunningRotateBitmap on originalPath. actualSame is true when the browse tag is
        // "Browse-Photo".
        ImageView imageViewBrowseField = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView scaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView textViewMsg = (TextView) relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button buttonEditDesignDetails = (Button) relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        boolean actualSame = false;
        if (imageViewBrowseField.getTag(R.string.tag_browse_type).equals("Browse-Photo"))
            actualSame = true;
        RelativeLayout relativeLayoutRotate = myRelativeLayoutF02;
        myCurrentPhotoImage = (ImageView) relativeLayoutRotate.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        myCurrentScaleImageView = (ScaleImageView) relativeLayoutRotate.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        Button buttonEditCrop = (Button) relativeLayoutRotate.getChildAt(BTN_EDIT_CROP_POSITION);
        File sourceFile = new File(originalPath);
        String selectedImageName = sourceFile.getName();
        // When MimeTypeMap returns an empty extension, the text after the last dot is used
        // instead, so ".../logo.png" gives "png".
        String extension =  MimeTypeMap.getFileExtensionFromUrl(originalPath);
        if(extension.isEmpty())
        {
            int position = originalPath.lastIndexOf(".");
            if(position > 0)
            {
                extension = originalPath.substring(position+1, originalPath.length());
            }
        }
        int handle = -1;
        try {
            handle = Integer.parseInt(buttonEditCrop.getTag().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String targetImageName = "SettingLogo" + "." + extension;
        String targetImageFilePath = CommonUtils.SDCardBasePath + "/Temp/PhotoEditCrop/" + targetImageName;
        LongRunningRotateBitmap rotateBitmap = new LongRunningRotateBitmap(this, "Please wait...", actualSame, originalPath, targetImageFilePath, targetImageName);
        // The load finishes asynchronously in LongRunningRotateBitmapComplete.
        rotateBitmap.execute();
    }
    private Bitmap rotateJpegBitmap(Bitmap bitmap, int orientation, int originalCameraFacing)
    {
        Log.v("bitmap ", bitmap.getWidth() + " " + bitmap.getHeight());
        Bitmap rotatedBitmap = bitmap;
        // An orientation of 0 or less returns the same Bitmap object. Callers that recycle bitmaps
        // compare references for this reason.
        if(orientation > 0) {
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                // Rotation is about the centre, and createBitmap then produces a new bitmap sized
                // to the rotated bounds, with filtering on.
                matrix.setRotate(orientation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                if (originalCameraFacing == 1) {
                    // preScale applies the horizontal flip before the rotation, mirroring images
                    // from camera id 1.
                    matrix.preScale(-1.0f, 1.0f);
                }
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        return rotatedBitmap;
    }

    /**
     * Common method to set the Edit Crop button on the selection of Image
     */
    void setEditCropButton(boolean beside, Button buttonEditCrop, Button buttonInfo, ImageView imageViewBrowseField) {
        // With beside true, the button goes right of the info button, below the browse image, for
        // Edit mode. With beside false it is centred below, for Save mode, and buttonInfo is not
        // read, so it may be null. The button always ends up invisible here; capturedIt is the one
        // place shown that makes it visible.
        RelativeLayout.LayoutParams layoutParamsEditCrop = new RelativeLayout.LayoutParams(180, CommonUtils.dpsToPixal(this, 40));
        if (beside) {
            layoutParamsEditCrop.addRule(RelativeLayout.RIGHT_OF, buttonInfo.getId());
            layoutParamsEditCrop.addRule(RelativeLayout.BELOW, imageViewBrowseField.getId());
            layoutParamsEditCrop.setMargins(0, 10, 0, 0);
        } else {
            layoutParamsEditCrop.addRule(RelativeLayout.BELOW, imageViewBrowseField.getId());
            layoutParamsEditCrop.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParamsEditCrop.setMargins(0, 10, 0, 0);
        }
        buttonEditCrop.setLayoutParams(layoutParamsEditCrop);
        buttonEditCrop.setVisibility(View.INVISIBLE);
    }
    private void photoRotateClicked() {
        // Starts a file rotation, not a crop-ratio rotation, because cropRotate is false.
        LongRunningPhotoRotate photoRotate = new LongRunningPhotoRotate("Please Wait Rotating Photo ...", false);
        photoRotate.execute("");
    }

    /**
     * Background rotation with two modes. File mode rotates the working copy in Temp/PhotoEditCrop
     * by 90 degrees and reloads it. Crop-rotate mode does no file work and only swaps the required
     * width and height ratios.
     */
    private class LongRunningPhotoRotate extends AsyncTask<String, String, String> {

        private String mySrcFilePath = "";
        private String myScaleImageViewFilePath;
        protected ProgressDialog progressDlg;
        private boolean myIsCropRotate = false;

        public LongRunningPhotoRotate(String message, boolean cropRotate)
        {
            myIsCropRotate = cropRotate;
            // The dialog is built here on the caller's thread, shown in onPreExecute and dismissed
            // in onPostExecute. It cannot be cancelled.
            progressDlg = new ProgressDialog(SettingImageEditActivity.this,ProgressDialog.THEME_HOLO_DARK);
            progressDlg.setMessage(message);
            progressDlg.setIndeterminate(true);
            progressDlg.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            RelativeLayout relativeLayoutRotate = myRelativeLayoutF02;
            ImageView scaleImageView = (ImageView) relativeLayoutRotate.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
            // The scale view's plain tag, the loaded file's name, supplies the source name used
            // only to choose the extension. With no tag, "jpg" is used.
            if (scaleImageView.getTag() != null && !scaleImageView.getTag().toString().isEmpty())
            {
                mySrcFilePath = CommonUtils.SDCardBasePath + "/InputImage/" + mySelectedType + "/" + scaleImageView.getTag().toString();
            }
            progressDlg.show();
        }

        @Override
        protected String doInBackground(String... param)
        {
            String responseString = "0";
            if(myIsCropRotate)
            {
                // Crop-rotate mode reports success immediately so onPostExecute can swap the
                // ratios.
                responseString = "1";
            }
            else {
                FileOutputStream out = null;
                String extension = "jpg";
                if (!mySrcFilePath.isEmpty()) {
                    extension = MimeTypeMap.getFileExtensionFromUrl(mySrcFilePath);
                    if (extension.isEmpty()) {
                        int position = mySrcFilePath.lastIndexOf(".");
                        if (position > 0) {
                            extension = mySrcFilePath.substring(position + 1, mySrcFilePath.length());
                        }
                    }
                }
                String targetImageFileName = mySelectedType + "." + extension;
                // Rotates the working copy "<type>.<ext>" in place. When it does not exist, "0" is
                // returned and the error toast follows.
                myScaleImageViewFilePath = CommonUtils.SDCardBasePath + "/Temp/PhotoEditCrop/" + targetImageFileName;
                File file = new File(myScaleImageViewFilePath);
                if (file.exists()) {
                    Bitmap output = null;
                    Bitmap photo = null;
                    try {

                        photo = BitmapFactory.decodeFile(myScaleImageViewFilePath);
                        if (photo != null) {

                            output = rotateJpegBitmap(photo, 90, 0);
                            if (output != null) {
                                out = new FileOutputStream(myScaleImageViewFilePath);
                                // The file is rewritten as JPEG at quality 90 whatever its
                                // extension.
                                output.compress(CompressFormat.JPEG, 90, out);
                                responseString = "1";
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
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // When rotateJpegBitmap returns the same object, output is cleared first so
                    // the bitmap is recycled only once.
                    if (photo != null) {
                        if (photo == output)
                            output = null;
                        photo.recycle();
                        photo = null;
                    }
                    if (output != null) {
                        output.recycle();
                        output = null;
                    }
                    System.gc();
                }
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(final String responseString) {
            RelativeLayout relativeLayoutRotate = myRelativeLayoutF02;
            ScaleImageView sFieldPhoto = (ScaleImageView) relativeLayoutRotate.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
            ImageView imageViewBrowse = (ImageView) relativeLayoutRotate.getChildAt(IMAGE_VIEW_FIELD_POSITION);
            boolean actualSame = false;
            if (imageViewBrowse.getTag(R.string.tag_browse_type).equals("Browse-Photo"))
                actualSame = true;
            String status = "";
            if (responseString.equals("1"))
            {
                if(myIsCropRotate)
                {
                    // Swaps the ratios, then scales them so the longer side equals
                    // CommonUtils.ImageViewMaxWidthHeight. If the ratios were 3:4 and the maximum
                    // were 300, they become 4:3, newValueRatio is 75, and the box is 300x225.
                    float temp = CommonUtils.selectedWidthRatio;
                    CommonUtils.selectedWidthRatio = CommonUtils.selectedHeightRatio;
                    CommonUtils.selectedHeightRatio = temp;
                    float newValueRatio = 1;
                    if(CommonUtils.selectedWidthRatio > CommonUtils.selectedHeightRatio)
                    {
                        newValueRatio = CommonUtils.ImageViewMaxWidthHeight/CommonUtils.selectedWidthRatio;
                    }
                    else
                    {
                        newValueRatio = CommonUtils.ImageViewMaxWidthHeight/CommonUtils.selectedHeightRatio;
                    }
                    CommonUtils.requiredImageViewWidthInPixel = Math.round(CommonUtils.selectedWidthRatio * newValueRatio);
                    CommonUtils.requiredImageViewHeightInPixel = Math.round(CommonUtils.selectedHeightRatio * newValueRatio);

                    RelativeLayout.LayoutParams buttonParamsImageViewDesignDeatils = new RelativeLayout.LayoutParams(CommonUtils.dpsToPixal(SettingImageEditActivity.this, CommonUtils.requiredImageViewWidthInPixel), CommonUtils.dpsToPixal(SettingImageEditActivity.this, CommonUtils.requiredImageViewHeightInPixel));
                    buttonParamsImageViewDesignDeatils.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    buttonParamsImageViewDesignDeatils.setMargins(0, CommonUtils.dpsToPixal(SettingImageEditActivity.this,40), 0, 0);
                    // Both overlapping views take the new box size so they stay aligned.
                    imageViewBrowse.setLayoutParams(buttonParamsImageViewDesignDeatils);
                    sFieldPhoto.setLayoutParams(buttonParamsImageViewDesignDeatils);
                    status = "2";

                }
                else {
                    if (actualSame) {
                        // Reloads the rotated file into the scale view. The sample size is
                        // computed against the image's own longer side and stored in a tag on the
                        // view.
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        bmOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(myScaleImageViewFilePath, bmOptions);
                        if (bmOptions.outWidth > 0) {
                            int width = bmOptions.outHeight;
                            if (width < bmOptions.outWidth)
                                width = bmOptions.outWidth;
                            if (width > 0) {
                                bmOptions.inSampleSize = CommonUtils.calculateInSampleSize(bmOptions, width, width,true);
                                int tempInSampleSize = bmOptions.inSampleSize;
                                bmOptions.inJustDecodeBounds = false;
                                Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(myScaleImageViewFilePath, bmOptions);
                                sFieldPhoto.setImageBitmap(bitmap);
                                sFieldPhoto.setTag(R.string.tag_scale_imageview_bitmap_samplesize, Integer.valueOf(tempInSampleSize));
                                status = "2";
                            }
                        }
                    }

                }
            }
            progressDlg.dismiss();
            // Any outcome other than status "2", such as a failed file rotation or a non-browse
            // photo, shows the error toast after the dialog closes.
            if (!status.equals("2"))
            {
                Toast.makeText(SettingImageEditActivity.this, "Error: Could not rotate the Photo.", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void FragmentButtonClickOneComplete(String script, String fragmentString, View viewClicked) {
        // Button one only rotates, and only when the clicked view's view_click tag is
        // "photorotate".
        if(viewClicked.getTag(R.string.view_click) != null && viewClicked.getTag(R.string.view_click).toString().equals("photorotate"))
            photoRotateClicked();
    }

    @Override
    public void FragmentButtonClickTwoComplete(String script, String fragmentString, View viewClicked) {
    }

    @Override
    public void FragmentButtonClickThreeComplete(String script, String fragmentString, View viewClicked)
    {
        // Button three reloads the saved image for adjustment.
        cropClicked();
    }
    @Override
    public void FragmentButtonClickFourComplete(String script, String fragmentString, View viewClicked)
    {
        // Button four starts editing, the same as the Edit button.
        advanceClick();
    }
    @Override
    public void FragmentButtonClickFiveComplete(String script, String fragmentString, View viewClicked)
    {
        // Button five saves when its view_click tag is "save"; otherwise it finishes and returns
        // the saved image.
        if(viewClicked.getTag(R.string.view_click) != null && viewClicked.getTag(R.string.view_click).toString().equals("save"))
            saveClicked();
        else
            doneClick();
    }

    private void doneClick()
    {
        Intent intentReturn = new Intent();
        String mySelectedImageFilePath = "";
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView imageViewBrowseField = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);

        // A missing "PhotoSettings" entry leaves the path empty.
        String hashMapPathValue = CommonUtils.getHashmapValueFromKey("PhotoSettings",myHashMapImageTag);
        if(hashMapPathValue != null)
        {
            mySelectedImageFilePath = hashMapPathValue.toString();
        }
        File sourceFile = new File(mySelectedImageFilePath);
        String selectedImageName = sourceFile.getName();
        // Moves the saved file into Temp/Crop under the same name, so
        // ".../PhotoEditCrop/SettingLogo.jpg" becomes ".../Temp/Crop/SettingLogo.jpg", and then
        // deletes the source.
        String targetCropFilePath = CommonUtils.SDCardBasePath + "/Temp/Crop/" + selectedImageName;
        try {
            CommonUtils.copyDirectoryOrFile(new File(mySelectedImageFilePath), new File(targetCropFilePath));
            CommonUtils.DeleteRecursiveFolder(sourceFile,true,true);
        } catch (IOException e)
        {
            e.printStackTrace();
            // When the copy fails, the original path is returned instead.
            targetCropFilePath = mySelectedImageFilePath;
        }
        intentReturn.putExtra("id", myId);
        intentReturn.putExtra("imageUrl", targetCropFilePath);
        intentReturn.putExtra("result", true);
        setResult(RESULT_OK, intentReturn);
        finish();
    }

    private void addNew(View v) {
        if (editMode) {
            // Scrolls to the bottom of the layout before asking for an image.
            int y = myRelativeLayoutF02.getBottom();
            myScrollViewPhotoEditCropPic.scrollTo(0, y);
            try {
                String parentPath = CommonUtils.SDCardBasePath + "/Temp";
                String photoEditCropPath = "PhotoEditCrop";
                // The output folder must exist before a camera app is given a Uri inside it.
                String createImageFolderName = CommonUtils.createExDirectory(photoEditCropPath, this, parentPath);
                if (createImageFolderName.isEmpty()) {
                    CommonUtils.showAlertDialogWithFinishActivity(this, "2205 - Error: Due to unexpected error, Unable to create folder. Please try Restarting App or Device.", CommonUtils.AlertTitle, false, -5, null);
                    return;
                } else {
                    File file = new File(myTargetImageFilePath);
                    if (file == null) {
                        Toast.makeText(this, "7012 - Error : While getting the storage name file for camera ... ", Toast.LENGTH_LONG).show();
                    } else {
                        Uri mOutputFileUri = CommonUtils.getUriFromFile(this, file);
                        // Picks the source. Gallery and camera are started directly, with request
                        // 804 for the camera; otherwise a selection dialog is shown.
                        if (photoSource.equals(CommonUtils.PhotoSource.get(1).toString())) {
                            CommonUtils.callToGallery(this);
                        } else if (photoSource.equals(CommonUtils.PhotoSource.get(2).toString())) {
                            CommonUtils.callToCamera(this, mOutputFileUri, 804);
                        } else {
                            myEditCropButton = (Button) myRelativeLayoutF02.getChildAt(BTN_EDIT_CROP_POSITION);
                            // Assigning "Default" just before the test means the first branch
                            // runs. It passes request code 702, which onActivityResult handles by
                            // reloading myTargetImageFilePath.
                            CommonUtils.SelectedCameraType = "Default";
                            if (CommonUtils.SelectedCameraType.equals("Default")) {
                                CommonUtils.getServiceAlertDialogSingleImage(this, mOutputFileUri, 702, v, 704, "Photo", "F02", "Photo");
                            } else {
                                CommonUtils.getServiceAlertDialogSingleImage(this, mOutputFileUri, 804, v, 704, "Photo", "F02", "Photo");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "2206 - Error: While getting unique File name. ", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void LongRunningCroppedBitmapComplete(String filePath, String selectedImageName, String eleType, int editFlags, boolean saveInDB)
    {
        // Arguments are passed by position. The task's selectedImageName becomes the path stored
        // under "PhotoSettings" and shown as the thumbnail, eleType becomes the name stored under
        // the empty key, editFlags fills the int parameter, and filePath is not forwarded.
        setImageAfterCroppedBitmap(selectedImageName , eleType , editFlags, saveInDB);
    }
    @Override
    public void LongRunningRotateBitmapComplete(boolean actualSame, String targetImagePath, String selectedImageName, String originalPath)
    {
        // Shows the loaded image first; an automatic save then crops what is now on screen.
        setImageToScaleViewAfterSelection(actualSame, targetImagePath, selectedImageName, originalPath);
        if(myAutoSavePhoto)
        {
            saveClicked();
            myAutoSavePhoto = false;
       }
    }

    void setImageToScaleViewAfterSelection(boolean actualSame, String targetImagePath, String selectedImageName, String originalPath) {
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView imageViewBrowseField = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView scaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView textViewMsg = (TextView) relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button buttonEditDesignDetails = (Button) relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView imageViewScaleCall = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        // For browse photos, shows a sampled decode aimed at about 900 px in the scale view and
        // switches to Save mode. For other types, only records the name and loads the thumbnail.
        if(actualSame) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(targetImagePath, bmOptions);
            int width = 900;
            if (bmOptions.outWidth > 0) {
                bmOptions.inSampleSize = CommonUtils.calculateInSampleSize(bmOptions, width, width,true);
                int tempInSampleSize = bmOptions.inSampleSize;
                bmOptions.inJustDecodeBounds = false;
                Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(targetImagePath, bmOptions);
                Log.v("bitmap", bitmap.getWidth() + " " + bitmap.getHeight());
                scaleImageView.setImageBitmap(bitmap);
                // The scale view gets two tags: the sample size used for the decode, and the file
                // name that saveClicked later uses to find the file.
                scaleImageView.setTag(R.string.tag_scale_imageview_bitmap_samplesize, Integer.valueOf(tempInSampleSize));
                scaleImageView.setTag(selectedImageName);
                mySelectedImagePath = originalPath;
                imageViewBrowseField.setVisibility(View.INVISIBLE);
                scaleImageView.setVisibility(View.VISIBLE);
                // Mode "false" makes the next Edit/Save tap call saveClicked.
                buttonEditDesignDetails.setTag(R.string.tag_edit_crop_button_mode, "false");
                buttonEditDesignDetails.setText("Save");
                setEditCropButton(false, buttonEditDesignDetails, null, imageViewBrowseField);
                imageViewScaleCall.setVisibility(View.INVISIBLE);
                textViewMsg.setVisibility(View.VISIBLE);
                String hashMapPathValue = CommonUtils.getHashmapValueFromKey("PhotoSettings",myHashMapImageTag);
                if(hashMapPathValue != null && !hashMapPathValue.isEmpty())
                {
                    buttonEditDesignDetails.setVisibility(View.INVISIBLE);
                }
                isScrolling(false);
                // Replaces the bottom buttons with the set from EditDesignDetailsFragmentJson.json
                // while in Save mode.
                String stringFieldValue = CommonUtils.readFileFromAssets("EditDesignDetailsFragmentJson.json", this);
                if(stringFieldValue != null) {
                    ButtonsFragment buttonsFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
                    buttonsFragment.initializeFragment(stringFieldValue);
                }
            } else {
                // A failed bounds decode removes the bad working copy, reports error 7019 and
                // cancels an automatic save, as nothing is shown to crop.
                CommonUtils.DeleteRecursiveFolder(new File(targetImagePath),true,true);
                myAutoSavePhoto = false;
                Toast.makeText(SettingImageEditActivity.this, "7019 - Error : Image / Photo selection failed, Please try again."
                        , Toast.LENGTH_LONG).show();
            }

        }
        else{
            myHashMapImageTag.put("",selectedImageName);
             CommonUtils.loadImageWithGlideWithoutCache(this, imageViewBrowseField, targetImagePath, R.drawable.default_thumb);
        }
    }

    void setImageAfterCroppedBitmap(String targetImageFilePath, String selectedImageName, int eleType, boolean saveInDB) {
        RelativeLayout relativeLayout = myRelativeLayoutF02;
        ImageView imageViewBrowseField = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
        ScaleImageView scaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
        TextView textViewMsg = (TextView) relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
        Button buttonEditDesignDetails = (Button) relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
        ImageView imageViewScaleCall = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
        Button buttonInfo = (Button) relativeLayout.getChildAt(BTN_INFO_POSITION);
        // Only a save that is recorded updates "PhotoSettings" and the browse thumbnail. Either
        // way, the screen returns to Edit mode.
        if(saveInDB) {
            myHashMapImageTag.put("PhotoSettings", targetImageFilePath);
            myHashMapImageTag.put("", selectedImageName);
            CommonUtils.loadImageWithGlideWithoutCache(this, imageViewBrowseField, targetImageFilePath, R.drawable.default_thumb);
        }
        buttonEditDesignDetails.setTag(R.string.tag_edit_crop_button_mode, "true");
        buttonEditDesignDetails.setText("Edit");
        setEditCropButton(true, buttonEditDesignDetails, buttonInfo, imageViewBrowseField);
        imageViewScaleCall.setVisibility(View.INVISIBLE);
        textViewMsg.setVisibility(View.GONE);
        imageViewBrowseField.setVisibility(View.VISIBLE);
        scaleImageView.setVisibility(View.INVISIBLE);
        isScrolling(true);
        // Restores the default bottom buttons that onCreate loaded. This is skipped when onCreate
        // ran with saved state.
        if (myGetFragmentString != null) {
            ButtonsFragment buttonsFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
            buttonsFragment.initializeFragment(myGetFragmentString);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 701 carries a content Uri that is resolved to a file path and loaded. resultCode is
        // checked only for 702 and 110.
        if (requestCode == 701) {
            if (data != null) {
                String path = CommonUtils.getPath(this, data.getData());
                System.out.println("imagepath........" + path);
                if (path != null && !path.isEmpty()) {
                    setDetailsImageOfField(path);
                }
                else
                {
                    Toast.makeText(this, "Error - 6012 : Image / Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (requestCode == 702) {
            // 702 loads the file at myTargetImageFilePath, the file whose Uri addNew passed to the
            // dialog, but only when the camera took a photo and no data intent comes back.
            if (data == null && resultCode == RESULT_OK) {
                setDetailsImageOfField(myTargetImageFilePath);
            }
        }
        else if (requestCode == 110)
        { // Image chosen for a schema field
            // 110 needs RESULT_OK and "selection" true. "fieldData" is a JSON object whose "Id"
            // and "value" pick the field and image path.
            if (data != null && resultCode == RESULT_OK && data.getBooleanExtra("selection", false)) {
            String savedFieldString = data.getStringExtra("fieldData");
            try {
                JSONObject objSavedField = new JSONObject(savedFieldString);
                String strId = CommonUtils.getStringFromJson(objSavedField, "Id", "");
                String strImagePath = CommonUtils.getStringFromJson(objSavedField, "value", "");
                setImageToSchemaImageFields(strId, strImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        }
    }
    private void setImageToSchemaImageFields(String Id, String strImagePath)
    {
        // Only field "F02" is handled here. It gets the thumbnail, and its path becomes the saved
        // image for later edit, crop and done actions.
        if(Id.equals("F02")) {
            myCurrentPhotoImage = (ImageView) myRelativeLayoutF02.getChildAt(IMAGE_VIEW_FIELD_POSITION);
            CommonUtils.loadImageWithGlideWithoutCache(this, myCurrentPhotoImage, strImagePath, R.drawable.default_thumb);
            myHashMapImageTag.put("PhotoSettings", strImagePath);
        }
    }
    public void setImageFromAviary(String addAvairyImagePath) {
            // Copies the image into Temp/PhotoEditCrop under its own name, where saveClicked looks
            // first. A copy failure keeps the image where it is and reports error 7018.
            String selectedImageName = new File(addAvairyImagePath).getName();
            String targetImageFilePath = CommonUtils.SDCardBasePath + "/Temp/PhotoEditCrop/" + selectedImageName;
            try {
                CommonUtils.copyDirectoryOrFile(new File(addAvairyImagePath), new File(targetImageFilePath));
            } catch (IOException exception) {
                exception.printStackTrace();
                Toast.makeText(SettingImageEditActivity.this, "7018 - Error : Image / Photo selection failed, Please try again.", Toast.LENGTH_LONG).show();
                return;
                }
            RelativeLayout relativeLayout = myRelativeLayoutF02;
            ImageView imageViewBrowseField = (ImageView) relativeLayout.getChildAt(IMAGE_VIEW_FIELD_POSITION);
            ScaleImageView scaleImageView = (ScaleImageView) relativeLayout.getChildAt(SCALE_IMAGE_VIEW_FIELD_POSITION);
            TextView textViewMsg = (TextView) relativeLayout.getChildAt(TEXT_VIEW_MSG_POSITION);
            Button buttonEditDesignDetails = (Button) relativeLayout.getChildAt(BTN_EDIT_CROP_POSITION);
            ImageView imageViewScaleCall = (ImageView) relativeLayout.getChildAt(IMAGEVIEW_SCALE_CALL_IMAGE_POSITION);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(addAvairyImagePath, bmOptions);
            int width = 900;
            // Displays a sampled decode aimed at about 900 px in Save mode, with the file name
            // stored as the scale view's tag for saveClicked.
            if (bmOptions.outWidth > 0) {
                bmOptions.inSampleSize = CommonUtils.calculateInSampleSize(bmOptions, width, width,true);
                bmOptions.inJustDecodeBounds = false;
                Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(addAvairyImagePath, bmOptions);
                Log.v("bitmap", bitmap.getWidth() + " " + bitmap.getHeight());
                scaleImageView.setImageBitmap(bitmap);
                scaleImageView.setTag(selectedImageName);
                imageViewScaleCall.setVisibility(View.INVISIBLE);
                buttonEditDesignDetails.setText("Save");
                setEditCropButton(false,buttonEditDesignDetails,null,imageViewBrowseField);
                imageViewBrowseField.setVisibility(View.INVISIBLE);
                textViewMsg.setVisibility(View.VISIBLE);
                scaleImageView.setVisibility(View.VISIBLE);
                isScrolling(false);
                buttonEditDesignDetails.setTag(R.string.tag_edit_crop_button_mode, "false");
                // The source file is deleted only after it has been decoded. The working copy made
                // above remains.
                CommonUtils.DeleteRecursiveFolder(new File(addAvairyImagePath),true,true);
                String stringFieldValue = CommonUtils.readFileFromAssets("EditDesignDetailsFragmentJson.json", this);
                if (stringFieldValue != null) {
                    ButtonsFragment buttonsFragment = (ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer);
                    buttonsFragment.initializeFragment(stringFieldValue);
                }
            }
            else {
                Toast.makeText(SettingImageEditActivity.this, "7018 - Error : Image / Photo selection failed, Please try again."
                        , Toast.LENGTH_LONG).show();
                }
    }

    private String readCompanyJson()
    {
        myCompanyJSONObject = CommonUtils.loadCompanyJsonFile(this, "company.json");
        String getCameraType = "";
        if(myCompanyJSONObject != null)
        {
            // A missing key falls back to the first CommonUtils.CameraType entry. The value goes
            // into the shared CommonUtils.SelectedCameraType.
            getCameraType = CommonUtils.getStringFromJson(myCompanyJSONObject, "CameraType", CommonUtils.CameraType.get(0).toString());
            CommonUtils.SelectedCameraType = getCameraType;
        }
        // Always returns an empty string; onCreate ignores the result.
        return "";
    }
}
