package com.zyq.app.videohelp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BilibiliListActivityTest {
    @ClassRule
    public static final ExternalResource SITES = Ui.sites();

    @Test
    public void partsPlayOrWaitForDownload() throws Exception {
        // Reusing partList means the screen gets exactly the extras the real parse produces, not
        // hand-made ones.
        Intent parts = JiexiActivityTest.partList(JiexiActivityTest.launch(), "av100", true);
        BilibiliListActivity activity = Robolectric.buildActivity(BilibiliListActivity.class, parts).setup().get();
        assertEquals("测试视频", ((TextView) activity.findViewById(R.id.BiliTitle)).getText().toString());
        assertEquals("该视频解析出3P", ((TextView) activity.findViewById(R.id.BiliText)).getText().toString());
        ListView list = activity.findViewById(R.id.BiliList);
        assertEquals(3, list.getAdapter().getCount());

        // Row 1 is the part whose id partList checks as dl1002. The played address embeds that id,
        // and the part's title becomes the title extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("http://www.bilibilijj.com/Files/DownLoad/dl1002.mp4/www.bilibilijj.com.mp4?mp3=true",
                play.getDataString());
        assertEquals("第二P 正片", play.getStringExtra("title"));

        // The negative button starts nothing, so the test can only see its toast.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("等待实现", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyListShowsTip() {
        // Zero parts still render: the activity shows a tip dialog, and the count text reads 0P.
        Intent empty = new Intent().putExtra("videos", new ArrayList<Video>()).putExtra("name", "空");
        BilibiliListActivity activity = Robolectric.buildActivity(BilibiliListActivity.class, empty).setup().get();
        assertEquals("提示！", Ui.title(Ui.dialog()));
        assertEquals("该视频解析出0P", ((TextView) activity.findViewById(R.id.BiliText)).getText().toString());
    }
}
