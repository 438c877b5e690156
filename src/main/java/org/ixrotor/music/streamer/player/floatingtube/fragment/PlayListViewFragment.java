/*
 * Shows the videos of one saved playlist that arrive in the fragment arguments, and lets the user
 * play, queue, copy to another playlist, delete or star each one. Each row keeps its video detail
 * as a JSON string, which onBindViewHolder parses into an Item with Gson. Popup-menu choices go
 * through optionClickAction, which hands playback to MainActivity.loadVideo or writes through
 * DBHelper. The fragment and its adapter hold the same playListVideoItemList reference, so
 * removing from that list and calling notifyItemRemoved keeps the rows in step, and the count
 * label is rebuilt after each removal. Playlist id "1" gets special handling: removing from it
 * also clears the favorite record, and adding to it also marks the video as a favorite.
 */
package org.ixrotor.music.streamer.player.floatingtube.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.Appdb.PlayListItem;
import org.ixrotor.music.streamer.player.floatingtube.Appdb.PlayListVideoItem;
import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;
import org.ixrotor.music.streamer.player.floatingtube.util.Localization;
import org.ixrotor.music.streamer.player.floatingtube.utility.Util;

/**
 * Hosts the playlist screen and owns the DBHelper-backed actions that the row listeners in the
 * inner adapter call back into.
 */
public class PlayListViewFragment extends Fragment {

    //UI
    private TextView txt_play_list_name, txt_video_count;
    private RecyclerView rv_playlist_video;

    /**
     * Passed by reference to PlayListAdapter, so removals here are what the adapter counts and
     * binds.
     */
    private List<PlayListVideoItem> playListVideoItemList;
    /**
     * play_list_id is compared as a string against "1" in several places to pick the
     * favorites-playlist behaviour.
     */
    private String play_list_name, play_list_id;
    private PlayListAdapter playListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playlist_video_layout, container, false);
        playListVideoItemList = new ArrayList<>();
        // These reads require arguments with the keys video_list, play_list_name and play_list_id
        // to be set before the fragment is shown.
        playListVideoItemList = getArguments().getParcelableArrayList("video_list");
        play_list_name = getArguments().getString("play_list_name");
        play_list_id = getArguments().getString("play_list_id");
        // Must run after the fields above are filled, because initViews reads the name and the
        // list size.
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon pops this fragment off the back stack and returns to the previous
                // screen.
                getFragmentManager().popBackStack();
            }
        });

        txt_play_list_name = (TextView) view.findViewById(R.id.txt_play_list_name);
        txt_video_count = (TextView) view.findViewById(R.id.txt_video_count);
        txt_play_list_name.setText(play_list_name);
        // The label is the dot string, a space and the count, so a list of 3 shows the dot
        // followed by "3 Videos".
        txt_video_count.setText(getActivity().getResources().getString(R.string.dot) + " " + playListVideoItemList.size() + " Videos");

        rv_playlist_video = (RecyclerView) view.findViewById(R.id.rv_playlist_video);
        rv_playlist_video.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_playlist_video.setNestedScrollingEnabled(false);
        playListAdapter = new PlayListAdapter(playListVideoItemList);
        rv_playlist_video.setAdapter(playListAdapter);
    }

    /**
     * Handles a choice from the row popup menu; position is the holder's adapter position read at
     * click time, and image_video supplies the thumbnail already on screen.
     */
    private void optionClickAction(Item data, MenuItem item, int position, ImageView image_video) {
        switch (item.getItemId()) {
            case R.id.history_play_now:
                // The three play actions differ only in the mode string; each passes the video id,
                // its JSON and the medium thumbnail URL.
                MainActivity.loadVideo("play_now", data.getId(), new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(), getActivity());
                break;
            case R.id.history_play_next:
                MainActivity.loadVideo("play_next", data.getId(), new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(), getActivity());
                break;
            case R.id.history_add_to_queue:
                MainActivity.loadVideo("add_to_queue", data.getId(), new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(), getActivity());
                break;
            case R.id.history_add_to_playlist:
                // The displayed thumbnail is turned into bytes so it can be stored with the
                // playlist entry.
                openPlayListSelector(data.getId(), Util.getByteFromDrable(image_video.getDrawable()), new Gson().toJson(data));
                break;
            case R.id.history_delete:
                DBHelper dbHelper = new DBHelper(getActivity());
                // Removes the row from this playlist in the database before the list and label are
                // updated.
                dbHelper.deletePlayListVideo(data.getId(), play_list_id);
                // In playlist "1" the video's favorite record is removed too, but only when one
                // exists.
                if (play_list_id.equals("1")) {
                    if (dbHelper.CheckIsDataAlreadyInDBorNot("video", data.getId())) {
                        dbHelper.deleteFavoriteId("video", data.getId());
                    }
                }
                // NO_POSITION means the holder is no longer bound, so neither the list nor the
                // adapter is touched.
                if (position != RecyclerView.NO_POSITION) {
                    playListAdapter.notifyItemRemoved(position);
                    // The list shrinks in the same handler, so by the next layout getItemCount
                    // already reflects the removal.
                    playListVideoItemList.remove(position);
                }
                txt_video_count.setText(getActivity().getResources().getString(R.string.dot) + " " + playListVideoItemList.size() + " Videos");
                break;
        }
    }

    /**
     * Builds a name array in the same order as the playlists returned by getAllPlayList, so the
     * dialog index i maps straight to playListItemList.get(i); with no playlists, the dialog shows
     * only its two buttons.
     */
    private void openPlayListSelector(final String videoId, final byte[] byteFromDrable, final String detail) {
        final List<PlayListItem> playListItemList = new ArrayList<>();
        playListItemList.addAll(new DBHelper(getActivity()).getAllPlayList());
        String[] playlist = new String[playListItemList.size()];
        for (int i = 0; i < playListItemList.size(); i++) {
            playlist[i] = playListItemList.get(i).getName();
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Add to Playlist");
        dialogBuilder.setItems(playlist, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Concatenating with an empty string turns a numeric id such as 1 into "1" for the
                // comparisons and DB calls below.
                String playListId = "" + playListItemList.get(i).getId();
                final DBHelper dbHelper = new DBHelper(getActivity());
                // Choosing playlist "1" also marks the video as a favorite when it isn't one yet,
                // and refreshes every row so the stars redraw.
                if (playListId.equals("1")) {
                    if (!dbHelper.CheckIsDataAlreadyInDBorNot("video", videoId)) {
                        dbHelper.makeFavorite("video", videoId);
                        playListAdapter.notifyDataSetChanged();
                    }
                }
                // The video is added to the chosen playlist in every case, including playlist "1".
                new DBHelper(getActivity()).adddVideoToPlayList(videoId, "" + playListItemList.get(i).getId(), byteFromDrable, detail);
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.setPositiveButton("NEW PLAYLIST", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Carries the same video id, thumbnail bytes and JSON into the new-playlist dialog
                // so the video is added once that playlist exists.
                createPlayList(videoId, byteFromDrable, detail);
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    /**
     * Asks for a name and, on a non-blank one, creates the playlist and puts the video in it.
     */
    private void createPlayList(final String videoId, final byte[] byteFromDrable, final String detail) {
        final DBHelper dbHelper = new DBHelper(getActivity());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        dialogBuilder.setView(dialogView);
        final EditText edt = (EditText) dialogView.findViewById(R.id.edit1);
        dialogBuilder.setTitle("New Playlist");
        dialogBuilder.setMessage(null);
        // Not cancelable, so back or an outside touch won't close it; only CANCEL or a valid
        // create does.
        dialogBuilder.setCancelable(false);
        // Real handler is attached after show() so the dialog stays open on empty input
        dialogBuilder.setPositiveButton("CREATE  PLAYLIST", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();

        dialog.show();
        // getButton returns the button only after show(), and a View listener set here replaces
        // the dialog's default close-on-click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input such as "   " trims to an empty string, so the dialog stays open and
                // shows the error instead.
                if (!edt.getText().toString().trim().equals("")) {
                    dialog.dismiss();
                    // The untrimmed text is stored as the name, and the returned row id becomes
                    // the playlist id for the add below.
                    long newPlayListId = dbHelper.createPLayList(edt.getText().toString());
                    dbHelper.adddVideoToPlayList(videoId, "" + newPlayListId, byteFromDrable, detail);
                } else {
                    edt.setError("Please enter playlist name");
                    edt.requestFocus();
                }
            }
        });
    }

    /**
     * Binds PlayListVideoItem rows, whose detail field holds the video JSON, to the favorite-list
     * row layout.
     */
    private class PlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<PlayListVideoItem> items = new ArrayList<>();

        public PlayListAdapter(List<PlayListVideoItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mymusic_favorite_adapter_list_row, parent, false);

            return new PlayListAdapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final PlayListAdapterViewHolder favoriteAdapterViewHolder = (PlayListAdapterViewHolder) holder;

            // Every bind parses the stored JSON again, so the row always reflects what was saved
            // with the entry.
            final Item streamPreviewInfo = new Gson().fromJson(items.get(position).getDetail(), Item.class);

            favoriteAdapterViewHolder.txt_video_name.setText(streamPreviewInfo.getSnippet().getTitle());
            favoriteAdapterViewHolder.txt_channel_name.setText(streamPreviewInfo.getSnippet().getChannelTitle());
            // The view count arrives as a string and is parsed to a long before Util.withSuffix
            // formats it.
            favoriteAdapterViewHolder.txt_video_view_count.setText(Util.withSuffix(Long.parseLong(streamPreviewInfo.getStatistics().getViewCount())));
            // ISO 8601 durations go through parseDuration, plain numbers through Localization
            if (streamPreviewInfo.getContentDetails().getDuration().contains("P") || streamPreviewInfo.getContentDetails().getDuration().contains("T") || streamPreviewInfo.getContentDetails().getDuration().contains("H") || streamPreviewInfo.getContentDetails().getDuration().contains("M") || streamPreviewInfo.getContentDetails().getDuration().contains("S")) {
                favoriteAdapterViewHolder.txt_duration.setText(Util.parseDuration(streamPreviewInfo.getContentDetails().getDuration()));
            } else {
                // A digit-only value such as "253" contains none of those letters and is parsed as
                // a long here.
                favoriteAdapterViewHolder.txt_duration.setText(Localization.getDurationString(Long.parseLong(streamPreviewInfo.getContentDetails().getDuration())));
            }
            // fit() makes Picasso size the medium thumbnail to the ImageView's measured bounds.
            Picasso.with(getActivity()).load(streamPreviewInfo.getSnippet().getThumbnails().getMedium().getUrl()).fit().into(favoriteAdapterViewHolder.image_video);

            // The star shows favorite status as it stands at bind time.
            if (Util.isFavoriteExist(getActivity(), "video", streamPreviewInfo.getId())) {
                favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.red_star));
            } else {
                favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_star));
            }

            favoriteAdapterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row tap plays at once, passing the default thumbnail URL rather than the
                    // medium one used by the menu.
                    MainActivity.loadVideo("play_now", streamPreviewInfo.getId(), new Gson().toJson(streamPreviewInfo), streamPreviewInfo.getSnippet().getThumbnails().getDefault().getUrl(), getActivity());
                }
            });

            favoriteAdapterViewHolder.iv_option_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getActivity(), v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.my_music_history_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // The position is read when the menu item is clicked, not captured at
                            // bind time, so earlier removals that shifted rows still give the
                            // current index.
                            optionClickAction(streamPreviewInfo, item, favoriteAdapterViewHolder.getAdapterPosition(), favoriteAdapterViewHolder.image_video);
                            return true;
                        }
                    });
                    popup.show();
                }
            });

            favoriteAdapterViewHolder.iv_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inside playlist "1" the star removes the video from this playlist and from
                    // favorites, then drops its row.
                    if (play_list_id.equals("1")) {
                        DBHelper dbHelper = new DBHelper(getActivity());
                        dbHelper.deletePlayListVideo(streamPreviewInfo.getId(), play_list_id);
                        dbHelper.deleteFavoriteId("video", streamPreviewInfo.getId());
                        // Read at click time for the same reason as in the menu handler: the bound
                        // position may have shifted.
                        int currentPosition = favoriteAdapterViewHolder.getAdapterPosition();
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            notifyItemRemoved(currentPosition);
                            playListVideoItemList.remove(currentPosition);
                        }
                        txt_video_count.setText(getActivity().getResources().getString(R.string.dot) + " " + playListVideoItemList.size() + " Videos");
                    } else {
                        // Elsewhere the icon is flipped from the state before this tap;
                        // Util.addFavorite and the insert into playlist "1" then run in both
                        // cases.
                        if (!Util.isFavoriteExist(getActivity(), "video", streamPreviewInfo.getId())) {
                            favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.red_star));
                        } else {
                            favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_star));
                        }
                        Util.addFavorite(getActivity(), "video", streamPreviewInfo.getId());
                        // The entry in playlist "1" stores the on-screen thumbnail bytes and the
                        // video JSON, like other playlist entries.
                        new DBHelper(getActivity()).addToFavoritePlaylist("1", streamPreviewInfo.getId(), Util.getByteFromDrable(favoriteAdapterViewHolder.image_video.getDrawable()), new Gson().toJson(streamPreviewInfo));
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts the list shared with the fragment, so removals made there show up here.
            return items.size();
        }

        /**
         * Looks up each row's views once when the holder is created, so binding reuses them
         * instead of searching the layout again.
         */
        private class PlayListAdapterViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv_option_menu, image_video, iv_fav;
            private TextView txt_video_name, txt_video_view_count, txt_duration, txt_channel_name;

            public PlayListAdapterViewHolder(View view) {
                super(view);
                this.iv_option_menu = (ImageView) view.findViewById(R.id.iv_option_menu);
                this.image_video = (ImageView) view.findViewById(R.id.image_video);
                this.txt_video_name = (TextView) view.findViewById(R.id.txt_video_name);
                this.txt_video_view_count = (TextView) view.findViewById(R.id.txt_video_view_count);
                this.txt_duration = (TextView) view.findViewById(R.id.txt_duration);
                this.txt_channel_name = (TextView) view.findViewById(R.id.txt_channel_name);
                this.iv_fav = (ImageView) view.findViewById(R.id.iv_fav);
            }
        }
    }
}
