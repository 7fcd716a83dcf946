/*
 * Drives JieXi2Activity in two modes. AV numbers typed into its field fill the list with the
 * streams the catalogue server returns. The options menu lists the episodes of the season held in
 * Playback.detail. Each parse starts network work, so the helpers wait on a Callable with Ui.await
 * instead of asserting at once. Menu tests rely on Playback.detail having been set beforehand by
 * PlaybackTest.openSeason, or cleared, because that field is static and shared.
 */
package com.zyq.app.videohelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JieXi2ActivityTest {
    @ClassRule
    public static final ExternalResource SITES = Ui.sites();

    /** JieXi2Activity as the host starts it: an explicit intent. */
    static JieXi2Activity start() {
        return Robolectric.buildActivity(JieXi2Activity.class).setup().get();
    }

    static ListView list(JieXi2Activity activity) {
        return activity.findViewById(R.id.JX2list);
    }

    /** Parses the number typed and waits until done holds. */
    static void parse(JieXi2Activity activity, String number, Callable<Boolean> done) throws Exception {
        ((EditText) activity.findViewById(R.id.JX2iet)).setText(number);
        activity.findViewById(R.id.JX2btn).performClick();
        Ui.await(done);
    }

    /**
     * Checks for a non-null adapter first, because the list has none until the first result
     * arrives.
     */
    static Callable<Boolean> rows(final JieXi2Activity activity, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == count;
            }
        };
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /**
     * List rows are Maps keyed Title, Time and Size; joining them with spaces gives one string to
     * compare.
     */
    static String row(ListAdapter adapter, int position) {
        Map<?, ?> row = (Map<?, ?>) adapter.getItem(position);
        return row.get("Title") + " " + row.get("Time") + " " + row.get("Size");
    }

    @Test
    public void avNumberListsStreamsToPlayOrDownload() throws Exception {
        JieXi2Activity activity = start();
        parse(activity, "101", rows(activity, 1));
        assertEquals("番剧第一话 150000 5242880", row(list(activity).getAdapter(), 0));
        // Each number replaces the list: after 102 there is still one row, now 102's, not two.
        parse(activity, "102", rows(activity, 1));
        assertEquals("番剧第二话 90000 1048576", row(list(activity).getAdapter(), 0));

        ListView list = list(activity);
        // Both the played address and the download request use the stream address of the row
        // tapped.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://cdn.test/102.mp4", play.getDataString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals("http://cdn.test/102.mp4", shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    @Test
    public void emptyFieldAndErrorReplies() throws Exception {
        JieXi2Activity activity = start();
        // With the field empty, the click sets an error on the TextInputLayout synchronously, so
        // no waiting is needed.
        activity.findViewById(R.id.JX2btn).performClick();
        assertEquals("请填写数字编号", ((TextInputLayout) activity.findViewById(R.id.JX2til)).getError().toString());

        parse(activity, "105", toast("你这个视频编号输错了吧！"));
        parse(activity, "100", toast("垃圾哔哩哔哩，不同视频适配规则差异太大，比如这个就没有解析出来！"));

        // Capturing the current dialog lets the wait succeed only on a dialog shown by this parse,
        // not on one left from earlier.
        final Dialog before = Ui.latest();
        parse(activity, "104", new Callable<Boolean>() {
            public Boolean call() {
                return Ui.latest() != before;
            }
        });
        assertEquals("解析失败！\n说明：该视频暂时未受支持", Ui.title(Ui.dialog()));
    }

    @Test
    public void seasonEpisodesFromMenu() throws Exception {
        PlaybackTest.openSeason("http://bangumi.bilibili.com/anime/7");
        JieXi2Activity activity = start();
        // The menu item is clicked twice, and the list must still hold the season's three episodes
        // afterwards.
        shadowOf(activity).clickMenuItem(R.id.menu_jx2);
        shadowOf(activity).clickMenuItem(R.id.menu_jx2);
        ListView list = list(activity);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("第一集 出发", PlaybackTest.row(list.getAdapter(), 0));
        assertEquals("第三集 告别", PlaybackTest.row(list.getAdapter(), 2));

        Dialog before = Ui.latest();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        String message = Ui.message(Ui.awaitDialogAfter(before));
        // The season path formats the stream's raw values. 150000 / 60000 gives 2.50 and 5242880 /
        // 1048576 gives 5.00, the same numbers the AV path listed unformatted for 101.
        assertTrue(message, message.contains("时长：2.50分钟") && message.contains("大小：5.00M"));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://cdn.test/101.mp4", play.getDataString());
        // The title extra joins the video name and the episode row with a hyphen.
        assertEquals("番剧第一话-第一集 出发", play.getStringExtra("title"));

        parse(activity, "102", rows(activity, 1));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // After an AV parse the same tap shows the raw duration, 90000, so the dialog depends on
        // which mode last filled the list.
        assertTrue(Ui.message(Ui.dialog()).startsWith("视频名称：番剧第二话\n时长：90000"));
    }

    @Test
    public void menuAsksForJumpWithoutSeason() {
        // detail is static and may still hold a season from an earlier test in this JVM, so it is
        // cleared to reach the no-season branch.
        Playback.detail = null;
        JieXi2Activity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_jx2);
        assertEquals("请先来一波哔哩哔哩跳转,用来获取番剧数据！（从番剧页面跳转哦！）", ShadowToast.getTextOfLatestToast());
    }
}
