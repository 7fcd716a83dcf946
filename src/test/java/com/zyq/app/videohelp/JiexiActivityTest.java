package com.zyq.app.videohelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;

import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JiexiActivityTest {

    static JiexiActivity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zyq.app.videohelp");
        Class<?> type = Class.forName(launch.getComponent().getClassName());
        ActivityController<?> controller = Robolectric.buildActivity(type.asSubclass(Activity.class), launch).setup();
        return (JiexiActivity) controller.get();
    }

    @Test
    public void launcherShowsMainScreenWithListAndMenu() throws Exception {
        JiexiActivity activity = launch();
        assertEquals(activity.getText(R.string.jiexi), activity.getTitle());
        ListView list = activity.findViewById(R.id.Listjiexi);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("BiliBili解析", list.getAdapter().getItem(0));
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(4, menu.size());
        assertEquals("封面图片", menu.findItem(R.id.menu_FMjpg).getTitle().toString());
        assertTrue(menu.findItem(R.id.menu_exit) != null && menu.findItem(R.id.menu_about) != null
                && menu.findItem(R.id.menu_setting) != null);
    }

    @Test
    public void settingsAboutAndExit() throws Exception {
        JiexiActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        assertEquals("暂未提供", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog back = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(back.isShowing());
        back.dismiss();

        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
