/*
 * Builds its view in code without a layout: a black frame holding a VideoView that fills it. The
 * video path is read once, at creation, from the static Settings field, so a change made later in
 * settings shows only when the presentation is created again.
 */
package com.example.bbc.ipos.activities;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.example.bbc.modules.Settings;

/** Customer display on a secondary screen: plays the ads video chosen in settings, looping. */
public class CustomerDisplayActivity extends Presentation {

    public CustomerDisplayActivity(Context context, Display display) {
        super(context, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(getContext());
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        String path = Settings.adsVideoPath;
        // With no path set, the screen stays black.
        if (path != null && !path.isEmpty()) {
            // Looping is set in the prepared callback because the MediaPlayer exists only then.
            // VideoView defers the start call until preparation is done.
            videoView.setOnPreparedListener(player -> player.setLooping(true));
            videoView.setVideoURI(Uri.parse(path));
            videoView.start();
        }
    }
}
