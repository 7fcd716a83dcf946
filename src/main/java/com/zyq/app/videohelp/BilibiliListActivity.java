/*
 * Shows the parts of one video, passed in by the starting Intent, as a list and lets the user play
 * a chosen part in an external player. onCreate reads the extras in GetShuJu, warns with a dialog
 * when the list is empty, then fills the ListView in ChuShiHua. Tapping a row builds a URL from
 * that part's id and opens an AlertDia whose positive button hands the URL to OpenVideo.
 */
package com.zyq.app.videohelp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BilibiliListActivity extends AppCompatActivity {

    private Context context;
    private TextView title,name;
    private ListView list;
    private ArrayList<Video> videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bilibili_list);
        title = findViewById(R.id.BiliTitle);
        name = findViewById(R.id.BiliText);
        list = findViewById(R.id.BiliList);
        context = this;
        // Must run before the size check and ChuShiHua, which both read the videos list it sets.
        GetShuJu();

        // An empty list still reaches ChuShiHua, which builds zero rows, so the warning appears
        // over an empty list labelled with 0P.
        if (videos.size() == 0) {
            new AlertDialog.Builder(context)
                    .setTitle("提示！")
                    .setMessage("没有解析到资源的原因：\n" +
                            "\t1.网络出现问题\n" +
                            "\t2.该资源暂时无法解析\n" +
                            "\t3.B站API改动\n" +
                            "\n如果所有资源都无法解析请到酷安联系作者")
                    .setPositiveButton("我知道了", null)
                    .show();
        }
        ChuShiHua();

        ActivityCompat.requestPermissions(this,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
    }

    private void GetShuJu() {
        Intent intent = this.getIntent();
        // Expects "videos" to hold a Serializable ArrayList of Video and "name" a String; the cast
        // is unchecked.
        videos = (ArrayList<Video>) intent.getExtras().getSerializable("videos");
        title.setText((String) intent.getExtras().get("name"));
    }

    private void ChuShiHua() {
        int index = videos.size();
        // The three arrays are indexed like videos, so row position i in the click listener maps
        // to id[i].
        String[] title = new String[index];
        final String[] id = new String[index];
        String[] size = new String[index];

        for (int i = 0; i < index; i++) {
            Video v = videos.get(i);
            title[i] = v.title;
            id[i]    = v.id;
            size[i]  = v.size;
        }

        List<Hashtable<String, String>> lits = new ArrayList<>();
        name.setText("该视频解析出" + videos.size() + "P");

        for (int i = 0; i < index; i++) {
            // Hashtable rejects null values, so each Video's title must be non-null; the size
            // entry is a concatenation and cannot be null.
            Hashtable<String, String> m = new Hashtable<>();
            m.put("VideoTitle", title[i]);
            m.put("VideoSize", "视频大小：" + size[i]);
            lits.add(m);
        }
        // The keys map by position onto the two row views: the title goes to VideoJiShu and the
        // size text to VideoUrl.
        list.setAdapter(new SimpleAdapter(context,
                lits,
                R.layout.layout_listview,
                new String[]{"VideoTitle", "VideoSize"},
                new int[]{R.id.VideoJiShu, R.id.VideoUrl}));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the labels back from the tapped row, so size already carries the prefix
                // added above.
                final String title = ((TextView) view.findViewById(R.id.VideoJiShu)).getText().toString();
                final String size  = ((TextView) view.findViewById(R.id.VideoUrl)).getText().toString();
                final String url = "http://www.bilibilijj.com/Files/DownLoad/" + id[i] + ".mp4/www.bilibilijj.com.mp4?mp3=true";
                final AlertDia dia = new AlertDia();

                dia.ShowDia(context,
                        "提示",
                        "视频名称：" + title + "\n" + size + "\n\n你是想下载还是播放？",
                        "播放视频",
                        "下载视频",
                        "取消",
                        AlertDia.ButtonTypt.pos_neg_neu).show();

                // Set after show(), which works because the listeners read the callback only on
                // click; the neutral cancel button keeps the default no-op.
                dia.SetOnDoSomething(dia.new DoSomething() {
                    void onPositiveButton() {
                        OpenVideo(url, title);
                    }

                    void onNegativeButton() {
                        Toast.makeText(context, "等待实现", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    private void OpenVideo(String url,String name){
        // ACTION_VIEW with a video MIME type lets an installed video app handle the URL; if none
        // does, startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri,"video/*");
        intent.putExtra("title", name);
        startActivity(intent);
    }
}
