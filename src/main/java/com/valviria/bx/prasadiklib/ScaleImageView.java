/*
 * Holds one Matrix that maps the bitmap into the view. fitPhoto rebuilds it whenever the bitmap or
 * the size changes, and gestures then adjust it. Pinch and double tap go through zoomBy, which
 * clamps the scale between myMinScale and four times it; drags translate directly. Both paths end
 * in keepPhotoCovering, which clamps the translation and applies the matrix. myMinScale is shared
 * by all these paths and changed only by fitPhoto.
 */
package com.valviria.bx.prasadiklib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The photo the user adjusts before a save: pinch to zoom, drag to pan, double tap to zoom in or
 * back out. The photo always covers the whole view, so the view shows one rectangle of it, which
 * is what LongRunningCroppedBitmap cuts out through getImageMatrix().
 */
public class ScaleImageView extends ImageView {

    /**
     * fitPhoto resets it, so zoom and pan are lost on a new bitmap or a size change.
     */
    private Matrix myMatrix = new Matrix();
    /**
     * Stays 1 until fitPhoto runs with a drawable and a laid-out size.
     */
    private float myMinScale = 1f;
    private ScaleGestureDetector myScaleGestureDetector;
    private GestureDetector myGestureDetector;

    public ScaleImageView(Context context) {
        super(context);
        // The matrix given to setImageMatrix takes effect only with ScaleType.MATRIX.
        setScaleType(ScaleType.MATRIX);
        myScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous event, so calls compound; zoomBy clamps
                // the product.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        myGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Distances are the previous position minus the current one, so they are negated
                // to follow the finger.
                myMatrix.postTranslate(-distanceX, -distanceY);
                keepPhotoCovering();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoomed in goes back to the fitting size, otherwise to twice it.
                float scale = getCurrentScale();
                // Example: with myMinScale 0.5, a scale of 0.8 (over 0.75) goes back to 0.5, and
                // 0.6 goes to 1.0.
                float target = scale > myMinScale * 1.5f ? myMinScale : myMinScale * 2f;
                // The ratio makes zoomBy's multiplication land on the target.
                zoomBy(target / scale, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Before layout fitPhoto returns early, and onSizeChanged fits the bitmap later.
        fitPhoto();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPhoto();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        myScaleGestureDetector.onTouchEvent(event);
        myGestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void fitPhoto() {
        // The smallest scale at which the photo covers the view, centred.
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Only the width is tested for a drawable with no intrinsic size.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float photoWidth = drawable.getIntrinsicWidth();
        float photoHeight = drawable.getIntrinsicHeight();
        // The larger ratio covers both axes. Example: view 1000x800, photo 2000x1000 gives 0.5 and
        // 0.8, so 0.8 and a 1600x800 photo, shifted -300 to centre.
        myMinScale = Math.max(viewWidth / photoWidth, viewHeight / photoHeight);
        myMatrix.setScale(myMinScale, myMinScale);
        myMatrix.postTranslate((viewWidth - photoWidth * myMinScale) / 2f, (viewHeight - photoHeight * myMinScale) / 2f);
        setImageMatrix(myMatrix);
    }

    private float getCurrentScale() {
        float[] values = new float[9];
        myMatrix.getValues(values);
        // X alone is enough, since every scale here is uniform.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Between the fitting size and four times it.
        float scale = getCurrentScale();
        // Example: with myMinScale 0.8, scale 3.0 and factor 1.2, 3.6 is capped at 3.2.
        float newScale = Math.max(myMinScale, Math.min(scale * factor, myMinScale * 4f));
        // The matrix space starts inside the padding, so the focus point is shifted to match.
        myMatrix.postScale(newScale / scale, newScale / scale, focusX - getPaddingLeft(), focusY - getPaddingTop());
        keepPhotoCovering();
    }

    private void keepPhotoCovering() {
        // Pulls the photo back so no empty edge shows inside the view.
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float[] values = new float[9];
        myMatrix.getValues(values);
        float photoWidth = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float photoHeight = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The translation is kept between viewWidth - photoWidth and 0. Example: view 1000, photo
        // 1600 gives [-600, 0], so 50 becomes 0.
        float x = Math.min(0f, Math.max(viewWidth - photoWidth, values[Matrix.MTRANS_X]));
        float y = Math.min(0f, Math.max(viewHeight - photoHeight, values[Matrix.MTRANS_Y]));
        // Post-translating by the difference moves the photo and leaves its scale alone.
        myMatrix.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
        setImageMatrix(myMatrix);
    }
}
