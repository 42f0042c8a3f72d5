package com.jaldetra.pathshala;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the backend stand-in, started anew for each test on a free port.
 * AsyncTasks run their background work at once; idle() then runs what they post back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static BackendServer backend;
    final List<Runnable> held = new ArrayList<>();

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

    /** From here on, AsyncTasks' background work waits for runHeld(). */
    void holdTasks() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the held background work, each on a thread of its own as on a phone; idle() then runs what it posts. */
    void runHeld() throws InterruptedException {
        for (Runnable work : new ArrayList<>(held)) {
            held.remove(work);
            Thread thread = new Thread(work);
            thread.start();
            thread.join();
        }
    }

    /** What a pull on the list does. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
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

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lays the list out at that size, so its rows exist. */
    static void lay(RecyclerView list, int width, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, height);
    }

    static View row(RecyclerView list, int position) {
        lay(list, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** What the backend stand-in serves at that path. */
    static byte[] fetch(String path) throws Exception {
        try (InputStream in = new URL(global.urlprefix + path).openStream()) {
            return BackendServer.readAll(in);
        }
    }

    /**
     * Taps the photo, answers the gallery pick with a JPEG, then answers uCrop's request with
     * the cropped file, as the system would (uCrop's activity is not run here).
     */
    static void pickPhoto(Activity activity, int imageView) throws Exception {
        activity.findViewById(imageView).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        Files.copy(new File("stubs/backend/files/blogimages/p2.jpg").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(photo)));
    }

    /** The push topics the Firebase stand-in holds (it has no getter: the app never reads them). */
    @SuppressWarnings("unchecked")
    static Set<String> topics() throws Exception {
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        return (Set<String>) topics.get(FirebaseMessaging.getInstance());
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
