/*
 * Shows a show's details taken from the shared Playback.detail, lists its episodes under Chinese
 * ordinal labels, and turns a tapped episode into a playable or downloadable file. onCreate binds
 * the views, fills them once from the detail, then installs the intro toggle. Tapping a row opens
 * a progress dialog and fetches a page asynchronously through GetHtml. parsePage step 0 then
 * offers to play, download or cancel. progressDialog is shared state: it is set before a request
 * and dismissed on success or in showParseError.
 */
package com.zyq.app.videohelp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class FanjuActivity extends AppCompatActivity {
	ProgressDialog progressDialog = null;
	Context context;
	/**
	 * Read from Playback.detail when the activity object is built, so it holds whatever was set
	 * before launch.
	 */
	private ShowDetail detail = Playback.detail;
	private List<Episode> episodes = new ArrayList<>();

	private TextView titleView, playCountView, followersView, danmakuView, actorsView, introView;
	private ListView episodeList;

	/**
	 * Expects only decimal digits, at most 12 of them, because leter has 11 place units. Example:
	 * "12" gives 十二, and "100" builds 一百零零, which the replaces below shorten to 一百.
	 */
	private String toChineseNumber(String num) {
		String[] number = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
		String[] leter = {"十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千"};
		int lenth = num.length();
		int b = 0;
		String chinese = "";
		for (int i = 0; i < lenth; i++) {
			b = num.charAt(i) - '0';
			if (i == lenth - 1) {
				chinese += number[b];
			} else {
				if (b != 0) {
					// Each nonzero digit takes the unit for its place. For "105": i=0 gives 一 plus
					// leter[1] 百, i=1 gives 零, and the last digit gives 五, so the result is 一百零五.
					chinese += number[b] + leter[lenth - 2 - i];
				} else {
					// A zero digit gets no unit, which lets the replaces below collapse runs of
					// zeros.
					chinese += number[b];
				}
			}
		}
		System.out.println("----------------");
		// "20" builds 二十零 here, and this replace trims it to 二十.
		chinese = chinese.replace("十零", "十");
		chinese = chinese.replace("零零", "");
		// 10 to 19 are read 十, 十一 ..., without the leading 一.
		if (chinese.startsWith("一十")) {
			chinese = chinese.substring(1);
		}
		return chinese;
	}

	private void parsePage(String page, int step) {
		switch (step) {
			case 0:
				// Groups are the title, the file id before .mp4, and the size shown in 【】 after
				// the video download label.
				Pattern pa = Pattern.compile("title=\"(.+?)\">[\\s\\S]+?DownLoad/(.+?)\\.mp4.+视频下载【(.+?)】");
				Matcher matcher = pa.matcher(page);
				if (matcher.find()) {
					String title = matcher.group(1);
					String id = matcher.group(2);
					String size = matcher.group(3);
					AlertDia alertDia = new AlertDia();
					alertDia.SetOnDoSomething(alertDia.new DoSomething() {
						@Override
						void onPositiveButton() {
							String playPath = "http://www.bilibilijj.com/Files/DownLoad/" + id + ".mp4/www.bilibilijj.com.mp4?mp3=true";
							playVideo(playPath, title);
						}

						@Override
						void onNegativeButton() {
							String downloadPath = "http://www.bilibilijj.com/Files/DownLoad/" + id + ".mp4/www.bilibilijj.com.mp4?mp3=true";
							Playback.download(context, downloadPath, title);
						}
					});
					// Positive plays the file, negative downloads it, and neutral only closes the
					// dialog. Play and download use the same address built from the id.
					alertDia.ShowDia(context, "您要打开的视频信息如下：", "视频标题:\n" + title + "\n视频大小：" + size, "确定播放", "下载", "取消", AlertDia.ButtonTypt.pos_neg_neu).show();
					progressDialog.dismiss();
				} else {
					showParseError();
				}
				break;
			case 1:
				// Group 1 is the heading text used as the list name. Group 2 is the inner markup
				// of the download list.
				Pattern patternStep = Pattern.compile(">(.+?)</h4>[\\s\\S]+?<ul class=\"list-group\" id=\"download\">([\\s\\S]+?)</ul>");
				Matcher matcherStep = patternStep.matcher(page);
				if (matcherStep.find()) {
					String name = matcherStep.group(1);
					String liAll = matcherStep.group(2).trim();
					// Splits on closing li tags with their surrounding whitespace, so each piece
					// holds one list item.
					String[] liList = liAll.split("[\\s\\n\\r\\t].*</li>[\\s\\n\\r\\t].*");
					ArrayList<Video> videos = new ArrayList<>();
					for (int i = 0; i < liList.length; i++) {
						// An item must also carry an MP3 size label to match. Items that fail are
						// left out of the list.
						Pattern pa0 = Pattern.compile("title=\"(.+?)\">[\\s\\S]+?DownLoad/(.+?)\\.mp4.+视频下载【(.+?)】[\\s\\S]+?MP3下载【(.+?)】");
						Matcher matcher0 = pa0.matcher(liList[i]);
						if (matcher0.find()) {
							videos.add(new Video(matcher0.group(1), matcher0.group(2), matcher0.group(3)));
						}
					}
					Intent intent = new Intent(context, BilibiliListActivity.class);
					intent.putExtra("videos", videos);
					intent.putExtra("name", name);
					progressDialog.dismiss();
					startActivity(intent);
				} else {
					showParseError();
				}
				break;
		}
	}

	private void playVideo(final String fileSrc, final String title) {
		Uri uri = Uri.parse(fileSrc);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "video/*");
		intent.putExtra("title", title);
		startActivity(intent);
	}

	private void requestVideo(final String url, boolean isAV) throws URISyntaxException {
		URI uri = new URI(url);
		GetHtml fetcher = new GetHtml();
		// A pasted link keeps only its path on the fetch host. An AV id such as "av170001" is
		// instead appended after /video/.
		String getUrl = "http://ibilibili.com" + uri.getPath();
		if (isAV) {
			getUrl = "http://ibilibili.com/video/" + url;
		}
		fetcher.execute(getUrl);
		fetcher.setOnAsyncResponse(new GetHtml.AsyncResponse() {
			@Override
			public void onDataReceivedFailed() {
				showParseError();
			}

			@Override
			public void onDataReceivedSuccess(String page) {
				parsePage(page, 0);
			}
		});
	}

	private void bindViews() {
		titleView = findViewById(R.id.FanjuTitle);
		playCountView = findViewById(R.id.Fanjubfl);
		followersView = findViewById(R.id.Fanjuzfrs);
		danmakuView = findViewById(R.id.Fanjudms);
		actorsView = findViewById(R.id.Fanjusy);
		introView = findViewById(R.id.Fanjujj);
		episodeList = findViewById(R.id.FanjuList);
		context = FanjuActivity.this;
	}

	private void showDetail() {
		titleView.setText(detail.title);
		// Appends to the label text set in the layout, so this method must run only once per view.
		introView.setText(introView.getText().toString() + detail.introShort);
		playCountView.setText(playCountView.getText().toString() + detail.playCount);
		followersView.setText(followersView.getText().toString() + detail.followers);
		danmakuView.setText(danmakuView.getText().toString() + detail.danmaku);
		try {
			String source = "";
			if (detail.actors.length() > 0) {
				for (int i = 0; i < detail.actors.length(); i++) {
					source += detail.actors.getJSONObject(i).getString("actor") + "、";
				}
				// Drops the trailing 、 from the join. Two actors A and B give "A、B、", which
				// becomes "A、B".
				source = source.substring(0, source.length() - 1);
			} else {
				source = "无数据";
			}
			actorsView.setText(actorsView.getText().toString() + source);
			for (int i = 0; i < detail.episodes.length(); i++) {
				episodes.add(new Episode(detail.episodes.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String[] names = new String[episodes.size()];
		String[] aids = new String[episodes.size()];
		String[] chinaNumber = new String[episodes.size()];
		// Episodes are listed newest first; reverse them so the list starts with episode one
		for (int i = 0; i < episodes.size(); i++) {
			// Labels come from the row position, not from episode data: row 0 is 第一集 and row 11 is
			// 第十二集.
			chinaNumber[i] = "第" + toChineseNumber((i + 1) + "") + "集";
			names[i] = episodes.get(episodes.size() - 1 - i).title;
			aids[i] = episodes.get(episodes.size() - 1 - i).aid;
		}
		List<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();
		for (int i = 0; i < names.length; i++) {
			Hashtable<String, String> table = new Hashtable<>();
			table.put("jiShu", chinaNumber[i]);
			table.put("title", names[i]);
			list.add(table);
		}
		// Keys jiShu and title fill the VideoJiShu and VideoUrl views of each row.
		episodeList.setAdapter(new SimpleAdapter(context, list, R.layout.layout_listview,
				new String[]{"jiShu", "title"}, new int[]{R.id.VideoJiShu, R.id.VideoUrl}));
		episodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				try {
					// Stored in the field so that parsePage or showParseError can dismiss it when
					// the fetch ends.
					progressDialog = ProgressDialog.show(context, "解析视频", "视频正在解析中，请稍等...");
					// aids holds reversed ids, so row i maps to the matching episode.
					requestVideo("av" + aids[i], true);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showParseError() {
		new AlertDialog.Builder(context).setTitle("解析失败！").setMessage("可能的原因：\n\t1.网络出现问题（重试一下试试？）\n\t2.该资源暂时无法解析\n\t3.您输入的链接或者AV号有误\n\t4.服务器挂了\tT_T").setPositiveButton("我知道了", null).show();
		// Assumes a progress dialog was opened by a request in flight.
		progressDialog.dismiss();
	}

	public void setupIntroToggle() {
		// A one-element array lets the anonymous listener change the state. The first tap shows
		// the long intro and the next restores the short one, each time replacing the whole label.
		final boolean flag[] = {false};
		introView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (flag[0]) {
					flag[0] = false;
					introView.setText("简介:" + detail.introShort);
				} else {
					flag[0] = true;
					introView.setText("简介:" + detail.introLong);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fanju);

		bindViews();
		// Action bar elevation exists only from API 21, so older devices skip this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getSupportActionBar().setElevation(0.0F);
		}

		// Without a detail, the views keep their layout text and the list stays empty.
		if (Playback.detail != null) {
			showDetail();
		}
		setupIntroToggle();
	}
}
