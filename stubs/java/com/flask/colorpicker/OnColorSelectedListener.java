// Stands in for the QuadFlask colour picker library (com.flask.colorpicker), which is not served:
// told of each colour the user touches in the wheel.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
