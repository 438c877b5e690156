package org.ixrotor.music.streamer.player.floatingtube.popup;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;

import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.TestSupport;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Trend;
import org.ixrotor.music.streamer.player.floatingtube.util.BackButtonAwareLinearLayout;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.youtube.YoutubeStandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs PopupVideoPlayer as the system would, on the starts that the app's code records. */
final class PopupRun {
    final YoutubeStandInServer server;
    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<PopupVideoPlayer> controller;
    private int startId;
    /** The running test's popup, ended after it by {@link #end()}. */
    private static PopupRun current;

    PopupRun() throws Exception {
        server = TestSupport.server();
        current = this;
    }

    /** Ends the test's service as the system would, so that its fetches and player stop with the test. */
    static void end() {
        if (current != null && current.controller != null) current.controller.destroy();
        current = null;
    }

    /** The catalogue's videos as the app's lists hold them: the Data API's answer read by Gson. */
    Item[] items(String ids) throws Exception {
        InputStream in = new URL(server.baseUrl()
                + "/youtube/v3/videos?part=contentDetails,snippet,statistics&id=" + ids).openStream();
        String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        return new Gson().fromJson(json, Trend.class).getItems().toArray(new Item[0]);
    }

    /** What a list row's menu does (type play_now, play_next or add_to_queue), then the start. */
    void load(String type, Item item) throws Exception {
        MainActivity.loadVideo(type, item.getId(), new Gson().toJson(item), "", app);
        deliver();
    }

    /** Hands each recorded start to the service, creating it first when none runs. */
    void deliver() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (controller == null) controller = Robolectric.buildService(PopupVideoPlayer.class, intent).create();
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** After stopSelf the system destroys the service. */
    void destroyIfStopped() {
        if (shadowOf(controller.get()).isStoppedBySelf()) {
            controller.destroy();
            controller = null;
        }
    }

    VideoPlayer player() throws Exception {
        Field field = PopupVideoPlayer.class.getDeclaredField("playerImpl");
        field.setAccessible(true);
        return (VideoPlayer) field.get(controller.get());
    }

    /** Waits, the clock running, until the player reports playing. */
    void waitPlaying() throws Exception {
        TestSupport.waitPlaying(() -> player().getCurrentState() == VideoPlayer.STATE_PLAYING);
    }

    static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The popup's root window, null when none is shown. */
    static View window() {
        for (View view : windows()) if (view instanceof BackButtonAwareLinearLayout) return view;
        return null;
    }

    static WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) window().getLayoutParams();
    }

    /** This service's own notification as the system draws it, once the service has put it up. */
    View notificationView() throws Exception {
        TestSupport.waitFor(() -> shadowOf(controller.get()).getLastForegroundNotification() != null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(shadowOf(controller.get()).getLastForegroundNotificationId());
        return notification.bigContentView.apply(app, null);
    }

    /** Taps a button of the notification; its intent reaches the service's receiver. */
    void tapNotification(int id) throws Exception {
        notificationView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Repeat on keeps the playing entry looping, so the queue stays where the test puts it. */
    void repeatOn() throws Exception {
        tapNotification(R.id.notificationRepeat);
    }

    /** The overlay window holding the view, null when none is shown. */
    static View dialog(int id) {
        for (View view : windows()) if (view.findViewById(id) != null) return view;
        return null;
    }

    static List<String> allTexts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** A touch at (x, y) of the popup window, as the system hands it over (raw: on the screen). */
    static void touch(int action, float x, float y, long time) {
        WindowManager.LayoutParams params = params();
        MotionEvent event = MotionEvent.obtain(time, time, action, params.x + x, params.y + y, 0);
        event.offsetLocation(-params.x, -params.y);
        window().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A single tap on the video's left edge, where no button is; confirmed after the double-tap time. */
    static void tap() {
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 10, 60, now);
        touch(MotionEvent.ACTION_UP, 10, 60, now + 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Opens the menu under the view and picks the item, as a finger would. */
    static void menu(View anchor, int itemId) {
        anchor.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    static RecyclerView queue() {
        ShadowLooper.idleMainLooper();
        return window().findViewById(R.id.rv_popup_queue);
    }

    /** The queue's titles, the playing one marked with "*". */
    static List<String> queueRows() {
        RecyclerView queue = queue();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < queue.getChildCount(); i++) {
            View row = queue.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.txt_video_name)).getText().toString();
            out.add(row.findViewById(R.id.current_play).getVisibility() == View.VISIBLE ? "*" + title : title);
        }
        return out;
    }

    /** The watch data and media fetched since the given count of server requests. */
    List<String> fetchedSince(int from) {
        List<String> out = new ArrayList<>();
        List<String> log = server.log();
        for (String line : log.subList(from, log.size())) {
            if (line.contains("/watch") || line.contains("/media")) out.add(line.substring(4));
        }
        return out;
    }
}
