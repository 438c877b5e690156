package org.ixrotor.music.streamer.player.floatingtube;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.fragment.hot.HotTrendingVideo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps through the app's screens that the My Music, terms and drawer tests share. */
final class MyMusicScreens {
    private MyMusicScreens() {
    }

    /** Starts the app against the stand-in and taps Accept in the terms dialog. */
    static MainActivity startAccepted() throws Exception {
        TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle(200);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(100);
        return activity;
    }

    /** The fragment of that class anywhere in the activity, child managers included. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) return type.cast(all.get(i));
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** The list of the fragment of that class. */
    static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type, int id) {
        return (RecyclerView) fragment(activity, type).getView().findViewById(id);
    }

    /** Taps tab 0 Favorite, 1 Playlist or 2 History of My Music. */
    static void tab(MainActivity activity, int position) throws Exception {
        ((ViewGroup) activity.findViewById(R.id.tl_my_music)).getChildAt(position).performClick();
        TestSupport.settle(300);
    }

    /** Opens the Hot page and waits for its first three rows. */
    static RecyclerView hotRows(MainActivity activity) throws Exception {
        activity.findViewById(R.id.ll_hot).performClick();
        final RecyclerView rows = list(activity, HotTrendingVideo.class, R.id.rv_mymusic_favorite_list);
        TestSupport.waitFor(() -> rows.getChildCount() >= 3);
        return rows;
    }

    /** Taps the row's option button and chooses the entry of that title (platform PopupMenu). */
    static void menu(View row, String title) {
        row.findViewById(R.id.iv_option_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) popup.getMenu().performIdentifierAction(item.getItemId(), 0);
        }
    }

    /** The same through the support library's PopupMenu, which shows a list in a popup window. */
    static void supportMenu(View row, String title) {
        row.findViewById(R.id.iv_option_menu).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) list.performItemClick(list, i, i);
        }
    }

    /** Picks the named playlist in the "Add to Playlist" dialog. */
    static void pickPlaylist(String name) {
        ListView names = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            if (names.getAdapter().getItem(i).toString().equals(name)) names.performItemClick(names, i, i);
        }
    }

    /** The types of the intents started to the popup service since the last call. */
    static List<String> popupIntents(List<Intent> data) {
        List<String> types = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            types.add(intent.getStringExtra("type"));
            if (data != null) data.add(intent);
        }
        return types;
    }
}
