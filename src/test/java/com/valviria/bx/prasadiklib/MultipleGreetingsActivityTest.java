/*
 * Exercises MultipleGreetingsActivity, which makes one greeting per person in a user JSON file.
 * startBatch writes that file to external storage and starts the activity with the design image,
 * schema path, category and watermark in its intent. Each greeting is rendered by a
 * DisplayActivity started for result with request code 105, and the test hands each result back by
 * hand. After the last person the batch finishes with RESULT_OK and the output folder, while an
 * empty user list ends it at once with RESULT_CANCELED.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MultipleGreetingsActivityTest {

    /**
     * Folder of the Birthday design; its .dgpng and .json files are passed as the design image and
     * the schema.
     */
    private static final String DESIGN = "BMX-Demo/Themes/Templates/Greetings/Birthday/";

    @Before
    public void setUp() {
        CommonUtils.AppFolderName = "Prasadik";
        CommonUtils.PreferenceFileName = "PrasadikPreference.xml";
        CommonUtils.DataJsonBrandSchemaPath = "PrasadikSchemaPath";
    }

    private MultipleGreetingsActivity startBatch(String userFileText) throws IOException {
        File myUserFile = new File(Environment.getExternalStorageDirectory(), "users.json");
        // FileWriter replaces any users.json left in external storage by an earlier test.
        FileWriter myWriter = new FileWriter(myUserFile);
        myWriter.write(userFileText);
        myWriter.close();
        Intent myIntent = new Intent()
                .putExtra("intent_brand_insurance_selected_design", DESIGN + "Birthday.dgpng")
                .putExtra("intent_brand_insurance_file_path", myUserFile.getPath())
                .putExtra("intent_selected_design_type", 2)
                .putExtra("intent_my_category", "Birthday")
                .putExtra("intent_schema_path", DESIGN + "Birthday.json")
                .putExtra("intent_water_mark_print", "Sample");
        return Robolectric.buildActivity(MultipleGreetingsActivity.class, myIntent).setup().get();
    }

    @Test
    public void batchOfTwoPeopleSavesTwoGreetingsAndReturnsTheFolder() throws IOException {
        MultipleGreetingsActivity myBatch = startBatch("{\"UserDetails\": [{\"Name\": \"Asha\", \"ImageUrl\": \"\", \"GreetingName\": \"asha.png\"},"
                + " {\"Name\": \"Ravi\", \"ImageUrl\": \"\", \"GreetingName\": \"ravi.png\"}]}");
        // Each greeting goes through the renderer, whose answer starts the next one
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult myStarted = shadowOf(myBatch).getNextStartedActivityForResult();
            assertEquals(105, myStarted.requestCode);
            // The renderer is only created, not resumed, and its result code and intent are read
            // straight afterwards.
            Activity myRenderer = Robolectric.buildActivity(DisplayActivity.class, myStarted.intent).create().get();
            // receiveResult delivers the renderer's code and intent to the batch's
            // onActivityResult, as Android would when the renderer returned.
            shadowOf(myBatch).receiveResult(myStarted.intent, shadowOf(myRenderer).getResultCode(), shadowOf(myRenderer).getResultIntent());
        }
        assertTrue(myBatch.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(myBatch).getResultCode());
        String myFolder = shadowOf(myBatch).getResultIntent().getStringExtra("intent_greetings_load_folder_path");
        assertEquals(CommonUtils.SDCardBasePath + "/InsuranceOutputImage/Birthday/", myFolder);
        // Exactly two files must be written, named by each person's GreetingName and each
        // non-empty.
        assertEquals(2, new File(myFolder).list().length);
        assertTrue(new File(myFolder, "asha.png").length() > 0 && new File(myFolder, "ravi.png").length() > 0);
    }

    @Test
    public void badUserFileEndsTheBatchCanceled() throws IOException {
        // An empty UserDetails array is enough for the file to be refused.
        MultipleGreetingsActivity myBatch = startBatch("{\"UserDetails\": []}");
        assertTrue(myBatch.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(myBatch).getResultCode());
    }
}
