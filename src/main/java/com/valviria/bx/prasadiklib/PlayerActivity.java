package com.valviria.bx.prasadiklib;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the tutorial video whose Uri TutorialsActivity passes as the intent's data (request 122).
 * Like every screen it calls CommonUtils.closeOnCrashApp, which hands AutoCloseApp back to the caller.
 */
public class PlayerActivity extends AppCompatActivity {

    private VideoView myVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        CommonUtils.setCommonVariables(this, this);
        CommonUtils.closeOnCrashApp(this); // both need for closing application if crash happen
        // play the video with the platform's controls
        myVideoView = (VideoView) findViewById(R.id.videoViewPlayer);
        MediaController myMediaController = new MediaController(this);
        myMediaController.setAnchorView(myVideoView);
        myVideoView.setMediaController(myMediaController);
        myVideoView.setVideoURI(getIntent().getData());
        myVideoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.closeOnCrashApp(this);
    }
}
