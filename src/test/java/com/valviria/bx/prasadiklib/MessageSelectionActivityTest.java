/*
 * Tests MessageSelectionActivity, which lists quotes by language and category plus saved messages,
 * and returns the picked text in a "Quotes" extra with "selection" true. setUp copies every quote
 * file named in the assets' Quotes/quotes.json into the external Prasadik folder and writes a
 * design db naming two languages. Each test starts the activity for a clipart folder path, selects
 * spinner entries by their shown text and clicks grid cells. Spinner selection runs in real mode
 * for the whole class, and idle() advances the main looper in short steps so posted and delayed
 * work settles between actions.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MessageSelectionActivityTest {

    /**
     * External-storage folder the activity reads from; set in setUp and used as the root by
     * write().
     */
    private String myBase;

    // Robolectric's spinner otherwise calls the listener inside every setSelection, even for the
    // position already selected; Android reports a change on the next layout.
    @BeforeClass
    public static void realSpinner() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void defaultSpinner() {
        // Cleared so that test classes run later in the same JVM get Robolectric's default spinner
        // behaviour back.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void setUp() throws Exception {
        // What the start screen sets and copies: settings, quote files from the assets, the design db
        CommonUtils.AppFolderName = "Prasadik";
        CommonUtils.AlertTitle = "Prasadik";
        CommonUtils.GreetingDesignDbFileName = "Prasadik-Greetings.designdb";
        CommonUtils.DefaultLanguageCode = "2";
        myBase = Environment.getExternalStorageDirectory() + "/Prasadik";
        JSONArray quotes = new JSONObject(CommonUtils.readFileFromAssets("Quotes/quotes.json", RuntimeEnvironment.getApplication())).getJSONArray("Quotes");
        for (int i = 0; i < quotes.length(); i++) {
            String name = quotes.getJSONObject(i).getString("FileName");
            // The asset is named by FileName up to and including its last "@" plus ".xml", while
            // the copy keeps the full FileName. For example, FileName "x@2" is read from asset
            // "x@.xml" and written as Quotes/x@2.
            assertTrue(CommonUtils.copyFilefromAsset(RuntimeEnvironment.getApplication().getAssets(),
                    name.substring(0, name.lastIndexOf("@") + 1) + ".xml", myBase + "/Quotes/" + name, "Quotes"));
        }
        // Maps language codes to the names the language spinner shows, which select() matches on,
        // such as Hindi for code 1.
        write("/ProductJson/Prasadik-Greetings.designdb", "{\"Language\":{\"1\":\"Hindi\",\"2\":\"English\"}}");
    }

    @Test
    public void quotePickedByLanguageAndCategoryIsReturned() {
        Activity activity = start("Greetings/5");
        select(activity, R.id.spinnerLanguageList, R.id.textViewLanguage, "Hindi");
        select(activity, R.id.spinnerCatagoryList, R.id.textViewQuote, "Birthday");
        GridView grid = (GridView) activity.findViewById(R.id.gridViewMessageListItem);
        // Cell 0 holds the category heading, so quotes start at position 1 and position 2 is the
        // second quote.
        assertEquals("Birthday", ((TextView) grid.getChildAt(0)).getText().toString());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertResult(activity, "आपका जीवन खुशियों से भरा रहे।");
    }

    @Test
    public void longPressDeleteRewritesMyMessagesAndASavedMessageIsReturned() throws Exception {
        write("/MyMessages.json", "{\"MyMessages\":[{\"Message\":\"Get well soon\"},{\"Message\":\"See you\"}]}");
        Activity activity = start("Greetings/1");
        GridView grid = (GridView) activity.findViewById(R.id.gridViewMessageListItem);
        // Cell 1 holds the first saved message. A long press opens the dialog whose delete button
        // removes that message.
        grid.getChildAt(1).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonDialogAlbumDelete).performClick();
        // Idled before the file is read back, so any work the delete posted has run.
        idle();
        assertEquals("{\"MyMessages\":[{\"Message\":\"See you\"}]}", CommonUtils.readFile(myBase + "/MyMessages.json"));
        grid.getChildAt(1).performClick();
        assertResult(activity, "See you");
    }

    @Test
    public void withoutTheQuotesFolderTheSavedMessagesShow() throws Exception {
        // With the Quotes folder copied in setUp deleted, MyMessages.json is the only source, and
        // its message must still show and be returned.
        CommonUtils.DeleteRecursiveFolder(new File(myBase + "/Quotes"), true, true);
        write("/MyMessages.json", "{\"MyMessages\":[{\"Message\":\"See you\"}]}");
        Activity activity = start("Greetings/1");
        ((GridView) activity.findViewById(R.id.gridViewMessageListItem)).getChildAt(1).performClick();
        assertResult(activity, "See you");
    }

    @Test
    public void openedFromTheBirthdayDesignWithNoSavedMessagesItsQuotesShow() {
        Activity activity = start("Greetings/Birthday");
        GridView grid = (GridView) activity.findViewById(R.id.gridViewMessageListItem);
        // No MyMessages.json is written here, so the grid must show the Birthday quotes rather
        // than stay hidden.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("Birthday", ((TextView) grid.getChildAt(0)).getText().toString());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertResult(activity, "Many happy returns of the day!");
    }

    @Test
    public void afterALanguageWithoutThePreviousCategoryTheDesignCategoryIsShown() {
        Activity activity = start("Greetings/Birthday");
        select(activity, R.id.spinnerCatagoryList, R.id.textViewQuote, "Anniversary");
        select(activity, R.id.spinnerLanguageList, R.id.textViewLanguage, "Hindi");
        // Per the test name, Hindi lacks the Anniversary category chosen before, so the selection
        // must fall back to position 1, the design's category, and the grid must stay visible.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerCatagoryList)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gridViewMessageListItem).getVisibility());
    }

    private Activity start(String clipartFolderCodePath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageSelectionActivity.class);
        intent.putExtra("clipartFolderCodePath", clipartFolderCodePath);
        Activity activity = Robolectric.buildActivity(MessageSelectionActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Picks the spinner entry whose view shows text, as a user would. */
    private void select(Activity activity, int spinnerId, int textId, String text) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // A null convert view makes the adapter build a fresh view for each position, so its
            // text can be read whatever the spinner has laid out.
            View view = spinner.getAdapter().getView(i, null, spinner);
            if (((TextView) view.findViewById(textId)).getText().toString().equals(text)) {
                spinner.setSelection(i);
                // In real selection mode the listener fires on a later layout pass, so the looper
                // is idled before returning.
                idle();
                return;
            }
        }
        // Fails at once when no entry shows the text, instead of leaving the previous selection in
        // place.
        throw new AssertionError(text + " not offered");
    }

    private void assertResult(Activity activity, String quote) {
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(activity.isFinishing());
        // The default of false means a missing "selection" extra fails the check.
        assertTrue(result.getBooleanExtra("selection", false));
        assertEquals(quote, result.getStringExtra("Quotes"));
    }

    private void idle() {
        // Five 20 ms steps advance the main looper by 100 ms in total, running work posted in
        // between as well as short delayed posts.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    private void write(String path, String text) throws Exception {
        File file = new File(myBase + path);
        // Creates missing parent folders, and the stream then overwrites any file already at that
        // path.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
