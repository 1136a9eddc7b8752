package com.valviria.bx.prasadiklib;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The preview surface of the in-place camera. The screen opens the camera and starts its preview;
 * this view shows it once its surface exists. DistroyShowCamera detaches it before the screen
 * stops and releases the camera.
 */
public class ShowCamera extends SurfaceView implements SurfaceHolder.Callback {

    private Camera myCamera;
    private SurfaceHolder mySurfaceHolder;

    public ShowCamera(Context context, Camera camera) {
        super(context);
        myCamera = camera;
        mySurfaceHolder = getHolder();
        mySurfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Sends the running preview into this surface.
        try {
            if (myCamera != null) {
                myCamera.setPreviewDisplay(holder);
                myCamera.startPreview();
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void DistroyShowCamera() {
        mySurfaceHolder.removeCallback(this);
        myCamera = null;
    }
}
