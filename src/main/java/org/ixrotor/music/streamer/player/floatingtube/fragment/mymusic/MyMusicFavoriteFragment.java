/*
 * Shows the user's favorite videos as a list and lets them play a video, queue it or copy it into
 * playlists. initView reads the stored favorite ids from DBHelper and passes them to getVideoList.
 * getVideoList fetches the details of those videos in one HTTP request, parses the reply into a
 * Trend with Gson and refills itemArrayList. The adapter holds that same list object, so
 * notifyDataSetChanged shows the new rows. Row clicks and popup-menu choices go to
 * MainActivity.loadVideo or to the playlist dialogs, and the star icon changes favorite state
 * through DBHelper and Util. initView runs on creation and again each time the fragment becomes
 * visible, so the list is reloaded from storage every time it is shown.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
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
import org.ixrotor.music.streamer.player.floatingtube.util.Constants;
import org.ixrotor.music.streamer.player.floatingtube.util.Localization;
import org.ixrotor.music.streamer.player.floatingtube.utility.Util;

/**
 * Silences the IDE hint to turn the anonymous listener classes below into lambdas.
 */
@SuppressWarnings("Convert2Lambda")
public class MyMusicFavoriteFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView; used by the layout manager and by the DBHelper in
     * the star click handler.
     */
    private Context context;

    //..Video
    private ArrayList<Item> itemArrayList= new ArrayList<>();

    //..Ui
    private RecyclerView rv_mymusic_favorite_list;
    /**
     * Visible only while the details request is in flight; both response callbacks hide it again.
     */
    private ProgressBar progress_bar;

    /**
     * The root view kept from onCreateView so setUserVisibleHint can run initView again; it stays
     * null until onCreateView has run.
     */
    private View view;
    /**
     * Replaced by a new adapter on every initView call, so earlier adapters are dropped.
     */
    private FavoriteAdapter favoriteAdapter;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public MyMusicFavoriteFragment() {}

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mymusic_history, container, false);
        context = getActivity();
        initView(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The visibility hint can arrive before onCreateView, when view is still null; skipping
        // then is fine because onCreateView runs initView itself.
        if (isVisibleToUser && (view != null)) {
            initView(view);
        }

    }

    //................Init All Data............
    private void initView(View view) {
        rv_mymusic_favorite_list= view.findViewById(R.id.rv_mymusic_favorite_list);
        progress_bar= view.findViewById(R.id.progress_bar);
        progress_bar.setVisibility(View.GONE);

        //..Load Data into View
        rv_mymusic_favorite_list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the fragment's own list, not a copy, so clearing and refilling
        // itemArrayList in getVideoList changes what the adapter shows.
        favoriteAdapter= new FavoriteAdapter(itemArrayList);
        rv_mymusic_favorite_list.setAdapter(favoriteAdapter);

        // Each call starts a new network fetch for every favorite id stored under type "video".
        getVideoList(new DBHelper(getActivity()).getAllFavoriteId("video"));
    }

    /**
     * The three play choices pass an action string, the video id, the whole item as JSON and the
     * medium thumbnail URL to MainActivity.loadVideo. The playlist choice turns the thumbnail
     * already drawn in the row into bytes so it can be stored with the playlist entry.
     */
    private void optionClickAction(final Item data, MenuItem item, final int position, final ImageView image_video) {
        switch (item.getItemId()) {
            case R.id.my_mysic_favorite_play_now:

                MainActivity.loadVideo("play_now",data.getId(),new Gson().toJson(data),data.getSnippet().getThumbnails().
                        getMedium().getUrl(),getActivity());

                break;
            case R.id.my_mysic_favorite_play_next:

                MainActivity.loadVideo("play_next",data.getId(),new Gson().toJson(data),data.getSnippet().getThumbnails().
                        getMedium().getUrl(),getActivity());

                break;

            case R.id.my_mysic_favorite_add_to_queue:

                MainActivity.loadVideo("add_to_queue",data.getId(),new Gson().toJson(data),data.getSnippet().getThumbnails().
                        getMedium().getUrl(),getActivity());

                break;

            case R.id.my_mysic_favorite_add_to_playlist:

                openPlayListSelector(data.getId(),Util.getByteFromDrable(image_video.getDrawable()),new Gson().toJson(data));

                break;
        }
    }

    /**
     * The video id is stored in the favorite table and the playlist.
     */
    private void openPlayListSelector(final String videoId, final byte[] byteFromDrable, final String detail) {
        // A local copy of the playlists, so the click index i below maps back to the same
        // PlayListItem as the name at that index.
        final List<PlayListItem> playListItemList= new ArrayList<>();
        playListItemList.addAll(new DBHelper(getActivity()).getAllPlayList());

        // The names are built in list order because AlertDialog.setItems reports the chosen row by
        // its array index.
        String playlist[] = new String[playListItemList.size()];
        for (int i=0; i<playListItemList.size(); i++){
            playlist[i]=playListItemList.get(i).getName();
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Add to Playlist");
        builder.setItems(playlist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Builds the numeric id into a String, because the comparison below and
                // adddVideoToPlayList both work with string ids.
                final String playListId = "" + playListItemList.get(i).getId();

                DBHelper dbHelper= new DBHelper(getActivity());

                // Playlist "1" is the same id the star button writes with addToFavoritePlaylist.
                // Choosing it also adds the video to the favorite table if the video is not there
                // yet.
                if (playListId.equals("1")){

                    if (!dbHelper.CheckIsDataAlreadyInDBorNot("video",videoId)) {
                        dbHelper.makeFavorite("video", videoId);

                        //..For update background data
                        favoriteAdapter.notifyDataSetChanged();
                    }

                }

                // Runs for every chosen playlist, including "1", after any favorite-table insert.
                new DBHelper(getActivity()).adddVideoToPlayList(videoId, playListId, byteFromDrable,detail);

                dialogInterface.dismiss();
            }
        });

        // Lets the user make a new playlist and put the same video into it in one step.
        builder.setPositiveButton("NEW PLAYLIST", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                createPlayList(videoId,byteFromDrable,detail);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog b = builder.create();

        b.show();
    }

    /**
     * Shows a name-entry dialog. Once the name is valid it creates the playlist and adds the video
     * to it.
     */
    private void createPlayList(final String videoId, final byte[] byteFromDrable, final String detail) {

        final DBHelper dbHelper= new DBHelper(getActivity());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // ...Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
        // ...Inflate and set the layout for the dialog
        // ...Pass null as the parent view because its going in the dialog layout
        dialogBuilder.setView(dialogView);

        // The dialog's only input field; its text is read when the positive button is pressed.
        final EditText edt = (EditText) dialogView.findViewById(R.id.edit1);

        dialogBuilder.setTitle("New Playlist");
        dialogBuilder.setMessage(null);
        // Back presses and outside taps do not close the dialog, so only the two buttons end it.
        dialogBuilder.setCancelable(false);
        // The empty listener makes the builder create a positive button, which getButton returns
        // after show; the real handler is attached further down.
        dialogBuilder.setPositiveButton("CREATE  PLAYLIST", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        // getButton only returns the button once the dialog is shown, so show must come before the
        // listener is attached.
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        //..Listener set after show so an empty name does not auto dismiss the dialog
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only the trimmed text is checked, so a name of only spaces is rejected.
                // createPLayList still receives the untrimmed text, so " Rock " is passed with its
                // spaces.
                if (!edt.getText().toString().trim().equals("")){
                    dialog.dismiss();
                    // The long id of the new playlist is turned into a string for
                    // adddVideoToPlayList.
                    long newPlayListId=  dbHelper.createPLayList(edt.getText().toString());
                    dbHelper.adddVideoToPlayList(videoId,""+newPlayListId,byteFromDrable,detail);
                }else {

                    edt.setError("Please enter playlist name");
                    edt.requestFocus();

                }
            }
        });
    }


    /**
     * items is the adapter's list, which is the same object as itemArrayList. A full refresh
     * rebinds every row, so click listeners holding the old positions are replaced.
     */
    private void removeData(int position, List<Item> items) {
        items.remove(position);
        favoriteAdapter.notifyDataSetChanged();
    }


    /**
     * Joins the ids with commas, so ["a","b","c"] becomes "a,b,c". An empty list sends an empty id
     * parameter.
     */
    private void getVideoList(ArrayList<String> videoIds) {
        progress_bar.setVisibility(View.VISIBLE);
        StringBuilder sb= new StringBuilder();
        for (int i=0;i<videoIds.size();i++){
            if (i==0){
                sb.append(videoIds.get(i));
            }else {
                sb.append(",");
                sb.append(videoIds.get(i));
            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // The query asks for contentDetails, snippet and statistics, the three parts the adapter
        // reads for duration, title and thumbnail, and view count. Any spaces are encoded as %20.
        String strurl = (Constants.URL_GETVIDEO_LISt +"key=YOUR_YOUTUBE_API_KEY&part=contentDetails,snippet,statistics&id="+sb).replace(" ", "%20");

        Log.e("aaa ** ", "Ids : " + sb);
        // Waits up to 60000 ms, which is 60 seconds, before giving up.
        client.setTimeout(60000);
        client.get(getActivity(), strurl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Hiding the bar before parsing means it is hidden even when parsing throws.
                    progress_bar.setVisibility(View.GONE);
                    String responseString = new String(responseBody);
                    Trend favoriteJsonData= new Gson().fromJson(responseString,Trend.class);
                    // Clearing first makes a repeated fetch replace the rows instead of adding
                    // duplicates.
                    itemArrayList.clear();
                    itemArrayList.addAll(favoriteJsonData.getItems());
                    favoriteAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    // A parse failure is only printed, so the list keeps its earlier contents.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request only hides the progress bar; the rows already shown stay.
                progress_bar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Binds each Item to a row and wires that row's play, menu and star actions.
     */
    private class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * The constructor replaces this starting list with the shared list.
         */
        List<Item> items= new ArrayList<>();

        public FavoriteAdapter(List<Item> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mymusic_favorite_adapter_list_row,parent,false);
            return new FavoriteAdapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // The cast holds because onCreateViewHolder only creates FavoriteAdapterViewHolder.
            final FavoriteAdapterViewHolder favoriteAdapterViewHolder= (FavoriteAdapterViewHolder) holder;

            //***********Set Value
            favoriteAdapterViewHolder.txt_video_name.setText(items.get(position).getSnippet().getTitle());
            // The view count arrives as a string; Long.parseLong throws NumberFormatException if
            // it is not numeric, and Util.withSuffix formats the number.
            favoriteAdapterViewHolder.txt_video_view_count.setText(Util.withSuffix(Long.parseLong
                    (items.get(position).getStatistics().getViewCount())));
            favoriteAdapterViewHolder.txt_channel_name.setText(items.get(position).getSnippet().getChannelTitle());
            // A duration with any of P, T, H, M or S is treated as an ISO 8601 duration such as
            // "PT4M13S" and given to Util.parseDuration. Any other value must be a plain number,
            // read as seconds.
            if (items.get(position).getContentDetails().getDuration().contains("P") ||
                    items.get(position).getContentDetails().getDuration().contains("T") ||
                    items.get(position).getContentDetails().getDuration().contains("H") ||
                    items.get(position).getContentDetails().getDuration().contains("M") ||
                    items.get(position).getContentDetails().getDuration().contains("S")) {
                favoriteAdapterViewHolder.txt_duration.setText(Util.parseDuration(items.get(position).getContentDetails().getDuration()));
            } else {
                // For example "253" becomes 253 seconds, which Localization.getDurationString
                // formats.
                long seconds = Long.parseLong(items.get(position).getContentDetails().getDuration());
                favoriteAdapterViewHolder.txt_duration.setText(Localization.getDurationString(seconds));
            }

            // fit() sizes the image to the ImageView bounds.
            Picasso.with(getActivity()).load(items.get(position).getSnippet().getThumbnails().getMedium().getUrl())
            .fit().into(favoriteAdapterViewHolder.image_video);


            //==========================Click Oprtion=====================================

            favoriteAdapterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row itself plays the video now, the same as the menu's play-now
                    // choice.
                    MainActivity.loadVideo("play_now", items.get(position).getId(),new Gson().toJson(items.get(position)),
                            items.get(position).getSnippet().getThumbnails().getMedium().getUrl(),getActivity());
                }
            });


            favoriteAdapterViewHolder.iv_option_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The popup is anchored to the option icon that was tapped.
                    PopupMenu popup = new PopupMenu(getActivity(), view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.my_music_favorite_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // position is the index captured when this row was bound; it stays
                            // correct because every list change calls notifyDataSetChanged, which
                            // rebinds the rows.
                            optionClickAction(items.get(position),item,position,favoriteAdapterViewHolder.image_video);
                            return true;
                        }
                    });
                    popup.show();
                }
            });


            //************************Make Favorite************************************

            favoriteAdapterViewHolder.iv_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    //..Add video to favorite playlist
                    new DBHelper(context)
                            .addToFavoritePlaylist("1", items.get(position).getId(),
                                    Util.getByteFromDrable(favoriteAdapterViewHolder.image_video.getDrawable()), new Gson().toJson(items.get(position)));

                    // If Util does not report the video as a favorite, addFavorite is called and
                    // the star turns red. Otherwise addFavorite is called again, the row is
                    // removed from this favorites list and the star turns white.
                    if (!Util.isFavoriteExist(getActivity(),"video",items.get(position).getId())) {
                        Util.addFavorite(getActivity(),"video",items.get(position).getId());
                        favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.red_star));
                    }else{
                        Util.addFavorite(getActivity(),"video",items.get(position).getId());
                        removeData(position, items);
                        favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.white_star));
                    }


                }
            });

            //**********************************For set Favotite Or not**********************************
            if (Util.isFavoriteExist(getActivity(),"video",items.get(position).getId())){
                favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.red_star));
            }else{
                favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.white_star));
            }


        }


        @Override
        public int getItemCount() {
            // The row count follows the shared list, so it is zero until the fetch succeeds.
            return items.size();
        }

        /**
         * Looks up the row's child views once, when the holder is created, so binding does not
         * search the view tree again.
         */
        private class FavoriteAdapterViewHolder extends RecyclerView.ViewHolder {

            ImageView iv_option_menu,image_video,iv_fav;
            TextView txt_video_name,txt_video_view_count,txt_channel_name,txt_duration;

            public FavoriteAdapterViewHolder(View view) {
                super(view);
                iv_option_menu= view.findViewById(R.id.iv_option_menu);
                image_video= view.findViewById(R.id.image_video);
                txt_video_name= view.findViewById(R.id.txt_video_name);
                txt_video_view_count= view.findViewById(R.id.txt_video_view_count);
                txt_channel_name= view.findViewById(R.id.txt_channel_name);
                txt_duration= view.findViewById(R.id.txt_duration);
                iv_fav= view.findViewById(R.id.iv_fav);


            }

        }
    }
}
