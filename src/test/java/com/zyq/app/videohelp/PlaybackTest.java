/*
 * Follows a season link the way the system delivers it. The package manager resolves a browsable
 * view intent, and the resolved activity fetches the season from the server that Ui.sites() runs,
 * then starts FanjuActivity. The tests then build FanjuActivity with that intent. Because the
 * season ends up in the static Playback.detail, openSeason is also how JieXi2ActivityTest prepares
 * its menu tests. The checks cover the text fields, the episode labels, the intro toggle, the
 * failure path, and playing or downloading an episode.
 */
package com.zyq.app.videohelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @ClassRule
    public static final ExternalResource SITES = Ui.sites();

    /** Sends a bangumi link to the app as the system does; returns the activity it resolves to. */
    static Activity sendLink(String link) throws Exception {
        // Adding CATEGORY_BROWSABLE matches what a browser sends, so this also checks that the
        // manifest's intent filter accepts the link.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, view).setup().get();
    }

    /** Loads a season through Playback and opens the FanjuActivity that it starts. */
    static FanjuActivity openSeason(String link) throws Exception {
        Activity playback = sendLink(link);
        // FanjuActivity is started only after the background fetch, so the intent has to be polled
        // for.
        Intent fanju = JiexiActivityTest.awaitStarted(playback);
        assertTrue(playback.isFinishing());
        return Robolectric.buildActivity(FanjuActivity.class, fanju).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * FanjuActivity rows are Maps with the keys jiShu and title, joined with a space.
     */
    static String row(ListAdapter adapter, int position) {
        Map<?, ?> row = (Map<?, ?>) adapter.getItem(position);
        return row.get("jiShu") + " " + row.get("title");
    }

    @Test
    public void seasonLinkShowsDetails() throws Exception {
        FanjuActivity activity = openSeason("http://bangumi.bilibili.com/anime/7");
        assertEquals("测试番剧", text(activity, R.id.FanjuTitle));
        assertEquals("播放量:12345", text(activity, R.id.Fanjubfl));
        assertEquals("追番人数:678", text(activity, R.id.Fanjuzfrs));
        assertEquals("弹幕数:910", text(activity, R.id.Fanjudms));
        assertEquals("声优:甲、乙", text(activity, R.id.Fanjusy));
        String intro = text(activity, R.id.Fanjujj);
        // Only the ends are compared, because the shown intro is introShort, cut to 40 chars plus
        // the ellipsis.
        assertTrue(intro, intro.startsWith("简介:这是一部用来测试的番剧") && intro.endsWith("…"));
        ListAdapter episodes = ((ListView) activity.findViewById(R.id.FanjuList)).getAdapter();
        assertEquals(3, episodes.getCount());
        assertEquals("第一集 出发", row(episodes, 0));
        assertEquals("第二集 相遇", row(episodes, 1));
        assertEquals("第三集 告别", row(episodes, 2));

        // Clicking the intro swaps between introLong and the short form; a second click gives back
        // the original text.
        activity.findViewById(R.id.Fanjujj).performClick();
        assertEquals("简介:" + Playback.detail.introLong, text(activity, R.id.Fanjujj));
        activity.findViewById(R.id.Fanjujj).performClick();
        assertEquals(intro, text(activity, R.id.Fanjujj));
    }

    @Test
    public void twelveEpisodesCountInChinese() throws Exception {
        // The https form of the link is routed the same way.
        FanjuActivity activity = openSeason("https://bangumi.bilibili.com/anime/8");
        // A season without actors shows a fallback text instead of an empty list of names.
        assertEquals("声优:无数据", text(activity, R.id.Fanjusy));
        ListAdapter episodes = ((ListView) activity.findViewById(R.id.FanjuList)).getAdapter();
        assertEquals(12, episodes.getCount());
        // Twelve episodes test the labels past nine: positions 8 to 11 give the ninth to twelfth
        // labels, with ten to twelve spelled in Chinese numerals rather than digits.
        assertEquals("第九集 九", row(episodes, 8));
        assertEquals("第十集 十", row(episodes, 9));
        assertEquals("第十一集 十一", row(episodes, 10));
        assertEquals("第十二集 十二", row(episodes, 11));
    }

    @Test
    public void unknownSeasonToastsAndFinishes() throws Exception {
        // Season 99 is unknown to the server, so loading fails and Playback finishes on its own;
        // the wait polls isFinishing.
        final Activity playback = sendLink("http://bangumi.bilibili.com/anime/99");
        Ui.await(new Callable<Boolean>() {
            public Boolean call() {
                return playback.isFinishing();
            }
        });
        assertEquals("番剧数据获取失败！", ShadowToast.getTextOfLatestToast());
    }

    static void tapEpisode(FanjuActivity activity, int position) throws Exception {
        ListView list = activity.findViewById(R.id.FanjuList);
        // Capturing the newest dialog first lets awaitDialogAfter wait for the one this tap opens,
        // even if an earlier dialog is still the latest.
        android.app.Dialog before = Ui.latest();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Ui.awaitDialogAfter(before);
    }

    @Test
    public void episodePlaysOrDownloads() throws Exception {
        FanjuActivity activity = openSeason("http://bangumi.bilibili.com/anime/7");
        String address = "http://www.bilibilijj.com/Files/DownLoad/dl1021.mp4/www.bilibilijj.com.mp4?mp3=true";
        tapEpisode(activity, 1);
        assertEquals("您要打开的视频信息如下：", Ui.title(Ui.dialog()));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(address, play.getDataString());
        // The title extra comes from the episode, not from the season.
        assertEquals("第二话 相遇", play.getStringExtra("title"));

        tapEpisode(activity, 1);
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request: the earlier play press must not have enqueued a download.
        assertEquals(1, downloads.getRequestCount());
        assertEquals(address, shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals("第二话 相遇", shadowOf(downloads.getRequest(0)).getTitle().toString());

        // The third episode's video has no playable result, so the tap ends in the failure dialog.
        tapEpisode(activity, 2);
        assertEquals("解析失败！", Ui.title(Ui.dialog()));
    }
}
