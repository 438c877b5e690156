/*
 * Shows a scrolling list of a channel's uploaded videos, and lets each one be played, queued,
 * starred or added to a playlist. Loading runs as two chained requests. First, getVideoList looks
 * up the channel's uploads playlist id. Then getChannelVideoList fetches that playlist ten items
 * at a time and appends them to itemArrayList, which the adapter shares as its backing list.
 * Scrolling near the end calls LoadMore, which appends a null placeholder row (shown as a progress
 * view), sets isLoadMOreRunning and requests the page named by nextPageToken; the response handler
 * removes the placeholder before appending. Row actions either hand the item as JSON to
 * MainActivity.loadVideo or store it through DBHelper.
 */
package org.ixrotor.music.streamer.player.floatingtube.fragment;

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
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import org.ixrotor.music.streamer.player.floatingtube.pojos.SeriesUpload;
import org.ixrotor.music.streamer.player.floatingtube.util.Constants;
import org.ixrotor.music.streamer.player.floatingtube.utility.Util;

public class ChannelFragment extends Fragment {

    /**
     * Set from the activity in onCreateView; the network callbacks use it for their toasts.
     */
    private Context context;
    /**
     * True from LoadMore until the page request ends. While it is set, the last list entry is the
     * null placeholder and further scroll triggers are ignored.
     */
    private boolean isLoadMOreRunning;
    private RecyclerView rv_channel_list;
    private ChannelListAdapter channelListAdapter;
    /**
     * Backing list shared with the adapter, so additions here show after a notify call; a null
     * entry stands for the loading row.
     */
    private List<Item> itemArrayList = new ArrayList<>();
    private String channelID;
    /**
     * Token of the next page to request. Empty fetches the first page, and LoadMore stops once the
     * response leaves it null.
     */
    private String nextPageToken ="";
    /**
     * Uploads playlist id taken from the first request, kept so LoadMore can ask for later pages
     * of the same playlist.
     */
    private String uploadsPlaylistId;

   /**
    * The system recreates fragments through this empty constructor; onCreateView then needs the
    * channelID argument to have been set.
    */
   public ChannelFragment(){
   }

   public ChannelFragment(String id){
        this.channelID = id;
        // Kept in the arguments, so a fragment the system recreates lists the same channel.
        Bundle arguments = new Bundle();
        arguments.putString("channelID", id);
        setArguments(arguments);
   }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel, container, false);
        context = getActivity();
        // Read back from the arguments rather than the field, so a recreated instance still finds
        // its channel.
        channelID = getArguments().getString("channelID");
        initView(view);
        return view;
    }

    private void initView(View view) {
        rv_channel_list = view.findViewById(R.id.rv_channel_list);

        // The layout manager must be set before the adapter is built, because the adapter's
        // constructor reads it for its scroll check.
        rv_channel_list.setLayoutManager(new LinearLayoutManager(context));

        channelListAdapter = new ChannelListAdapter(itemArrayList,rv_channel_list);
        rv_channel_list.setAdapter(channelListAdapter);

        // Starts the two-step load; the list stays empty until both requests succeed.
        getVideoList(channelID);

    }

    /**
     * Asks the API for the channel's content details, takes the uploads playlist id from the first
     * returned item and chains to getChannelVideoList. A parse failure or a response with no items
     * throws inside the try and is only printed, so no list loads.
     */
    private void getVideoList(String channelId) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Constants.URL_GET_SERIES_VIDEO_ID+"id=" + channelId + "&key=YOUR_API_KEY"+"&part=contentDetails";
        client.setUserAgent(System.getProperty("http.agent"));
        // Ten-second timeout for this small lookup; the page request below allows sixty.
        client.setTimeout(10000);
        Log.e("aaa ** getVideo uploader", "Url : " + url);
        client.get(getActivity(), url, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String response = new String(responseBody);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                    Gson gson = gsonBuilder.serializeNulls().create();
                    SeriesUpload data = gson.fromJson(response, SeriesUpload.class);
                    String series_uploadvideo=  data.getItems().get(0).getContentDetails().getRelatedPlaylists().getUploads();
                    Log.e("aaa ** ","series_uploadvideo : "+series_uploadvideo);
                    getChannelVideoList(series_uploadvideo);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure the user is told; nothing is retried, and the list stays empty.
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches one page of at most ten playlist entries, with their snippet and content details,
     * using nextPageToken, and appends them to the shared list. Both the first load and LoadMore
     * come through here, so the handlers tell the two apart by isLoadMOreRunning.
     */
    private void getChannelVideoList(String series_uploadvideo) {
        uploadsPlaylistId = series_uploadvideo;

        AsyncHttpClient client = new AsyncHttpClient();
        String  url = Constants.URL_GET_SERIES_VIDEO_LIST_ID+"playlistId=" + series_uploadvideo +"&pageToken="+nextPageToken +
                "&part=contentDetails,snippet&maxResults=10&key=YOUR_API_KEY";
        String strurl = url.replace(" ", "%20");
        Log.e("aaa ** getChannelVideoList", "Url : " + strurl);
        client.setUserAgent(System.getProperty("http.agent"));
        client.setTimeout(60000);
        client.get(url, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String response = new String(responseBody);
                    Gson gson = new Gson();
                    Trend data = gson.fromJson(response, Trend.class);
                    // Stored before the list changes, so the next LoadMore asks for the page after
                    // this one; LoadMore stops when it is null.
                    nextPageToken = data.getNextPageToken();
                    // After a LoadMore, the last entry is its null placeholder. It must go before
                    // the new page is appended so it does not sit between real rows. On the first
                    // load the flag is false and nothing is removed.
                    if (isLoadMOreRunning) {
                        isLoadMOreRunning = false;
                        itemArrayList.remove(itemArrayList.size() - 1);
                    }
                    itemArrayList.addAll(data.getItems());
                    // A full refresh, since both a removal and an insertion of up to ten rows may
                    // have happened.
                    channelListAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // As onSuccess does, the placeholder goes, so the next scroll to the end asks again.
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (isLoadMOreRunning) {
                    isLoadMOreRunning = false;
                    itemArrayList.remove(itemArrayList.size() - 1);
                    // Notified at the placeholder's former index: with eleven entries the
                    // placeholder sits at 10, and after the removal size() is 10.
                    channelListAdapter.notifyItemRemoved(itemArrayList.size());
                }
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends a null placeholder, which getItemViewType shows as a progress row, marks a load as
     * running and requests the next page of the stored playlist. When nextPageToken is null the
     * last page was already loaded, so only a toast is shown.
     */
    private void LoadMore () {
        if (nextPageToken != null) {
            isLoadMOreRunning = true;
            itemArrayList.add(null);
            // size() - 1 is the index of the placeholder just added.
            channelListAdapter.notifyItemInserted(itemArrayList.size() - 1);
            getChannelVideoList(uploadsPlaylistId);
        } else {
            Toast.makeText(getActivity(), "No More Videos Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the shared list: real items get a video row with actions, and null entries get a
     * progress row.
     */
    private class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder.
         */
        private final int ITEM_VIEW = 0;
        private final int LOAD_VIEW = 1;
        LinearLayoutManager llm;
        private List<Item> items = new ArrayList<>();

        ChannelListAdapter(final List<Item> items, RecyclerView recyclerView) {
            // The same list object as itemArrayList, so the fragment's changes are what the
            // adapter shows.
            this.items = items;
            // Read from the fragment's RecyclerView, which initView has already given a
            // LinearLayoutManager.
            llm = (LinearLayoutManager) rv_channel_list.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Loads when the second-to-last entry becomes the last fully visible one: with
                    // ten items, that is position 8. The equality holds on every scroll event at
                    // that spot, so the isLoadMOreRunning check keeps a single request in flight.
                    if (llm.findLastCompletelyVisibleItemPosition() == items.size() - 2) {
                        if (!isLoadMOreRunning) {
                            LoadMore ();
                        }
                    }
                }

            });
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder;

            // Any type other than ITEM_VIEW, that is LOAD_VIEW, gets the progress layout.
            if (viewType == ITEM_VIEW) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mymusic_favorite_adapter_list_row, parent, false);
                holder = new ChannelListAdapterViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_view_layout, parent, false);
                holder = new ProgressViewHoalder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


            // Progress holders need no binding; only real rows are filled in.
            if (holder instanceof ChannelListAdapterViewHolder) {

                final ChannelListAdapterViewHolder favoriteAdapterViewHolder = (ChannelListAdapterViewHolder) holder;
                favoriteAdapterViewHolder.txt_channel_name.setText(items.get(position).getSnippet().getChannelTitle());
                favoriteAdapterViewHolder.txt_video_name.setText(items.get(position).getSnippet().getTitle());

                favoriteAdapterViewHolder.txt_duration.setText(Util.parseDuration(items.get(position).getContentDetails().getDuration()));
                // Any exception from reading or parsing the view count leaves the field blank
                // instead of failing the bind.
                try {
                    favoriteAdapterViewHolder.txt_video_view_count.setText(Util.withSuffix(Long.parseLong(items.get(position).getStatistics().getViewCount())));
                } catch (Exception e2) {
                    favoriteAdapterViewHolder.txt_video_view_count.setText("");
                    e2.printStackTrace();
                }
                Picasso.with(getActivity()).load(items.get(position).getSnippet().getThumbnails().getMedium().getUrl()).fit().into(favoriteAdapterViewHolder.image_video);


                // Listeners are set again on every bind, so a recycled holder acts on the item at
                // its current position.
                favoriteAdapterViewHolder.iv_fav.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        // The icon is chosen from the state read before Util.addFavorite runs: a
                        // video not yet a favorite gets the red star, and one that already is gets
                        // the white star.
                        if (!Util.isFavoriteExist(getActivity(), "video", items.get(position).getId())) {
                            favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.red_star));

                        } else {
                            favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_star));
                        }

                        Util.addFavorite(getActivity(), "video", items.get(position).getId());
                        DBHelper dbHelper = new DBHelper(getActivity());
                        // Playlist "1" follows the star: the row is stored with the current
                        // thumbnail bytes and the item as JSON, or removed when it is there.
                        dbHelper.addToFavoritePlaylist("1", items.get(position).getId(), Util.getByteFromDrable(favoriteAdapterViewHolder.image_video.getDrawable()), new Gson().toJson(items.get(position)));
                    }
                });

                favoriteAdapterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // A row tap plays at once and passes the item's default thumbnail URL,
                        // while the menu actions pass the medium one.
                        MainActivity.loadVideo("play_now", items.get(position).getId(), new Gson().toJson(items.get(position)), items.get(position).getSnippet().getThumbnails().getDefault().getUrl(), getActivity());

                    }
                });


                favoriteAdapterViewHolder.iv_option_menu.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        PopupMenu popup = new PopupMenu(getActivity(), view);
                        popup.getMenuInflater().inflate(R.menu.my_music_favorite_menu, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                // The holder's image is passed so its current thumbnail bytes can
                                // be stored with a playlist entry.
                                optionClickAction(items.get(position), item, position,favoriteAdapterViewHolder .image_video);

                                return true;
                            }
                        });
                        popup.show();
                    }
                });

                // Sets the star from the stored favorite state, so a reused holder does not keep
                // the previous row's icon.
                if (Util.isFavoriteExist(getActivity(), "video", items.get(position).getId())) {
                    favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.red_star));
                } else {
                    favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_star));
                }

            }
        }

        @Override
        public int getItemViewType(int position) {
            // The null entries are LoadMore's placeholders.
            return items.get(position) == null ? LOAD_VIEW : ITEM_VIEW;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class ProgressViewHoalder extends RecyclerView.ViewHolder {

            ProgressViewHoalder(View view) {
                super(view);
            }
        }

        private class ChannelListAdapterViewHolder extends RecyclerView.ViewHolder {
            ImageView image_video;
            ImageView iv_option_menu;
            ImageView iv_fav;
            TextView txt_video_name;
            TextView txt_channel_name;
            TextView txt_video_view_count;
            TextView txt_duration;

            ChannelListAdapterViewHolder(View view) {
                super(view);
                image_video = view.findViewById(R.id.image_video);
                iv_option_menu = view.findViewById(R.id.iv_option_menu);
                iv_fav = view.findViewById(R.id.iv_fav);
                txt_video_name = view.findViewById(R.id.txt_video_name);
                txt_channel_name = view.findViewById(R.id.txt_channel_name);
                txt_video_view_count = view.findViewById(R.id.txt_video_view_count);
                txt_duration = view.findViewById(R.id.txt_duration);
            }
        }
    }

    /**
     * Maps the popup choice to an action. The three playback choices differ only in the mode
     * string given to MainActivity.loadVideo. The playlist choice opens the selector with the
     * video id, the row's thumbnail bytes and the item as JSON. Menu ids without a case do
     * nothing.
     */
    private void optionClickAction (Item data, android.view.MenuItem item, int position, ImageView image_video) {

        switch (item.getItemId()) {


            case R.id.my_mysic_favorite_play_now:
                MainActivity.loadVideo("play_now", data.getId(), new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(), getActivity());

                break;


            case R.id.my_mysic_favorite_play_next:
                MainActivity.loadVideo("play_next", data.getId(), new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(), getActivity());
                break;


            case R.id.my_mysic_favorite_add_to_queue:
                MainActivity.loadVideo("add_to_queue", data.getId(), new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(), getActivity());
                break;

            case R.id.my_mysic_favorite_add_to_playlist:

                openPlayListSelector(data.getId(), Util.getByteFromDrable(image_video.getDrawable()), new Gson().toJson(data));

                break;
        }
    }

    /**
     * The thumbnail_url parameter receives the video id from optionClickAction. The dialog shows
     * the saved playlists by name and adds the video to the one picked. The names array is filled
     * in the same order as playListItemList, so the dialog's index i picks the matching
     * PlayListItem.
     */
    private void openPlayListSelector(final String thumbnail_url, final byte[] byteFromDrable, final String detail) {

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

                // Playlist 1 is "My Favorites": choosing it also marks the video as a favorite, as
                // the star does, and the list is refreshed so the star turns red.
                DBHelper dbHelper = new DBHelper(getActivity());
                if (playListItemList.get(i).getId() == 1 && !dbHelper.CheckIsDataAlreadyInDBorNot("video", thumbnail_url)) {
                    dbHelper.makeFavorite("video", thumbnail_url);
                    channelListAdapter.notifyDataSetChanged();
                }
                // The video is added to the chosen playlist, with the playlist id given as a
                // string, whether or not the favorite step above ran.
                new DBHelper(getActivity()).adddVideoToPlayList(thumbnail_url, "" + playListItemList.get(i).getId(), byteFromDrable, detail);
                dialogInterface.dismiss();

            }
        });


        // This button only closes the dialog; no playlist is created here.
        dialogBuilder.setPositiveButton("NEW PLAYLIST", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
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

}
