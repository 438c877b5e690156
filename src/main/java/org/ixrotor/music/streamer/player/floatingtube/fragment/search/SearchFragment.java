package org.ixrotor.music.streamer.player.floatingtube.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.fragment.ChannelFragment;

/**
 * The Search page (the page the app opens on): the uploads of one channel, shown by a child
 * ChannelFragment. Searching itself happens in the header, which opens SearchDataFragment.
 */
public class SearchFragment extends Fragment {

    /**
     * The channel whose uploads the page lists.
     */
    public static final String CHANNEL_ID = "UCUnSTiCHiHgZA9NQUG6lZkQ";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // The child is added once; a view created again keeps the child the manager already holds.
        if (getChildFragmentManager().findFragmentById(R.id.search_channel_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.search_channel_container, new ChannelFragment(CHANNEL_ID))
                    .commit();
        }
        return view;
    }
}
