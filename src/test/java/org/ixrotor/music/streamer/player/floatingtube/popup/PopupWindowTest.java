/*
 * Checks the popup window's size, position and gestures, reading its layout params through box as
 * [x, y, width, height] and sending raw touches through PopupRun.touch. A tap makes the window
 * fill the screen. The back key, the transform button, leaving the app or, with the app closed,
 * the header's back button make it small again. Drags move the window within the screen, a long
 * press then a drag resizes it, double taps seek, and screen-off pauses playback. Each test plays
 * one looping video; endService then destroys the service.
 */
package org.ixrotor.music.streamer.player.floatingtube.popup;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.TestSupport;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupWindowTest {

    /**
     * Runs after every test so the service does not outlive it.
     */
    @After
    public void endService() {
        PopupRun.end();
    }

    @Test
    public void aTapMakesItFullScreenBackShrinkAndMinimizeMakeItSmallAgain() throws Exception {
        PopupRun run = new PopupRun();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        int from = run.server.log().size();
        run.load("play_now", run.items("lsrVid00001")[0]);
        run.repeatOn();
        // Small again means the first size, centred on the screen.
        DisplayMetrics screen = run.app.getResources().getDisplayMetrics();
        // The size taken before any gesture is the first size, which the small state returns to.
        int w = box().get(2), h = box().get(3);
        // Centering example: on a 480-pixel-wide screen with w of 300, x is 240 - 150 = 90; the
        // float halves are truncated by the int cast.
        List<Integer> small = Arrays.asList((int) (screen.widthPixels / 2f - w / 2f), (int) (screen.heightPixels / 2f - h / 2f), w, h);
        List<Integer> full = Arrays.asList(0, 0, screen.widthPixels, screen.heightPixels);
        List<String> tabs = Arrays.asList("Queue", "Playlist", "Favorite");

        PopupRun.tap();
        assertEquals(full, box());
        assertTrue(TestSupport.texts(PopupRun.window()).containsAll(tabs));
        // The popup's root gets the back key as a key-up event, which shrinks it.
        PopupRun.window().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(small, box());
        ShadowLooper.idleMainLooper();
        // The tab strip leaves the window only after queued main-thread work runs.
        assertFalse(TestSupport.texts(PopupRun.window()).contains("Queue"));

        PopupRun.tap();
        assertEquals(full, box());
        PopupRun.window().findViewById(R.id.iv_popup_transform).performClick();
        assertEquals(small, box());

        // Leaving the app sends "minimize".
        PopupRun.tap();
        // Pausing and stopping MainActivity records a service start, which deliver hands to the
        // running service.
        main.pause().stop();
        run.deliver();
        assertEquals(small, box());
        // It did not restart the playing video.
        TestSupport.settle(300);
        // Only the first load's watch request is in the log, so minimizing did not fetch the video
        // again.
        assertEquals(1, run.fetchedSince(from).stream().filter(line -> line.startsWith("/watch")).count());

        // With the app closed, a drag on the full-screen video shows the header, whose back opens it again.
        PopupRun.tap();
        // The drag moves a finger on the full-screen video; the back button it brings up shrinks
        // the window and records MainActivity's start.
        drag(0, 100);
        PopupRun.window().findViewById(R.id.iv_back).performClick();
        assertEquals(small, box());
        Intent opened = shadowOf(run.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void dragMovesItOnScreenAndALongPressDragResizesIt() throws Exception {
        PopupRun run = new PopupRun();
        run.load("play_now", run.items("lsrVid00001")[0]);
        run.repeatOn();
        DisplayMetrics screen = run.app.getResources().getDisplayMetrics();
        List<Integer> start = box();
        int x = start.get(0), y = start.get(1), w = start.get(2), h = start.get(3);

        drag(40, 30);
        // A 40 by 30 drag moves the window by exactly that much and keeps its size.
        assertEquals(Arrays.asList(x + 40, y + 30, w, h), box());
        drag(5000, 5000);
        // Drags beyond the screen stop with the window's far corner at the screen's corner, at
        // (width - w, height - h).
        assertEquals(Arrays.asList(screen.widthPixels - w, screen.heightPixels - h, w, h), box());
        drag(-5000, -5000);
        assertEquals(Arrays.asList(0, 0, w, h), box());

        // A long press on the right half, then the right edge follows the finger.
        long time = SystemClock.uptimeMillis();
        PopupRun.touch(MotionEvent.ACTION_DOWN, w - 10, 60, time);
        // Advancing the clock 600 ms before the move lets the long press register first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PopupRun.touch(MotionEvent.ACTION_MOVE, w + 30, 60, time + 700);
        // Height follows width at 16:9 plus 50; for example, a width of 320 gives 180 + 50 = 230.
        assertEquals(Arrays.asList(0, 0, w + 30, (int) ((w + 30) * 9f / 16f) + 50), box());
        int minimum = (int) run.app.getResources().getDimension(R.dimen.popup_minimum_width);
        // Beyond the screen or below the minimum the size stays.
        PopupRun.touch(MotionEvent.ACTION_MOVE, screen.widthPixels + 10, 60, time + 750);
        PopupRun.touch(MotionEvent.ACTION_MOVE, minimum - 10, 60, time + 800);
        assertEquals(w + 30, (int) box().get(2));
        // Exactly the minimum width is accepted and kept once the finger lifts.
        PopupRun.touch(MotionEvent.ACTION_MOVE, minimum, 60, time + 850);
        PopupRun.touch(MotionEvent.ACTION_UP, minimum, 60, time + 900);
        assertEquals(minimum, (int) box().get(2));
    }

    @Test
    public void aDoubleTapSeeksForwardOnTheRightHalfAndBackOnTheLeft() throws Exception {
        PopupRun run = new PopupRun();
        run.load("play_now", run.items("lsrVid00001")[0]);
        run.repeatOn();
        int width = box().get(2);
        // Waits until playback has actually advanced, so a seek back has a position to undo.
        TestSupport.waitPlaying(() -> run.player().isPlaying() && run.player().getPlayer().getCurrentPosition() > 0);
        doubleTap(10);
        // A double tap at x 10, the left half, is expected to seek back to position 0.
        assertEquals(0, run.player().getPlayer().getCurrentPosition());
        // Waits until playback runs again before the right-half double tap.
        run.waitPlaying();
        doubleTap(width - 10);
        assertEquals(run.player().getPlayer().getDuration(), run.player().getPlayer().getCurrentPosition());
    }

    @Test
    public void screenOffWhilePlayingPausesAndShowsTheLockOverlay() throws Exception {
        PopupRun run = new PopupRun();
        run.load("play_now", run.items("lsrVid00001")[0]);
        run.repeatOn();
        run.waitPlaying();
        // The screen-off broadcast reaches the service's receiver once the main looper idles.
        run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(run.player().isPlaying());
        View lock = PopupRun.dialog(R.id.cancle);
        assertEquals(Arrays.asList("Playback paused while the screen was off.", "CLOSE"), TestSupport.texts(lock));
        lock.findViewById(R.id.cancle).performClick();
        // The overlay's close button removes its window.
        assertNull(PopupRun.dialog(R.id.cancle));
        // While paused, screen off shows nothing.
        run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNull(PopupRun.dialog(R.id.cancle));
    }

    /** The popup window's x, y, width and height. */
    private static List<Integer> box() {
        // Reads the params that the window manager holds for the popup root, which the gestures
        // change.
        WindowManager.LayoutParams params = PopupRun.params();
        return Arrays.asList(params.x, params.y, params.width, params.height);
    }

    /** A finger put down on the video's left edge and moved by (dx, dy). */
    private static void drag(int dx, int dy) {
        // Starts on the video's left edge, where no button is, so the touches drag the window; the
        // move and lift are 20 ms apart.
        long time = SystemClock.uptimeMillis();
        PopupRun.touch(MotionEvent.ACTION_DOWN, 10, 60, time);
        PopupRun.touch(MotionEvent.ACTION_MOVE, 10 + dx, 60 + dy, time + 20);
        PopupRun.touch(MotionEvent.ACTION_UP, 10 + dx, 60 + dy, time + 40);
    }

    private static void doubleTap(int x) {
        // The second press comes 100 ms after the first lift, well within the 400 ms that
        // PopupRun.tap waits to confirm a single tap.
        long time = SystemClock.uptimeMillis();
        PopupRun.touch(MotionEvent.ACTION_DOWN, x, 60, time);
        PopupRun.touch(MotionEvent.ACTION_UP, x, 60, time + 50);
        PopupRun.touch(MotionEvent.ACTION_DOWN, x, 60, time + 150);
        PopupRun.touch(MotionEvent.ACTION_UP, x, 60, time + 200);
    }
}
