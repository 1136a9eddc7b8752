/*
 * Lists the clipart files of one folder in a grid and returns the tapped one to the caller.
 * onCreate reads the intent extras, fills myClipartPathList once, and then attaches the grid's
 * adapter and click listener to that list. The adapter draws thumbnails from the list, and the
 * click listener returns the entry at the same position. Both the pick and Back finish with
 * RESULT_OK, and the "selection" extra tells them apart.
 */
package com.valviria.bx.prasadiklib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the cliparts of one design folder, Themes/<Type>/<clipartFolderCodePath>: the downloaded
 * copy under SDCardBasePath when it has files, else the bundled BMX-Demo copy in assets. A pick
 * returns selection=true with Id and Value (a storage path, or a path relative to the assets
 * folder); Back returns selection=false. Started by DesignDetailsActivity for request 110.
 */
public class ClipartSelection extends AppCompatActivity {

    /**
     * Echoed back unchanged in the result so the caller can match the pick to what it asked for.
     */
    private String myId = "";
    /**
     * Holds either absolute storage paths or paths relative to the assets folder, never both,
     * because bundled entries are added only when no downloaded file was found.
     */
    private ArrayList<String> myClipartPathList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipart_selection);

        // Must come first: it sets SDCardBasePath, which the folder lookup below reads.
        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);

        String clipartFolderCodePath = "";
        String clipartType = "";
        String clipartTitle = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            clipartFolderCodePath = extras.getString("clipartFolderCodePath", "");
            myId = extras.getString("Id", "");
            clipartType = extras.getString("Type", "");
            clipartTitle = extras.getString("cliaprt_title", "");
        }
        TextView myTextViewTitle = (TextView) findViewById(R.id.textViewClipartTitle);
        myTextViewTitle.setText(clipartTitle);

        // Downloaded cliparts first; their Value is the full storage path
        String clipartFolder = "Themes/" + clipartType + "/" + clipartFolderCodePath;
        // listFiles gives null when the folder is missing or unreadable, so that case simply falls
        // through to the bundled copy.
        File[] downloadedFiles = new File(CommonUtils.SDCardBasePath + "/" + clipartFolder).listFiles();
        if (downloadedFiles != null) {
            // File ordering compares path strings, so the grid lists files in name order.
            Arrays.sort(downloadedFiles);
            for (File eachFile : downloadedFiles) {
                // Sub-folders are skipped; only plain files become entries.
                if (eachFile.isFile()) {
                    myClipartPathList.add(eachFile.getAbsolutePath());
                }
            }
        }
        // Else the bundled copy; its Value is relative to the assets folder
        if (myClipartPathList.isEmpty()) {
            try {
                String[] bundledFiles = getAssets().list("BMX-Demo/" + clipartFolder);
                Arrays.sort(bundledFiles);
                for (String eachName : bundledFiles) {
                    myClipartPathList.add("BMX-Demo/" + clipartFolder + "/" + eachName);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        GridView myGridViewClipart = (GridView) findViewById(R.id.gridViewClipart);
        // An empty list, from both sources, shows textViewNoClipartFound instead of the grid.
        myGridViewClipart.setEmptyView(findViewById(R.id.textViewNoClipartFound));
        final String bundlePath = getResources().getString(R.string.bundle_path);
        // For example, 100 dp at a density of 2.0 gives 200 px square thumbnails.
        final int thumbSize = CommonUtils.dpsToPixal(this, 100);
        myGridViewClipart.setAdapter(new ArrayAdapter<String>(this, 0, myClipartPathList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(ClipartSelection.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                String clipartPath = getItem(position);
                // Storage entries start with SDCardBasePath. Any other entry is relative to the
                // assets folder, so bundle_path is put in front of it only for loading the image.
                if (!clipartPath.startsWith(CommonUtils.SDCardBasePath)) {
                    clipartPath = bundlePath + "/" + clipartPath;
                }
                CommonUtils.loadImageWithGlideWithoutCache(ClipartSelection.this, imageView, clipartPath, R.drawable.default_thumb);
                return imageView;
            }
        });

        myGridViewClipart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent myIntent = new Intent();
                myIntent.putExtra("selection", true);
                myIntent.putExtra("Id", myId);
                // The raw list entry is returned, so a bundled pick comes back without the
                // bundle_path prefix.
                myIntent.putExtra("Value", myClipartPathList.get(position));
                setResult(RESULT_OK, myIntent);
                finish();
            }
        });

        findViewById(R.id.buttonBackClipartSelection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backClicked();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again here because the process may have been restarted while this screen was in
        // the background.
        CommonUtils.closeOnCrashApp(this);
    }

    private void backClicked() {
        Intent myIntent = new Intent();
        myIntent.putExtra("selection", false);
        setResult(RESULT_OK, myIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system Back key also goes through backClicked, so the caller always gets
        // selection=false rather than a cancel with no data.
        backClicked();
    }
}
