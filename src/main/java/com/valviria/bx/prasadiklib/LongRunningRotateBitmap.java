package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Copies the chosen photo into the screen's working file behind a non-cancelable spinner, turned
 * upright by its EXIF orientation (a camera's portrait JPEG is stored sideways). The handler then
 * shows the working file.
 */
public class LongRunningRotateBitmap extends AsyncTask<String, String, String> {

    protected Context ctx;
    protected ProgressDialog progressDlg;
    private boolean myActualSame;
    private String myOriginalPath;
    private String myTargetImageFilePath;
    private String myTargetImageName;

    private LongRunningRotateBitmapHandler handler;

    public LongRunningRotateBitmap(Context mContext, String message, boolean actualSame, String originalPath, String targetImageFilePath, String targetImageName) {
        ctx = mContext;
        progressDlg = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
        progressDlg.setMessage(message);
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(false);
        myActualSame = actualSame;
        myOriginalPath = originalPath;
        myTargetImageFilePath = targetImageFilePath;
        myTargetImageName = targetImageName;
        handler = (LongRunningRotateBitmapHandler) ctx;
    }

    public interface LongRunningRotateBitmapHandler {
        void LongRunningRotateBitmapComplete(boolean actualSame, String targetImagePath, String selectedImageName, String originalPath);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressDlg.show();
    }

    @Override
    protected String doInBackground(String... param) {
        String responseString = "0";
        File originalFile = new File(myOriginalPath);
        File targetFile = new File(myTargetImageFilePath);
        FileOutputStream out = null;
        try {
            int degrees = 0;
            int orientation = new ExifInterface(myOriginalPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
            if (degrees == 0) {
                // An upright photo is copied as it is; it may already be the working file.
                if (!originalFile.getCanonicalPath().equals(targetFile.getCanonicalPath())) {
                    CommonUtils.copyDirectoryOrFile(originalFile, targetFile);
                }
            } else {
                Bitmap photo = BitmapFactory.decodeFile(myOriginalPath);
                Matrix matrix = new Matrix();
                matrix.setRotate(degrees);
                Bitmap upright = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                targetFile.getParentFile().mkdirs();
                out = new FileOutputStream(targetFile);
                upright.compress(myTargetImageFilePath.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                photo.recycle();
                upright.recycle();
            }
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
        // The handler reads the working file and reports one it cannot read.
        handler.LongRunningRotateBitmapComplete(myActualSame, myTargetImageFilePath, myTargetImageName, myOriginalPath);
    }
}
