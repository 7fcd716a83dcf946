/*
 * Exercises the launcher screen: its list, menu, back-key and exit dialogs. It also covers parsing
 * a video by AV number, by link or from the clipboard into the part list, and saving a cover image
 * to external storage. The helpers chain together: parse fills the parse dialog, awaitStarted
 * polls for the started intent, and partList combines them and checks the extras the part list
 * receives. BilibiliListActivityTest reuses partList. The cover helpers follow the same pattern:
 * capture the current dialog, press a button, then wait for the next dialog or toast.
 */
package com.zyq.app.videohelp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JiexiActivityTest {
    @ClassRule
    public static final ExternalResource SITES = Ui.sites();

    static JiexiActivity launch() throws Exception {
        // Goes through the package manager so the test follows whatever activity the manifest
        // marks as the launcher; the cast below fails if that is not JiexiActivity.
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
        // The main list has a single entry, so position 0 in parse always means the parse option.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("BiliBili解析", list.getAdapter().getItem(0));
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Four items: the cover image plus the exit, about and setting items checked below.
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

        // Back does not finish directly: onKeyDown consumes the key and shows a confirmation
        // dialog.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog back = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(back.isShowing());
        back.dismiss();

        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work triggered by the positive click may be posted to the main looper, so the looper is
        // idled before checking isFinishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Runs BiliBili解析 with the text typed and the AV-number checkbox set as given. */
    static void parse(JiexiActivity activity, String text, boolean isAvId) {
        ListView list = activity.findViewById(R.id.Listjiexi);
        // A null view is enough here, since the click listener only needs position 0.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = Ui.dialog();
        // Ui.find returns the first EditText and the first CheckBox in the dialog's view tree, so
        // the dialog must have one of each for this to reach the right field.
        Ui.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        Ui.find(dialog.getWindow().getDecorView(), CheckBox.class).setChecked(isAvId);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
    }

    static Intent awaitStarted(final Activity activity) throws Exception {
        final Intent[] started = {null};
        Ui.await(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so the first non-null one
                // is kept in the array instead of being read again.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The part list that BiliBili解析 of av100 opens, as JiexiActivity starts it. */
    static Intent partList(JiexiActivity activity, String text, boolean isAvId) throws Exception {
        parse(activity, text, isAvId);
        Intent list = awaitStarted(activity);
        // The extras checked here, name and the serialized Video list, are the contract with
        // BilibiliListActivity: three parts, with part 1 titled, identified and sized as shown.
        assertEquals(BilibiliListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("测试视频", list.getStringExtra("name"));
        @SuppressWarnings("unchecked")
        ArrayList<Video> videos = (ArrayList<Video>) list.getSerializableExtra("videos");
        assertEquals(3, videos.size());
        assertEquals("第二P 正片", videos.get(1).title);
        assertEquals("dl1002", videos.get(1).id);
        assertEquals("120.2M", videos.get(1).size);
        return list;
    }

    @Test
    public void parseByAvNumberOpensPartList() throws Exception {
        JiexiActivity activity = launch();
        partList(activity, "av100", true);
        // The av prefix is optional when the checkbox is set: 100 and av100 lead to the same list.
        partList(activity, "100", true);

        // Captured so that the failure wait ignores the parse dialog already seen.
        AlertDialog before = Ui.dialog();
        parse(activity, "av999", true);
        assertEquals("解析失败！", Ui.title(Ui.awaitDialogAfter(before)));
    }

    @Test
    public void parseByLinkOpensPartList() throws Exception {
        partList(launch(), "www.bilibili.com/video/av100", false);
    }

    @Test
    public void clipboardLinkOpensPartListAndClears() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is filled before launch because the screen inspects it while starting;
        // text around the link is tolerated.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "看这个 http://www.bilibili.com/video/av100"));
        JiexiActivity activity = launch();
        assertEquals("提示", Ui.title(Ui.dialog()));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        // The first positive press accepts the prompt; the second presses the positive button of
        // whichever dialog is then newest, after which the clipboard has been emptied.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("测试视频", awaitStarted(activity).getStringExtra("name"));

        clipboard.setPrimaryClip(ClipData.newPlainText(null, "http://www.bilibili.com/video/av100"));
        launch();
        // The neutral button also empties the clipboard.
        Ui.press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Asks for the cover of the AV number typed; returns the file-name dialog that follows. */
    static AlertDialog saveCover(JiexiActivity activity, String av) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_FMjpg);
        AlertDialog ask = Ui.dialog();
        Ui.find(ask.getWindow().getDecorView(), EditText.class).setText(av);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        return ask;
    }

    /** Saves the cover of av100 under the name given; returns the dialog that follows, if any. */
    static AlertDialog saveAs(JiexiActivity activity, String name) throws Exception {
        AlertDialog names = Ui.awaitDialogAfter(saveCover(activity, "100"));
        Ui.find(names.getWindow().getDecorView(), EditText.class).setText(name);
        // Resetting toasts here means awaitToast can only match a toast caused by this save, not
        // the success toast of an earlier one.
        ShadowToast.reset();
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        return names;
    }

    static void awaitToast(final String start) throws Exception {
        Ui.await(new Callable<Boolean>() {
            public Boolean call() {
                // Matched by prefix because the success toast ends with the saved path.
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(start);
            }
        });
    }

    /** Whether a progress dialog is still on screen. */
    static boolean saving() {
        // Lets tests prove that cancelling a dialog also took down any progress dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void coverIsSavedOverwrittenOrCopied() throws Exception {
        JiexiActivity activity = launch();
        // The expected bytes come from the test resources, and the saved file must match them
        // exactly.
        byte[] cover = Files.readAllBytes(new File(getClass().getResource("/cover100.jpg").toURI()).toPath());
        File dir = new File(Environment.getExternalStorageDirectory(), "0_视频解析/封面图片");

        AlertDialog names = Ui.awaitDialogAfter(saveCover(activity, "100"));
        // The file-name dialog is prefilled with the video's name.
        assertEquals("测试视频", Ui.find(names.getWindow().getDecorView(), EditText.class).getText().toString());
        names.cancel();
        Ui.idle();
        assertFalse(saving());
        saveAs(activity, "Cover");
        awaitToast("图片保存成功！");
        // The name is lowercased: the typed Cover is stored as cover.jpg in dir.
        File saved = new File(dir, "cover.jpg");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved.getPath()));
        assertArrayEquals(cover, Files.readAllBytes(saved.toPath()));

        // Overwriting the file with one byte makes the following overwrite observable.
        Files.write(saved.toPath(), new byte[]{1});
        // Saving under an existing name asks before overwriting instead of saving at once.
        assertEquals("文件：cover已存在，是否覆盖？", Ui.message(Ui.awaitDialogAfter(saveAs(activity, "cover"))));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        awaitToast("图片保存成功！");
        assertArrayEquals(cover, Files.readAllBytes(saved.toPath()));

        // Cancelling the overwrite question leaves no progress dialog behind.
        Ui.awaitDialogAfter(saveAs(activity, "cover")).cancel();
        Ui.idle();
        assertFalse(saving());
        Ui.awaitDialogAfter(saveAs(activity, "cover"));
        // The negative button keeps the existing file and writes a copy with the -(副本) suffix,
        // here cover-(副本).jpg.
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        awaitToast("图片保存成功！");
        assertArrayEquals(cover, Files.readAllBytes(new File(dir, "cover-(副本).jpg").toPath()));

        // An unknown number ends in a failure toast carrying code 002 rather than a name dialog.
        saveCover(activity, "av999");
        awaitToast("图片保存失败！错误代码：002");
    }
}
