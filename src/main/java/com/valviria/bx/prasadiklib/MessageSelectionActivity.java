/*
 * Lets the user pick a text and hands it back to the calling activity: either a personal message
 * from MyMessages.json or a quote from an XML file in the Quotes folder. onCreate reads the
 * messages and turns each quote file's name into a language and category entry. It builds a list
 * of distinct languages from the design DB's Language object and fills two spinners. Choosing a
 * language rebuilds the category list. Choosing a category fills the sticky-header grid through
 * MessageAdapter or QuotesAdapter. Every adapter reads the activity's list fields, so a list must
 * be reassigned before the adapter that shows it is set.
 */
package com.valviria.bx.prasadiklib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every exit finishes with RESULT_OK, even going back, so the caller must read the boolean
 * "selection" extra to tell a pick from a cancel; a picked text is carried in the "Quotes" extra.
 */
public class MessageSelectionActivity extends AppCompatActivity {

    private StickyGridHeadersGridView myGridViewMessageListItem;
    private Spinner mySpinnerCatagoryList;
    private Spinner mySpinnerLanguageList;
    private Button myButtonBackMessageSelection;
    /**
     * Stays null when MyMessages.json is not valid JSON; getJSONArray then throws at the loop
     * below, the catch there swallows it, and the personal message list stays empty.
     */
    private JSONObject myMessageItemJsonObject = null;
    /**
     * Personal messages in file order; MessageAdapter holds this same list object, so
     * removeMessage's removal is seen by the adapter.
     */
    private ArrayList<MessageItem> myMessageItemArrayList = null;
    /**
     * One entry per plain file in the Quotes folder, with language, category code and category
     * name taken from the file name.
     */
    private ArrayList<QuoteMessageItem> myQuotesMessageItemArrayList = null;
    /**
     * Quotes now shown in the grid; QuotesAdapter and the grid's item click listener read this
     * field directly, and each quote category selection replaces it.
     */
    public ArrayList<Quotes> myQuotesItemArrayList = null;
    /**
     * Path supplied by the caller; only its last path segment is used, as the preferred category
     * code.
     */
    private String myClipartFolderCodePath = "";
    JSONArray messageArray = null;
    private TextView myTextViewNoMessageFound;
    private MessageAdapter myMessageAdepter;
    private QuotesAdapter myQuotesAdapter;
    private CategoryAdapter myCategoryAdepter;
    private LanguageAdapter myLanguageAdepter;
    /**
     * True from a language change until the next category selection is handled; only while it is
     * true does the My Messages branch jump to the preferred category.
     */
    private boolean myIsDefaultCategorySelectionOn = true;
    /**
     * Category spinner entries: a "My Messages" entry with code "-1", then the quote files for the
     * chosen language, and an "All" entry with code "-2" when there are enough files.
     */
    ArrayList<QuoteMessageItem> myCategoryArrayList = null;
    /**
     * Distinct display languages, each paired with the language code of the first quote file that
     * produced that name.
     */
    ArrayList<QuotesLanguageData> myLanguageArrayList = null;
    String myDesignDbLanguage = null;
    private JSONObject myDesignDbJsonObject;
    private JSONObject myDesignDbLanguageJsonObject;
    /**
     * Grid section headers: each entry's noOfFiles is how many consecutive grid items sit under
     * categoryName, so the counts must add up to the bound adapter's item count.
     */
    private ArrayList<MessageHeaderData> myMessageHeaderDataArrayList;
    private String mySelectedCategoryCode = "";
    /**
     * Code of the category chosen last, kept so the same category can be chosen again after the
     * language changes.
     */
    private String myLastSelectedCategoryCode = "";
    /**
     * Together with the next flag, makes the restore of the last category run once per language
     * change, and then only through a single setSelection.
     */
    private boolean myIsCategorySetSelectionCalled = false;
    private boolean myIsSetLastCategoryOnLanguageChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_selection);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            myClipartFolderCodePath = extras.getString("clipartFolderCodePath");
        }
        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);

        // The text after the last slash is the preferred category: "x/y/07" gives index 3 and code
        // "07", and a path with no slash gives index -1, so the whole string is used.
        int slashSymbolIndex = myClipartFolderCodePath.lastIndexOf("/");
        mySelectedCategoryCode = myClipartFolderCodePath.substring(slashSymbolIndex+1, myClipartFolderCodePath.length());
        String messageItemListJsonFilePath = CommonUtils.SDCardBasePath + "/MyMessages.json";
        String quotesFolderPath = CommonUtils.SDCardBasePath + "/Quotes";
        String txtMessageItemList = CommonUtils.readFile(messageItemListJsonFilePath);
        myTextViewNoMessageFound = (TextView)findViewById(R.id.textViewNoMessageFound);
        try {
            myMessageItemJsonObject = new JSONObject(txtMessageItemList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        myMessageItemArrayList = new ArrayList<MessageItem>();
        myGridViewMessageListItem = (StickyGridHeadersGridView) findViewById(R.id.gridViewMessageListItem);
        myButtonBackMessageSelection = (Button)findViewById(R.id.buttonBackMessageSelection);
        mySpinnerCatagoryList = (Spinner) findViewById(R.id.spinnerCatagoryList);
        mySpinnerLanguageList = (Spinner) findViewById(R.id.spinnerLanguageList);

        try {
            // Each array element becomes one MessageItem, and an element without "Message" gets
            // "". An exception stops the loop, but the items added before it stay in the list.
            messageArray = myMessageItemJsonObject.getJSONArray("MyMessages");
            for (int i = 0; i < messageArray.length(); i++) {
                JSONObject childJSONObjectMessage = messageArray.getJSONObject(i);
                String messageText = CommonUtils.getStringFromJson(childJSONObjectMessage , "Message", "");
                MessageItem messageItem = new MessageItem();
                messageItem.message = messageText;
                myMessageItemArrayList.add(messageItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        myButtonBackMessageSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });

        //Get language from Design DB json
        String designDbJsonfilePath = CommonUtils.SDCardBasePath + "/ProductJson/" + CommonUtils.GreetingDesignDbFileName;
        String productDesignDbJson = CommonUtils.readFile(designDbJsonfilePath);
        // The Language object maps language codes to display names and is used only to label the
        // language spinner.
        if (!productDesignDbJson.isEmpty()) {
            try {
                myDesignDbJsonObject = new JSONObject(productDesignDbJson);
                myDesignDbLanguageJsonObject = myDesignDbJsonObject.getJSONObject("Language");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //Get folderlist for quotes item
        myQuotesMessageItemArrayList = new ArrayList<QuoteMessageItem>();
        File quotesItemDirectory = new File(quotesFolderPath);
        // get all the files from a directory; none when the Quotes folder is missing
        File[] quotesfileList = quotesItemDirectory.listFiles();
        // listFiles returns null when the Quotes folder is missing or is not a directory; an empty
        // array makes the loop run zero times.
        if (quotesfileList == null) quotesfileList = new File[0];
        for (File file : quotesfileList) {
            if (file.isFile()) {
                QuoteMessageItem quoteMessageItem = new QuoteMessageItem();
                quoteMessageItem.myFileName = file.getName();
                String[] fileNameSplitLanguagecategoryFileName = quoteMessageItem.myFileName.split("@");
                String languageCategoryCode = fileNameSplitLanguagecategoryFileName[1];
                String languagecode = "";
                String categorycode = "";
                // Without a dash both codes stay empty, so the file is grouped under the empty
                // language code.
                if(languageCategoryCode.contains("-")) {
                    // Only the first two dash pieces are used: "en-03-b" still gives "en" and
                    // "03".
                    String[] fileNameSplitLanguagecategoryCode = languageCategoryCode.split("-");
                    languagecode = fileNameSplitLanguagecategoryCode[0];
                    categorycode = fileNameSplitLanguagecategoryCode[1];
                }
                String categoryName = CommonUtils.getFilenameWithoutExt(fileNameSplitLanguagecategoryFileName[2]);

                quoteMessageItem.myLanguage = languagecode;
                quoteMessageItem.myCategoryCode = categorycode;
                quoteMessageItem.myCategoryName = categoryName;
                myQuotesMessageItemArrayList.add(quoteMessageItem);
            }
        }

        myLanguageArrayList = new ArrayList<QuotesLanguageData>();
        // Duplicates are detected by display name, not by code; isLanguageFound is true while the
        // name is still absent. Files coded "en", "fr", "en" give two entries, and each keeps the
        // code of its first file.
        for(int i = 0; i< myQuotesMessageItemArrayList.size(); i++)
        {
            String language = CommonUtils.getStringFromJson(myDesignDbLanguageJsonObject,myQuotesMessageItemArrayList.get(i).myLanguage,"");
            boolean isLanguageFound = true;
            for(int j = 0; j< myLanguageArrayList.size(); j++)
            {
                if(myLanguageArrayList.get(j).myQuotesLanguage.equals(language))
                {
                    isLanguageFound = false;
                    break;
                }
            }
            if(isLanguageFound) {
                QuotesLanguageData quotesLanguageData = new QuotesLanguageData();
                quotesLanguageData.myQuotesLanguage = language;
                quotesLanguageData.myQuotesLanguageCode = myQuotesMessageItemArrayList.get(i).myLanguage;

                myLanguageArrayList.add(quotesLanguageData);
            }
        }

        // The spinner reports the initial selection during layout, after onCreate returns, so the
        // language listener registered below still receives it and builds the category list.
        if (myLanguageArrayList.size() > 0) {
            myLanguageAdepter = new LanguageAdapter(this);
            mySpinnerLanguageList.setAdapter(myLanguageAdepter);
            int selectedLanguageIndex = 0;
            for(int i = 0; i< myLanguageArrayList.size(); i++) {
                // Starts on CommonUtils.DefaultLanguageCode when some file uses it, otherwise on
                // the first language found.
                if (myLanguageArrayList.get(i).myQuotesLanguageCode.toString().equals(CommonUtils.DefaultLanguageCode)) {
                    selectedLanguageIndex = i;
                    break;
                }
            }
            mySpinnerLanguageList.setSelection(selectedLanguageIndex);
        }
        else
        {
            // With no quote files the only category is My Messages, and no language listener call
            // will build the list, so it is built and bound here.
            mySpinnerLanguageList.setEnabled(false);
            myCategoryArrayList = new ArrayList<QuoteMessageItem>();
            addMyMessageObjectToCategoryList();
            setCategoryListAdapter();
        }

        mySpinnerLanguageList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes myLanguageArrayList because LanguageAdapter is backed by
                // that list.
                String selectedLanguageCode = myLanguageArrayList.get(position).myQuotesLanguageCode.toString();
                myCategoryArrayList = new ArrayList<QuoteMessageItem>();
                addMyMessageObjectToCategoryList();
                for(int i = 0; i< myQuotesMessageItemArrayList.size(); i++) {
                    if(myQuotesMessageItemArrayList.get(i).myLanguage.equals(selectedLanguageCode))
                    {
                        myCategoryArrayList.add(myQuotesMessageItemArrayList.get(i));
                    }
                }
                // Codes are compared as strings, so "03", "10", "9" stay in that order. The "-1"
                // My Messages code sorts before codes that begin with a digit or letter, since '-'
                // comes before '0'.
                Collections.sort(myCategoryArrayList, new CategoryDataComparator());

                // More than two entries means My Messages plus at least two quote files. "All" is
                // appended after sorting, so it is always last.
                if(myCategoryArrayList.size() > 2)
                {
                    QuoteMessageItem quoteMessageItem = new QuoteMessageItem();
                    quoteMessageItem.myCategoryCode = "-2";
                    quoteMessageItem.myFileName = "All";
                    quoteMessageItem.myCategoryName = "All";
                    quoteMessageItem.myLanguage = "All";
                    myCategoryArrayList.add(quoteMessageItem);
                }
                // Arms the one-time attempt to select the previously chosen category again in the
                // new language's list.
                if(!myLastSelectedCategoryCode.isEmpty())
                {
                    myIsSetLastCategoryOnLanguageChange = true;
                    myIsCategorySetSelectionCalled = false;
                }
                myIsDefaultCategorySelectionOn = true;
                // Setting the new adapter makes the category spinner select position 0, which runs
                // the category listener below.
                setCategoryListAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mySpinnerCatagoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Either a quote file name or one of the names "My Messages" and "All" that mark
                // the special entries.
                String fileName = myCategoryArrayList.get(position).myFileName.toString();
                int lastSelectedCategoryCodePos = -1;
                // When the old code is found, this pass loads nothing and only calls setSelection.
                // The spinner then calls this listener again for that position, and the flag set
                // below stops a second search, so that second call loads the grid.
                if(myIsSetLastCategoryOnLanguageChange && !myIsCategorySetSelectionCalled) {
                    for(int k = 0; k< myCategoryArrayList.size(); k++) {
                        if(myCategoryArrayList.get(k).myCategoryCode.toString().equals(myLastSelectedCategoryCode)) {
                            lastSelectedCategoryCodePos = k;
                            break;
                        }
                    }
                    myIsSetLastCategoryOnLanguageChange = false; // tried once, found or not
                }
                if (lastSelectedCategoryCodePos > -1)
                {
                    mySpinnerCatagoryList.setSelection(lastSelectedCategoryCodePos);
                    myIsCategorySetSelectionCalled = true;
                }
                else if (fileName.equalsIgnoreCase("My Messages"))
                {
                    // One header covers every personal message, which is the header removeMessage
                    // later decrements at index 0.
                    if (myMessageItemArrayList.size() > 0)
                    {
                        myMessageHeaderDataArrayList = new ArrayList<MessageHeaderData>();
                        MessageHeaderData messageHeaderData = new MessageHeaderData();
                        messageHeaderData.categoryName = "My Messages";
                        messageHeaderData.noOfFiles = myMessageItemArrayList.size();
                        myMessageHeaderDataArrayList.add(messageHeaderData);

                        //Set message list adapter
                        myMessageAdepter = new MessageAdapter(MessageSelectionActivity.this, myMessageItemArrayList);
                        myGridViewMessageListItem.setAdapter(myMessageAdepter);
                        myGridViewMessageListItem.setVisibility(View.VISIBLE);
                        myTextViewNoMessageFound.setVisibility(View.GONE);
                        myMessageAdepter.notifyDataSetChanged();
                        myGridViewMessageListItem.invalidateViews();
                    }
                    else if(myCategoryArrayList.size() > 1 && myIsDefaultCategorySelectionOn)
                    {
                        int defaultCategoryIndex = -1;
                        for(int i = 0; i< myCategoryArrayList.size(); i++) {
                            if(myCategoryArrayList.get(i).myCategoryCode.toString().equals(mySelectedCategoryCode)) {
                                defaultCategoryIndex = i;
                                break;
                            }
                        }
                        if(defaultCategoryIndex > 0)
                        {
                            mySpinnerCatagoryList.setSelection(defaultCategoryIndex);
                            myGridViewMessageListItem.setVisibility(View.VISIBLE);
                            myTextViewNoMessageFound.setVisibility(View.GONE);
                        }
                        else
                        {
                            myGridViewMessageListItem.setVisibility(View.GONE);
                            myTextViewNoMessageFound.setVisibility(View.VISIBLE);
                        }
                    }
                    else if(myLanguageArrayList.size() > 0)
                    {
                        myGridViewMessageListItem.setVisibility(View.GONE);
                        myTextViewNoMessageFound.setVisibility(View.VISIBLE);
                    }
                    else {
                        // No languages and no personal messages leave nothing to offer; the dialog
                        // helper is asked to finish the activity.
                        CommonUtils.showAlertDialogWithFinishActivity(MessageSelectionActivity.this, "3001 - Error: No Messages found.", CommonUtils.AlertTitle, true, -5, null);
                    }
                }
                else if(fileName.equalsIgnoreCase("All"))
                {
                    // Concatenates the quotes of every category in spinner order and adds a header
                    // only for categories that returned quotes, so header counts match runs in the
                    // combined list. The loop also passes "My Messages" and "All"; they add quotes
                    // only if a file of that name exists in the Quotes folder, otherwise the
                    // caught FileNotFoundException yields an empty list.
                    myQuotesItemArrayList = new ArrayList<Quotes>();
                    myMessageHeaderDataArrayList = new ArrayList<MessageHeaderData>();
                    for(int i= 0; i< myCategoryArrayList.size(); i++) {
                        String actualFilename = myCategoryArrayList.get(i).myFileName.toString();
                        File file = new File(actualFilename);
                        // getName strips any directory part; names from listFiles are already
                        // bare, and callXmlPullParser resolves them under the Quotes folder.
                        String truncatedFilename = file.getName();
                        String currentCategoryName = myCategoryArrayList.get(i).myCategoryName.toString();
                        ArrayList<Quotes> tempQuotesItemArrayList = callXmlPullParser(truncatedFilename);
                        //Set the record counts
                        if (tempQuotesItemArrayList.size() > 0) {
                            myQuotesItemArrayList.addAll(tempQuotesItemArrayList);
                            MessageHeaderData messageHeaderData = new MessageHeaderData();
                            messageHeaderData.categoryName = currentCategoryName;
                            messageHeaderData.noOfFiles = tempQuotesItemArrayList.size();
                            myMessageHeaderDataArrayList.add(messageHeaderData);
                        }
                    }
                    if (myQuotesItemArrayList.size() > 0) {
                        myQuotesAdapter = new QuotesAdapter(MessageSelectionActivity.this);
                        myGridViewMessageListItem.setAdapter(myQuotesAdapter);
                        myGridViewMessageListItem.setVisibility(View.VISIBLE);
                        myTextViewNoMessageFound.setVisibility(View.GONE);
                        myGridViewMessageListItem.invalidateViews();
                        myQuotesAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        myGridViewMessageListItem.setVisibility(View.GONE);
                        myTextViewNoMessageFound.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    File file = new File(fileName);
                    String truncatedFilename = file.getName();
                    // A single quote file gets one header named after its category, covering all
                    // of its quotes.
                    myQuotesItemArrayList = callXmlPullParser(truncatedFilename);
                    if (myQuotesItemArrayList.size() > 0) {
                        myMessageHeaderDataArrayList = new ArrayList<MessageHeaderData>();
                        MessageHeaderData messageHeaderData = new MessageHeaderData();
                        messageHeaderData.categoryName = myCategoryArrayList.get(position).myCategoryName;
                        messageHeaderData.noOfFiles = myQuotesItemArrayList.size();
                        myMessageHeaderDataArrayList.add(messageHeaderData);

                        myQuotesAdapter = new QuotesAdapter(MessageSelectionActivity.this);
                        myGridViewMessageListItem.setAdapter(myQuotesAdapter);
                        myGridViewMessageListItem.setVisibility(View.VISIBLE);
                        myTextViewNoMessageFound.setVisibility(View.GONE);
                        myGridViewMessageListItem.invalidateViews();
                        myQuotesAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        myGridViewMessageListItem.setVisibility(View.GONE);
                        myTextViewNoMessageFound.setVisibility(View.VISIBLE);
                    }
                }
                // Runs on every branch, including the restore pass, whose later repeat call
                // overwrites it with the restored code.
                myLastSelectedCategoryCode = myCategoryArrayList.get(position).myCategoryCode.toString();
                // Clears the jump-to-preferred-category mode so that later manual picks of My
                // Messages don't redirect.
                myIsDefaultCategorySelectionOn = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Returns the tapped quote's text as the result. MessageAdapter's item views carry their
        // own click listeners, so personal message taps are handled there instead.
        myGridViewMessageListItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String tempMessageText = myQuotesItemArrayList.get(position).getQuote();
                Intent output = new Intent();
                output.putExtra("selection", true);
                output.putExtra("Quotes", tempMessageText);
                setResult(RESULT_OK, output);
                finish();
            }
        });

    }

    /**
     * Both callers add the My Messages entry first, so on their paths the list is never empty when
     * this runs.
     */
    private void setCategoryListAdapter() {
        if (myCategoryArrayList.size() > 0) {
            myCategoryAdepter = new CategoryAdapter(this);
            mySpinnerCatagoryList.setAdapter(myCategoryAdepter);
        } else {
            CommonUtils.showAlertDialogWithFinishActivity(MessageSelectionActivity.this, "3002 - Error: No Quotes found.", CommonUtils.AlertTitle, true, -5, null);
        }
    }

    /**
     * The category listener recognises this entry by its file name "My Messages", compared without
     * regard to case; its code "-1" is what gets recorded as the last category.
     */
    private void addMyMessageObjectToCategoryList() {
        QuoteMessageItem quoteMessageItem = new QuoteMessageItem();
        quoteMessageItem.myCategoryCode = "-1";
        quoteMessageItem.myFileName = "My Messages";
        quoteMessageItem.myCategoryName = "My Messages";
        quoteMessageItem.myLanguage = "My Messages";
        myCategoryArrayList.add(quoteMessageItem);
    }


    /**
     * The argument is a bare file name resolved under SDCardBasePath/Quotes; a missing file is
     * caught and gives an empty list, which callers treat as "nothing to show".
     */
    private ArrayList<Quotes> callXmlPullParser(String filePath) {
        File file;
        FileInputStream fileInputStream;
        ArrayList<Quotes> returnQuotesItemArrayList = new ArrayList<Quotes>();
        try {
            XmlPullParserHandler parser = new XmlPullParserHandler();
            file = new File(CommonUtils.SDCardBasePath + "/Quotes/" + filePath);
            fileInputStream = new FileInputStream(file);
            returnQuotesItemArrayList = parser.parse(fileInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return returnQuotesItemArrayList;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on each resume, not only on create.
        CommonUtils.closeOnCrashApp(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 115 is handled. A positive selection from that child is passed on as this
        // activity's own result, and the activity finishes.
        switch (requestCode) {
            case 115:
            {
                if (data != null && resultCode == RESULT_OK) {
                    boolean flag = data.getBooleanExtra("selection", false);
                    try {
                        if (flag) {
                            String addedMessageText = data.getStringExtra("Quotes");
                            Intent outputData = new Intent();
                            outputData.putExtra("selection", true);
                            outputData.putExtra("Quotes", addedMessageText);
                            setResult(RESULT_OK, outputData);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        backClicked();
    }

    /**
     * Cancel path: selection is false and no "Quotes" extra is set.
     */
    private void backClicked() {
        Intent output = new Intent();
        output.putExtra("selection", false);
        setResult(RESULT_OK, output);
        finish();
    }

    /**
     * pos is the index into myMessageItemArrayList taken from the long-pressed view's tag; nothing
     * is removed unless OK is tapped.
     */
    private void deleteMessageDialog(Context context, final int pos) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dialog_message);
        TextView deleteText = (TextView) dialog.findViewById(R.id.textViewDialogDeleteMsg);
        Button okButton = (Button) dialog.findViewById(R.id.buttonDialogAlbumDelete);
        Button cancelButton = (Button) dialog.findViewById(R.id.buttonDialogAlbumCancel);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeMessage(pos);
                dialog.cancel();
            }

        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void removeMessage(int pos) {
        // Removes the message and lowers the single My Messages header count so header and item
        // totals stay equal. With 3 messages, removing pos 1 leaves 2 and a header count of 2.
        myMessageItemArrayList.remove(pos);
        MessageHeaderData messageHeaderData = myMessageHeaderDataArrayList.get(0);
        messageHeaderData.noOfFiles = messageHeaderData.noOfFiles - 1;
        myMessageHeaderDataArrayList.set(0, messageHeaderData);
        try {

            // The file is rebuilt from the whole remaining list rather than edited. If writing
            // fails the error is only printed, and the in-memory removal stays in place.
            JSONObject jsonMessageItemObject = new JSONObject();
            JSONArray jsonArrayMessageItem = new JSONArray();
            for(int i = 0; i< myMessageItemArrayList.size(); i++) {
                JSONObject jsonObjectMessageItem = new JSONObject();
                CommonUtils.putStringToJson(jsonObjectMessageItem, "Message", myMessageItemArrayList.get(i).message.toString());
                jsonArrayMessageItem.put(jsonObjectMessageItem);
            }
            jsonMessageItemObject.put("MyMessages", jsonArrayMessageItem);
            File messageFile = new File(CommonUtils.SDCardBasePath + "/MyMessages.json");
            // Delete and recreate so the file holds only the new JSON text.
            messageFile.delete();
            messageFile.createNewFile();
            Writer output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(messageFile)));
            output.append(jsonMessageItemObject.toString());
            output.flush();
            output.close();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A new adapter over the same list rebinds the grid; once the last message is gone the
        // placeholder text is shown instead.
        if(myMessageItemArrayList.size() > 0) {
            myMessageAdepter = new MessageAdapter(MessageSelectionActivity.this, myMessageItemArrayList);
            myMessageAdepter.notifyDataSetChanged();
            myGridViewMessageListItem.setAdapter(myMessageAdepter);
        }
        else
        {
            myGridViewMessageListItem.setVisibility(View.GONE);
            myTextViewNoMessageFound.setVisibility(View.VISIBLE);
        }
    }

    //Inner class Start

    private class MessageItem {
        /**
         * Text shown in the grid and returned as the "Quotes" extra.
         */
        public String message;
    }

    /**
     * Shows the list passed in, under the header sections in the activity's
     * myMessageHeaderDataArrayList; clicking an item returns its text, and long-pressing it offers
     * deletion.
     */
    private class MessageAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

        private ArrayList<MessageItem> myArrayList;
        private LayoutInflater mInflater;

        public MessageAdapter(Context context, ArrayList<MessageItem> msgItem) {
            mInflater = LayoutInflater.from(context);
            this.myArrayList = msgItem;

        }

        public int getCount() {

            return myArrayList.size();
        }

        ;

        public Object getItem(int position) {
            return myArrayList.get(position);
        }

        ;

        public long getItemId(int position) {
            return position;
        }

        ;

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.message_item_list, null);
                holder = new ViewHolder();
                holder.myTextViewMessage = (TextView) convertView.findViewById(R.id.textViewMessage);
                convertView.setTag(holder);
                // The position is kept under its own resource-id key so it does not clash with the
                // ViewHolder stored by setTag(holder).
                convertView.setTag(R.string.view_message_position, position);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the tag when the click happens, so a recycled view uses the
                        // position it was bound to last rather than the one it was created for.
                        int pos = Integer.parseInt(v.getTag(R.string.view_message_position).toString());
                        String msgText = myArrayList.get(pos).message;
                        Intent output = new Intent();
                        output.putExtra("selection", true);
                        output.putExtra("Quotes", msgText);
                        setResult(RESULT_OK, output);
                        finish();
                    }
                });

                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = Integer.parseInt(v.getTag(R.string.view_message_position).toString());
                        // Returning true consumes the long press, so no click follows it.
                        deleteMessageDialog(MessageSelectionActivity.this, pos);
                        return true;
                    }
                });
            }

            if (convertView != null) {
                // A recycled view must point at the position it now shows
                convertView.setTag(R.string.view_message_position, position);
                holder = (MessageAdapter.ViewHolder) convertView.getTag();
                int pos = Integer.parseInt(convertView.getTag(R.string.view_message_position).toString());
                String messageText =  myArrayList.get(pos).message;
                holder.myTextViewMessage.setText(messageText);
            }

            return convertView;
        }
        class ViewHolder {
            private TextView myTextViewMessage;
        }

        protected class HeaderViewHolder {
            public TextView textView;
        }

        @Override
        public int getCountForHeader(int i) {
            // Header i spans the next noOfFiles grid items, in list order.
            return myMessageHeaderDataArrayList.get(i).noOfFiles;
        }

        @Override
        public int getNumHeaders() {
            return myMessageHeaderDataArrayList.size();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                // Inflated against the parent for layout params but not attached; the grid adds
                // the view itself.
                convertView = mInflater.inflate(R.layout.quote_grid_header, parent, false);
                holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            holder.textView.setText(myMessageHeaderDataArrayList.get(position).categoryName.toString());
            return convertView;
        }
    }

    /**
     * Reads myQuotesItemArrayList and the header list from the activity when called, not from a
     * copy, so the category listener assigns both before creating this adapter.
     */
    private class QuotesAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

        private LayoutInflater mInflater;
        public QuotesAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {

            return myQuotesItemArrayList.size();
        }

        ;

        public Object getItem(int position) {
            return myQuotesItemArrayList.get(position);
        }

        ;

        public long getItemId(int position) {
            return position;
        }

        ;

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.message_item_list, null);
                holder = new ViewHolder();
                holder.myTextViewMessage = (TextView) convertView.findViewById(R.id.textViewMessage);
                convertView.setTag(holder);
                convertView.setTag(R.string.view_quote_position, position);
            }

            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
                // Unlike MessageAdapter, item clicks here go to the grid's OnItemClickListener,
                // which uses the same position.
                String messageText = myQuotesItemArrayList.get(position).getQuote();
                holder.myTextViewMessage.setText(messageText);
            }

            return convertView;
        }
        class ViewHolder {
            private TextView myTextViewMessage;
        }

        protected class HeaderViewHolder {
            public TextView textView;
        }

        @Override
        public int getCountForHeader(int i) {
            // Same header scheme as MessageAdapter; the "All" branch adds one header per non-empty
            // category.
            return myMessageHeaderDataArrayList.get(i).noOfFiles;
        }

        @Override
        public int getNumHeaders() {
            return myMessageHeaderDataArrayList.size();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            QuotesAdapter.HeaderViewHolder holder;
            if (convertView == null) {
                holder = new QuotesAdapter.HeaderViewHolder();
                convertView = mInflater.inflate(R.layout.quote_grid_header, parent, false);
                holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (QuotesAdapter.HeaderViewHolder) convertView.getTag();
            }

            holder.textView.setText(myMessageHeaderDataArrayList.get(position).categoryName.toString());
            return convertView;
        }
    }

    /**
     * Labels each spinner row with myCategoryName, so the special entries show "My Messages" and
     * "All".
     */
    private class CategoryAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public CategoryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {

            return myCategoryArrayList.size();
        }

        ;

        public Object getItem(int position) {
            return myCategoryArrayList.get(position);
        }

        ;

        public long getItemId(int position) {
            return position;
        }

        ;

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.category_quote_list_item, null);
                holder = new ViewHolder();
                holder.myTextViewQuoteListItem = (TextView) convertView.findViewById(R.id.textViewQuote);
                convertView.setTag(holder);
            }

            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
                holder.myTextViewQuoteListItem.setText(myCategoryArrayList.get(position).myCategoryName);
            }

            return convertView;
        }

        class ViewHolder {
            private TextView myTextViewQuoteListItem;
        }
    }

    /**
     * Labels each row with the display name from the design DB; the spinner listener maps the
     * position back to the code.
     */
    private class LanguageAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public LanguageAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {

            return myLanguageArrayList.size();
        }

        ;

        public Object getItem(int position) {
            return myLanguageArrayList.get(position);
        }

        ;

        public long getItemId(int position) {
            return position;
        }

        ;

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.category_language_list_item, null);
                holder = new ViewHolder();
                holder.myTextViewLanguageListItem = (TextView) convertView.findViewById(R.id.textViewLanguage);
                convertView.setTag(holder);
            }

            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
                holder.myTextViewLanguageListItem.setText(myLanguageArrayList.get(position).myQuotesLanguage);
            }

            return convertView;
        }

        class ViewHolder {
            private TextView myTextViewLanguageListItem;
        }
    }

    /**
     * Built either from a Quotes file name in onCreate or as one of the special entries with codes
     * "-1" and "-2".
     */
    private class QuoteMessageItem {
        String myFileName;
        String myCategoryCode;
        String myLanguage;
        String myCategoryName;
    }

    /**
     * A grid section: its title and how many items follow it.
     */
    class MessageHeaderData {
        int noOfFiles = 0;
        String categoryName = "";
    }

    /**
     * myQuotesLanguage is the display name from the design DB, used for dedupe and display;
     * myQuotesLanguageCode is the code matched against file names.
     */
    private class QuotesLanguageData {
        String myQuotesLanguage;
        String myQuotesLanguageCode;
    }

    public class CategoryDataComparator implements Comparator<QuoteMessageItem> {

        /**
         * Plain String.compareTo on the category codes, so the order is by character code, not
         * numeric value.
         */
        @Override
        public int compare(QuoteMessageItem data1, QuoteMessageItem data2) {
            //(-ve)a less than b, (0) equals, (+ve) a greater than b
            return data1.myCategoryCode.compareTo(data2.myCategoryCode);

        }
    }
}
