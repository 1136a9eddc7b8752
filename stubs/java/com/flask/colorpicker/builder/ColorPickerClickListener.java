// Stands in for the QuadFlask colour picker library (com.flask.colorpicker), which is not served:
// the positive button's listener, handed the picked colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
