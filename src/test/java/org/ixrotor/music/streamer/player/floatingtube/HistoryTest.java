/*
 * Checks the History tab of My Music by playing Hot rows and comparing the RecyclerView with the
 * rows DBHelper returns, which are decoded through Gson, so the screen and the store are checked
 * side by side. One test plays four rows, then deletes one entry and clears the rest through the
 * row menu. The other turns overlay drawing off and checks that a tap only sends the user to the
 * permission settings. Both tests begin with startAccepted, so the terms dialog is already gone.
 */
package org.ixrotor.music.streamer.player.floatingtube;

import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.fragment.mymusic.MyMusicHistoryFragment;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;
import org.ixrotor.music.streamer.player.floatingtube.pojos.HistoryData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The History tab of My Music. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Each history row stores an Item as JSON. Decoding it back gives the video id, and the
     * returned list keeps the order the database hands back.
     */
    private static List<String> ids(MainActivity activity) {
        List<String> ids = new ArrayList<>();
        // A new DBHelper and Gson are built per call, so each call reads the current store,
        // including changes made through the screen a moment before.
        for (HistoryData data : new DBHelper(activity).getAllHistoryData()) ids.add(new Gson().fromJson(data.getHistoryContent(), Item.class).getId());
        return ids;
    }

    @Test
    public void historyKeepsEachPlayedVideoOnceLatestFirst() throws Exception {
        MainActivity activity = MyMusicScreens.startAccepted();
        RecyclerView hot = MyMusicScreens.hotRows(activity);
        hot.getChildAt(0).performClick();
        hot.getChildAt(1).performClick();
        hot.getChildAt(2).performClick();
        hot.getChildAt(0).performClick();
        // The null argument means only the intent types are collected. Four taps give four
        // play_now intents, so replaying row 0 still starts playback even though history lists it
        // once.
        assertEquals(Arrays.asList("play_now", "play_now", "play_now", "play_now"), MyMusicScreens.popupIntents(null));

        activity.findViewById(R.id.ll_my_music).performClick();
        MyMusicScreens.tab(activity, 2);
        RecyclerView history = MyMusicScreens.list(activity, MyMusicHistoryFragment.class, R.id.rv_mymusic_favorite_list);
        // Each row contributes four texts: duration, title, channel and view count, so three rows
        // give twelve entries. Rows were played in the order 0, 1, 2, 0, so latest first with the
        // repeat collapsed the order is row 0, then row 2, then row 1.
        assertEquals(Arrays.asList("3:42", "Marla Voss - Neon Harbor (Official Video)", "Lumen Street Records", "48 M",
                "2:58", "Juno Calder - Velvet Static", "Lumen Street Records", "27 M",
                "3:27", "Ivo Brandt - Snowline Anthem", "Northpeak Sound", "33 M"), TestSupport.texts(history));
        // The stored order matches the screen, with the most recently played id first.
        assertEquals(Arrays.asList("lsrVid00001", "lsrVid00005", "npsVid00001"), ids(activity));

        // Deletes the middle entry, lsrVid00005. settle gives the list time to rebind before it is
        // read.
        MyMusicScreens.menu(history.getChildAt(1), "Delete");
        TestSupport.settle(200);
        // With four texts per row, indexes 1 and 5 are the titles of the first and second
        // remaining rows.
        assertEquals(Arrays.asList("Marla Voss - Neon Harbor (Official Video)", "Ivo Brandt - Snowline Anthem"),
                Arrays.asList(TestSupport.texts(history).get(1), TestSupport.texts(history).get(5)));
        assertEquals(Arrays.asList("lsrVid00001", "npsVid00001"), ids(activity));

        // Clear All is reached from the menu of any single row; here it empties both the list and
        // the table.
        MyMusicScreens.menu(history.getChildAt(0), "Clear All");
        TestSupport.settle(200);
        assertEquals(Collections.emptyList(), TestSupport.texts(history));
        assertEquals(Collections.emptyList(), ids(activity));
    }

    @Test
    public void withoutTheOverlayPermissionNothingIsPlayedOrRecorded() throws Exception {
        MainActivity activity = MyMusicScreens.startAccepted();
        RecyclerView hot = MyMusicScreens.hotRows(activity);
        // Overlay drawing is turned off only after hotRows has loaded the list, so the tap below
        // is the first thing that meets the missing permission.
        ShadowSettings.setCanDrawOverlays(false);
        hot.getChildAt(0).performClick();
        assertEquals("This permission needed to play video in popup player.", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.intent.getAction());
        assertEquals("package:org.ixrotor.music.streamer.player.floatingtube", settings.intent.getDataString());
        // The settings screen must be started for a result with request code 101, aimed at the
        // app's own package URI.
        assertEquals(101, settings.requestCode);
        // No popup intent and no history row were created, so a play is recorded only when it
        // actually goes ahead.
        assertEquals(Collections.emptyList(), MyMusicScreens.popupIntents(null));
        assertEquals(Collections.emptyList(), ids(activity));
    }
}
