/*
 * Shows a pageable list of most-popular videos for the user's country, fetched ten at a time over
 * HTTP and parsed with Gson into Item objects. The fragment and its inner adapter share one
 * ArrayList: getTrandingVideo appends each page, LoadMore first pushes a null placeholder that the
 * adapter draws as a progress row, and the response handler swaps that placeholder for the new
 * items. nextPageToken and isLoadMOreRunning carry the paging state between the scroll listener,
 * pull-to-refresh and the HTTP callbacks. Row menus and the star button pass a video to
 * MainActivity for playback or to DBHelper for playlists and favorites.
 */
package org.ixrotor.music.streamer.player.floatingtube.fragment.hot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.Appdb.PlayListItem;
import org.ixrotor.music.streamer.player.floatingtube.MyApplication;
import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Trend;
import org.ixrotor.music.streamer.player.floatingtube.utility.Util;

public class HotTrendingVideo extends Fragment {

    private View views;
    private RecyclerView rv_mymusic_favorite_list;
    private TrendingVideoListAdapter trendingVideoListAdapter;
    private Context context;
    private ArrayList<Item> itemArrayList;
    /**
     * Empty means "first page"; it is sent as-is in the pageToken parameter and replaced by each
     * response's token, so a null here marks the last page.
     */
    private String nextPageToken = "";
    /**
     * True from the moment LoadMore adds the null placeholder until a response arrives; it blocks
     * further load-more triggers and tells the callbacks that the list's last entry is a
     * placeholder to remove.
     */
    private boolean isLoadMOreRunning;
    private SwipeRefreshLayout swipe_refresh_tranding_video;
    private DBHelper dbHelper;
    private boolean _hasLoadedOnce = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        views = inflater.inflate(R.layout.fragment_mymusic_favorite, container, false);
        // context is set before initView because initView builds the LinearLayoutManager from it
        // and the failure toast of the first request uses it.
        context = getActivity();
        dbHelper = new DBHelper(getActivity());
        initView(views);
        // Found after initView has already started the first request; the loopj callbacks are
        // posted back to the main thread, so they cannot run before this assignment and
        // onCreateView finish.
        swipe_refresh_tranding_video = (SwipeRefreshLayout) views.findViewById(R.id.swipe_refresh_tranding_video);

        swipe_refresh_tranding_video.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the token to "" asks for page one again, and clearing the flag keeps
                // the next response from removing a real item as if it were the placeholder.
                itemArrayList.clear();
                nextPageToken = "";
                isLoadMOreRunning = false;
                getTrandingVideo();
            }
        });
        return views;
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);
        Log.d("aaaaaaa","HotTrendingVideo       "+isFragmentVisible_);
        if(isFragmentVisible_ && trendingVideoListAdapter != null){
            trendingVideoListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The adapter is handed the same ArrayList the fragment later fills, so adding to or clearing
     * itemArrayList is what changes the rows; the first page is requested as soon as the list is
     * wired up.
     */
    private void initView(View view) {

        itemArrayList = new ArrayList<>();
        rv_mymusic_favorite_list = (RecyclerView) view.findViewById(R.id.rv_mymusic_favorite_list);
        rv_mymusic_favorite_list.setLayoutManager(new LinearLayoutManager(context));
        trendingVideoListAdapter = new TrendingVideoListAdapter(itemArrayList, rv_mymusic_favorite_list);
        rv_mymusic_favorite_list.setAdapter(trendingVideoListAdapter);
        getTrandingVideo();

    }

    /**
     * The three playback actions differ only in the mode string passed to MainActivity.loadVideo,
     * each with the item serialized to JSON and its medium thumbnail URL; the playlist action
     * instead sends the thumbnail's current drawable as bytes.
     */
    private void optionClickAction(final Item data, MenuItem item, int position, final ImageView image_video) {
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
            default:
                break;
        }
    }

    private void openPlayListSelector(final String videoId, final byte[] byteFromDrable, final String detail) {
        final List<PlayListItem> playListItemList = new ArrayList<>();
        playListItemList.addAll(new DBHelper(getActivity()).getAllPlayList());
        // The names array is built in the same order as playListItemList, so the index the dialog
        // reports for a tapped name picks the matching PlayListItem.
        String[] playlist = new String[playListItemList.size()];
        for (int i = 0; i < playListItemList.size(); i++) {
            playlist[i] = playListItemList.get(i).getName();
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Add to Playlist");
        dialogBuilder.setItems(playlist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                final String playListId = "" + playListItemList.get(i).getId();
                DBHelper dbHelper = new DBHelper(getActivity());
                // Playlist id "1" is handled as the favorites list: the video is also marked
                // favorite in the database the first time, and the rows refresh so its star turns
                // red. The video is added to the chosen playlist either way.
                if (playListId.equals("1") && !dbHelper.CheckIsDataAlreadyInDBorNot("video", videoId)) {
                    dbHelper.makeFavorite("video", videoId);
                    trendingVideoListAdapter.notifyDataSetChanged();
                }
                dbHelper.adddVideoToPlayList(videoId, playListId, byteFromDrable, detail);
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.setPositiveButton("NEW PLAYLIST", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int whichButton) {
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
     * Asks for a playlist name, creates the playlist through the dbHelper field and adds the video
     * to it under the returned row id. The dialog cannot be cancelled by tapping outside, only by
     * CANCEL or a valid CREATE.
     */
    private void createPlayList(final String videoId, final byte[] byteFromDrable, final String detail) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        dialogBuilder.setView(dialogView);
        final EditText edt = (EditText) dialogView.findViewById(R.id.edit1);
        dialogBuilder.setTitle("New Playlist");
        dialogBuilder.setMessage(null);
        dialogBuilder.setCancelable(false);
        // Left empty on purpose; the real handler is attached to the button after show().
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
        /*
            The value returned from this method is a `Button` on which we can call the
            `setOnClickListener(listener)` method to set a listener on `Button` click.
            This allows to disable the dialog from dismissing due to clicking on button.
            This will allow the dialog to stay as it is even if the 'create' Button is clicked
         */
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // This must come after dialog.show(), since the dialog's buttons only exist once it has
        // been shown.
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A blank or all-space name keeps the dialog open and puts an error on the field;
                // any other text closes it and creates the playlist.
                if (!edt.getText().toString().trim().equals("")) {
                    //let's create the list here
                    dialog.dismiss();
                    long newPlayListId = dbHelper.createPLayList(edt.getText().toString());
                    dbHelper.adddVideoToPlayList(videoId, "" + newPlayListId, byteFromDrable, detail);

                } else {
                    edt.setError("Please enter playlist name");
                    edt.requestFocus();
                }


            }
        });
    }

    @SuppressLint("LongLogTag")
    public void getTrandingVideo() {

        // With no country code known, requests default to the US chart.
        if (MyApplication.countryCode.equals("")) {
            MyApplication.countryCode = "US";
        }
        AsyncHttpClient client = new AsyncHttpClient();

        // Set timeout in milliseconds
        client.setTimeout(60000);
        // Uses the device's own HTTP user-agent string from the system properties.
        client.setUserAgent(System.getProperty("http.agent"));
        // Asks for one page of ten most-popular videos with content details, snippet and
        // statistics; on the first page or after a refresh, pageToken is sent empty.
        String url = org.ixrotor.music.streamer.player.floatingtube.util.Constants.URL_GETVIDEO_LISt + "part=contentDetails,snippet,statistics&pageToken=" + nextPageToken + "&chart=mostPopular&regionCode=" + MyApplication.countryCode + "&maxResults=10&key=YOUR_API_KEY";

        // The API key is left out of the log
        Log.d("getTrandingVideo called *****", url.substring(0, url.indexOf("&key=")));
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The whole body is decoded with the platform's default charset and mapped onto
                // Trend; the page's token is stored before the items are added so the next
                // LoadMore asks for the following page.
                String responseString = new String(responseBody);
                Log.d("TrendingResponce", responseString);
                Trend trend = new Gson().fromJson(responseString, Trend.class);
                nextPageToken = trend.getNextPageToken();
                swipe_refresh_tranding_video.setRefreshing(false);

                // A load-more call left a null placeholder as the last entry; it is removed before
                // appending. Example: 10 items plus placeholder is 11, removal leaves 10, and a
                // new page of 10 makes 20.
                if (isLoadMOreRunning) {
                    isLoadMOreRunning = false;
                    itemArrayList.remove(itemArrayList.size() - 1);
                }

                itemArrayList.addAll(trend.getItems());
                trendingVideoListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("TrendingResponce", "onFailure");
                // As onSuccess does: the spinner stops and the placeholder goes, so the next
                // scroll to the end asks for the page again.
                swipe_refresh_tranding_video.setRefreshing(false);
                if (isLoadMOreRunning) {
                    isLoadMOreRunning = false;
                    itemArrayList.remove(itemArrayList.size() - 1);
                    // After removal the list size equals the placeholder's old index, e.g. 11
                    // entries drop to 10 and position 10 is reported removed.
                    trendingVideoListAdapter.notifyItemRemoved(itemArrayList.size());
                }
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Called by the scroll listener near the end of the list. A non-null token adds a placeholder
     * row, reports its insertion so the progress view appears, and requests the next page; a null
     * token means the last page was reached and only a toast is shown.
     */
    private void LoadMore() {

        if (nextPageToken != null) {
            isLoadMOreRunning = true;
            itemArrayList.add(null);
            trendingVideoListAdapter.notifyItemInserted(itemArrayList.size() - 1);
            getTrandingVideo();
        } else {
            Toast.makeText(getActivity(), "No More Videos Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders Items as video rows and null entries as a progress row, and owns the scroll listener
     * that starts paging.
     */
    private class TrendingVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Replaced in the constructor by the fragment's own list, so both refer to the same
         * ArrayList.
         */
        List<Item> iteamList = new ArrayList<>();
        private final int ITEM_VIEW = 0, LOAD_VIEW = 1;

        /**
         * The list must already have its LinearLayoutManager, since the cast and scroll listener
         * rely on it.
         */
        public TrendingVideoListAdapter(List<Item> items, RecyclerView rv_mymusic_favorite_list) {
            this.iteamList = items;
            final LinearLayoutManager llm = (LinearLayoutManager) rv_mymusic_favorite_list.getLayoutManager();
            rv_mymusic_favorite_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Paging fires when the second-to-last entry becomes fully visible: with 10
                    // items it triggers at index 8. The isLoadMOreRunning check stops repeated
                    // scroll events from adding a second placeholder while a page is loading.
                    if (llm.findLastCompletelyVisibleItemPosition() == iteamList.size() - 2 && !isLoadMOreRunning) {
                        LoadMore();
                    }
                }
            });
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder;
            View view;
            // Only the two types from getItemViewType reach here, so anything not ITEM_VIEW gets
            // the progress layout.
            if (viewType == ITEM_VIEW) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mymusic_favorite_adapter_list_row, parent, false);
                holder = new TrendingVideoViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_view_layout, parent, false);
                holder = new ProgressViewHoalder(view);
            }
            return holder;

        }

        @Override
        public int getItemViewType(int position) {

            // A null entry is the load-more placeholder added by LoadMore.
            return iteamList.get(position) == null ? LOAD_VIEW : ITEM_VIEW;


        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Progress rows have nothing to bind; only video rows are filled in.
            if (holder instanceof TrendingVideoViewHolder) {
                final TrendingVideoViewHolder trendingVideoViewHolder = (TrendingVideoViewHolder) holder;
                trendingVideoViewHolder.txt_video_name.setText(iteamList.get(position).getSnippet().getTitle());

                trendingVideoViewHolder.txt_channel_name.setText(iteamList.get(position).getSnippet().getChannelTitle());
                // A duration that Util.parseDuration cannot handle is logged and the field keeps
                // whatever text it already had.
                try {
                    trendingVideoViewHolder.txt_duration.setText(Util.parseDuration(iteamList.get(position).getContentDetails().getDuration()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A view count of -1 skips the text update; any other value is shown shortened by
                // Util.withSuffix.
                if (Long.parseLong(iteamList.get(position).getStatistics().getViewCount()) != -1L) {
                    trendingVideoViewHolder.txt_video_view_count.setText(Util.withSuffix(Long.parseLong(iteamList.get(position).getStatistics().getViewCount())));
                }
                // Picasso loads the medium thumbnail and scales it with fit() to the ImageView's
                // measured size.
                Picasso.with(getActivity()).load(iteamList.get(position).getSnippet().getThumbnails().getMedium().getUrl()).fit().into(trendingVideoViewHolder.image_video);

                trendingVideoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A tap on the row plays the video at once, using the default thumbnail
                        // URL, while the menu actions pass the medium one.
                        MainActivity.loadVideo("play_now", iteamList.get(position).getId(), new Gson().toJson(iteamList.get(position)), iteamList.get(position).getSnippet().getThumbnails().getDefault().getUrl(), getActivity());
                    }
                });
                trendingVideoViewHolder.iv_option_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        PopupMenu popup = new PopupMenu(getActivity(), view);
                        popup.getMenuInflater().inflate(R.menu.my_music_favorite_menu, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                optionClickAction(iteamList.get(position), item, position, trendingVideoViewHolder.image_video);
                                return true;
                            }
                        });

                        popup.show();
                    }
                });
                trendingVideoViewHolder.iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The icon is set from the state read before Util.addFavorite runs: a
                        // video not yet a favorite gets the red star, one already a favorite gets
                        // the white star. The video is then also written to playlist "1" with its
                        // current thumbnail bytes.
                        if (!Util.isFavoriteExist(getActivity(), "video", iteamList.get(position).getId())) {
                            trendingVideoViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.red_star));
                        } else {
                            trendingVideoViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_star));
                        }
                        Util.addFavorite(getActivity(), "video", iteamList.get(position).getId());
                        new DBHelper(context).addToFavoritePlaylist("1", iteamList.get(position).getId(), Util.getByteFromDrable(trendingVideoViewHolder.image_video.getDrawable()), new Gson().toJson(iteamList.get(position)));
                    }
                });
                // Sets the star to match the stored favorite state on every bind, since recycled
                // views may still show the previous row's icon.
                if (Util.isFavoriteExist(getActivity(), "video", iteamList.get(position).getId())) {
                    trendingVideoViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.red_star));
                } else {
                    trendingVideoViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_star));
                }


            }
        }

        @Override
        public int getItemCount() {
            return iteamList.size();
        }

        /**
         * Holds the views of one video row, looked up once when the row is created so binding does
         * not search the layout again.
         */
        private class TrendingVideoViewHolder extends RecyclerView.ViewHolder {
            ImageView image_video, iv_option_menu;
            TextView txt_video_name, txt_channel_name, txt_duration, txt_video_view_count;
            ImageView iv_fav;

            public TrendingVideoViewHolder(View view) {
                super(view);
                iv_option_menu = (ImageView) view.findViewById(R.id.iv_option_menu);
                image_video = (ImageView) view.findViewById(R.id.image_video);
                txt_video_name = (TextView) view.findViewById(R.id.txt_video_name);
                txt_channel_name = (TextView) view.findViewById(R.id.txt_channel_name);
                txt_duration = (TextView) view.findViewById(R.id.txt_duration);
                iv_fav = (ImageView) view.findViewById(R.id.iv_fav);
                txt_video_view_count = (TextView) view.findViewById(R.id.txt_video_view_count);
            }
        }

        /**
         * Holds the progress row shown while the next page loads; it has no views to bind.
         */
        private class ProgressViewHoalder extends RecyclerView.ViewHolder {

            public ProgressViewHoalder(View view) {
                super(view);
            }
        }
    }
}
