/*
 * Shows the locally stored play history as a scrolling list of videos, with each row rebuilt from
 * the JSON snapshot saved with its history entry. onCreateView inflates the layout and calls
 * initView, which reads every history row through DBHelper and hands the list to the inner
 * HistoryAdapter. The same rebuild runs again whenever the tab becomes visible. Row taps and the
 * popup menu route to MainActivity.loadVideo, to DBHelper deletes, or to the playlist dialogs,
 * where openPlayListSelector can hand off to createPlayList. The fragment field items and the
 * adapter's list start as the same list object, and deletes refresh the rows through the adapter's
 * delete method.
 */
package org.ixrotor.music.streamer.player.floatingtube.fragment.mymusic;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.Appdb.PlayListItem;
import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Trend;
import org.ixrotor.music.streamer.player.floatingtube.pojos.HistoryData;
import org.ixrotor.music.streamer.player.floatingtube.util.Constants;
import org.ixrotor.music.streamer.player.floatingtube.util.Localization;
import org.ixrotor.music.streamer.player.floatingtube.utility.Util;

public class MyMusicHistoryFragment extends Fragment {

    /**
     * Set only in onCreateView, so it stays null until the view exists and doubles as the
     * readiness check in setUserVisibleHint.
     */
    private Context context;
    private View view;
    private RecyclerView rv_mymusic_favorite_list;

    /**
     * History rows as last read from the DB; after a single delete this field is replaced with a
     * fresh query result.
     */
    private List<HistoryData> items;

    private HistoryAdapter historyAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mymusic_history, container, false);
        context = getActivity();
        initView();
        return view;
    }

    /**
     * Rebuilds the list from scratch: each call runs a new DBHelper query and attaches a new
     * adapter, so the previous adapter and its list are dropped.
     */
    private void initView() {
        rv_mymusic_favorite_list = (RecyclerView) view.findViewById(R.id.rv_mymusic_favorite_list);
        // Linear Layout Manager
        rv_mymusic_favorite_list.setLayoutManager(new LinearLayoutManager(context));
        items = new DBHelper(getActivity()).getAllHistoryData();
        historyAdapter = new HistoryAdapter(items);
        rv_mymusic_favorite_list.setAdapter(historyAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The context check skips calls that arrive before onCreateView, when view is still unset
        // and initView could not find the RecyclerView.
        if (isVisibleToUser && context != null) {
            initView();
        }
    }

    /**
     * Each row holds a HistoryData whose content is a Gson-serialized Item, and the Item is
     * deserialized again on every bind rather than cached.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<HistoryData> items = new ArrayList<>();

        public HistoryAdapter(List<HistoryData> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mymusic_favorite_adapter_list_row, parent, false);
            return new HistoryAdapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final HistoryAdapterViewHolder historyAdapterViewHolder = (HistoryAdapterViewHolder) holder;
            // The rest of this method reads contentDetails, snippet, statistics and the medium
            // thumbnail from this Item without null checks, so the stored JSON must contain all of
            // them.
            final Item item = new Gson().fromJson(items.get(position).getHistoryContent(), Item.class);
            // ISO 8601 durations are parsed, plain numbers are formatted as seconds
            if (item.getContentDetails().getDuration().contains("P") || item.getContentDetails().getDuration().contains("T") || item.getContentDetails().getDuration().contains("H") || item.getContentDetails().getDuration().contains("M") || item.getContentDetails().getDuration().contains("S")) {
                historyAdapterViewHolder.txt_duration.setText(Util.parseDuration(item.getContentDetails().getDuration()));
            } else {
                historyAdapterViewHolder.txt_duration.setText(Localization.getDurationString(Long.parseLong(item.getContentDetails().getDuration())));
            }
            historyAdapterViewHolder.txt_video_name.setText(item.getSnippet().getTitle());

            // The view count is stored as a string in the JSON and must be a whole number for
            // Long.parseLong before Util.withSuffix shortens it.
            historyAdapterViewHolder.txt_video_view_count.setText(Util.withSuffix(Long.parseLong(item.getStatistics().getViewCount())));

            historyAdapterViewHolder.txt_channel_name.setText(item.getSnippet().getChannelTitle());

            // fit() scales the thumbnail to the ImageView's measured size.
            Picasso.with(getActivity())
                    .load(item.getSnippet().getThumbnails().getMedium().getUrl())
                    .fit()
                    .into(historyAdapterViewHolder.image_video);

            // Tapping anywhere on the row starts playback immediately, passing the Item back as
            // JSON together with its medium thumbnail URL.
            historyAdapterViewHolder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.loadVideo("play_now", item.getId(),new Gson().toJson(item),item.getSnippet().getThumbnails().getMedium().getUrl(), getActivity());
                }
            });

            historyAdapterViewHolder.iv_option_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(getActivity(), view);
                    popup.getMenuInflater().inflate(R.menu.my_music_history_menu_new, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item1) {
                            // The row's ImageView is passed along so that add-to-playlist can
                            // store the thumbnail's current drawable as bytes.
                            optionClickAction(item1, item, position, historyAdapterViewHolder.image_video);
                            return true;
                        }
                    });
                    popup.show();
                }
            });

            historyAdapterViewHolder.iv_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The star is chosen from the favorite state read before Util.addFavorite
                    // runs. The item is also written to playlist "1" with its thumbnail bytes, the
                    // same id that openPlayListSelector treats as the favorites list.
                    if (!Util.isFavoriteExist(getActivity(), "video", item.getId())) {
                        historyAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.red_star));
                    } else {
                        historyAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_star));
                    }
                    Util.addFavorite(getActivity(), "video", item.getId());
                    new DBHelper(getActivity()).addToFavoritePlaylist("1", item.getId(), Util.getByteFromDrable(historyAdapterViewHolder.image_video.getDrawable()), new Gson().toJson(item));
                }
            });

            // Recycled holders keep the previous row's star, so the icon is reset from the current
            // favorite state on every bind.
            if (Util.isFavoriteExist(getActivity(), "video", item.getId())) {
                historyAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.red_star));
            } else {
                historyAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_star));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        private class HistoryAdapterViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_option_menu;
            LinearLayout ll_main;
            ImageView image_video;
            TextView txt_video_name;
            TextView txt_duration;
            TextView txt_video_view_count;
            TextView txt_channel_name;
            ImageView iv_fav;

            public HistoryAdapterViewHolder(View view) {
                super(view);
                iv_option_menu = (ImageView) view.findViewById(R.id.iv_option_menu);
                ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
                image_video = (ImageView) view.findViewById(R.id.image_video);
                txt_video_name = (TextView) view.findViewById(R.id.txt_video_name);
                txt_duration = (TextView) view.findViewById(R.id.txt_duration);
                txt_video_view_count = (TextView) view.findViewById(R.id.txt_video_view_count);
                txt_channel_name = (TextView) view.findViewById(R.id.txt_channel_name);
                iv_fav = (ImageView) view.findViewById(R.id.iv_fav);
            }
        }

        /**
         * Replaces the contents in place and redraws all rows. newItems must be a different list
         * object from the adapter's own, since clear() runs before addAll() and would empty a
         * shared list first.
         */
        public void delete(List<HistoryData> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Dispatches the popup choice for one row. The three playback choices differ only in the mode
     * string given to MainActivity.loadVideo. Menu ids not listed here fall through with no
     * action.
     */
    private void optionClickAction(MenuItem item, Item data, int position, ImageView image_video) {
        switch (item.getItemId()) {
            case R.id.history_play_now:
                MainActivity.loadVideo("play_now", data.getId(),new Gson().toJson(data),data.getSnippet().getThumbnails().getMedium().getUrl(), getActivity());
                break;
            case R.id.history_play_next:
                MainActivity.loadVideo("play_next", data.getId(),new Gson().toJson(data),data.getSnippet().getThumbnails().getMedium().getUrl(), getActivity());
                break;
            case R.id.history_add_to_queue:
                MainActivity.loadVideo("add_to_queue", data.getId(),new Gson().toJson(data),data.getSnippet().getThumbnails().getMedium().getUrl(), getActivity());
                break;
            case R.id.history_add_to_playlist:
                openPlayListSelector(data.getId(), Util.getByteFromDrable(image_video.getDrawable()), new Gson().toJson(data));
                break;
            case R.id.history_delete:
                // After deleting by video id, the history is re-queried instead of removing one
                // position, so the shown rows match whatever the table holds afterwards.
                new DBHelper(getActivity()).deleteHistory(data.getId());
                items = new DBHelper(getActivity()).getAllHistoryData();
                historyAdapter.delete(items);
                break;
            case R.id.history_clear_all:
                // The adapter gets a new empty list rather than items, so the fragment's items
                // field still holds the rows read before the clear.
                new DBHelper(getActivity()).deleteAllFromTable("Play_history");
                historyAdapter.delete(new ArrayList<HistoryData>());
                break;
        }
    }

    /**
     * Joins the ids with commas, so ["a","b","c"] becomes "a,b,c", and requests contentDetails,
     * snippet and statistics for all of them in one GET. Spaces in the URL become %20, the call
     * times out after 60 seconds, and a successful body is parsed into a Trend.
     */
    private void getVideoList(ArrayList<String> videoIds) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < videoIds.size(); i++) {
            if (i == 0) {
                sb.append(videoIds.get(i));
            } else {
                sb.append(",");
                sb.append(videoIds.get(i));
            }
        }
        AsyncHttpClient client = new AsyncHttpClient();
        String strurl = (Constants.URL_GETVIDEO_LISt + "key=YOUR_API_KEY&part=contentDetails,snippet,statistics&id=" + sb).replace(" ", "%20");
        Log.e("aaa ** ", "Video ids : " + sb);
        client.setTimeout(60 * 1000);
        client.get(getActivity(), strurl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody);
                    Trend trend = new Gson().fromJson(responseString, Trend.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

    /**
     * Lists the saved playlists by name. Dialog index i maps straight back to playListItemList
     * because the name array is filled in the same order.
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
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The numeric id is turned into a string by concatenating it with "".
                String playListId = playListItemList.get(i).getId() + "";
                DBHelper dbHelper = new DBHelper(getActivity());
                // playlist 1 is the favorites list
                if (playListId.equals("1")) {
                    // For the favorites list, the video is first recorded as a favorite if it is
                    // not already, and notifyDataSetChanged redraws the stars. The video is then
                    // added to the chosen playlist in every case.
                    if (!dbHelper.CheckIsDataAlreadyInDBorNot("video", videoId)) {
                        dbHelper.makeFavorite("video", videoId);
                        historyAdapter.notifyDataSetChanged();
                    }
                }
                new DBHelper(getActivity()).adddVideoToPlayList(videoId, playListItemList.get(i).getId() + "", byteFromDrable, detail);
                dialogInterface.dismiss();
            }
        });
        // NEW PLAYLIST hands the same video data to createPlayList, so the video lands in the
        // newly made list.
        dialogBuilder.setPositiveButton("NEW PLAYLIST", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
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
     * Prompts for a name, creates the playlist and adds the video to it under the row id that
     * createPLayList returns.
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
        // Not cancelable, so a back press or an outside tap doesn't close it; only the two buttons
        // do.
        dialogBuilder.setCancelable(false);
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
        // The button is fetched after show(), since AlertDialog creates its buttons only when
        // shown.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // Replaces the default handler so the dialog stays open when the name is empty
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only names are rejected, but an accepted name is stored untrimmed, so
                // " Rock " keeps its spaces.
                if (!edt.getText().toString().trim().equals("")) {
                    dialog.dismiss();
                    long newPlayListId = dbHelper.createPLayList(edt.getText().toString());
                    dbHelper.adddVideoToPlayList(videoId, newPlayListId + "", byteFromDrable, detail);
                } else {
                    edt.setError("Please enter playlist name");
                    edt.requestFocus();
                }
            }
        });
    }
}
