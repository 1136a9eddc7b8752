package com.valviria.bx.prasadiklib;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bottom row of up to five buttons that a screen adds into its frameLayoutContainer. The row
 * is built from the JSON text in the "fragmentString" argument, and initializeFragment builds it
 * again from new text. The JSON holds a "Buttons" array, one object per button, in the order shown:
 * {"Buttons": [{"Id":"1","Caption":"Rotate","BackgroundImage":"toolbar_blank_button","ViewClick":"photorotate"}, ...]}
 * "Id" ("1" to "5") picks the host's FragmentButtonClickOneComplete ... FiveComplete callback,
 * "BackgroundImage" is a drawable name (CommonUtils.updateView swaps it to mark a selection) and
 * "ViewClick" becomes the button's R.string.view_click tag. A click hands the host the
 * background name, the caption and the button.
 */
public class ButtonsFragment extends Fragment {

    private LinearLayout myLinearLayoutButtons;
    private String myFragmentString;

    public interface FragmentButtonClickHandler {
        void FragmentButtonClickOneComplete(String imageName, String buttonCaption, View view);
        void FragmentButtonClickTwoComplete(String imageName, String buttonCaption, View view);
        void FragmentButtonClickThreeComplete(String imageName, String buttonCaption, View view);
        void FragmentButtonClickFourComplete(String imageName, String buttonCaption, View view);
        void FragmentButtonClickFiveComplete(String imageName, String buttonCaption, View view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myLinearLayoutButtons = new LinearLayout(getActivity());
        myLinearLayoutButtons.setOrientation(LinearLayout.HORIZONTAL);
        // Text given before the view existed (initializeFragment) wins over the argument.
        if (myFragmentString == null && getArguments() != null) {
            myFragmentString = getArguments().getString("fragmentString");
        }
        initializeFragment(myFragmentString);
        return myLinearLayoutButtons;
    }

    public void initializeFragment(String fragmentString) {
        myFragmentString = fragmentString;
        if (myLinearLayoutButtons == null) {
            return;
        }
        myLinearLayoutButtons.removeAllViews();
        try {
            JSONArray buttonsArray = new JSONObject(fragmentString).getJSONArray("Buttons");
            // One equally wide button per entry, at most five.
            for (int i = 0; i < buttonsArray.length() && i < 5; i++) {
                JSONObject buttonObject = buttonsArray.getJSONObject(i);
                final int buttonId = Integer.parseInt(buttonObject.optString("Id", "" + (i + 1)));
                final String caption = buttonObject.optString("Caption", "");
                final String backgroundImage = buttonObject.optString("BackgroundImage", "");
                Button button = new Button(getActivity());
                button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                button.setText(caption);
                button.setTextColor(Color.WHITE);
                button.setAllCaps(false);
                int backgroundId = getResources().getIdentifier(backgroundImage, "drawable", getActivity().getPackageName());
                if (backgroundId != 0) {
                    button.setBackgroundResource(backgroundId);
                }
                button.setTag(R.string.view_click, buttonObject.optString("ViewClick", ""));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The host screen answers the click in the callback of the button's Id.
                        FragmentButtonClickHandler handler = (FragmentButtonClickHandler) getActivity();
                        if (buttonId == 1) {
                            handler.FragmentButtonClickOneComplete(backgroundImage, caption, view);
                        } else if (buttonId == 2) {
                            handler.FragmentButtonClickTwoComplete(backgroundImage, caption, view);
                        } else if (buttonId == 3) {
                            handler.FragmentButtonClickThreeComplete(backgroundImage, caption, view);
                        } else if (buttonId == 4) {
                            handler.FragmentButtonClickFourComplete(backgroundImage, caption, view);
                        } else if (buttonId == 5) {
                            handler.FragmentButtonClickFiveComplete(backgroundImage, caption, view);
                        }
                    }
                });
                myLinearLayoutButtons.addView(button);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
