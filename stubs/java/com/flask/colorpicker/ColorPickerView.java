// Stands in for the QuadFlask colour picker library (com.flask.colorpicker), which is not served:
// a wheel of `density` colours spread evenly around the hue circle; a touch picks the nearest one.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER }

    private int[] myColors;
    private int mySelectedColor;
    private OnColorSelectedListener myListener;
    private Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        myColors = new int[Math.max(density, 1)];
        for (int i = 0; i < myColors.length; i++) {
            myColors[i] = Color.HSVToColor(new float[]{360f * i / myColors.length, 1f, 1f});
        }
        mySelectedColor = initialColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        myListener = listener;
    }

    public int getSelectedColor() {
        return mySelectedColor;
    }

    public Integer[] getAllColors() {
        Integer[] all = new Integer[myColors.length];
        for (int i = 0; i < myColors.length; i++) {
            all[i] = myColors[i];
        }
        return all;
    }

    // Centre of dot i on the wheel, and the dot radius, for this view's size
    private float[] dotCentre(int i) {
        float radius = Math.min(getWidth(), getHeight()) * 0.38f;
        double angle = 2 * Math.PI * i / myColors.length;
        return new float[]{getWidth() / 2f + (float) (radius * Math.cos(angle)), getHeight() / 2f + (float) (radius * Math.sin(angle))};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dotRadius = Math.min(getWidth(), getHeight()) * 0.07f;
        // the picked colour fills the middle; each wheel colour is a dot, the picked one ringed
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setColor(mySelectedColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, dotRadius * 2, myPaint);
        for (int i = 0; i < myColors.length; i++) {
            float[] c = dotCentre(i);
            myPaint.setStyle(Paint.Style.FILL);
            myPaint.setColor(myColors[i]);
            canvas.drawCircle(c[0], c[1], dotRadius, myPaint);
            if (myColors[i] == mySelectedColor) {
                myPaint.setStyle(Paint.Style.STROKE);
                myPaint.setStrokeWidth(dotRadius / 3);
                myPaint.setColor(Color.BLACK);
                canvas.drawCircle(c[0], c[1], dotRadius * 1.3f, myPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // the nearest dot to the touch is picked
            int nearest = 0;
            float best = Float.MAX_VALUE;
            for (int i = 0; i < myColors.length; i++) {
                float[] c = dotCentre(i);
                float d = (c[0] - event.getX()) * (c[0] - event.getX()) + (c[1] - event.getY()) * (c[1] - event.getY());
                if (d < best) {
                    best = d;
                    nearest = i;
                }
            }
            mySelectedColor = myColors[nearest];
            invalidate();
            if (myListener != null) {
                myListener.onColorSelected(mySelectedColor);
            }
        }
        return true;
    }
}
