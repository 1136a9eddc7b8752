/*
 * Robolectric tests of CommonUtils' static helpers. They cover file reading and copying, storage
 * of the company JSON, file-name and folder rules, and hex decoding. They also cover turning the
 * folder JSON into ImageDataLatest rows, the XML preference file, the button JSON update and the
 * bitmap sizing math. Before each test, setUp sets the shared static folder and preference names
 * and creates the app folder, because the helpers build their paths from these statics. The tests
 * work on real files under that folder and in the app's private storage. Some tests also set
 * further statics just before the call they check.
 */
package com.valviria.bx.prasadiklib;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    private Context myContext;
    private File myBase;

    @Before
    public void setUp() {
        myContext = RuntimeEnvironment.getApplication();
        // Statics shared with the code under test. Fixing them here fixes the paths the helpers
        // build.
        CommonUtils.AppFolderName = "Prasadik";
        CommonUtils.PreferenceFileName = "PrasadikPreference.xml";
        CommonUtils.SDCardBasePath = Environment.getExternalStorageDirectory() + "/Prasadik";
        myBase = new File(CommonUtils.SDCardBasePath);
        // mkdirs does nothing harmful when the folder is already there from an earlier test.
        myBase.mkdirs();
    }

    // --- unreadable files and JSON give their defaults ---

    @Test
    public void unreadableFilesAndJsonGiveTheirDefaults() throws Exception {
        // A missing file, on the device or in the assets, reads as an empty string instead of
        // throwing.
        assertEquals("", CommonUtils.readFile(myBase + "/missing.json"));
        assertEquals("", CommonUtils.readFileFromAssets("Data/missing.json", myContext));
        assertEquals("d", CommonUtils.getStringFromJson(null, "Name", "d"));
        JSONObject myJson = new JSONObject("{\"Name\":\"A\",\"Empty\":null,\"Nested\":{\"x\":1}}");
        assertEquals("A", CommonUtils.getStringFromJson(myJson, "Name", "d"));
        assertEquals("d", CommonUtils.getStringFromJson(myJson, "Missing", "d"));
        // A JSON null counts as absent, so the default comes back.
        assertEquals("d", CommonUtils.getStringFromJson(myJson, "Empty", "d"));
        // A nested object comes back as its JSON text, which parses again into an object with x
        // equal to 1.
        assertEquals(1, new JSONObject(CommonUtils.getStringFromJson(myJson, "Nested", "")).getInt("x"));
    }

    @Test
    public void companyJsonIsSavedPrivatelyAndUnreadableGivesNull() throws Exception {
        // The default-writing flag is turned off, so the unknown name is expected to load as null.
        CommonUtils.IsWriteDefaultCompanyJson = false;
        assertNull(CommonUtils.loadCompanyJsonFile(myContext, "none.json"));
        assertTrue(CommonUtils.saveCompanyJsonFileToPreference(myContext, "company.json", "{\"CameraType\":\"Default\"}"));
        assertEquals("Default", CommonUtils.loadCompanyJsonFile(myContext, "company.json").getString("CameraType"));
        // The save goes to the app's private Company directory given by getDir, not to external
        // storage.
        assertTrue(new File(myContext.getDir("Company", 0), "company.json").exists());
        // The result of this save is not checked. Loading text that does not parse must give null,
        // the same as a missing file.
        CommonUtils.saveCompanyJsonFileToPreference(myContext, "broken.json", "{not json");
        assertNull(CommonUtils.loadCompanyJsonFile(myContext, "broken.json"));
    }

    // --- file name and folder rules ---

    @Test
    public void fileNameRules() {
        assertEquals("/a/b/c", CommonUtils.getFilenameWithoutExt("/a/b/c.jpg"));
        // A dot in a folder name is not an extension, so a path whose file has no extension comes
        // back unchanged.
        assertEquals("/a.b/c", CommonUtils.getFilenameWithoutExt("/a.b/c"));
        // Only the last extension is cut: c.dg.jpg loses .jpg and keeps .dg.
        assertEquals("/a/b/c.dg", CommonUtils.getFilenameWithoutExt("/a/b/c.dg.jpg"));
        assertTrue(CommonUtils.isDummyPhoto("BMX-Demo/Themes/Photo/DUMMY_Photo.jpg"));
        // The DUMMY_Photo name alone is not enough; with the dgjpg extension it is not a dummy
        // photo.
        assertFalse(CommonUtils.isDummyPhoto("/x/DUMMY_Photo.dgjpg"));
    }

    @Test
    public void folderRules() throws Exception {
        // a folder is made with its parents; a file in the way gives ""
        String myMade = CommonUtils.createExDirectory("Crop", myContext, myBase + "/Temp");
        // createExDirectory returns the path it made, and that path must be a real directory.
        assertTrue(new File(myMade).isDirectory());
        // A plain file named blocker makes a directory of that name impossible.
        new FileOutputStream(myBase + "/blocker").close();
        assertEquals("", CommonUtils.createExDirectory("x", myContext, myBase + "/blocker"));

        // false, true keeps the folder and clears all it holds
        File myOut = new File(myBase, "InsuranceOutputImage/Cat");
        new File(myOut, "sub").mkdirs();
        new FileOutputStream(new File(myOut, "a.jpg")).close();
        new FileOutputStream(new File(myOut, "sub/b.jpg")).close();
        CommonUtils.DeleteRecursiveFolder(myOut, false, true);
        assertTrue(myOut.isDirectory());
        // The nested sub folder and its file are gone too, not only the top-level file.
        assertEquals(0, myOut.list().length);
        // true deletes a single file
        File myTmp = new File(myBase, "video.mp4.tmp");
        new FileOutputStream(myTmp).close();
        CommonUtils.DeleteRecursiveFolder(myTmp, true, false);
        assertFalse(myTmp.exists());
    }

    @Test
    public void copyMakesParentFoldersAndThrowsForAMissingSource() throws Exception {
        File mySource = new File(myBase, "src/p.jpg");
        mySource.getParentFile().mkdirs();
        FileOutputStream myOut = new FileOutputStream(mySource);
        myOut.write("photo".getBytes());
        myOut.close();
        File myTarget = new File(myBase, "Personalize/deep/DesignDetails.jpg");
        // The Personalize/deep folders do not exist yet, so the copy has to create them.
        CommonUtils.copyDirectoryOrFile(mySource, myTarget);
        assertEquals("photo", CommonUtils.readFile(myTarget.getPath()));
        try {
            // An existing target does not help: a missing source must still throw IOException.
            CommonUtils.copyDirectoryOrFile(new File(myBase, "nothing.jpg"), myTarget);
            fail("no IOException");
        } catch (IOException expected) {
            // the caller logs it and keeps its own path
        }
    }

    @Test
    public void nextFileNameIsNew() throws Exception {
        File myFirst = CommonUtils.getNextFileName();
        // The first name is taken by creating its file, so the next call must pick another name
        // that is not in use yet.
        new FileOutputStream(myFirst).close();
        File mySecond = CommonUtils.getNextFileName();
        assertFalse(mySecond.exists());
        assertNotEquals(myFirst, mySecond);
    }

    // --- the hex decoding of the server's ResponseJson ---

    @Test
    public void hexDecodesUtf8() {
        // {"Name":"शुभ"} as UTF-8 bytes
        String myHex = "7b224e616d65223a22e0a4b6e0a581e0a4ad227d";
        assertEquals("{\"Name\":\"\u0936\u0941\u092d\"}", CommonUtils.hexToUTF8String(myHex));
        // Empty hex decodes to an empty string, not null.
        assertEquals("", CommonUtils.hexToUTF8String(""));
    }

    // --- the folder JSON into ImageDataLatest, and its failure ---

    private static final String FOLDER_JSON = "{\"Greetings\":{\"Folders\":["
            + "{\"Name\":\"Birthday\",\"Files\":[{\"Thumb\":\"Greetings/Birthday/A1.jpg\",\"File\":\"Greetings/Birthday/A1.zip\",\"Date\":\"20240131\"},"
            + "{\"Thumb\":\"Greetings/Birthday/A2.jpg\",\"File\":\"Greetings/Birthday/A2.zip\",\"BigImage\":\"Greetings/Birthday/A2-big.jpg\"}]},"
            + "{\"Name\":\"Diwali\",\"Files\":[{\"Thumb\":\"Greetings/Diwali/D1.jpg\",\"File\":\"Greetings/Diwali/D1.zip\"}]}]},"
            + "\"Brochures\":{\"Folders\":[{\"Name\":\"Broken\"}]}}";

    @Test
    public void folderJsonGivesImageData() throws Exception {
        JSONObject myFolderJson = new JSONObject(FOLDER_JSON);
        // a design already on the device counts as downloaded
        new File(myBase, "Themes/Greetings/Diwali").mkdirs();
        new FileOutputStream(myBase + "/Themes/Greetings/Diwali/D1.zip").close();

        // getRequiredFolderArray picks the Greetings section, getAllImageFiles flattens its
        // Folders into one list of file entries, and getImageData makes one row per entry. Two
        // Birthday files plus one Diwali file give 3 rows, in folder order.
        JSONArray myFiles = CommonUtils.getAllImageFiles(CommonUtils.getRequiredFolderArray(myFolderJson, "Greetings").getJSONArray("Folders"));
        ArrayList<ImageDataLatest> myData = CommonUtils.getImageData(myFiles);
        assertEquals(3, myData.size());
        assertEquals("Greetings/Birthday/A1.jpg", myData.get(0).imageFilePath);
        assertEquals("Greetings/Birthday/A1.zip", myData.get(0).zipFilePath);
        assertEquals("Birthday", myData.get(0).categoryName);
        // The first entry's Date is carried over as given. The entry with BigImage fills
        // bigImageFilePath instead.
        assertEquals("20240131", myData.get(0).fileDate);
        // A1.zip has no file under Themes, so this row counts as not downloaded (0).
        assertEquals(0, myData.get(0).isDownload);
        assertEquals("Greetings/Birthday/A2-big.jpg", myData.get(1).bigImageFilePath);
        assertEquals("Diwali", myData.get(2).categoryName);
        // D1.zip was created under SDCardBasePath/Themes at the zip's own path, so this row reads
        // 1.
        assertEquals(1, myData.get(2).isDownload);
    }

    @Test
    public void unreadableFolderGivesNullAndItsName() throws Exception {
        JSONObject myFolderJson = new JSONObject(FOLDER_JSON);
        // Cleared first, so the assert below proves the failing folder wrote its name into this
        // static.
        CommonUtils.getMoreExceptionFolderName = "";
        // The Broken folder has no Files array, so the flattening fails and returns null.
        assertNull(CommonUtils.getAllImageFiles(CommonUtils.getRequiredFolderArray(myFolderJson, "Brochures").getJSONArray("Folders")));
        assertEquals("Broken", CommonUtils.getMoreExceptionFolderName);
        // A section that is absent from the folder JSON gives null instead of throwing.
        assertNull(CommonUtils.getRequiredFolderArray(myFolderJson, "Cards"));
    }

    // --- the preference file kept across writes ---

    @Test
    public void preferenceFileKeepsEveryKeyAcrossWrites() throws Exception {
        // Deleting the file first means leftovers from an earlier run can't satisfy the asserts.
        myContext.getFileStreamPath(CommonUtils.PreferenceFileName).delete();
        CommonUtils.setSettingPreference(myContext, "registration", "false");
        CommonUtils.setSettingPreference(myContext, "preview_limit", "25");
        // Writing preview_limit a second time must keep only the last value, and each write must
        // keep the keys written before it.
        CommonUtils.setSettingPreference(myContext, "preview_limit", "24");
        CommonUtils.setRegistrationLastCheckDate(myContext);
        // The file is read with Properties.loadFromXML, so the helper must write the standard Java
        // properties XML format.
        Properties myProperties = new Properties();
        FileInputStream myIn = new FileInputStream(myContext.getFileStreamPath(CommonUtils.PreferenceFileName));
        myProperties.loadFromXML(myIn);
        myIn.close();
        assertEquals("false", myProperties.getProperty("registration"));
        assertEquals("24", myProperties.getProperty("preview_limit"));
        // The last check date is checked only by its length, eight characters.
        assertEquals(8, myProperties.getProperty("registration_last_check_date").length());
    }

    // --- updateView ---

    @Test
    public void updateViewSelectsOneButton() throws Exception {
        String myButtons = "{\"Buttons\":[{\"Id\":\"3\",\"BackgroundImage\":\"toolbar_blank_button\"},"
                + "{\"Id\":\"5\",\"BackgroundImage\":\"toolbar_blank_button_selected\"}]}";
        // The button with Id 3 gets the selected image, and the button that had the selected image
        // falls back to the plain one. Afterwards exactly one button is selected.
        JSONArray myResult = new JSONObject(CommonUtils.updateView(myButtons, "Id", "3", "BackgroundImage",
                "toolbar_blank_button", "toolbar_blank_button_selected")).getJSONArray("Buttons");
        assertEquals("toolbar_blank_button_selected", myResult.getJSONObject(0).getString("BackgroundImage"));
        assertEquals("toolbar_blank_button", myResult.getJSONObject(1).getString("BackgroundImage"));
        // Empty input comes back empty instead of failing on the JSON parse.
        assertEquals("", CommonUtils.updateView("", "Id", "3", "BackgroundImage", "a", "b"));
    }

    // --- calculateInSampleSize and setRequiredWidthAndHeight ---

    @Test
    public void sampleSizeKeepsTheRequestedSize() {
        BitmapFactory.Options myOptions = new BitmapFactory.Options();
        myOptions.outWidth = 4000;
        myOptions.outHeight = 3000;
        // For 4000x3000 against 900x900, a size of 2 decodes to 2000x1500, still above 900 on each
        // side. A size of 4 would give 1000x750, which is below the request.
        assertEquals(2, CommonUtils.calculateInSampleSize(myOptions, 900, 900, false));
        // the image's own size for display still keeps each side at most 2048
        assertEquals(2, CommonUtils.calculateInSampleSize(myOptions, 4000, 4000, true));
        myOptions.outWidth = 800;
        myOptions.outHeight = 600;
        // 800x600 is already below 900x900, so no subsampling is done: the result is 1.
        assertEquals(1, CommonUtils.calculateInSampleSize(myOptions, 900, 900, false));
    }

    @Test
    public void requiredSizeKeepsTheRatioAndAZeroSideChangesNothing() {
        CommonUtils.ImageViewMaxWidthHeight = 300;
        // 600x800 reduces to a 3:4 ratio. The taller side takes the 300 limit, so the width
        // becomes 300 * 3 / 4 = 225.
        CommonUtils.setRequiredWidthAndHeight(600, 800);
        assertEquals(3f, CommonUtils.selectedWidthRatio, 0f);
        assertEquals(4f, CommonUtils.selectedHeightRatio, 0f);
        assertEquals(225, CommonUtils.requiredImageViewWidthInPixel);
        assertEquals(300, CommonUtils.requiredImageViewHeightInPixel);
        try {
            // A 0x0 size must throw before the required sizes are touched, so 225x300 from the
            // earlier call remain.
            CommonUtils.setRequiredWidthAndHeight(0, 0);
            fail("no exception");
        } catch (IllegalArgumentException expected) {
            assertEquals(225, CommonUtils.requiredImageViewWidthInPixel);
            assertEquals(300, CommonUtils.requiredImageViewHeightInPixel);
        }
    }
}
