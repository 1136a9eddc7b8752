/*
 * Shows a swipeable image tutorial whose pages come from a comma-separated asset file, with a row
 * of indicator dots under the pager and a skip button. onCreate reads that file into the static
 * image-name array. The inner pager adapter and both dot methods take their sizes from that array,
 * so addPagerDots must run after it is filled. Each page inflates a layout and loads its image by
 * path through the shared image loader. Pressing skip or reaching the final page finishes the
 * activity with RESULT_OK and a "done" extra of false.
 */
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class HowtostartTutorialActivity extends AppCompatActivity {
    private static final int NUM_PAGES = 5;
    private ViewPager myViewPagerTutorial;
    /**
     * Static, so every instance of this activity shares one array, and each onCreate replaces its
     * contents.
     */
    private static String [] myTutorialImages;
    private Button myButtonSkip;
    TutorialPagerAdepter pagerAdapter;
    private List<ImageView> dots;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howtostart_tutorial);
        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this);

        myViewPagerTutorial = (ViewPager) findViewById(R.id.viewPagertutorial );
        myButtonSkip = (Button) findViewById(R.id.buttonSkip);
        // OR-ing the underline flag keeps the button's existing paint flags and only adds
        // underlining.
        myButtonSkip.setPaintFlags(myButtonSkip.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Stores "false" under the "tutorial" setting as soon as the screen opens, whichever way
        // the screen is later left.
        CommonUtils.setSettingPreference(this, "tutorial", "false");
        myButtonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the caller the same result as reaching the last page: RESULT_OK with
                // "done" set to false.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("done", false);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
        // The asset holds image file names separated by commas, and each name becomes one page in
        // file order.
        myTutorialImages = CommonUtils.readFileFromAssets("Data/howtostartimagelist.txt", this).split(",");
        if (myTutorialImages.length > 0) {
            pagerAdapter = new TutorialPagerAdepter(this);
            myViewPagerTutorial.setAdapter(pagerAdapter);
        }
        else
        {
            CommonUtils.showAlertDialogWithFinishActivity(this, "1101 - Error: No Tutorial found.", CommonUtils.AlertTitle,
                    true, -5, null);
        }
        addPagerDots();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.closeOnCrashApp(this);
    }

    class TutorialPagerAdepter extends PagerAdapter{
        private LayoutInflater inflater = null;
        Context context;
        /**
         * Fetches the inflater once, so each instantiateItem call can inflate a page without
         * looking up the service again.
         */
        public TutorialPagerAdepter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return myTutorialImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough. The cast requires the root of tutorial_image to be a
            // RelativeLayout.
            return (view == (RelativeLayout)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.tutorial_image,  container, false);
            ImageView imageView;
            imageView = (ImageView) view.findViewById(R.id.imageViewTutorial);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(params);
              // For the name x.png the loaded path becomes bundle_path +
              // "/HowToStartImages/x.png", and default_thumb is passed as the fallback image.
              String myFilePath = "HowToStartImages/"+myTutorialImages[position];

                int defaultImage = R.drawable.default_thumb;
                CommonUtils.loadImageWithGlideWithoutCache(HowtostartTutorialActivity.this, imageView,
                        getResources().getString(R.string.bundle_path)+"/"+myFilePath, defaultImage);
            view.setTag(position);
            // Add this view to the ViewPager
            container.addView(view);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, since that view doubles as the key
            // object.
            container.removeView((RelativeLayout)object);
        }
    }
    private void addPagerDots()
    {
        dots = new ArrayList<>();
        LinearLayout dotsLayout = (LinearLayout)findViewById(R.id.linearLayoutDots);
        // Makes one dot fewer than there are pages. With 5 names, dots 0 to 3 are created and page
        // 4 gets none, because selecting page 4 ends the tutorial.
        for(int i=0; i< myTutorialImages.length-1; i++)
        {
            ImageView dot = new ImageView(this);
            dot.setImageDrawable(getResources().getDrawable(R.drawable.dotdiselected));
            dotsLayout.addView(dot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dots.add(dot);
        }
        // Highlights the first dot, because the pager starts on page 0.
        selectDots(0);
        myViewPagerTutorial.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void selectDots(int index)
    {
        Resources resources = getResources();
        for(int i =0; i< myTutorialImages.length-1; i++)
        {
             // Only the dot at index gets the selected drawable, and every other dot goes back to
             // the deselected one.
             int id = (i == index)?(R.drawable.dotselected):(R.drawable.dotdiselected);
            Drawable drawable = resources.getDrawable(id);
            dots.get(i).setImageDrawable(drawable);
             // Reaching the last page ends the tutorial
             if(index == myTutorialImages.length-1)
            {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("done", false);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }
    }

}
