/*
 * Shows the results of a text search as a scrolling list that loads further pages as the user
 * nears its end, and lets each result be played, queued, starred or added to a stored playlist.
 * Each page takes two requests: getVideoList asks the search endpoint for up to ten matches and
 * keeps the returned page token, then getVideoLikeView asks the details endpoint for those ids and
 * appends the answers to itemArrayList. The adapter reads that same list, so a null entry in it
 * renders as a progress row. isLoadMOreRunning marks a page in flight and is shared by the scroll
 * listener, the details handler and showLoadError. initView must run before any request, since the
 * handlers use the dialog, list and adapter it creates.
 */
package org.ixrotor.music.streamer.player.floatingtube.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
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
import org.ixrotor.music.streamer.player.floatingtube.pojo.SearchJson;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Trend;
import org.ixrotor.music.streamer.player.floatingtube.util.Constants;
import org.ixrotor.music.streamer.player.floatingtube.utility.Util;

public class SearchDataFragment extends Fragment {

    /**
     * Created and shown in initView, then dismissed when the first page's details arrive, when a
     * request fails, or when the view is destroyed.
     */
    private ProgressDialog progressDialog;
    private RecyclerView rv_search_data;
    private FavoriteAdapter favoriteAdapter;
    /**
     * The same list object is handed to FavoriteAdapter, so adding here and notifying the adapter
     * updates the rows. It holds parsed detail items, plus at most one trailing null while a page
     * loads.
     */
    private ArrayList<Item> itemArrayList;
    /**
     * Starts empty so the first request asks for the first page. Each search response replaces it,
     * and a null means the response named no later page, which LoadMore checks.
     */
    private String nextPageToken = "";
    private String query;
    /**
     * True from LoadMore until the details response is handled or a request fails.
     */
    private boolean isLoadMOreRunning;
    /**
     * Set in onCreateView and used for the layout manager and the error toast.
     */
    private Context context;

    /**
     * The system recreates fragments through a public no-argument constructor; query is then read
     * back from the arguments in onCreateView.
     */
    public SearchDataFragment() {
    }

    public SearchDataFragment(String query) {

        this.query = query;
        // Kept in the arguments, so a fragment the system recreates searches the same text.
        Bundle arguments = new Bundle();
        arguments.putString("query", query);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_data_fragment, container, false);
        context = getActivity();
        // Read from the arguments rather than the field, so a recreated fragment gets the same
        // text. This expects the arguments set by the one-argument constructor.
        query = getArguments().getString("query");
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog if the view goes away before a page arrives; dismissing a dialog that
        // is not showing does nothing.
        progressDialog.dismiss();
    }

    private void initView(View v) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        itemArrayList = new ArrayList<>();
        rv_search_data = (RecyclerView) v.findViewById(R.id.rv_search_data);
        // The layout manager must be set before the adapter is built, because FavoriteAdapter's
        // constructor reads it back from rv_search_data.
        rv_search_data.setLayoutManager(new LinearLayoutManager(context));
        favoriteAdapter = new FavoriteAdapter(itemArrayList, rv_search_data);
        rv_search_data.setAdapter(favoriteAdapter);
        // The first request goes out with the empty page token.
        getVideoList(query);
    }

    /**
     * Called from the scroll listener. A null nextPageToken means the last search response had no
     * further page, so only a toast is shown.
     */
    private void LoadMore() {

        if (nextPageToken != null) {
            isLoadMOreRunning = true;
            // A null entry shows the progress row until the next page arrives
            itemArrayList.add(null);
            // Example: with ten results the null lands at index 10, making the size 11, and index
            // 10 is notified so only the progress row is drawn.
            favoriteAdapter.notifyItemInserted(itemArrayList.size() - 1);
            getVideoList(query);
        } else {
            Toast.makeText(getActivity(), "No More Videos Found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a popup menu choice to an action. The first three pass a mode string to
     * MainActivity.loadVideo with the item's id, its JSON and its medium thumbnail URL; the fourth
     * opens the playlist picker.
     */
    private void optionClickAction(Item data, MenuItem item, int position, ImageView image_video) {

        switch (item.getItemId()) {
            case R.id.my_mysic_favorite_play_now: {

                MainActivity.loadVideo("play_now",data.getId(),new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(),getActivity());
                break;

            }
            case R.id.my_mysic_favorite_play_next: {


                MainActivity.loadVideo("play_next",data.getId(),new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(),getActivity());


                break;


            }
            case R.id.my_mysic_favorite_add_to_queue: {

                MainActivity.loadVideo("add_to_queue",data.getId(),new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(),getActivity());

                break;
            }
            case R.id.my_mysic_favorite_add_to_playlist: {

                // Stores the image currently drawn in the row, so the bytes are whatever Picasso
                // had loaded into it at that moment.
                openPlayListSelector(data.getId(), Util.getByteFromDrable(image_video.getDrawable()), new Gson().toJson(data));
                break;
            }
        }

    }
    /**
     * Lists the stored playlists by name and, on a pick, saves the video with its thumbnail bytes
     * and JSON detail into the chosen one.
     */
    private void openPlayListSelector(final String videoId, final byte[] byteFromDrable, final String detail) {

        final List<PlayListItem> playListItemList = new ArrayList<>();
        playListItemList.addAll(new DBHelper(getActivity()).getAllPlayList());
        // Built in the same order as playListItemList, so the index the dialog reports picks the
        // matching playlist entry.
        final String[] playlist = new String[playListItemList.size()];

        for (int i = 0; i < playListItemList.size(); i++) {

            playlist[i] = playListItemList.get(i).getName();

        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setTitle("Add to Playlist");
        dialogBuilder.setItems(playlist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String playListId = "" + playListItemList.get(i).getId();
                DBHelper dbHelper = new DBHelper(getActivity());
                // Playlist id 1 is the one the star button also writes to, so choosing it marks
                // the video as a favorite when it is not already marked, and the adapter is
                // refreshed so the star redraws.
                if (playListId.equals("1")) {

                    boolean status = dbHelper.CheckIsDataAlreadyInDBorNot("video", videoId);

                    if (status == false) {

                        dbHelper.makeFavorite("video", videoId);
                        favoriteAdapter.notifyDataSetChanged();

                    }

                }
                // The video is added to the chosen playlist in every case, id 1 included.
                new DBHelper(getActivity()).adddVideoToPlayList(videoId, "" + playListItemList.get(i).getId(), byteFromDrable, detail);
                dialogInterface.dismiss();
            }
        });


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


    /**
     * Renders itemArrayList with two row kinds and owns the scroll listener that asks the fragment
     * for the next page.
     */
    private class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        /**
         * Returned by getItemViewType. onCreateViewHolder tests viewType against the literal 0, so
         * ITEM_VIEW must stay 0.
         */
        private final int ITEM_VIEW = 0;
        private final int LOAD_VIEW = 1;
        private List<Item> items = new ArrayList<>();
        private LinearLayoutManager llm;


        public FavoriteAdapter(final List<Item> items, RecyclerView recyclerView) {
            // Taken from the fragment's rv_search_data, which initView also passes in as
            // recyclerView.
            llm = (LinearLayoutManager) rv_search_data.getLayoutManager();
            this.items = items;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Fetch the next page once the second-to-last row is fully visible
                    if (llm.findLastCompletelyVisibleItemPosition() == items.size() - 2 && !isLoadMOreRunning) {

                        // Example: with ten rows, items.size() - 2 is 8, so this runs once row 8
                        // is fully on screen; the flag then blocks repeats until the page lands.
                        LoadMore();


                    }
                }
            });
        }



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View v;
            // Zero is ITEM_VIEW; any other type gets the progress row layout.
            if (viewType == 0) {

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mymusic_favorite_adapter_list_row, parent, false);
                holder = new FavoriteAdapterViewHolder(v);

            } else {

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_view_layout, parent, false);
                holder = new ProgressViewHoalder(v);

            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Progress rows have nothing to bind.
            if (holder instanceof FavoriteAdapterViewHolder) {

                final FavoriteAdapterViewHolder favoriteAdapterViewHolder = (FavoriteAdapterViewHolder) holder;
                favoriteAdapterViewHolder.txt_channel_name.setText(items.get(position).getSnippet().getChannelTitle());
                favoriteAdapterViewHolder.txt_video_name.setText(items.get(position).getSnippet().getTitle());
                // Content details and statistics are present because rows come from the details
                // request, not from the search request.
                favoriteAdapterViewHolder.txt_duration.setText(Util.parseDuration(items.get(position).getContentDetails().getDuration()));
              try {
                    // Long.parseLong throws on a missing or non-numeric count. The catch then
                    // empties the count text, which a recycled row would otherwise keep.
                    favoriteAdapterViewHolder.txt_video_view_count.setText(Util.withSuffix(Long.parseLong(items.get(position).getStatistics().getViewCount())));
                } catch (Exception e) {
                    favoriteAdapterViewHolder.txt_video_view_count.setText("");
                    e.printStackTrace();
                }
                Picasso.with(getActivity()).load(items.get(position).getSnippet().getThumbnails().getMedium().getUrl()).fit().into(favoriteAdapterViewHolder.image_video);
                // The icon is chosen from the state read before Util.addFavorite runs: a video not
                // yet marked gets the red star, one already marked gets the white star.
                favoriteAdapterViewHolder.iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!Util.isFavoriteExist(getActivity(), "video", items.get(position).getId())) {

                            favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.red_star));

                        } else {

                            favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_star));

                        }
                        Util.addFavorite(getActivity(), "video", items.get(position).getId());

                        // Also stores the video in playlist id 1 with the thumbnail currently
                        // shown and the item's JSON.
                        new DBHelper(getActivity()).addToFavoritePlaylist("1", items.get(position).getId(), Util.getByteFromDrable(favoriteAdapterViewHolder.image_video.getDrawable()), new Gson().toJson(items.get(position)));


                    }
                });

                favoriteAdapterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row tap plays at once and passes the default thumbnail URL, while the
                        // menu actions pass the medium one.
                        MainActivity.loadVideo("play_now", items.get(position).getId(),new Gson().toJson(items.get(position)), items.get(position).getSnippet().getThumbnails().getDefault().getUrl(),getActivity());
                    }
                });

                favoriteAdapterViewHolder.iv_option_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        PopupMenu popup = new PopupMenu(getActivity(), v);

                        popup.getMenuInflater()
                                .inflate(R.menu.my_music_favorite_menu, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {

                                // Passes the item at the position this row was bound to, along
                                // with its image view for the playlist thumbnail.
                                optionClickAction(items.get(position), item, position, favoriteAdapterViewHolder.image_video);

                                return true;
                            }
                        });

                        popup.show();

                    }
                });

                // Set on every bind because a recycled row still shows the previous video's star.
                if (Util.isFavoriteExist(getActivity(), "video", items.get(position).getId())) {

                    favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.red_star));

                } else {

                    favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_star));

                }


            }

        }

        /**
         * A null entry is the loading placeholder added by LoadMore.
         */
        public int getItemViewType(int position) {

            return items.get(position) == null ? LOAD_VIEW : ITEM_VIEW;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Looks up the row's views once per inflated row, so binding only sets values.
         */
        private class FavoriteAdapterViewHolder extends RecyclerView.ViewHolder {

            ImageView image_video;
            ImageView iv_option_menu;
            ImageView iv_fav;
            TextView txt_video_name;
            TextView txt_channel_name, txt_video_view_count;
            TextView txt_duration;

            public FavoriteAdapterViewHolder(View view) {
                super(view);
                image_video = (ImageView) view.findViewById(R.id.image_video);
                iv_option_menu = (ImageView) view.findViewById(R.id.iv_option_menu);
                iv_fav = (ImageView) view.findViewById(R.id.iv_fav);
                txt_video_name = (TextView) view.findViewById(R.id.txt_video_name);
                txt_channel_name = (TextView) view.findViewById(R.id.txt_channel_name);
                txt_video_view_count = (TextView) view.findViewById(R.id.txt_video_view_count);
                txt_duration = (TextView) view.findViewById(R.id.txt_duration);

            }
        }

        /**
         * The progress row has no views to look up.
         */
        private class ProgressViewHoalder extends RecyclerView.ViewHolder {

            public ProgressViewHoalder(View view) {
                super(view);

            }
        }

    }

    /**
     * Starts a page load: builds the search URL with the encoded keyword and current page token,
     * asking for up to ten video results ordered by relevance. An empty keyword sends no request.
     */
    private void getVideoList(String searchKeyWord) {

        if (searchKeyWord.length() != 0) {
            AsyncHttpClient client = new AsyncHttpClient();
            String strurl = Constants.URL_GET_SEARCH_VIDEO_LISt + "q=" + Uri.encode(searchKeyWord) + "&pageToken=" + nextPageToken + "&part=snippet&type=video&order=relevance&maxResults=10&key=" + "YOUR_YOUTUBE_API_KEY";
            // Uri.encode has already escaped the keyword, so this only affects spaces in the base
            // URL or the page token.
            strurl = strurl.replace(" ", "%20");

            Log.e("getVideoList ** ", "Url : " + strurl);
            // Sixty seconds, in milliseconds.
            client.setTimeout(60 * 1000);
            client.get(getActivity(), strurl, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {
                        String response = new String(responseBody);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // The date pattern only affects Date fields in SearchJson.
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.serializeNulls().create();
                        SearchJson data = gson.fromJson(response, SearchJson.class);
                        // Saved before the details call, so the next LoadMore sends it; a null
                        // from the response ends paging.
                        nextPageToken = data.getNextPageToken();
                        String videoIds[] = new String[data.getItems().size()];
                        for (int i = 0; i < data.getItems().size(); i++) {

                            // String concatenation turns a null video id into the text "null"
                            // rather than throwing.
                            videoIds[i] = "" + data.getItems().get(i).getId().getVideoId();

                        }
                        Log.e("aaa ** ", "Video ids : " + videoIds.length);
                        // The ids keep the search result order.
                        getVideoLikeView(videoIds);

                    } catch (Exception e) {
                        // A response that fails to parse is only logged; no items are added.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showLoadError();
                }


            });
        }
    }

    /**
     * Fetches details for one page of ids and appends them. The ids are joined with commas, e.g.
     * {"a", "b", "c"} becomes "a,b,c".
     */
    private void getVideoLikeView(String[] videoIds) {

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < videoIds.length; i++) {

            if (i == 0) {

                sb.append(videoIds[i]);
            } else {
                sb.append(",");
                sb.append(videoIds[i]);
            }

        }

        AsyncHttpClient client = new AsyncHttpClient();
        // A single request covers every id of the page and asks for the parts the rows display:
        // contentDetails, snippet and statistics.
        String strurl = Constants.URL_GET_SEARCH_VIDEO_LIKE_VIEWS + "&part=contentDetails,snippet,statistics&id=" + sb + "&key=" + "YOUR_YOUTUBE_API_KEY";
        strurl = strurl.replace(" ", "%20");

        Log.e("aaa ** ", "Url : " + strurl);
        client.setTimeout(60 * 1000);
        client.get(getActivity(), strurl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    String response = new String(responseBody);
                    // Plain Gson is used here, without the date pattern set for the search
                    // response.
                    Trend trend = new Gson().fromJson(response, Trend.class);

                    // The dialog opened in initView is closed on the first page that arrives.
                    // Later pages find it no longer showing.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if(isLoadMOreRunning){
                        // This flag is cleared here, after a details response has been parsed,
                        // or when a request fails. Until then, onScrolled will not start another
                        // page.
                        isLoadMOreRunning = false;
                        // The placeholder is the last entry because LoadMore appended it and
                        // nothing else adds to the list until this point.
                        itemArrayList.remove(itemArrayList.size() - 1);
                    }
                   // Appended after the placeholder is removed, so new rows follow the old ones;
                   // notifyDataSetChanged then redraws the whole list.
                   itemArrayList.addAll(trend.getItems());
                    favoriteAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showLoadError();
            }


        });
    }

    /**
     * A page or details request that failed: the dialog closes and the placeholder goes with its
     * flag, so the next scroll to the end asks again, and the user is told.
     */
    private void showLoadError() {
        // Also reached when the first page fails and no placeholder exists, which is why removal
        // depends on the flag.
        progressDialog.dismiss();
        if (isLoadMOreRunning) {
            isLoadMOreRunning = false;
            itemArrayList.remove(itemArrayList.size() - 1);
            // After removal the size equals the placeholder's old index, e.g. 11 becomes 10 and
            // index 10 is notified.
            favoriteAdapter.notifyItemRemoved(itemArrayList.size());
        }
        // Uses the context saved in onCreateView.
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

}
