package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the part of the photo that the ScaleImageView shows to the target file behind a
 * non-cancelable spinner. The view shows a bitmap decoded at the sample size in its
 * tag_scale_imageview_bitmap_samplesize tag, so the shown area is scaled back by it to cut the
 * full-size source file. A cut smaller than the minimum size is enlarged to reach it.
 */
public class LongRunningCroppedBitmap extends AsyncTask<String, String, String> {

    protected Context ctx;
    protected ProgressDialog progressDlg;
    private String mySrcFilePath;
    private int myCropTag;
    private String myBrowseType;
    private String myTargetFilePath;
    private String myTargetImageName;
    private int myMinWidth;
    private int myMinHeight;
    /**
     * The shown area in source-file pixels; null when the view shows no laid-out photo, and then
     * the whole photo is written.
     */
    private RectF myCropRect = null;

    private LongRunningCroppedBitmapHandler handler;

    public LongRunningCroppedBitmap(Context mContext, String message, String srcFilePath, int cropTag, String browseType, ScaleImageView scaleImageView, String targetFilePath, String targetImageName, int handle, int minWidth, int minHeight) {
        ctx = mContext;
        progressDlg = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
        progressDlg.setMessage(message);
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(false);
        mySrcFilePath = srcFilePath;
        myCropTag = cropTag;
        myBrowseType = browseType;
        myTargetFilePath = targetFilePath;
        myTargetImageName = targetImageName;
        myMinWidth = minWidth;
        myMinHeight = minHeight;
        handler = (LongRunningCroppedBitmapHandler) ctx;
        // The view's matrix is read here, on the UI thread: the inverse maps the view's inner box
        // onto the shown bitmap.
        int viewWidth = scaleImageView.getWidth() - scaleImageView.getPaddingLeft() - scaleImageView.getPaddingRight();
        int viewHeight = scaleImageView.getHeight() - scaleImageView.getPaddingTop() - scaleImageView.getPaddingBottom();
        Matrix inverse = new Matrix();
        if (scaleImageView.getDrawable() != null && viewWidth > 0 && viewHeight > 0 && scaleImageView.getImageMatrix().invert(inverse)) {
            Object sampleSizeTag = scaleImageView.getTag(R.string.tag_scale_imageview_bitmap_samplesize);
            int sampleSize = sampleSizeTag == null ? 1 : (Integer) sampleSizeTag;
            myCropRect = new RectF(0, 0, viewWidth, viewHeight);
            inverse.mapRect(myCropRect);
            Matrix toSource = new Matrix();
            toSource.setScale(sampleSize, sampleSize);
            toSource.mapRect(myCropRect);
        }
    }

    public interface LongRunningCroppedBitmapHandler {
        void LongRunningCroppedBitmapComplete(String targetImageName, String targetFilePath, String srcFilePath, int cropTag, boolean saved);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressDlg.show();
    }

    @Override
    protected String doInBackground(String... param) {
        String responseString = "0";
        FileOutputStream out = null;
        try {
            Bitmap photo = BitmapFactory.decodeFile(mySrcFilePath);
            Bitmap cropped = photo;
            if (myCropRect != null) {
                // Kept inside the photo: rounding may reach one pixel past an edge.
                int left = Math.max(0, Math.round(myCropRect.left));
                int top = Math.max(0, Math.round(myCropRect.top));
                int width = Math.min(photo.getWidth() - left, Math.round(myCropRect.width()));
                int height = Math.min(photo.getHeight() - top, Math.round(myCropRect.height()));
                cropped = Bitmap.createBitmap(photo, left, top, width, height);
            }
            // Enlarged, keeping its shape, until both sides reach the minimum.
            float enlarge = Math.max((float) myMinWidth / cropped.getWidth(), (float) myMinHeight / cropped.getHeight());
            if (enlarge > 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, (int) Math.ceil(cropped.getWidth() * enlarge), (int) Math.ceil(cropped.getHeight() * enlarge), true);
            }
            new File(myTargetFilePath).getParentFile().mkdirs();
            out = new FileOutputStream(myTargetFilePath);
            cropped.compress(myTargetFilePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            responseString = "1";
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String responseString) {
        progressDlg.dismiss();
        // Only a written photo counts as saved.
        handler.LongRunningCroppedBitmapComplete(myTargetImageName, myTargetFilePath, mySrcFilePath, myCropTag, responseString.equals("1") && myBrowseType.equals("Browse-Photo"));
    }
}
