// Stands in for the QuadFlask colour picker library (com.flask.colorpicker), which is not served:
// builds an AlertDialog around a ColorPickerView; the positive button hands over the picked colour.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private AlertDialog.Builder myBuilder;
    private Context myContext;
    private int myInitialColor;
    private int myDensity = 8;
    private OnColorSelectedListener myListener;
    private String myPositiveText;
    private ColorPickerClickListener myPositiveListener;
    private String myNegativeText;
    private DialogInterface.OnClickListener myNegativeListener;

    private ColorPickerDialogBuilder(Context context) {
        myContext = context;
        myBuilder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        myBuilder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        myInitialColor = initialColor;
        return this;
    }

    /**
     * This stub ignores the wheel type and always draws a single ring of fully saturated hues,
     * whereas the library chooses its flower or circle renderer from this value.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        myDensity = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        myListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        myPositiveText = text;
        myPositiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        myNegativeText = text;
        myNegativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        final ColorPickerView pickerView = new ColorPickerView(myContext, myDensity, myInitialColor);
        pickerView.setOnColorSelectedListener(myListener);
        myBuilder.setView(pickerView);
        if (myPositiveListener != null) {
            myBuilder.setPositiveButton(myPositiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    myPositiveListener.onClick(dialog, pickerView.getSelectedColor(), pickerView.getAllColors());
                }
            });
        }
        if (myNegativeListener != null) {
            myBuilder.setNegativeButton(myNegativeText, myNegativeListener);
        }
        return myBuilder.create();
    }
}
