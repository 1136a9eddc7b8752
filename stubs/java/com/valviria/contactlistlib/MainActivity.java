// Stands in for the maker's contact-list library (com.valviria.contactlistlib), which can't be had:
// the contact list of DesignDetailsActivity's single contact pick, written from that one caller.
package com.valviria.contactlistlib;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valviria.bx.prasadiklib.CommonUtils;
import com.valviria.bx.prasadiklib.LongRunningSearch;
import com.valviria.bx.prasadiklib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contact list for DesignDetailsActivity's single contact pick (request 803; extras ContactJsonPath,
 * singleSelectionType, RequiredLibDataJson). Lists the device's contacts, searches them with
 * LongRunningSearch, and writes the pick to ContactJsonPath as
 * {"Error", "RequiredLibDataJson", "Contacts":[{"Name","ContactId","PhotoUri"}]} (PhotoUri: the
 * contact's photo row, Contacts/<id>/photo, or "" when it has no photo). Returns contactsJsonPath,
 * or error=true when the contacts cannot be read or the file cannot be written.
 */
public class MainActivity extends AppCompatActivity implements LongRunningSearch.LongRunningSearchHandler {

    private String myContactJsonPath = "";
    private String myRequiredLibDataJson = "";
    private JSONObject myContactsJsonObject;
    private ArrayList<JSONObject> myShownContacts = new ArrayList<JSONObject>();
    private ArrayAdapter<String> myContactAdapter;
    private EditText myEditTextSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        setTitle(R.string.contacts_title);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            myContactJsonPath = extras.getString("ContactJsonPath", "");
            myRequiredLibDataJson = extras.getString("RequiredLibDataJson", "{}");
        }

        // The search JSON: "SearchFields" names what a plain search looks at, "SL.no" numbers the
        // contacts
        myContactsJsonObject = new JSONObject();
        JSONArray contactsArray = new JSONArray();
        try {
            JSONObject searchFields = new JSONObject();
            searchFields.put("Name", "");
            myContactsJsonObject.put("SearchFields", searchFields);
            Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                    null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    JSONObject eachContact = new JSONObject();
                    eachContact.put("SL.no", "" + (contactsArray.length() + 1));
                    eachContact.put("Name", cursor.getString(1) == null ? "" : cursor.getString(1));
                    eachContact.put("ContactId", "" + cursor.getLong(0));
                    contactsArray.put(eachContact);
                }
                cursor.close();
            }
            myContactsJsonObject.put("Contacts", contactsArray);
        } catch (Exception e) {
            // no permission to read contacts, or no contacts provider
            e.printStackTrace();
            returnError();
            return;
        }

        ListView myListViewContacts = (ListView) findViewById(R.id.listViewContacts);
        myContactAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        myListViewContacts.setAdapter(myContactAdapter);
        showContacts(contactsArray);

        myListViewContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                contactPicked(myShownContacts.get(position));
            }
        });

        myEditTextSearch = (EditText) findViewById(R.id.editTextContactSearch);
        Button myButtonSearch = (Button) findViewById(R.id.buttonContactSearch);
        myButtonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty search shows every contact again
                String searchText = myEditTextSearch.getText().toString();
                if (searchText.trim().isEmpty()) {
                    showContacts(myContactsJsonObject.optJSONArray("Contacts"));
                } else {
                    new LongRunningSearch(MainActivity.this, getString(R.string.contacts_searching), searchText, myContactsJsonObject, null).execute("");
                }
            }
        });
    }

    @Override
    public void LongRunningSearchComplete(String data, String searchText) {
        try {
            showContacts(new JSONObject(data).getJSONArray("SearchedContacts"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showContacts(JSONArray contactsArray) {
        myShownContacts.clear();
        myContactAdapter.clear();
        for (int i = 0; i < contactsArray.length(); i++) {
            JSONObject eachContact = contactsArray.optJSONObject(i);
            myShownContacts.add(eachContact);
            myContactAdapter.add(CommonUtils.getStringFromJson(eachContact, "Name", ""));
        }
        myContactAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the picked contact, with its photo's Uri, and returns the path.
     */
    private void contactPicked(JSONObject contact) {
        try {
            String contactId = CommonUtils.getStringFromJson(contact, "ContactId", "0");
            File jsonFile = new File(myContactJsonPath);
            jsonFile.getParentFile().mkdirs();

            String photoUri = "";
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);
            if (photoStream != null) {
                photoStream.close();
                photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).toString();
            }

            JSONObject pickedContact = new JSONObject();
            pickedContact.put("Name", CommonUtils.getStringFromJson(contact, "Name", ""));
            pickedContact.put("ContactId", contactId);
            pickedContact.put("PhotoUri", photoUri);
            JSONObject selectionJson = new JSONObject();
            selectionJson.put("Error", "");
            selectionJson.put("RequiredLibDataJson", myRequiredLibDataJson);
            selectionJson.put("Contacts", new JSONArray().put(pickedContact));

            OutputStream jsonOutput = new FileOutputStream(jsonFile);
            jsonOutput.write(selectionJson.toString().getBytes("UTF-8"));
            jsonOutput.close();

            Intent myIntent = new Intent();
            myIntent.putExtra("contactsJsonPath", myContactJsonPath);
            myIntent.putExtra("error", false);
            setResult(RESULT_OK, myIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            returnError();
        }
    }

    private void returnError() {
        Intent myIntent = new Intent();
        myIntent.putExtra("error", true);
        setResult(RESULT_OK, myIntent);
        finish();
    }
}
