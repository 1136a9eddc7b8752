// Stands in for the maker's design renderer (DisplayActivity, started by CommonUtils.writeDataJson for
// request 105): it draws the greeting of the data JSON in a plain arrangement and saves it.
package com.valviria.bx.prasadiklib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class DisplayActivity extends Activity {

    private Bitmap myGreetingBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject myDataJson = null;
        try {
            myDataJson = new JSONObject(CommonUtils.readFile(getIntent().getStringExtra("DataJsonPath")));
            myGreetingBitmap = drawGreeting(myDataJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (myGreetingBitmap == null) {
            close(false);
            return;
        }
        // Auto save: the greeting goes to OutputImagePath + ExportFileName and the answer comes at once
        if (CommonUtils.getStringFromJson(myDataJson, "DesignAutoSave", "").equals("1")) {
            String myFileName = CommonUtils.getStringFromJson(myDataJson, "ExportFileName", "");
            close(save(CommonUtils.getStringFromJson(myDataJson, "OutputImagePath", "") + (myFileName.contains(".") ? myFileName : myFileName + ".png")));
            return;
        }
        // Otherwise the greeting is shown and kept under SDCardBasePath/OutputImage until the screen closes
        ImageView myImageView = new ImageView(this);
        myImageView.setImageBitmap(myGreetingBitmap);
        setContentView(myImageView);
        save(CommonUtils.SDCardBasePath + "/OutputImage/Greeting_" + System.currentTimeMillis() + ".png");
    }

    @Override
    public void onBackPressed() {
        close(true);
    }

    private void close(boolean result) {
        Intent myIntent = new Intent();
        myIntent.putExtra("result", result);
        setResult(RESULT_OK, myIntent);
        finish();
    }

    /**
     * The design's image with the photo and name above the message, the F05 clipart top left, the
     * F06 clipart bottom right, the sender bottom left and the watermark across the middle.
     */
    private Bitmap drawGreeting(JSONObject dataJson) {
        Bitmap myDesign = loadBitmap(CommonUtils.getStringFromJson(dataJson, "DesignPath", ""));
        if (myDesign == null) {
            return null;
        }
        Bitmap myBitmap = myDesign.copy(Bitmap.Config.ARGB_8888, true);
        int myWidth = myBitmap.getWidth(), myHeight = myBitmap.getHeight();
        Canvas myCanvas = new Canvas(myBitmap);
        drawImage(myCanvas, CommonUtils.getStringFromJson(dataJson, "F02", ""), new Rect(myWidth * 3 / 10, myHeight / 12, myWidth * 7 / 10, myHeight / 12 + myWidth * 2 / 5));
        drawImage(myCanvas, CommonUtils.getStringFromJson(dataJson, "F05", ""), new Rect(myWidth / 25, myHeight / 30, myWidth / 25 + myWidth / 5, myHeight / 30 + myWidth / 5));
        drawImage(myCanvas, CommonUtils.getStringFromJson(dataJson, "F06", ""), new Rect(myWidth * 2 / 3, myHeight * 7 / 8, myWidth * 24 / 25, myHeight * 49 / 50));
        Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        myPaint.setTextAlign(Paint.Align.CENTER);
        drawText(myCanvas, myPaint, CommonUtils.getStringFromJson(dataJson, "F03", ""), CommonUtils.getStringFromJson(dataJson, "F03FontColor", ""), CommonUtils.getStringFromJson(dataJson, "F03FontSize", "28"), myWidth / 2, myHeight * 62 / 100);
        drawText(myCanvas, myPaint, CommonUtils.getStringFromJson(dataJson, "F04", ""), CommonUtils.getStringFromJson(dataJson, "F04FontColor", ""), CommonUtils.getStringFromJson(dataJson, "F04FontSize", "20"), myWidth / 2, myHeight * 72 / 100);
        // The sender comes from the company file
        JSONObject myCompany = CommonUtils.loadCompanyJsonFile(this, CommonUtils.getStringFromJson(dataJson, "CompanyJsonFileName", "company.json"));
        myPaint.setTextAlign(Paint.Align.LEFT);
        drawText(myCanvas, myPaint, CommonUtils.getStringFromJson(myCompany, "Organization-Authority-Name", "") + "  " + CommonUtils.getStringFromJson(myCompany, "Organization-Phone", ""), "", "12", myWidth / 25, myHeight * 96 / 100);
        String myWaterMark = CommonUtils.getStringFromJson(dataJson, "WaterMarkPrint", "");
        if (!myWaterMark.isEmpty()) {
            myPaint.setTextAlign(Paint.Align.CENTER);
            drawText(myCanvas, myPaint, myWaterMark, "" + Color.argb(96, 128, 128, 128), "40", myWidth / 2, myHeight / 2);
        }
        return myBitmap;
    }

    private void drawImage(Canvas canvas, String path, Rect rect) {
        Bitmap myImage = loadBitmap(path);
        if (myImage != null) {
            canvas.drawBitmap(myImage, null, rect, null);
        }
    }

    /**
     * A colour is the colour int as text (black when empty); a size is scaled to a 300 px wide
     * design.
     */
    private void drawText(Canvas canvas, Paint paint, String text, String color, String size, int x, int y) {
        paint.setColor(color.isEmpty() ? Color.BLACK : Integer.parseInt(color));
        paint.setTextSize(Float.parseFloat(size) * canvas.getWidth() / 300f);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * A storage file, or an asset (a "BMX-Demo/..." path or a bundle_path URL); null when neither
     * reads.
     */
    private Bitmap loadBitmap(String path) {
        String myAssetPrefix = getResources().getString(R.string.bundle_path) + "/";
        if (path.startsWith(myAssetPrefix)) {
            path = path.substring(myAssetPrefix.length());
        }
        if (path.isEmpty()) {
            return null;
        }
        if (new File(path).isFile()) {
            return BitmapFactory.decodeFile(path);
        }
        try {
            InputStream myInputStream = getAssets().open(path);
            Bitmap myBitmap = BitmapFactory.decodeStream(myInputStream);
            myInputStream.close();
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    private boolean save(String path) {
        try {
            new File(path).getParentFile().mkdirs();
            FileOutputStream myOutputStream = new FileOutputStream(path);
            boolean myIsJpeg = path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg");
            myGreetingBitmap.compress(myIsJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, myOutputStream);
            myOutputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
