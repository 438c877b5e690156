/*
 * Exercises the popup player service through PopupRun. Playback starts either from a MainActivity
 * row or through run.load with a type and an Item. The tests wait on the server log through
 * fetchedSince, and read the overlay window, the notification view and the queue rows. They cover
 * the popup's size and place, wrapping round the queue, the notification buttons, error messages,
 * the quality toggle, and whether the queue survives a close depending on process importance. The
 * @After method ends the service, so each test starts with no popup.
 */
package org.ixrotor.music.streamer.player.floatingtube.popup;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.TestSupport;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Tall enough for the queue tab to show three rows.
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner.class)
public class PopupPlayerTest {
    /**
     * The titles the popup shows for lsrVid00001, lsrVid00002 and lsrVid00003, in that order.
     */
    private static final String T1 = "Marla Voss - Neon Harbor (Official Video)", T2 = "Marla Voss - Paper Satellites",
            T3 = "The Quiet Foxes - Glass Orchard";

    @After
    public void endService() {
        // Runs after every test, failing ones too, so no popup or service carries into the next.
        PopupRun.end();
    }

    @Test
    public void playNowFromARowOpensTheSmallPopupPlaysAndGoesRoundTheQueue() throws Exception {
        PopupRun run = new PopupRun();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rv_channel_list);
        // More than one child is needed, since row 1's menu is used later.
        TestSupport.waitFor(() -> list.getChildCount() > 1);
        int from = run.server.log().size();
        list.getChildAt(0).performClick();
        run.deliver();

        WindowManager.LayoutParams params = PopupRun.params();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        int width = (int) activity.getResources().getDimension(R.dimen.popup_default_width);
        assertEquals(width, params.width);
        // The height is the 16:9 height of the width plus 50; for a width of 320 that is 180 + 50
        // = 230. x centres the window across the screen. y is half the screen height less
        // width*9/32, so for a 2000 px tall screen and that width y = 1000 - 90 = 910.
        assertEquals((int) (width * 9f / 16f) + 50, params.height);
        assertEquals((screen.widthPixels - width) / 2, params.x);
        assertEquals((int) (screen.heightPixels / 2f - width * 9f / 32f), params.y);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);

        // The stream info is fetched and the default popup resolution, 360p, starts.
        TestSupport.waitFor(() -> run.fetchedSince(from).contains("/media/lsrVid00012/v360.wav"));
        // Exactly two fetches follow the click, in order: the watch JSON, then the 360 media.
        assertEquals(Arrays.asList("/watch?v=lsrVid00012&fmt=json", "/media/lsrVid00012/v360.wav"), run.fetchedSince(from));
        String first = "Lumen Street Sessions - Holiday Livestream Replay";
        assertTrue(TestSupport.texts(PopupRun.window()).contains(first));
        assertTrue(PopupRun.allTexts(run.notificationView()).containsAll(Arrays.asList(first, "Lumen Street Records")));
        PopupRun.tap();
        // The "*" prefix marks the entry now playing; later checks strip it with replace.
        assertEquals(Arrays.asList("*" + first), PopupRun.queueRows());

        // A second row's menu: add to queue. At the end the next entry plays, after the last the first.
        PopupRun.menu(list.getChildAt(1).findViewById(R.id.iv_option_menu), R.id.my_mysic_favorite_add_to_queue);
        run.deliver();
        // The added entry goes after the one playing.
        assertEquals(first, PopupRun.queueRows().get(0).replace("*", ""));
        assertEquals("Marla Voss & Juno Calder - Runaway Skyline", PopupRun.queueRows().get(1).replace("*", ""));
        int added = run.server.log().size();
        // The first entry may still be fetched for its own replay, begun before the add arrived.
        TestSupport.waitPlaying(() -> {
            List<String> fetched = run.fetchedSince(added);
            int second = fetched.indexOf("/watch?v=lsrVid00011&fmt=json");
            return second >= 0 && fetched.lastIndexOf("/watch?v=lsrVid00012&fmt=json") > second;
        });
        // Keeps only /watch requests from the first fetch of the second entry on; the next two
        // must be the second entry and then the first again, which is the wrap round the queue.
        List<String> next = run.fetchedSince(added);
        next.removeIf(line -> !line.startsWith("/watch"));
        next = next.subList(next.indexOf("/watch?v=lsrVid00011&fmt=json"), next.size());
        assertEquals(Arrays.asList("/watch?v=lsrVid00011&fmt=json", "/watch?v=lsrVid00012&fmt=json"), next.subList(0, 2));
    }

    @Test
    public void notificationButtonsRepeatPausePlayNextPreviousAndClose() throws Exception {
        PopupRun run = new PopupRun();
        Item[] v = run.items("lsrVid00001,lsrVid00002");
        int start = run.server.log().size();
        run.load("play_now", v[0]);
        run.load("add_to_queue", v[1]);
        TestSupport.waitFor(() -> run.fetchedSince(start).contains("/media/lsrVid00001/v360.wav"));
        // Repeat off shows the icon at alpha 77; on shows it at 255, fully opaque.
        assertEquals(77, repeatAlpha(run));
        run.tapNotification(R.id.notificationRepeat);
        assertEquals(255, repeatAlpha(run));

        run.waitPlaying();
        assertTrue(PopupRun.allTexts(run.notificationView()).contains(T1));
        run.tapNotification(R.id.notificationPlayPause);
        // Pausing stops playback and leaves the player in STATE_PAUSED.
        assertFalse(run.player().isPlaying());
        assertEquals(VideoPlayer.STATE_PAUSED, run.player().getCurrentState());
        run.tapNotification(R.id.notificationPlayPause);
        run.waitPlaying();

        int from = run.server.log().size();
        // Forward moves to the second entry and rewind back to the first; each is confirmed by
        // that entry's media fetch and its title in the notification.
        run.tapNotification(R.id.notificationFForward);
        TestSupport.waitFor(() -> run.fetchedSince(from).contains("/media/lsrVid00002/v360.wav"));
        assertTrue(PopupRun.allTexts(run.notificationView()).contains(T2));
        run.tapNotification(R.id.notificationFRewind);
        TestSupport.waitFor(() -> run.fetchedSince(from).contains("/media/lsrVid00001/v360.wav"));
        assertTrue(PopupRun.allTexts(run.notificationView()).contains(T1));
        // Repeat off again: the entry plays to its end and the next one follows.
        run.tapNotification(R.id.notificationRepeat);
        assertEquals(77, repeatAlpha(run));
        int off = run.server.log().size();
        // With repeat off, the first entry plays out and the second entry's watch JSON is fetched.
        TestSupport.waitPlaying(() -> run.fetchedSince(off).contains("/watch?v=lsrVid00002&fmt=json"));

        // Stop ends the service: the window is gone and no notification is left.
        run.tapNotification(R.id.notificationStop);
        run.destroyIfStopped();
        assertNull(PopupRun.window());
        assertEquals(0, shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    private static int repeatAlpha(PopupRun run) throws Exception {
        return ((ImageView) run.notificationView().findViewById(R.id.notificationRepeat)).getImageAlpha();
    }

    @Test
    public void errorsStopTheServiceWithTheirMessage() throws Exception {
        PopupRun run = new PopupRun();
        // Each item's expected toast is at the same index in messages.
        Item[] v = run.items("odsLive0001,odsGema0001,odsGone0001,odsChal0001,lsrVid00001");
        String[] messages = {"Live streams are not supported yet", "This video is blocked by GEMA in your country",
                "Content not available", "reCAPTCHA challenge requested, please try again later", "Network error"};
        // The property is restored in finally, so later tests still reach the test server even if
        // a step fails.
        String server = System.getProperty("floatingtube.server");
        try {
            for (int i = 0; i < v.length; i++) {
                // The last one: no server at all.
                if (i == 4) System.setProperty("floatingtube.server", "http://127.0.0.1:9");
                // Every failure must end the service: controller and window are both null
                // afterwards.
                run.load("play_now", v[i]);
                String message = messages[i];
                TestSupport.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
                run.destroyIfStopped();
                assertNull(run.controller);
                assertNull(PopupRun.window());
            }
        } finally {
            System.setProperty("floatingtube.server", server);
        }
    }

    @Test
    public void theQualityToggleSwitchesHighestAndLowestFromTheSamePosition() throws Exception {
        PopupRun run = new PopupRun();
        run.load("play_now", run.items("lsrVid00001")[0]);
        // Repeat keeps the single entry playing while the toggle is used.
        run.repeatOn();
        PopupRun.tap();
        CheckedTextView hd = PopupRun.window().findViewById(R.id.iv_fullscreen);
        // First the highest (1080p, video only, with the best audio), then the lowest.
        String[][] streams = {{"/media/lsrVid00001/vo1080.wav", "/media/lsrVid00001/a128.wav"},
                {"/media/lsrVid00001/v240.wav"}};
        for (String[] stream : streams) {
            // Waits for a position above 0, so the position carried across the switch is a real
            // one.
            TestSupport.waitPlaying(() -> run.player().isPlaying() && run.player().getPlayer().getCurrentPosition() > 0);
            long position = run.player().getPlayer().getCurrentPosition();
            int from = run.server.log().size();
            hd.performClick();
            ShadowLooper.idleMainLooper();
            // The new stream starts where the old one was (it cannot have played on before it loads).
            assertTrue(run.player().getPlayer().getCurrentPosition() >= position);
            TestSupport.waitFor(() -> run.fetchedSince(from).containsAll(Arrays.asList(stream)));
            // The toggle is checked after switching to the two-stream 1080 pair and unchecked
            // after switching to the single 240 stream.
            assertEquals(stream.length == 2, hd.isChecked());
        }
    }

    @Test
    public void closingWithTheAppInBackgroundKeepsTheQueueForTheNextStart() throws Exception {
        PopupRun run = new PopupRun();
        Item[] v = run.items("lsrVid00001,lsrVid00002,lsrVid00003");
        run.load("play_now", v[0]);
        run.load("add_to_queue", v[1]);
        // The process list is set so the app reads as cached, that is in the background, when the
        // close button is clicked.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                run.app.getPackageName(), Process.myPid(), new String[]{run.app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) run.app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Arrays.asList(process));
        PopupRun.window().findViewById(R.id.iv_small_window_close).performClick();
        run.destroyIfStopped();
        assertNull(PopupRun.window());

        run.load("play_now", v[2]);
        run.repeatOn();
        PopupRun.tap();
        // After the restart the new entry plays first, followed by the two kept from before the
        // close.
        assertEquals(Arrays.asList("*" + T3, T1, T2), PopupRun.queueRows());

        // Closed with the app in front, the next start begins a new queue.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // The same process object is already registered, so changing its importance to foreground
        // applies to this close.
        PopupRun.window().findViewById(R.id.iv_small_window_close).performClick();
        run.destroyIfStopped();
        run.load("play_now", v[0]);
        PopupRun.tap();
        // Only the new entry is queued; the old queue was not kept.
        assertEquals(Arrays.asList("*" + T1), PopupRun.queueRows());
    }
}
