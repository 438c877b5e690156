package org.ixrotor.music.streamer.player.floatingtube;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.youtube.YoutubeStandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the YouTube stand-in, points the app at it, and waits for the app's background work. */
public final class TestSupport {
    private static YoutubeStandInServer server;

    private TestSupport() {
    }

    /** The stand-in server of this sandbox, started on a free loopback port on first use. */
    public static synchronized YoutubeStandInServer server() throws Exception {
        if (server == null) {
            server = YoutubeStandInServer.start(0);
            System.setProperty("floatingtube.server", server.baseUrl());
        }
        ShadowSettings.setCanDrawOverlays(true);
        return server;
    }

    /**
     * Takes the stand-in off the network, as a lost connection does, while the step runs, then
     * starts it again on its port with an empty log.
     */
    public static void offline(Callable<?> step) throws Exception {
        int port = server().port();
        server.stop();
        try {
            step.call();
        } finally {
            synchronized (TestSupport.class) {
                server = YoutubeStandInServer.start(port);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /**
     * Like waitFor, but moves the clock on by 20 ms each round: ExoPlayer plays on only as
     * Robolectric's clock advances.
     */
    public static void waitPlaying(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(5);
        }
    }

    /** Lets queued and delayed work of the main looper run for the given time. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Scrolls the list down in small steps, as a finger does, until the condition holds (at most
     * 400 steps). Returns whether on the way the list ended in a loading row (view type 1).
     */
    public static boolean scrollUntil(RecyclerView list, Callable<Boolean> condition) throws Exception {
        boolean loadingRow = false;
        for (int i = 0; i < 400 && !condition.call(); i++) {
            list.scrollBy(0, 30);
            int count = list.getAdapter().getItemCount();
            loadingRow |= count > 0 && list.getAdapter().getItemViewType(count - 1) == 1;
            settle(40);
        }
        if (!condition.call()) throw new AssertionError("scrolled to the end without reaching the condition");
        return loadingRow;
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the activity and, centred over it, the dialog (may be null) into a PNG file. */
    public static void screenshot(Activity activity, Dialog dialog, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
