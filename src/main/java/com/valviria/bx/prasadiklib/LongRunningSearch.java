/*
 * Filters a JSON contact list by a search text on a background thread and returns the matches to
 * the Context that created the task. The constructor stores the inputs, builds a non-cancelable
 * progress dialog and casts the Context to LongRunningSearchHandler. onPreExecute shows the
 * dialog, doInBackground collects the matching contacts into {"SearchedContacts":[...]}, and
 * onPostExecute dismisses the dialog and hands the result to the handler. A plain search keeps
 * contacts where any searched field contains the text, ignoring case; a "key=value" text with a
 * field map keeps those where a mapped field starts with the value.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The execute arguments are not read; the search text, contact JSON and field map all come from
 * the constructor.
 */
public class LongRunningSearch extends AsyncTask<String, String, String> {

    protected Context ctx;
    protected ProgressDialog progressDlg;
    private String myInfo;
    private JSONObject theSearchFromJsonObject;
    /**
     * mySpecificSearchJsonString maps a lowercase key to a comma-separated list of contact field
     * names; when it is null the "key=value" mode is off.
     */
    String mySearchText, mySpecificSearchJsonString;

    private LongRunningSearchHandler handler;

    public LongRunningSearch(Context mContext, String dialogTitle, String searchText, JSONObject theJsonObject, String specificSearchJsonString){
        ctx = mContext;
        myInfo = dialogTitle;
        progressDlg = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
        progressDlg.setMessage(myInfo);
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(false);

        theSearchFromJsonObject = theJsonObject;
        mySearchText = searchText;
        mySpecificSearchJsonString = specificSearchJsonString;
        // The Context must implement LongRunningSearchHandler, or this cast throws
        // ClassCastException while the task is being built.
        handler = (LongRunningSearch.LongRunningSearchHandler) ctx;
    }

    public interface LongRunningSearchHandler {
        /**
         * Receives the JSON text {"SearchedContacts":[...]} and the search text exactly as passed
         * in, untrimmed and with any "key=" prefix.
         */
        void LongRunningSearchComplete(String data, String searchText);
    }

    protected void onPreExecute() {
        super.onPreExecute();

        // Shown on the UI thread before doInBackground starts; being non-cancelable and
        // indeterminate, it stays until onPostExecute dismisses it.
        progressDlg.show();
    }

    @Override
    protected String doInBackground(String... aurl) {

        JSONObject jsonSearchFields = null;
        JSONArray jsonSearchContacts = null;

        try {
            // "SearchFields" may be missing. Without "Contacts" the array stays null, the count
            // stays zero and the result is an empty "SearchedContacts" array.
            jsonSearchFields  = theSearchFromJsonObject.optJSONObject("SearchFields");
            jsonSearchContacts = theSearchFromJsonObject.getJSONArray("Contacts");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int contactCount = 0;
        if(jsonSearchContacts != null){
            contactCount = jsonSearchContacts.length();
        }

        JSONArray jsonSearchedResult = new JSONArray();

        String jsonValue = "";
        int tmpindex;
        String _searchText, jsonKey;
        // Trimmed once here for the plain mode; the "key=value" mode overwrites it for each
        // contact.
        _searchText = mySearchText.trim();
        for (int i = 0; i < contactCount; i++) {

            JSONObject eachContactObj = null;
            // Reset for each contact, so the "SL.no" check only stops repeats within one contact,
            // not across contacts that share an "SL.no".
            String lastSLnoValue = null;
            try {
                // An entry that is not a JSON object throws here; the error is ignored and the
                // contact is skipped.
                eachContactObj = jsonSearchContacts.getJSONObject(i);
            } catch (Exception e) {
            }
            if (eachContactObj != null) {

                Iterator<?> keys;
                boolean isSpecificSearch = false;
                // Example: with a field map {"bloodgroup":"Blood,BG"}, the text "Blood Group = O+"
                // gives jsonKey "BloodGroup", compared as "bloodgroup", so fields "Blood" and "BG"
                // are checked for values starting with "o+". The map is parsed again for every
                // contact.
                if((mySpecificSearchJsonString != null) && mySearchText.contains("=")){
                    isSpecificSearch = true;

                    tmpindex = mySearchText.indexOf("=");
                    jsonKey = mySearchText.substring(0, tmpindex);
                    jsonKey = jsonKey.replaceAll(" ","");
                    System.out.println("jsonkey:"+jsonKey);
                    List<String> fieldNameList = new ArrayList<String>();
                    try {
                        JSONObject specificSearchJsonObject = new JSONObject(mySpecificSearchJsonString.toString());
                        Iterator<?> search_keys = specificSearchJsonObject.keys();
                        while( search_keys.hasNext() ) {
                            final String s_key = (String) search_keys.next();
                            System.out.println("key111:"+s_key);
                            if(s_key.equals(jsonKey.toLowerCase().trim())){
                                String lkValue = CommonUtils.getStringFromJson(specificSearchJsonObject,s_key,"");

                                // The names are not trimmed, so "Blood, BG" yields the field name
                                // " BG" with its leading space.
                                String[] values=lkValue.split(",");
                                for (int j=0; j<values.length; j++){
                                    fieldNameList.add(values[j]);
                                }
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The text after the first "=" is trimmed, like the plain-search text.
                    _searchText = mySearchText.substring((tmpindex + 1), mySearchText.length()).trim();

                    // If no map key matches or the map fails to parse, the list is empty and this
                    // contact matches nothing; there is no fallback to all fields.
                    keys = fieldNameList.iterator();
                }else {
                    // Only the keys of "SearchFields" choose the fields to compare; its values are
                    // not used. Without it every key of the contact is searched.
                    if(jsonSearchFields !=null) {
                        keys = jsonSearchFields.keys();
                    }else {
                        keys = eachContactObj.keys();
                    }
                }
                // compare in lower case: a specific search matches values starting with the text,
                // otherwise values containing the text.
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    System.out.println("key:"+key);
                    // An empty search text matches any value, because every string contains and
                    // starts with "", so each contact with at least one searched field is
                    // returned.
                    jsonValue = CommonUtils.getStringFromJson(eachContactObj,key,"");
                    System.out.println("jsonvalue:"+jsonValue);

                    if(isSpecificSearch == true){
                        if(CommonUtils.getStringFromJson(eachContactObj,key,"").toLowerCase().startsWith(_searchText.toLowerCase())) {
                            try {
                                String thisSlNo = CommonUtils.getStringFromJson(eachContactObj, "SL.no", "");
                                // Several matching fields in one contact add it only once, by
                                // comparing "SL.no" with the one this contact was added under.
                                if (!thisSlNo.equals(lastSLnoValue)) {
                                    // The contact is copied by reparsing its text, so the result
                                    // holds new objects rather than the input's.
                                    jsonSearchedResult.put(new JSONObject(eachContactObj.toString()));
                                    lastSLnoValue = thisSlNo;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        if (CommonUtils.getStringFromJson(eachContactObj,key,"").toLowerCase().contains(_searchText.toLowerCase())) {
                            try {
                                String thisSlNo = CommonUtils.getStringFromJson(eachContactObj, "SL.no", "");
                                if (!thisSlNo.equals(lastSLnoValue)) {
                                    jsonSearchedResult.put(new JSONObject(eachContactObj.toString()));
                                    lastSLnoValue = thisSlNo;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        JSONObject searchedJsonObject = new JSONObject();
        try {
            searchedJsonObject.put("SearchedContacts", jsonSearchedResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Always an object holding "SearchedContacts", even when the input had no contacts or
        // nothing matched.
        return searchedJsonObject.toString();
    }

    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String data) {
        progressDlg.dismiss();
        // The dialog is dismissed before the handler runs, both on the UI thread.
        handler.LongRunningSearchComplete(data, mySearchText);
    }
}
