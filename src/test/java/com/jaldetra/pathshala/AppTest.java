package com.jaldetra.pathshala;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the backend stand-in, started anew for each test on a free port.
 * AsyncTasks run their background work at once; idle() then runs what they post back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        global.urlprefix = "http://localhost:" + backend.port();
        global.m_id = "0";
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (Glide and the like work on their own threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** What a screen shows: its texts, hints and buttons, one a line, in layout order. */
    static String screen(View v) {
        StringBuilder out = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String kind = v instanceof android.widget.CheckBox ? "checkbox" : v instanceof android.widget.Button ? "button"
                    : v instanceof android.widget.EditText ? "field" : "text";
            if (t.getText().length() > 0 || t.getHint() != null) {
                out.append(kind).append(": ").append(t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]").append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(screen(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
