/*
 * Lists video tutorials in a grid from a JSON list file on external storage. A tutorial already
 * saved on the device plays at once; otherwise the user is offered a download in the background,
 * after which it plays. onCreate picks one of two setups by package name. One setup reads a single
 * list file. The other loads the English list and adds a button fragment whose callbacks reload
 * the list from an English or Hindi file. The parsers fill the shared myTutorialArrayList, which
 * the adapter, click handlers and download task all index by position. myLanguageFolderName
 * decides the subfolder that both the exists check and the download target use. Results from the
 * player that ask the app to close are passed back to this activity's caller.
 */
package com.valviria.bx.prasadiklib;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialsActivity extends AppCompatActivity implements ButtonsFragment.FragmentButtonClickHandler {

    private Button mybuttonBackTutorials;
    /**
     * This list is shared by the adapter, the click handlers and the download task. Each language
     * load reassigns it rather than clearing it. The adapter reads it through this field on every
     * call, so a redraw sees the new list.
     */
    private ArrayList<TutorialData> myTutorialArrayList;
    private GridView myGridViewSelectTutorialsUrlList;
    /**
     * Holds the parsed list file. It is null until a parse succeeds, and the language loaders
     * reset it to null when a parse fails.
     */
    private JSONObject myTutorialsUrlJsonObj = null;
    private FrameLayout myFrameLayoutContainer;
    /**
     * Holds the button layout JSON read from assets. It is never overwritten, so each language
     * switch marks its button starting from this original rather than from the previous update.
     */
    private String myGetFragmentstring = "";
    /**
     * Set only when the single-list setup parses its file. It is passed to the no-tutorials alert.
     */
    private boolean myIsPrasadikTutorial = false;
    /**
     * Names the download subfolder under Tutorial. It stays empty in the single-list setup, so
     * files go straight into Tutorial. It becomes English or Hindi after a successful language
     * load.
     */
    private  String myLanguageFolderName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorials);
        CommonUtils.setCommonVariables(this,this);
        CommonUtils.closeOnCrashApp(this); // both need for closing application if crash happen
        //initialized the variables
        myTutorialArrayList = new ArrayList<>();
        myGridViewSelectTutorialsUrlList = (GridView) findViewById(R.id.gridViewSelectTutorialsUrlList);
        mybuttonBackTutorials = (Button) findViewById(R.id.buttonBackTutorials);
        // The package check selects the setup. A match gets one fixed list and a hidden button
        // container. Any other package gets the language switcher.
        if (getApplicationContext().getPackageName().equals("com.valviria.prasadik")) {
            myFrameLayoutContainer = (FrameLayout) findViewById(R.id.frameLayoutContainer);
            myFrameLayoutContainer.setVisibility(View.GONE);
            String myFilePath = CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurl.json";
            File myFile = new File(myFilePath);
            AssetManager assetManager = getAssets();
            // The list is copied from assets only when no file exists yet, so a copy already on
            // storage is used instead of the bundled one.
            if (!myFile.exists()) {
                CommonUtils.copyFilefromAsset(assetManager, "tutorialsurl.json", myFilePath, "Data");
            }
            String myTutorialsUrlFile = CommonUtils.readFile(myFilePath);
            try {
                myTutorialsUrlJsonObj = new JSONObject(myTutorialsUrlFile);
                myIsPrasadikTutorial = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A parse failure leaves the object null. The reinstall alert is then shown, and
            // onCreate returns before any adapter or listener is set.
            if (myTutorialsUrlJsonObj == null) {
                CommonUtils.showAlertDialogWithFinishActivity(this, "Unable to load Tutorials files, Please reinstall application.", CommonUtils.AlertTitle, true, -5, null);
                return;
            } else {
                addTutorialData();
            }
        } else {
            //default english tutorial should be loaded.
            myGridViewSelectTutorialsUrlList.invalidateViews();
            // English is loaded first, so the grid starts in English and the folder name is
            // English before any button is pressed.
            callForEnglishTutorial();

            myFrameLayoutContainer = (FrameLayout) findViewById(R.id.frameLayoutContainer);
            // to set the bottom view height to the fragment container.
            ViewGroup.LayoutParams myLayoutParams = myFrameLayoutContainer.getLayoutParams();
            myLayoutParams.height = CommonUtils.cuBottomViewHeight;
            myFrameLayoutContainer.setLayoutParams(myLayoutParams);
            // The fragment is added only on first creation. On recreation the fragment manager
            // restores the one already attached; the language buttons still update it.
            myGetFragmentstring = CommonUtils.readFileFromAssets("TutorialsLanguageJson.json", this);
            if (savedInstanceState == null) {
                ButtonsFragment myFragment = new ButtonsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("fragmentString", myGetFragmentstring);
                myFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().add(R.id.frameLayoutContainer, myFragment).commit();
            }
        }

        // Both setups meet here. An empty list, from a file with no Tutorial entries or a failed
        // parse, shows the no-tutorials alert instead of setting an adapter.
        if (myTutorialArrayList.size() > 0) {
            TutorialAdepter tutorialAdapter = new TutorialAdepter(this);
            myGridViewSelectTutorialsUrlList.setAdapter(tutorialAdapter);
        } else {
            CommonUtils.showAlertDialogWithFinishActivity(this, "No tutorials found.", CommonUtils.AlertTitle, myIsPrasadikTutorial, -5, null);
        }
        myGridViewSelectTutorialsUrlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The local path mirrors the download target. For example, DownloadUrl
                // .../intro.mp4 with folder Hindi gives base/Tutorial/Hindi/intro.mp4.
                // File.getName keeps only the last segment of the URL.
                String url = myTutorialArrayList.get(i).tutorialDownloadUrl;
                String fileName = new File(url).getName();
                String tutorialFolerName = CommonUtils.SDCardBasePath+"/Tutorial/"+myLanguageFolderName;
                if(myLanguageFolderName.isEmpty()) {
                    tutorialFolerName = CommonUtils.SDCardBasePath+"/Tutorial";
                }

                File myDestFile = new File(tutorialFolerName+"/"+fileName);
                // A saved file plays at once under request 122, whose result onActivityResult
                // checks. Otherwise the download dialog is offered.
                if (myDestFile.exists()) {
                    Uri myuri = CommonUtils.getUriFromFile(TutorialsActivity.this,myDestFile);
                    Intent myPlayerIntent = new Intent(TutorialsActivity.this, PlayerActivity.class).setData(myuri)
                            .putExtra("content_id", "")
                            .putExtra("content_vdotype", "")
                            .putExtra("content_type", 3);
                    startActivityForResult(myPlayerIntent, 122);
                } else {
                    downloadDialog(TutorialsActivity.this, i);
                }
            }
        });
        mybuttonBackTutorials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Back reports done=false as an OK result before closing.
                intent.putExtra("done", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Appends one entry for each element of the Tutorial array. A missing field becomes an empty
     * string through the default. It appends to whatever list is current, so the language loaders
     * create a new list first. A malformed element ends the loop early, and the entries read
     * before it are kept.
     */
    private void addTutorialData() {
        try {
            JSONArray jsonArray = myTutorialsUrlJsonObj.getJSONArray("Tutorial");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject arrayObj = jsonArray.getJSONObject(i);
                String tutorialTitle = CommonUtils.getStringFromJson(arrayObj, "Title", "");
                String tutorialUrl = CommonUtils.getStringFromJson(arrayObj, "Url", "");
                String tutorialDownloadUrl = CommonUtils.getStringFromJson(arrayObj, "DownloadUrl", "");

                TutorialData myTutorialData = new TutorialData();
                myTutorialData.tutorialTitle = tutorialTitle;
                myTutorialData.tutorialUrl = tutorialUrl;
                myTutorialData.tutorialDownloadUrl = tutorialDownloadUrl;
                myTutorialArrayList.add(myTutorialData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with the English one. It copies tutorialsurlEn.json from assets if absent,
     * then parses it. On success it sets the folder name, creates the English subfolder and fills
     * the list. On a parse failure the list stays empty and the reinstall alert is shown.
     */
    private void callForEnglishTutorial() {
        myTutorialArrayList = new ArrayList<>();
        myGridViewSelectTutorialsUrlList.invalidateViews();
        String myFilePath = CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurlEn.json";
        File myFile = new File(myFilePath);
        AssetManager assetManager = getAssets();
        if (!myFile.exists()) {
            CommonUtils.copyFilefromAsset(assetManager, "tutorialsurlEn.json", myFilePath, "Data");
        }
        String myTutorialsUrlFile = CommonUtils.readFile(myFilePath);
        try {
            myTutorialsUrlJsonObj = new JSONObject(myTutorialsUrlFile);
        } catch (JSONException e) {
            e.printStackTrace();
            myTutorialsUrlJsonObj = null;
        }
        // null when this list did not parse
        if (myTutorialsUrlJsonObj == null) {
            CommonUtils.showAlertDialogWithFinishActivity(this, "Unable to load Tutorials files, Please reinstall application.", CommonUtils.AlertTitle, true, -5, null);
            return;
        } else {
            myLanguageFolderName = "English";
            CommonUtils.createExDirectory(myLanguageFolderName,this,CommonUtils.SDCardBasePath+"/Tutorial");
            addTutorialData();
        }
    }

    /**
     * Follows the same steps as the English loader, with the Hindi file and folder. The two must
     * build folder names the same way so downloads land where the item click looks.
     */
    private void callForHindiTutorial() {
        myTutorialArrayList = new ArrayList<>();
        myGridViewSelectTutorialsUrlList.invalidateViews();
        String myFilePath = CommonUtils.SDCardBasePath + "/Tutorial/tutorialsurlHi.json";
        File myFile = new File(myFilePath);
        AssetManager assetManager = getAssets();
        if (!myFile.exists()) {
            CommonUtils.copyFilefromAsset(assetManager, "tutorialsurlHi.json", myFilePath, "Data");
        }

        String myTutorialsUrlFile = CommonUtils.readFile(myFilePath);

        try {
            myTutorialsUrlJsonObj = new JSONObject(myTutorialsUrlFile);
        } catch (JSONException e) {
            e.printStackTrace();
            myTutorialsUrlJsonObj = null;
        }
        if (myTutorialsUrlJsonObj == null) {
            CommonUtils.showAlertDialogWithFinishActivity(this, "Unable to load Tutorials files, Please reinstall application.", CommonUtils.AlertTitle, true, -5, null);
            return;
        } else {
            myLanguageFolderName = "Hindi";
            CommonUtils.createExDirectory(myLanguageFolderName,this,CommonUtils.SDCardBasePath+"/Tutorial");
            addTutorialData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.closeOnCrashApp(this);
    }

    /**
     * Requests 121 and 122 are handled alike. When the returned intent carries AutoCloseApp true,
     * the flag is forwarded as this activity's OK result and the activity finishes, so the close
     * request travels up the chain of callers. Any other result leaves the list open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        if (requestCode == 121){
            if (intentData != null) {
                boolean myData = intentData.getBooleanExtra("AutoCloseApp", false);
                if (myData) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("AutoCloseApp", true);
                    setResult(RESULT_OK, mIntent);
                    finish();
                    return;
                }
            }
        } else if (requestCode == 122) {
            if (intentData != null) {
                boolean myData = intentData.getBooleanExtra("AutoCloseApp", false);
                if (myData) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("AutoCloseApp", true);
                    setResult(RESULT_OK, mIntent);
                    finish();
                    return;
                }
            }
        }
    }

    @Override
    public void FragmentButtonClickOneComplete(String url, String strVlaue, View varButton) {

    }

    @Override
    public void FragmentButtonClickTwoComplete(String url, String strVlaue, View varButton) {

    }

    @Override
    public void FragmentButtonClickThreeComplete(String url, String strVlaue, View varButton) {
        // The button's tag says which language this slot stands for. Slot three reloads English
        // only when tagged english; otherwise the click does nothing.
        if (varButton.getTag(R.string.view_click) != null) {
            if (varButton.getTag(R.string.view_click).toString().equals("english")) {
                // Marks button Id 3 as selected by swapping its background image name, then
                // rebuilds the fragment from that JSON. A null or empty result leaves the fragment
                // as it was.
                String _tempData = CommonUtils.updateView(myGetFragmentstring, "Id", "3", "BackgroundImage", "toolbar_blank_button", "toolbar_blank_button_selected");
                if (_tempData != null && !_tempData.isEmpty()) {
                    ((ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer)).initializeFragment(_tempData);
                }

                callForEnglishTutorial();
                // invalidateViews redraws the grid from the new list, because the adapter reads
                // the field rather than a copy.
                myGridViewSelectTutorialsUrlList.invalidateViews();
            }
        }
    }

    @Override
    public void FragmentButtonClickFourComplete(String url, String strVlaue, View varButton) {


    }

    @Override
    public void FragmentButtonClickFiveComplete(String url, String strVlaue, View varButton) {
        if (varButton.getTag(R.string.view_click) != null) {
            // Slot five mirrors slot three for Hindi, using Id 5.
            if (varButton.getTag(R.string.view_click).toString().equals("hindi")) {
                String _tempData = CommonUtils.updateView(myGetFragmentstring, "Id", "5", "BackgroundImage", "toolbar_blank_button", "toolbar_blank_button_selected");
                if (_tempData != null && !_tempData.isEmpty()) {
                    ((ButtonsFragment) getFragmentManager().findFragmentById(R.id.frameLayoutContainer)).initializeFragment(_tempData);
                }

                callForHindiTutorial();
                myGridViewSelectTutorialsUrlList.invalidateViews();
            }
        }
    }

    /**
     * Shows a confirm dialog with no title for the tutorial at thePosition. Download starts the
     * background task and closes the dialog; Cancel only closes it. The position is fixed when the
     * dialog opens and is looked up in the list when Download is pressed.
     */
    private void downloadDialog(Context context, final int thePosition) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_download_tutorial);

        final TextView textViewtext = (TextView) dialog.findViewById(R.id.textViewDialogDownloadMsg);
        final Button btnDownload = (Button) dialog.findViewById(R.id.buttonDialogVideoDownload);
        final Button btncancel = (Button) dialog.findViewById(R.id.buttonDialogVideoCancel);
        //set values to button
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlPath = myTutorialArrayList.get(thePosition).tutorialDownloadUrl;
                String fileName = new File(urlPath).getName();
                // This variable holds the full file path, built the same way as
                // in the item click so the exists() check finds the finished file.
                String tutorialFilePath = CommonUtils.SDCardBasePath+"/Tutorial/"+myLanguageFolderName+"/"+fileName;
                if(myLanguageFolderName.isEmpty()) {
                    tutorialFilePath = CommonUtils.SDCardBasePath+"/Tutorial/"+fileName;
                }
                // The task gets the final path. It writes to that path plus .tmp and renames the
                // file only on success.
                new TutorialsActivity.LongRunningTutorialDownload(TutorialsActivity.this, "Please wait...", urlPath, tutorialFilePath).execute();
                dialog.cancel();
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Downloads one tutorial off the main thread under a modal progress dialog, then plays it. It
     * writes to a .tmp file and renames it only after a full download. This way the item click's
     * exists check, which looks for the name without .tmp, never finds a partial file.
     */
    public class LongRunningTutorialDownload extends AsyncTask<String, Long, Boolean> {
        private String mySourceUrl = "";
        private String myTargetPath = "";
        Context myCtx;
        String myInfo = "";
        private ProgressDialog progressDlg;
        String myTempTarget = "";

        public LongRunningTutorialDownload(Context theContext, String theInfo, String theSrcUrl, String theTargetPath) {
            myCtx = theContext;
            myInfo = theInfo;
            mySourceUrl = theSrcUrl;
            myTargetPath = theTargetPath;

            // The progress dialog is created only when a message is given. Every later use is
            // guarded by the same check.
            if (!myInfo.isEmpty()) {
                progressDlg = new ProgressDialog(theContext,
                        ProgressDialog.THEME_HOLO_DARK);
                progressDlg.setMessage(theInfo);
                progressDlg.setIndeterminate(true);
                // The dialog is not cancelable, so the user waits for the result.
                progressDlg.setCancelable(false);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!myInfo.isEmpty()) progressDlg.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The temporary name is, for example, .../intro.mp4.tmp. The execute parameters are
            // not read; both paths come from the constructor.
            myTempTarget = myTargetPath + ".tmp";
            return downloadTutorialVideo(mySourceUrl, myTempTarget);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (!myInfo.isEmpty()) progressDlg.dismiss();
            if (aBoolean) {
                //Rename(Move) file after complete download process
                File destFile = new File(myTargetPath);
                File srcFile = new File(myTempTarget);

                // Any older file at the target is removed first so the renamed file can take its
                // place.
                if (destFile.exists()) {
                    destFile.delete();
                }
                srcFile.renameTo(destFile); //Remove .tmp from file name.

                //Start player activity
                Uri myuri = CommonUtils.getUriFromFile(TutorialsActivity.this,new File(myTargetPath));
                Intent myPlayerIntent = new Intent(TutorialsActivity.this, PlayerActivity.class).setData(myuri)
                        .putExtra("content_id", "")
                        .putExtra("content_vdotype", "")
                        .putExtra("content_type", 3);
                // The tutorial plays under request 122, like the item click, so the same
                // auto-close handling applies.
                startActivityForResult(myPlayerIntent, 122);
            } else {
                // On failure the partial temp file is removed before the error alert is shown.
                CommonUtils.DeleteRecursiveFolder(new File(myTempTarget), true, false);
                CommonUtils.showAlertDialogWithFinishActivity(TutorialsActivity.this, "Error: Unable to download video.", CommonUtils.AlertTitle, false, -5, null);
            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            // Dismisses the dialog when the task is cancelled so it is not left on screen.
            if (!myInfo.isEmpty()) progressDlg.dismiss();
            super.onCancelled(aBoolean);
        }
    }

    /**
     * Describes one list entry. Title is shown in the grid, Url is used as the video id in the
     * share text, and DownloadUrl is both fetched and used for the local file name.
     */
    private class TutorialData {
        public String tutorialTitle;
        public String tutorialUrl;
        public String tutorialDownloadUrl;
    }

    private class TutorialAdepter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TutorialAdepter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myTutorialArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return myTutorialArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A tile is inflated only when no recycled view is passed in, and its child views are
            // kept in a ViewHolder tag. Listeners are attached again on every call.
            if (view == null) {
                view = mInflater.inflate(R.layout.tutorials_item_layout, null);
                ViewHolder newViewHolder = new ViewHolder();
                newViewHolder.myTextViewTutorialTitle = (TextView) view.findViewById(R.id.textViewTutorialTitle);
                newViewHolder.myImageViewTutorialImage = (ImageView) view.findViewById(R.id.imageViewTutorialImage);
                newViewHolder.myImageViewTutorialdownloadImage = (ImageView) view.findViewById(R.id.imageViewTutorialdownloadImage);
                newViewHolder.myImageViewTutorialShareImage = (ImageView) view.findViewById(R.id.imageViewTutorialShareImage);
                view.setTag(newViewHolder);
            }
            if (view != null) {
                ViewHolder myViewHolder = (ViewHolder) view.getTag();
                // a reused tile acts on the tutorial it shows now
                myViewHolder.myImageViewTutorialdownloadImage.setTag(position);
                myViewHolder.myImageViewTutorialShareImage.setTag(position);
                myViewHolder.myTextViewTutorialTitle.setText(myTutorialArrayList.get(position).tutorialTitle);

                myViewHolder.myImageViewTutorialdownloadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag holds the boxed position set above; toString and parseInt turn
                        // it back into an int.
                        int i = Integer.parseInt(v.getTag().toString());
                        downloadDialog(TutorialsActivity.this, i);
                    }
                });

                myViewHolder.myImageViewTutorialShareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = Integer.parseInt(v.getTag().toString());
                        // The share text joins the app name, the title and a video watch link
                        // whose id is the entry's Url field.
                        String message = getResources().getString(R.string.app_name)+" tutorial for '"+myTutorialArrayList.get(i).tutorialTitle+"' link: https://www.youtube.com/watch?v="+myTutorialArrayList.get(i).tutorialUrl;
                        CommonUtils.shareDefaultAndroid(TutorialsActivity.this,"",message);
                    }
                });
            }
            return view;
        }
    }

    class ViewHolder {
        private TextView myTextViewTutorialTitle;
        private ImageView myImageViewTutorialImage;
        private ImageView myImageViewTutorialdownloadImage;
        private ImageView myImageViewTutorialShareImage;
    }

    /**
     * Copies the remote file to theDestPath in 1 KB chunks and returns true when the stream ends.
     * On any exception, such as a bad URL or an I/O error, it prints the error, closes whichever
     * streams were opened and returns false. The file may then hold partial data, which the
     * download task deletes.
     */
    public static Boolean downloadTutorialVideo(String theUrl, String theDestPath) {

        InputStream input = null;
        OutputStream output = null;
        try {
            // The URL passes through the shared encoder before it is parsed.
            String myEncodedStr = CommonUtils.dgEncodeUrlString(theUrl);
            URL url = new URL(myEncodedStr);
            URLConnection connection = url.openConnection();
            connection.connect();
            // download the file
            input = new BufferedInputStream(url.openStream());
            output = new FileOutputStream(theDestPath);

            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
