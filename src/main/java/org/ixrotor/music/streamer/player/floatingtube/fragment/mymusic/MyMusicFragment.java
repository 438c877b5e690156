/*
 * Builds the My Music screen by inflating a layout, filling a tab bar with three title and icon
 * pairs, and attaching a pager of three child list fragments. A tab tap moves the pager and a
 * swipe moves the tab bar. Both paths also toggle MainActivity's shared playlist-create button.
 * The tab bar is stored in a static field so MainActivity can reach it, which means the field
 * points at the tab bar of the most recently created view.
 */
package org.ixrotor.music.streamer.player.floatingtube.fragment.mymusic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.utility.TabEntity;

/**
 * The My Music page: tabs over a pager of three lists, 0 Favorite, 1 Playlist, 2 History. Tabs
 * and pager follow each other. The playlist create button of MainActivity shows only on tab 1.
 */
public class MyMusicFragment extends Fragment {

    /**
     * Read by MainActivity when the My Music page is selected.
     */
    public static CommonTabLayout mTabLayout_1;

    /**
     * The three arrays are read with the same index i, so they must stay the same length and in
     * the same order as the pager positions used by getItem.
     */
    private String[] mTitles = {"Favorite", "Playlist", "History"};
    private int[] mIconSelectIds = {
            R.drawable.favorite_white, R.drawable.playlist_white, R.drawable.queu_white};
    private int[] mIconUnselectIds = {
            R.drawable.favorite_gray, R.drawable.playlist_gray, R.drawable.queu_gray};

    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mymusic, container, false);
        mTabLayout_1 = (CommonTabLayout) view.findViewById(R.id.tl_my_music);
        viewPager = (ViewPager) view.findViewById(R.id.vp_my_music);

        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        for (int i = 0; i < mTitles.length; i++) {
            tabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        mTabLayout_1.setTabData(tabEntities);

        // Child fragments, since these lists live inside a page of MainActivity's pager.
        viewPager.setAdapter(new MyMusicPagerAdapter(getChildFragmentManager()));

        mTabLayout_1.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
                showPlaylistCreate(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabLayout_1.setCurrentTab(position);
                // Setting the tab from here keeps the tab bar in step when the user swipes instead
                // of tapping.
                showPlaylistCreate(position);
            }
        });

        // Matches the tab bar to the pager's current page, for example 0 on a fresh pager. The
        // create button is not set here, only on the next tab or page change.
        mTabLayout_1.setCurrentTab(viewPager.getCurrentItem());
        return view;
    }

    /**
     * The lists reload when they are shown. When this page is shown again, the current list is told
     * so, as when its own tab is chosen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded keeps the child fragment manager from being used before the fragment is
        // attached.
        if (isVisibleToUser && isAdded()) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                // Only the child that already reports itself visible is told again, so only the
                // list being shown gets the call.
                if (fragment.getUserVisibleHint()) fragment.setUserVisibleHint(true);
            }
        }
    }

    private void showPlaylistCreate(int position) {
        // The button is a static view of MainActivity and may not exist yet; when it is null
        // nothing happens. For example, position 1 shows the button, and 0 or 2 hide it with GONE.
        if (MainActivity.playlist_create != null) {
            MainActivity.playlist_create.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        }
    }

    private class MyMusicPagerAdapter extends FragmentPagerAdapter {

        MyMusicPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 1 or 2, including 0, falls to default and gives the Favorite
            // list. FragmentPagerAdapter calls this only when it does not already hold a fragment
            // for that position.
            switch (position) {
                case 1:
                    return new MyMusicPlayListFragment2();
                case 2:
                    return new MyMusicHistoryFragment();
                default:
                    return new MyMusicFavoriteFragment();
            }
        }

        @Override
        public int getCount() {
            // Must match the three tab entries built from mTitles, or the tabs and pages fall out
            // of step.
            return 3;
        }
    }
}
