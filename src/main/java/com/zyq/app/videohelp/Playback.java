package com.zyq.app.videohelp;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * Holds the bangumi season last loaded, and downloads videos.
 */
public class Playback extends AppCompatActivity {
    public static ShowDetail detail = null;

    public static void download(Context context, String url, String title) {
    }
}
