/*
 * Looks up a video by the numeric id typed into the field: it fetches the video page, pulls the
 * title and aid out of the HTML with regexes, then asks the play-URL endpoint for the stream and
 * lists the result. Tapping a listed row offers to play the stream through a viewer intent or
 * download it through Playback. A menu item instead lists the episodes of the show held in
 * Playback.detail. Tapping an episode runs the same page-then-API lookup through GetLongUrl and
 * shows the choice dialog directly, with a progress dialog open meanwhile. The list's row listener
 * is swapped between these two modes: init_listener binds rows to the shared list v, and ShowAnim
 * binds them to an aid array.
 */
package com.zyq.app.videohelp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JieXi2Activity extends AppCompatActivity {
    private Button btn;
    private TextInputLayout til;
    private EditText iet;
    private ListView Jx2list;
    /**
     * The activity itself, kept so anonymous HTTP and click callbacks can build dialogs, toasts
     * and adapters.
     */
    Context context = this;
    /**
     * Stays null until an episode row is tapped in ShowAnim; GetLongUrl and sercha_toast dismiss
     * it.
     */
    ProgressDialog jiexi2bar = null;
    private ShowDetail detail = Playback.detail;
    /**
     * Rebuilt by loadAnim on each menu selection; its size drives how many rows ShowAnim builds.
     */
    private List<Episode> episode = new ArrayList<>();
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Videos behind the rows in search mode; init_listener's row click indexes it by row position.
     */
    List<Video> v = new ArrayList<>();

    // MD5 hex of the current ten-second time window followed by the given string
    static String md5Sign(String text) {
        // Dividing the millis by 10000 changes the prefix once every ten seconds, so equal text
        // hashes alike within a window; e.g. 25000 ms gives 2, and text "x" is hashed as "2x".
        String str = System.currentTimeMillis() / 10000L + text;
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(str.getBytes());
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking turns the signed byte into 0..255 so toHexString gives two digits, not a
                // sign-extended int; e.g. byte -1 becomes 255, giving "ff".
                int j = digest[i] & 0xFF;
                String hexByte = Integer.toHexString(j);
                // Single digits are zero-padded, e.g. 10 gives "a" then "0a", so the 16 digest
                // bytes always yield 32 hex characters.
                if (hexByte.length() == 1)
                    hex.append("0" + hexByte);
                else {
                    hex.append(hexByte);
                }
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the digest step threw; the exception is printed, then this ends the
        // call, so the method never returns null.
        throw new RuntimeException("buhuifasheng");
    }

    /**
     * Shows the play/download/cancel dialog for one stream; time is milliseconds and size is
     * bytes, both as decimal strings from the API.
     */
    private void create_alertdia(final String title, final String time,
                                 final String size, final String[] url) {
        AlertDia ad = new AlertDia();
        // Milliseconds to minutes with two decimals, e.g. "90000" / 60000 gives 1.50.
        String time2 = String.format("%.2f分钟", Float.parseFloat(time) / 60000);
        // Bytes to megabytes, e.g. "3145728" / 1024 / 1024 gives "3.00M".
        String size2 = String.format("%.2fM", Float.parseFloat(size) / 1024
                / 1024);
        ad.ShowDia(context, "提示", "视频名称：" + title + "\n" + "时长：" + time2 + "\n"
                        + "大小：" + size2 + "\n\n你是想下载还是播放？", "播放视频", "下载视频",
                "取消", AlertDia.ButtonTypt.pos_neg_neu).show();
        // Both play and download use only url[0]; the cancel button gets no override here.
        ad.SetOnDoSomething(ad.new DoSomething() {
            @Override
            void onPositiveButton() {
                play(url[0], title);
            }

            @Override
            void onNegativeButton() {
                Playback.download(context, url[0], title);
            }
        });
    }

    /**
     * Episode-mode lookup: it loads the page for index, reads its aid, asks the play-URL endpoint
     * and opens the choice dialog directly instead of filling v. VideoName is appended to the page
     * title.
     */
    private void GetLongUrl(String index, final String VideoName) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Redirects are followed so a page that answers with a redirect still delivers its HTML
        // body.
        client.setEnableRedirects(true);
        client.post("http://www.bilibili.com/video/av" + index,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        String data = new String(bytes);
                        String[] title_aid = GetTitleAndAid(data);
                        // The progress dialog closes as soon as the page arrives, before the
                        // second request is made.
                        jiexi2bar.dismiss();
                        client.get(
                                "http://api.bilibili.com/playurl"
                                        + "?aid=" + title_aid[1]
                                        + "&page=1&platform=html5&quality=1&vtype=mp4&type=jsonp"
                                        + "&token=YOUR_API_TOKEN&_=1481105485457",
                                new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                        try {
                                            if (statusCode == 200) {
                                                // Every '(', ')' and ';' is removed, so a wrapped
                                                // payload such as ({...}); becomes plain {...} for
                                                // JSONObject.
                                                String ds = new String(bytes).replace("(", "")
                                                        .replace(")", "").replace(";", "");
                                                String url[];
                                                // The format is picked by text search: a '[' after
                                                // position 0 means durl is an array; otherwise "}}}"
                                                // means durl is an object keyed "0". With neither,
                                                // no case matches and nothing is shown.
                                                String yz = ds.indexOf("[") > 0 ? "一种" : ds
                                                        .indexOf("}}}") > 0 ? "二种" : "没有上面两种格式";
                                                switch (yz) {
                                                    case "二种":
                                                        JSONObject json = new JSONObject(ds);
                                                        // In this format durl and backup_url are objects
                                                        // whose entries are keyed by the strings "0", "1"
                                                        // and so on.
                                                        JSONObject json0_0 = json.getJSONObject("durl")
                                                                .getJSONObject("0");
                                                        String url1 = json0_0.getString("url");
                                                        JSONObject backupUrls = json0_0.getJSONObject("backup_url");
                                                        url = backupUrls.length() > 1 ?
                                                                new String[]{url1, backupUrls.getString("0"), backupUrls.getString("0")} :
                                                                new String[]{url1, backupUrls.getString("0")};
                                                        String length = json0_0.getString("length");
                                                        String size = json0_0.getString("size");
                                                        // The dialog title joins the page title with the row
                                                        // label passed in, e.g. "Show-第一集 Name".
                                                        String title = title_aid[0] + "-" + VideoName;
                                                        create_alertdia(title, length, size, url);
                                                        break;
                                                    case "一种":
                                                        JSONObject arrayJson = new JSONObject(ds);
                                                        // Here durl and backup_url are real arrays, read by
                                                        // integer index.
                                                        JSONArray durl = arrayJson.getJSONArray("durl");
                                                        JSONObject durl0 = durl.getJSONObject(0);
                                                        String arrayUrl = durl0.getString("url");
                                                        JSONArray burl = durl0.getJSONArray("backup_url");
                                                        // Only url[0] is ever used; a second backup URL is
                                                        // kept when there is one.
                                                        url = burl.length() > 1 ?
                                                                new String[]{arrayUrl, burl.getString(0), burl.getString(1)} :
                                                                new String[]{arrayUrl, burl.getString(0)};
                                                        String arrayLength = durl0.getString("length");
                                                        String arraySize = durl0.getString("size");
                                                        String arrayTitle = title_aid[0] + "-" + VideoName;
                                                        create_alertdia(arrayTitle, arrayLength, arraySize, url);
                                                        break;
                                                }

                                            }
                                        } catch (JSONException e) {
                                            // Any missing key in either format ends up here; the
                                            // progress dialog is already closed.
                                            e.printStackTrace();
                                            jx2_toast("该视频暂时未受支持");
                                            return;
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers, byte[] responseBody,
                                                          Throwable error) {
                                        // sercha_toast dismisses the progress dialog again before
                                        // showing its failure dialog.
                                        sercha_toast("GHM ERROR");
                                    }
                                });
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The page request failed before the dismiss above, so sercha_toast is
                        // what closes the progress dialog here.
                        sercha_toast("GHM ERROR");
                    }
                });
    }

    /**
     * Search-mode lookup: it fetches the page, then the play-URL answer, then puts the single
     * parsed stream into v and the list.
     */
    private void jiexi2(String index) {
        String url = "http://www.bilibili.com/video/av" + index;
        // Old results are cleared before the request, so a failed lookup leaves an empty list, not
        // stale rows.
        v.clear();
        Jx2list.setAdapter(null);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                jx2_toast("请求失败");
            }

            @SuppressWarnings("unused")
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String data = new String(bytes);
                // Either element may be null when neither page pattern matched.
                String[] title_aid = GetTitleAndAid(data);
                String title = title_aid[0];
                final String aid = title_aid[1];
                client.get(
                        "http://api.bilibili.com/playurl"
                                + "?aid="
                                + aid
                                + "&page=1&platform=html5&quality=1&vtype=mp4&type=jsonp"
                                + "&token=YOUR_API_TOKEN&_=1481105485457",
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                                  Throwable error) {
                                jx2_toast("请求失败");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // Any non-200 success status is ignored, and nothing is shown.
                                if (statusCode == 200) {
                                    try {
                                        String ds = new String(responseBody).replace("(", "")
                                                .replace(")", "").replace(";", "");
                                        // An error answer is told apart by parsing: if code or
                                        // message is absent, getString throws, and the catch below
                                        // treats ds as a stream answer instead.
                                        try {
                                            // an error answer carries a code and a message
                                            JSONObject error = new JSONObject(ds);
                                            String code = error.getString("code");
                                            error.getString("message");
                                            // Each of the codes 40000 and 40001 gets its own
                                            // message, and any other code gets a generic one.
                                            if (code.equals("40000")) {
                                                Toast.makeText(context, "垃圾哔哩哔哩，不同视频适配规则差异太大，比如这个就没有解析出来！",
                                                        Toast.LENGTH_LONG).show();
                                            } else if (code.equals("40001")) {
                                                Toast.makeText(context, "你这个视频编号输错了吧！",
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(context, "未知错误，反正就是什么不能解析这个av号！",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            // Reached for any ds without both code and message,
                                            // including text that is not JSON at all.
                                            String yz = ds.indexOf("[") > 0 ? "一种"
                                                    : ds.indexOf("}}}") > 0 ? "二种"
                                                    : "没有上面两种格式";
                                            String[] url;
                                            switch (yz) {
                                                case "二种":
                                                    // A JSONException thrown inside this catch block is
                                                    // not caught here; it reaches the outer catch, which
                                                    // shows the unsupported-video dialog.
                                                    JSONObject o2 = new JSONObject(ds);
                                                    JSONObject o_0 = o2.getJSONObject("durl").getJSONObject("0");
                                                    String url1 = o_0.getString("url");
                                                    JSONObject backupUrls = o_0.getJSONObject("backup_url");
                                                    url = backupUrls.length() > 1 ? new String[]{url1, backupUrls.getString("0"), backupUrls.getString("0")} : new String[]{url1,
                                                            backupUrls.getString("0")};
                                                    String length = o_0.getString("length");
                                                    String size = o_0.getString("size");
                                                    // v holds this search's result alone: jiexi2 clears
                                                    // it and the list when a search starts.
                                                    v.add(new Video(title, length, size, url));
                                                    break;
                                                case "一种":
                                                    JSONObject o3 = new JSONObject(ds);
                                                    JSONArray durl = o3.getJSONArray("durl");
                                                    JSONObject durl_0 = durl.getJSONObject(0);
                                                    String url2 = durl_0.getString("url");
                                                    JSONArray backup_url = durl_0.getJSONArray("backup_url");
                                                    url = backup_url.length() > 1 ? new String[]{url2, backup_url.getString(0), backup_url.getString(1)} : new String[]{url2,
                                                            backup_url.getString(0)};
                                                    String length_ = durl_0.getString("length");
                                                    String size_ = durl_0.getString("size");
                                                    v.add(new Video(title, length_, size_, url));
                                                    break;
                                            }
                                            // This is reached when neither format matched.
                                            if (v.size() <= 0) {
                                                jx2_toast("SON ERROR");
                                            } else {
                                                // One Hashtable per video, with keys matching the
                                                // from array given to SimpleAdapter.
                                                List<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();
                                                for (int i = 0; i < v.size(); i++) {
                                                    Hashtable<String, String> hashtable = new Hashtable<String, String>();
                                                    hashtable.put("Title", v.get(i).title);
                                                    hashtable.put("Time", v.get(i).time);
                                                    hashtable.put("Size", v.get(i).size);
                                                    list.add(hashtable);
                                                }
                                                // The three keys fill the three TextViews of
                                                // layout_jx2; time and size are shown raw, not
                                                // formatted as in create_alertdia.
                                                Jx2list.setAdapter(new SimpleAdapter(context, list, R.layout.layout_jx2, new String[]{"Title", "Time", "Size"}, new int[]{
                                                        R.id.JX2title, R.id.JX2time, R.id.JX2size}));
                                                // ShowAnim may have replaced the row listener.
                                                init_listener();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        jx2_toast("该视频暂时未受支持");
                                        return;
                                    }
                                }
                            }
                        });
            }
        });
    }

    final void play(String url, String title) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // The "title" extra is only used by a receiving app that reads that key.
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Returns {title, aid}; both stay null when neither pattern matches, and the second pattern is
     * tried only if the first found no aid.
     */
    private String[] GetTitleAndAid(String videoBody) {
        // ordinary video page
        String title = null, aid = null;

        // The greedy [\s\S]+ backtracks from the end, so aid comes from the last "aid=digits&"
        // after the h1; e.g. <h1 title="Foo">...aid=123& gives {"Foo", "123"}.
        String reg1 = "<h1 title=\"([\\s\\S]+?)\">[\\s\\S]+aid=(\\d+?)\\&";
        Pattern p = Pattern.compile(reg1);
        Matcher m = p.matcher(videoBody);
        if (m.find()) {
            title = m.group(1);
            aid = m.group(2).trim();
        }
        // bangumi page
        if (aid == null) {
            // Same shape for show pages: the season_long_title value and the last var aid = "n";
            // after it.
            String reg = "var season_long_title = \"(.+?)\";[\\s\\S]+var aid = \"(\\d+?)\";";
            p = Pattern.compile(reg);
            m = p.matcher(videoBody);
            if (m.find()) {
                title = m.group(1);
                aid = m.group(2).trim();
            }
        }
        return new String[]{title, aid};
    }

    /**
     * Despite the name, it shows a modal dialog with the given reason in its title; it does not
     * touch the progress dialog.
     */
    private void jx2_toast(String s) {
        new AlertDialog.Builder(context).setTitle("解析失败！\n说明：" + s).setMessage("可能的原因：\n\t1.网络出现问题（重试一下试试？）\n\t2.您输入的AV号有误\n" +
                "\t3.API失效\tT_T\n\n本解析出现除不受支持之外的问题及时联系作者").setPositiveButton("我知道了", null).show();

    }

    private void sercha_toast(String s) {
        // Called only from GetLongUrl, whose caller sets jiexi2bar first, so it is non-null here.
        jiexi2bar.dismiss();
        new AlertDialog.Builder(context).setTitle("番剧解析失败！\n说明：" + s).setMessage("可能的原因：\n\t1.网络出现问题（重试一下试试？）\n\t2.API失效\tT_T\n\n出现此提示将番剧编号及错误截图发送至" +
                "作者邮箱及时联系作者").setPositiveButton("我知道了", null).show();
    }

    /**
     * Turns a string of decimal digits into a Chinese numeral; dan_tab[Length-2-i] is the unit of
     * digit i, so inputs of up to 12 digits fit.
     */
    private String num2chs(String num) {
        String num_tab[] = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        String dan_tab[] = {"十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千",};

        int Length = num.length();
        String toChineseNum = "";
        for (int i = 0; i < Length; i++) {
            // Each character must be a digit, or the index into num_tab falls outside 0..9.
            int pre_i = num.charAt(i) - '0';
            // Zero digits and the last digit get no unit, e.g. "12" gives "一十" then "二", which is
            // "一十二".
            if (i != Length - 1 && pre_i != 0)
                toChineseNum += num_tab[pre_i] + dan_tab[Length - 2 - i];
            else
                toChineseNum += num_tab[pre_i];
        }
        // A trailing zero after ten is dropped, e.g. "10" gives "一十零", which becomes "一十".
        toChineseNum = toChineseNum.replace("十零", "十");
        // Runs of zeros are dropped, e.g. "100" gives "一百零零", which becomes "一百".
        toChineseNum = toChineseNum.replace("零零", "");
        return toChineseNum;
    }

    private void init_listener() {
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Any non-empty text is sent as the id; digits are not checked here.
                if (iet.getText().toString().length() > 0)
                    jiexi2(iet.getText().toString());
                else
                    til.setError("请填写数字编号");
            }
        });
        // Row position indexes v, which matches because jiexi2's adapter is built from v in the
        // same order.
        Jx2list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, final int position, long id) {
                AlertDia ad = new AlertDia();
                ad.ShowDia(context, "提示",
                        "视频名称：" + v.get(position).title + "\n"
                                + "时长：" + v.get(position).time
                                + "\n" + "大小："
                                + v.get(position).size + "\n\n你是想下载还是播放？",
                        "播放视频", "下载视频", "取消", AlertDia.ButtonTypt.pos_neg_neu)
                        .show();
                ad.SetOnDoSomething(ad.new DoSomething() {
                    @Override
                    void onPositiveButton() {
                        play(v.get(position).urls[0], v.get(position).title);
                    }

                    @Override
                    void onNegativeButton() {
                        Playback.download(context, v.get(position).urls[0], v.get(position).title);
                    }
                });

            }
        });
    }

    /**
     * Each array needs at least episode.size() entries, and aid holds the per-row number passed to
     * GetLongUrl.
     */
    private void ShowAnim(final String[] jiShuCode, final String[] playName, final String[] aid) {
        // Loops over episode.size(), so the three arrays from loadAnim, sized the same, line up
        // with the rows.
        List<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();
        for (int i = 0; i < episode.size(); i++) {
            Hashtable<String, String> hashtable = new Hashtable<String, String>();
            hashtable.put("jiShu", jiShuCode[i]);
            hashtable.put("title", playName[i]);
            list.add(hashtable);
        }
        // The episode title goes into the view with id VideoUrl, which is why the click below
        // reads the name back from it.
        Jx2list.setAdapter(new SimpleAdapter(context, list, R.layout.layout_listview, new String[]{"jiShu", "title"}, new int[]{R.id.VideoJiShu,
                R.id.VideoUrl}));
        // This replaces the listener from init_listener until a search shows its results again. Until
        // then, list clicks look up aid by position and no longer use v.
        Jx2list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, final int position, long id) {
                try {
                    // The dialog is opened before the request so GetLongUrl and sercha_toast have
                    // one to dismiss.
                    jiexi2bar = ProgressDialog
                            .show(context, "解析视频",
                                    "视频正在解析中，请稍等...");
                    // The label passed on joins the two row texts, e.g. "第一集 Name"; aid is indexed
                    // by the same row position.
                    GetLongUrl(aid[position],
                            ((TextView) view.findViewById(R.id.VideoJiShu)).getText().toString() + " " + ((TextView) view.findViewById(R.id.VideoUrl)).getText().toString());
                } catch (Exception e) {
                    // Exceptions thrown while starting the lookup are only printed.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound before init_listener, which sets listeners on btn and Jx2list.
        setContentView(R.layout.activity_jie_xi2);
        btn = findViewById(R.id.JX2btn);
        til = findViewById(R.id.JX2til);
        iet = findViewById(R.id.JX2iet);
        Jx2list = findViewById(R.id.JX2list);

        Snackbar.make(getWindow().getDecorView(), "实验性功能，后续版本可能删除", Snackbar.LENGTH_SHORT).show();

        // Starts in search mode; loadAnim switches the list to episode mode through ShowAnim.
        init_listener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding menu_jx2, which onOptionsItemSelected maps to loadAnim.
        getMenuInflater().inflate(R.menu.meun_jx2, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void loadAnim() {
        // detail is read from Playback.detail when the activity is created. A value set there
        // later is not seen by this instance.
        if (detail == null) {
            Toast.makeText(context, "请先来一波哔哩哔哩跳转,用来获取番剧数据！（从番剧页面跳转哦！）", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // episode is a field, emptied first so that each menu selection lists the episodes once.
            // If parsing fails partway, the episodes read so far are kept.
            episode.clear();
            for (int i = 0; i < detail.episodes.length(); i++) {
                episode.add(new Episode(detail.episodes.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Arrays are sized from what was actually parsed, so a partial parse gives a shorter list.
        int episodeSize = episode.size();
        String[] jiShuCode = new String[episodeSize];
        String[] playName = new String[episodeSize];
        String[] aid = new String[episodeSize];
        for (int i = 0; i < episode.size(); i++) {
            // Row numbers count up from 1, while titles and aids are taken from the end of
            // episode, so with episodes [A, B, C] the rows read 1:C, 2:B, 3:A.
            jiShuCode[i] = ("第" + num2chs(i + 1 + "") + "集");
            playName[i] = (episode.get(episode.size() - 1 - i).title);
            aid[i] = (episode.get(episode.size() - 1 - i).aid);
        }
        ShowAnim(jiShuCode, playName, aid);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item is only passed to the superclass, whose result is returned.
        switch (item.getItemId()) {
            case R.id.menu_jx2:
                loadAnim();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
