/*
 * Takes a season id out of the incoming link's path and downloads that season's JSONP info with
 * GetHtml. Once the reply is parsed, it stores the season in the static detail, starts
 * FanjuActivity and finishes. Any failure along the way ends in failed(), which toasts and closes
 * the screen: no id in the path, a fetch error, or a reply that cannot be parsed. detail is the
 * shared state that other screens read after this activity is gone.
 */
package com.zyq.app.videohelp;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Where a bangumi page link sent to the app lands: loads the season's details into detail, opens
 * FanjuActivity with them and finishes. Also downloads videos for the other screens.
 */
public class Playback extends AppCompatActivity {
    /**
     * Static so it outlives this activity. It is assigned before FanjuActivity is started, so that
     * screen always finds the newly loaded season. It stays null until a load succeeds.
     */
    public static ShowDetail detail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The link is http(s)://bangumi.bilibili.com/anime/<season id>
        Matcher matcher = Pattern.compile("/anime/(\\d+)").matcher(getIntent().getData().getPath());
        if (!matcher.find()) {
            failed();
            return;
        }
        GetHtml html = new GetHtml();
        // For a path such as /anime/7, group(1) is 7, and the request goes to the seasoninfo/7.ver
        // endpoint.
        html.execute("http://bangumi.bilibili.com/jsonp/seasoninfo/" + matcher.group(1) + ".ver?callback=seasonListCallback");
        // Setting the listener after execute() is still in time. onPostExecute runs on this same
        // main thread, which cannot run it until onCreate returns.
        html.setOnAsyncResponse(new GetHtml.AsyncResponse() {
            @Override
            public void onDataReceivedSuccess(String result) {
                try {
                    // JSONP: the callback's argument is {"result": {...the season...}}
                    JSONObject season = new JSONObject(result.substring(result.indexOf('{'), result.lastIndexOf('}') + 1));
                    detail = new ShowDetail(season.getJSONObject("result"));
                } catch (Exception e) {
                    e.printStackTrace();
                    failed();
                    return;
                }
                // Reached only after detail has been replaced, so FanjuActivity reads this season.
                startActivity(new Intent(Playback.this, FanjuActivity.class));
                finish();
            }

            @Override
            public void onDataReceivedFailed() {
                failed();
            }
        });
    }

    private void failed() {
        Toast.makeText(this, "番剧数据获取失败！", Toast.LENGTH_SHORT).show();
        finish();
    }

    /** Hands the address to the system's DownloadManager, saving to title.mp4 in Downloads. */
    public static void download(Context context, String url, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        // The title doubles as the file name: a title T is saved as T.mp4 in the public Downloads
        // folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + ".mp4");
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(context, "开始下载：" + title, Toast.LENGTH_SHORT).show();
    }
}
