/*
 * Drives SettingImageEditActivity under Robolectric with native graphics, feeding it solid-colour
 * photos written to the external Pictures folder. It checks the files the editor writes under
 * CommonUtils.SDCardBasePath/Temp, the result intent, camera release, the error toast and pinch
 * zoom. setUp replaces the AsyncTask executor so background work finishes inside execute(). open()
 * then idles the main looper so posted results land before any assertion. The helpers find views
 * by their place in the layout or by button caption, and pinch builds two-pointer MotionEvents.
 * tearDown resets the AsyncTask shadow after every test.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingImageEditActivityTest {

    private File myPhotoFolder;

    @Before
    public void setUp() {
        // AppFolderName is static state in CommonUtils, so it is set again before each test starts
        // an activity.
        CommonUtils.AppFolderName = "Prasadik";
        myPhotoFolder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // The folder must exist before makePhoto opens a FileOutputStream in it; otherwise that
        // stream fails with a missing directory.
        myPhotoFolder.mkdirs();
        // Background tasks run at once; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                // Running the command on the calling thread means doInBackground has finished when
                // execute returns; only the hop back to the main thread still waits for idle().
                command.run();
            }
        });
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Writes a bitmap of the given size filled with one colour. The format comes from the
     * extension: a name ending in .png gives PNG, any other name gives JPEG at quality 90. The
     * EXIF orientation tag is written afterwards, so the decoded pixels keep the stored width and
     * height.
     */
    private File makePhoto(String name, int width, int height, int exifOrientation) throws Exception {
        File file = new File(myPhotoFolder, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Zero means the file gets no orientation tag at all; any other value reopens the file and
        // saveAttributes rewrites it with the tag.
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + exifOrientation);
            exif.saveAttributes();
        }
        return file;
    }

    private ActivityController<SettingImageEditActivity> open(File photo) {
        return open(photo, false);
    }

    /**
     * setup() runs create, start and resume. The idle that follows delivers the background load's
     * posted result, so the returned activity already holds the photo. The 200 by 200 box makes
     * the crop square, which the size checks in the tests rely on.
     */
    private ActivityController<SettingImageEditActivity> open(File photo, boolean autoSavePhoto) {
        Intent intent = new Intent();
        intent.putExtra("id", "F02");
        intent.putExtra("imageUrl", photo.getAbsolutePath());
        intent.putExtra("autoSavePhoto", autoSavePhoto);
        // A square photo box.
        intent.putExtra("image_width", 200);
        intent.putExtra("image_height", 200);
        ActivityController<SettingImageEditActivity> controller = Robolectric.buildActivity(SettingImageEditActivity.class, intent).setup();
        idle();
        return controller;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Decodes only the bounds, so no pixel memory is allocated, and returns {width, height}.
     * BitmapFactory sets outWidth to -1 when the file cannot be decoded, so a missing file fails
     * the size checks rather than throwing.
     */
    private static int[] size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Files the editor works on live in Temp/PhotoEditCrop; the path returned by Done points into
     * Temp/Crop instead.
     */
    private static String workingFile(String name) {
        return CommonUtils.SDCardBasePath + "/Temp/PhotoEditCrop/" + name;
    }

    /** relativeLayoutF02, which the screen gives the id 22. */
    private static RelativeLayout photoLayout(Activity activity) {
        // The activity's SCALE_IMAGE_VIEW_FIELD_POSITION and FRAME_LAYOUT_FIELD_POSITION are child
        // indexes into this layout.
        return (RelativeLayout) ((ViewGroup) activity.findViewById(R.id.scrollViewSettingImageEditCropPic)).getChildAt(0);
    }

    /** The bottom button with this caption, clicked. */
    private void clickBottomButton(Activity activity, String caption) {
        // Every child of the first row is cast to Button, so a child of any other type throws
        // ClassCastException. The first child whose caption matches exactly is clicked, and the
        // looper is idled so work posted by the click completes.
        ViewGroup row = (ViewGroup) ((FrameLayout) activity.findViewById(R.id.frameLayoutContainer)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((Button) row.getChildAt(i)).getText().toString().equals(caption)) {
                row.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + caption);
    }

    @Test
    public void photoIsLoadedSavedAndReturnedByDone() throws Exception {
        // 2400x1800 is shown at sample size 2; the square box shows the middle 1800x1800 of it.
        SettingImageEditActivity activity = open(makePhoto("photo.jpg", 2400, 1800, 0)).get();
        RelativeLayout layout = photoLayout(activity);
        // A visible scaled image view shows that loading has finished by the end of open().
        assertEquals(View.VISIBLE, layout.getChildAt(activity.SCALE_IMAGE_VIEW_FIELD_POSITION).getVisibility());

        clickBottomButton(activity, "Save");
        // Tracing the existing comment: the square box takes the shorter side, 1800, so Save
        // writes the full-resolution 1800x1800 centre, not the sampled 900x900 shown on screen.
        int[] saved = size(workingFile("SettingLogo.jpg"));
        assertEquals(1800, saved[0]);
        assertEquals(1800, saved[1]);

        clickBottomButton(activity, "Done");
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(activity.isFinishing());
        // The default of false makes a missing extra fail the check.
        assertTrue(result.getBooleanExtra("result", false));
        assertEquals("F02", result.getStringExtra("id"));
        assertEquals(CommonUtils.SDCardBasePath + "/Temp/Crop/SettingLogo.jpg", result.getStringExtra("imageUrl"));
        // The returned file is read back so the test proves it exists and holds the saved crop.
        assertEquals(1800, size(result.getStringExtra("imageUrl"))[0]);
    }

    @Test
    public void backReturnsNoPhoto() throws Exception {
        SettingImageEditActivity activity = open(makePhoto("photo.jpg", 40, 30, 0)).get();
        activity.findViewById(R.id.buttonBackSettingImageEdit).performClick();
        assertTrue(activity.isFinishing());
        // Back still ends with RESULT_OK; the absence of a photo is carried only by the result
        // extra, whose default of true here makes a missing extra fail.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("result", true));
    }

    @Test
    public void sidewaysCameraPhotoIsLoadedUpright() throws Exception {
        // EXIF orientation 6: the stored 60x30 picture is seen turned 90 degrees.
        open(makePhoto("camera.jpg", 60, 30, ExifInterface.ORIENTATION_ROTATE_90));
        // Orientation 6 swaps the sides: the stored 60x30 becomes a 30x60 working file.
        int[] working = size(workingFile("SettingLogo.jpg"));
        assertEquals(30, working[0]);
        assertEquals(60, working[1]);
    }

    @Test
    public void rotateTurnsTheLoadedPngPhoto() throws Exception {
        // The loaded photo's own extension names the working file that Rotate turns.
        SettingImageEditActivity activity = open(makePhoto("logo.png", 60, 30, 0)).get();
        // Rotate turns the 60x30 working PNG by a quarter, so the file now reads 30x60.
        clickBottomButton(activity, "Rotate");
        int[] working = size(workingFile("SettingLogo.png"));
        assertEquals(30, working[0]);
        assertEquals(60, working[1]);
    }

    /** The in-place camera, opened on the screen. */
    private Camera openCamera(SettingImageEditActivity activity) throws Exception {
        // Registering a back-facing camera at index 0 gives the shadow a camera to hand out before
        // the activity asks for one.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        activity.callInPlaceCameraInFragment(null);
        idle();
        // myCameraObject is private, so reflection is the only way to reach the Camera the screen
        // opened; the result is null if none was opened.
        Field cameraField = SettingImageEditActivity.class.getDeclaredField("myCameraObject");
        cameraField.setAccessible(true);
        return (Camera) cameraField.get(activity);
    }

    @Test
    public void leavingWithTheCameraOpenReleasesIt() throws Exception {
        ActivityController<SettingImageEditActivity> controller = open(makePhoto("photo.jpg", 40, 30, 0));
        Camera camera = openCamera(controller.get());
        // Back is pressed and then the whole lifecycle is torn down, so the release check passes
        // whichever of these steps frees the camera.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void autoSaveOfAPhotoThatCannotBeReadShowsTheError() throws Exception {
        File damaged = new File(myPhotoFolder, "damaged.jpg");
        FileOutputStream out = new FileOutputStream(damaged);
        // A .jpg name with text bytes makes the decode fail.
        out.write("not a picture".getBytes("UTF-8"));
        out.close();
        // With autoSavePhoto set, the failed decode surfaces during open() itself.
        SettingImageEditActivity activity = open(damaged, true).get();
        assertEquals("7019 - Error : Image / Photo selection failed, Please try again.", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the toast, so the user can pick another photo.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void secondPinchZoomsFromWhereItStarts() throws Exception {
        SettingImageEditActivity activity = open(makePhoto("photo.jpg", 40, 30, 0)).get();
        Camera camera = openCamera(activity);
        Camera.Parameters parameters = camera.getParameters();
        // The raw parameter keys make getParameters report zoom support with a maximum of 10;
        // setParameters stores them on the shadow camera.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 10);
        camera.setParameters(parameters);
        Rect preview = new Rect();
        // The preview's on-screen rectangle gives the pinch a centre that lies on the camera view.
        photoLayout(activity).getChildAt(activity.FRAME_LAYOUT_FIELD_POSITION).getGlobalVisibleRect(preview);
        // A wide pinch, then a short one that opens from a small start: both zoom in.
        pinch(activity, preview, 10, 60);
        pinch(activity, preview, 5, 15);
        // Each pinch adds one zoom step. The second one opens from a 5-pixel gap to 15, and
        // measured against the first pinch's end of 60 it would read as a zoom out instead.
        assertEquals(2, camera.getParameters().getZoom());
    }

    /** Two fingers around the preview's centre, from startGap to endGap apart. */
    private void pinch(Activity activity, Rect preview, int startGap, int endGap) {
        // Both events use one timestamp for down time and event time.
        long now = SystemClock.uptimeMillis();
        int x = preview.centerX();
        int y = preview.centerY();
        // The pointer index 1 shifted into the action's index bits marks the second finger going
        // down. The fingers sit at x minus gap and x plus gap, so a gap of 10 puts them 20 pixels
        // apart.
        activity.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, startGap));
        activity.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_MOVE, x, y, endGap));
    }

    /**
     * Builds one event carrying two pointers with ids 0 and 1 on the same row. The trailing obtain
     * arguments are meta state, button state, x and y precision of 1, device id, edge flags,
     * source and flags.
     */
    private MotionEvent twoFingers(long time, int action, int x, int y, int gap) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -gap : gap);
            coords[i].y = y;
        }
        return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
