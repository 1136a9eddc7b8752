/*
 * Checks that LongRunningSearch, given a Contacts array and search text with no search fields or
 * SlNo, returns each matching contact once under SearchedContacts, in input order. The Caller
 * activity stores the data handed to its completion callback, which runs only after the main
 * looper is idled.
 */
package com.valviria.bx.prasadiklib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LongRunningSearchTest {

    /** A caller that hands in its handler, as the task asks of its callers. */
    public static class Caller extends Activity implements LongRunningSearch.LongRunningSearchHandler {
        String myData;

        @Override
        public void LongRunningSearchComplete(String data, String searchText) {
            myData = data;
        }
    }

    @Test
    public void withoutSearchFieldsOrSlNoEachMatchingContactIsFoundOnce() throws Exception {
        // Ravi matches in both fields, Asha in one, Meena in none
        JSONObject myContacts = new JSONObject("{\"Contacts\": [{\"Name\": \"Ravi\", \"City\": \"Rajkot\"},"
                + " {\"Name\": \"Asha\", \"City\": \"Agra\"}, {\"Name\": \"Meena\", \"City\": \"Delhi\"}]}");
        Caller myCaller = Robolectric.buildActivity(Caller.class).setup().get();
        // "ra" appears in "Ravi" and "Rajkot" only with a capital R, so the test expects a
        // case-insensitive match. Asha matches through "Agra", and a count of 2 shows Ravi is not
        // added once per matching field.
        new LongRunningSearch(myCaller, "Searching", "ra", myContacts, null).execute("").get();
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray myFound = new JSONObject(myCaller.myData).getJSONArray("SearchedContacts");
        assertEquals(2, myFound.length());
        assertEquals("Ravi", myFound.getJSONObject(0).getString("Name"));
        assertEquals("Asha", myFound.getJSONObject(1).getString("Name"));
    }
}
