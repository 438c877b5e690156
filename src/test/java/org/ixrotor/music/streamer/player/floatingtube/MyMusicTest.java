/*
 * Checks the My Music page: its three tabs, the pager that follows them, and the + button that
 * shows only while Playlist is the current tab and My Music is the visible page. It also checks
 * the Favorite list built from stars tapped on Hot rows. Favorites are checked on screen, in the
 * server request log and in DBHelper. After one of two stars is removed, playlist "1" holds one
 * video.
 */
package org.ixrotor.music.streamer.player.floatingtube;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.fragment.mymusic.MyMusicFavoriteFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The My Music page: its tabs and the Favorite list. */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

    @Test
    public void tabsFollowThePagesAndPlusShowsOnlyOnPlaylist() throws Exception {
        MainActivity activity = MyMusicScreens.startAccepted();
        View plus = activity.findViewById(R.id.playlist_create);
        ViewGroup tabs = activity.findViewById(R.id.tl_my_music);
        ViewPager pages = activity.findViewById(R.id.vp_my_music);
        activity.findViewById(R.id.ll_my_music).performClick();
        // Gives the page switch time to finish before the tab texts and the visibility of + are
        // read.
        TestSupport.settle(300);
        assertEquals(Arrays.asList("Favorite", "Playlist", "History"), TestSupport.texts(tabs));
        // Before any tab is tapped, + stays GONE.
        assertEquals(View.GONE, plus.getVisibility());

        MyMusicScreens.tab(activity, 1);
        assertEquals(1, pages.getCurrentItem());
        assertEquals(View.VISIBLE, plus.getVisibility());
        MyMusicScreens.tab(activity, 2);
        assertEquals(2, pages.getCurrentItem());
        assertEquals(View.GONE, plus.getVisibility());

        // A swipe moves the tab along; leaving the page hides +, coming back on Playlist shows it.
        pages.setCurrentItem(1);
        TestSupport.settle(300);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals(View.VISIBLE, plus.getVisibility());
        // Leaving for Hot hides + even though the My Music pager still sits on item 1. Coming back
        // shows it again with no tab tap.
        activity.findViewById(R.id.ll_hot).performClick();
        TestSupport.settle(300);
        assertEquals(View.GONE, plus.getVisibility());
        activity.findViewById(R.id.ll_my_music).performClick();
        TestSupport.settle(300);
        assertEquals(View.VISIBLE, plus.getVisibility());
    }

    @Test
    public void favoriteListsTheStarredVideos() throws Exception {
        final MainActivity activity = MyMusicScreens.startAccepted();
        RecyclerView hot = MyMusicScreens.hotRows(activity);
        // Stars Hot rows 0 and 1, the ids lsrVid00001 and npsVid00001.
        hot.getChildAt(0).findViewById(R.id.iv_fav).performClick();
        hot.getChildAt(1).findViewById(R.id.iv_fav).performClick();
        activity.findViewById(R.id.ll_my_music).performClick();
        final RecyclerView favorites = MyMusicScreens.list(activity, MyMusicFavoriteFragment.class, R.id.rv_mymusic_favorite_list);
        // The Favorite rows appear only after a request to the server, so the test polls until
        // both rows are bound instead of settling for a fixed time.
        TestSupport.waitFor(() -> favorites.getChildCount() == 2);
        assertEquals(Arrays.asList("3:42", "Marla Voss - Neon Harbor (Official Video)", "Lumen Street Records", "48 M",
                "3:27", "Ivo Brandt - Snowline Anthem", "Northpeak Sound", "33 M"), TestSupport.texts(favorites));
        // Both starred ids must travel in one request, joined by a comma in star order.
        assertTrue(TestSupport.server().log().toString().contains("&id=lsrVid00001,npsVid00001"));

        // Unstarring from the Favorite row removes that row from the list and its id from the
        // stored favorites.
        favorites.getChildAt(0).findViewById(R.id.iv_fav).performClick();
        TestSupport.settle(300);
        assertEquals(Arrays.asList("3:27", "Ivo Brandt - Snowline Anthem", "Northpeak Sound", "33 M"), TestSupport.texts(favorites));
        DBHelper db = new DBHelper(activity);
        assertEquals(Collections.singletonList("npsVid00001"), db.getAllFavoriteId("video"));
        // Playlist "1" shrinks together with the favorites, from two videos to one.
        assertEquals(1, db.getVIdeoFromPlayList("1").size());

        // Starred on Hot, it shows once My Music is shown again.
        MyMusicScreens.hotRows(activity).getChildAt(2).findViewById(R.id.iv_fav).performClick();
        activity.findViewById(R.id.ll_my_music).performClick();
        // Showing My Music again reloads the favorites, so the count returns to two.
        TestSupport.waitFor(() -> favorites.getChildCount() == 2);
        // Index 5 is the title of the second row, so the newly starred video is added after the
        // one that remained.
        assertEquals("Juno Calder - Velvet Static", TestSupport.texts(favorites).get(5));
    }
}
