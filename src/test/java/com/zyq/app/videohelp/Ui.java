/*
 * Shared by all the test classes. It starts the catalogue server around a test class, pumps
 * Robolectric's main looper, and polls for asynchronous results. Background AsyncTasks deliver
 * their results by posting to the main looper, which only runs when idled, so every wait
 * alternates idle() with a condition check. The dialog helpers always act on the newest dialog,
 * which is why tests capture the current one before triggering the next.
 */
package com.zyq.app.videohelp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

import stubs.SiteStub;

/** Test helpers: the stand-in sites on the test catalogue, waiting, and dialogs. */
final class Ui {
    private Ui() {
    }

    /** The stand-in sites on the test catalogue, for a test class's @ClassRule. */
    static ExternalResource sites() {
        return new ExternalResource() {
            private HttpServer server;

            @Override
            protected void before() throws Exception {
                // Serves what catalogue.properties lists, on port 80, the default port for the
                // plain http addresses the app requests.
                server = SiteStub.start(new File(Ui.class.getResource("/catalogue.properties").toURI()), 80);
            }

            @Override
            protected void after() {
                // Stops with no delay; one server is shared by every test in the class.
                server.stop(0);
            }
        };
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void await(Callable<Boolean> done) throws Exception {
        // Ten-second deadline. Each loop sleeps 20 ms so the background thread can progress, then
        // idles to deliver whatever it posted.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the newest dialog. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        // Idling after the click runs work the click handler posted, such as showing the next
        // dialog.
        idle();
    }

    /** Waits for a new AlertDialog, other than the one given, to show. */
    static AlertDialog awaitDialogAfter(final Dialog previous) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                // All three must hold: a different dialog, of AlertDialog type (so progress
                // dialogs do not count), and actually showing.
                return latest != previous && latest instanceof AlertDialog && latest.isShowing();
            }
        });
        return dialog();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first in child order, and the root itself counts. Null means there is no
        // view of that type anywhere below.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
