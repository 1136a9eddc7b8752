/*
 * Robolectric tests that drive DesignDetailsActivity through its fields and bottom buttons, always
 * opened on one Greetings template schema. Before each test, setUp sets the shared CommonUtils
 * statics and stores a company profile. The helpers open the screen and drain the main looper,
 * click a bottom button by its caption, press a button in the latest dialog, and read a field's
 * text. Picker screens for cliparts and contacts run as real activities built from the request the
 * form started. Their result intent is then fed back through receiveResult. A test content
 * provider serves the contacts, and Robolectric's shadow camera supplies the in-place camera.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DesignDetailsActivityTest {

    private static final String SCHEMA = "BMX-Demo/Themes/Templates/Greetings/Birthday/Birthday.json";
    private Application app;

    /** Two device contacts; Ravi Kumar (9) has a thumbnail photo and no full-size one. */
    public static class ContactsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The photo path of contact 9 answers with a PNG of a 96x96 green square. Its centre
            // pixel at (48, 48) is checked later in the photo editor's file.
            if (uri.getPath().equals("/contacts/9/photo")) {
                Bitmap thumbnail = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
                thumbnail.eraseColor(Color.GREEN);
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, png);
                MatrixCursor photo = new MatrixCursor(new String[]{ContactsContract.Contacts.Photo.PHOTO});
                photo.addRow(new Object[]{png.toByteArray()});
                return photo;
            }
            // Any other path with more than one segment returns null, so only the contacts root
            // yields rows.
            if (uri.getPathSegments().size() > 1) return null;
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            cursor.addRow(new Object[]{7L, "Asha Rao"});
            // Row order sets the list positions; the search for kum below matches only this second
            // row.
            cursor.addRow(new Object[]{9L, "Ravi Kumar"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CommonUtils.AppFolderName = "Prasadik";
        CommonUtils.PreferenceFileName = "PrasadikPreference.xml";
        CommonUtils.SelectedType = "Greetings";
        CommonUtils.IsChangeFromDetail = false;
        // Stored before each test, so each screen opens with a company profile that has an
        // authority name.
        CommonUtils.saveCompanyJsonFileToPreference(app, "company.json", "{\"Organization-Authority-Name\":\"Ravi\"}");
    }

    private DesignDetailsActivity open() {
        Intent intent = new Intent(app, DesignDetailsActivity.class).putExtra("schemaFilePath", SCHEMA).putExtra("deleteSelection", 2);
        // setup runs create, start and resume. Idling the main looper then runs the work the
        // screen posted during those steps.
        DesignDetailsActivity activity = Robolectric.buildActivity(DesignDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void clickBottom(Activity activity, String caption) {
        // The bottom bar is the first child of frameLayoutContainer, and every child is cast to
        // Button. Every button with the caption is clicked, not only the first.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.frameLayoutContainer)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((Button) row.getChildAt(i)).getText().toString().equals(caption)) row.getChildAt(i).performClick();
        }
    }

    private void confirmDialog(int buttonId) {
        // Clicks a button inside the most recent dialog, found by its view id.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    private String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void backReturnsResultFalse() {
        DesignDetailsActivity activity = open();
        clickBottom(activity, "Back");
        // Back still returns RESULT_OK. The extra read with a default of true must be false, which
        // also proves that the screen set it.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("result", true));
    }

    @Test
    public void clipartPickedInClipartSelectionIsShownInTheForm() {
        // the logo and the signature were removed earlier, so their fields start hidden
        CommonUtils.setSettingPreference(app, "F05Title", "deleted");
        CommonUtils.setSettingPreference(app, "F06Message", "deleted");
        DesignDetailsActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewClipartF05).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewClipartF06).getVisibility());
        // Browsing for F06 must start the clipart picker and pass that field's id.
        activity.findViewById(R.id.imageViewBrowseF06).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("F06", request.getStringExtra("Id"));

        // The picker is built from the very intent the form started, so it sees the Id the form
        // sent.
        ClipartSelection clipart = Robolectric.buildActivity(ClipartSelection.class, request).setup().get();
        GridView grid = (GridView) clipart.findViewById(R.id.gridViewClipart);
        assertEquals(2, grid.getAdapter().getCount());
        // Picking the first clipart sets the picker's result. Feeding that result back must show
        // the F06 image again despite the deleted preference.
        grid.performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(clipart).getResultIntent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewClipartF06).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contactSearchedAndPicked_fillsTheNameAndOpensItsThumbnail() {
        // Registers the test provider under the contacts authority, so ContactsContract queries
        // reach it.
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        // Runs AsyncTasks inline on the calling thread, so background contact work finishes inside
        // the click.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        DesignDetailsActivity activity = open();
        activity.findViewById(R.id.imageViewBrowseF03).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        com.valviria.contactlistlib.MainActivity contacts = Robolectric.buildActivity(com.valviria.contactlistlib.MainActivity.class, request).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.listViewContacts);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) contacts.findViewById(R.id.editTextContactSearch)).setText("kum");
        contacts.findViewById(R.id.buttonContactSearch).performClick();
        // Idling lets the filtered list reach the adapter before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Returning the picked contact must fill F03 with the full name. Because that contact has
        // a photo, it must also start the photo editor.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());

        assertEquals("Ravi Kumar", text(activity, R.id.editTextF03));
        // the thumbnail opens in the photo editor
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, editor.requestCode);
        assertEquals(SettingImageEditActivity.class.getName(), editor.intent.getComponent().getClassName());
        // The editor's imageUrl names a file holding the contact's thumbnail, so its centre must
        // be the provider's green.
        Bitmap photo = BitmapFactory.decodeFile(editor.intent.getStringExtra("imageUrl"));
        assertEquals(Color.GREEN, photo.getPixel(48, 48));
    }

    @Test
    public void paidButtonsAndDoneAreRefusedToUnregisteredUser() {
        DesignDetailsActivity activity = open();
        activity.findViewById(R.id.imageViewColorF03).performClick();
        // The unregistered user pressing F03's colour button gets alert 7003 instead of the
        // feature.
        assertEquals("7003 - This feature is available only with paid subscription.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        clickBottom(activity, "Done");
        // Done opens the unregistered-user dialog; no result is set and the screen does not
        // finish.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.textViewDialogUnregisterUserMsg).isShown());
        assertNull(shadowOf(activity).getResultIntent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void removedPhoto_staysRemovedAfterReopening() {
        DesignDetailsActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewEditF02).getVisibility());
        activity.findViewById(R.id.imageViewDeleteF02).performClick();
        // Confirming the delete must outlast the screen: a newly opened one hides F02's edit
        // button too.
        confirmDialog(R.id.buttonDialogAlbumDelete);

        DesignDetailsActivity reopened = open();
        assertEquals(View.GONE, reopened.findViewById(R.id.imageViewEditF02).getVisibility());
    }

    @Test
    public void contactPickThatReadNothing_keepsTheTypedName() throws Exception {
        DesignDetailsActivity activity = open();
        ((EditText) activity.findViewById(R.id.editTextF03)).setText("Meena");
        activity.findViewById(R.id.imageViewBrowseF03).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result file carries only an Error entry and no contact, so the name typed before
        // must stay.
        File failed = new File(app.getCacheDir(), "failed.json");
        FileWriter writer = new FileWriter(failed);
        writer.write("{\"Error\":\"No contact read\"}");
        writer.close();

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("contactsJsonPath", failed.getPath()));
        assertEquals("Meena", text(activity, R.id.editTextF03));
    }

    @Test
    public void leavingWithTheInPlaceCameraOpenReleasesIt() throws Exception {
        // Registers camera 0, so the in-place camera has a device to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Intent intent = new Intent(app, DesignDetailsActivity.class).putExtra("schemaFilePath", SCHEMA).putExtra("deleteSelection", 2);
        ActivityController<DesignDetailsActivity> controller = Robolectric.buildActivity(DesignDetailsActivity.class, intent).setup();
        controller.get().findViewById(R.id.imageViewBrowseF02).performClick();
        // Item 2 of the photo-source list opens the in-place camera, which the activity keeps in
        // its private myCameraObject.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The field is private, so reflection reads it to check the same camera after the screen
        // is gone.
        Field cameraField = DesignDetailsActivity.class.getDeclaredField("myCameraObject");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(controller.get());
        // Pause, stop and destroy together must release the camera the screen opened.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotateOfTheEditSet_turnsTheCapturedPhoto() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Intent intent = new Intent(app, DesignDetailsActivity.class).putExtra("schemaFilePath", SCHEMA).putExtra("deleteSelection", 2);
        // Recreated first: only then does the edit set outlast the auto-save crop.
        DesignDetailsActivity activity = Robolectric.buildActivity(DesignDetailsActivity.class, intent).setup().recreate().get();
        activity.findViewById(R.id.imageViewBrowseF02).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Robolectric's camera hands over no bytes, so the shot (left red, right blue) is put where capturedIt writes it.
        Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(shot);
        // Only the left half, x 0 to 150, is painted red; the right half stays blue.
        canvas.clipRect(0, 0, 150, 200);
        canvas.drawColor(Color.RED);
        File target = new File(CommonUtils.SDCardBasePath + "/Temp/PhotoEditCrop/DesignDetails.jpg");
        target.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(target);
        shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // the snap button of relativeLayoutF02 (id 22)
        ((ViewGroup) activity.findViewById(22)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rotate turns the photo that was just captured. The idle lets the crop that is saved
        // after it finish.
        clickBottom(activity, "Rotate");
        shadowOf(Looper.getMainLooper()).idle();
        // The square field keeps the crop square, so the turn shows in the colours: red on top, blue below.
        Bitmap turned = BitmapFactory.decodeFile(CommonUtils.SDCardBasePath + "/Temp/Crop/DesignDetails.jpg");
        // Red near the top and blue near the bottom mean the left half moved to the top, as a
        // clockwise quarter turn does.
        assertTrue(Color.red(turned.getPixel(turned.getWidth() * 3 / 4, 5)) > 200);
        assertTrue(Color.blue(turned.getPixel(turned.getWidth() / 4, turned.getHeight() - 5)) > 200);
    }
}
