/*
 * Binds one stream search result into a list row showing its detail line, favorite star, options
 * menu and row tap. updateFromItem converts the StreamInfoItem into an Item once per bind; every
 * listener closes over that Item, which is serialized with Gson to start playback through
 * MainActivity.loadVideo or to store the video in a DBHelper playlist. The options menu leads to
 * openPlayListSelector and then, for a new list, to createPlayList. Adding to playlist "1" from
 * the selector may notify the owner through the onRefreshList callback.
 */
package org.ixrotor.music.streamer.player.floatingtube.fragment.channel.holder;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.Appdb.PlayListItem;
import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.fragment.channel.InfoItemBuilder;
import org.ixrotor.music.streamer.player.floatingtube.pojo.ContentDetails;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Default;
import org.ixrotor.music.streamer.player.floatingtube.pojo.High;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Maxres;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Medium;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Snippet;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Standard;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Statistics;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Thumbnails;
import org.ixrotor.music.streamer.player.floatingtube.util.Localization;
import org.ixrotor.music.streamer.player.floatingtube.utility.Util;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * Row holder for the list_stream_item layout; the superclass supplies itemView, itemBuilder and
 * itemThumbnailView used throughout.
 */
public class StreamInfoItemHolder extends StreamMiniInfoItemHolder {
    /**
     * Receives the views and upload date line built by getStreamInfoDetailLine.
     */
    public final TextView itemAdditionalDetails;
    public final ImageView iv_fav;
    public final ImageView iv_option_menu;
    /**
     * Optional owner callback; may be null, so every call site checks it first.
     */
    private  onRefreshList onRefreshList;

    /**
     * The view lookups assume list_stream_item contains itemAdditionalDetails, iv_fav and
     * iv_option_menu.
     */
    public StreamInfoItemHolder(InfoItemBuilder infoItemBuilder, ViewGroup parent,onRefreshList onRefreshList) {
        super(infoItemBuilder, R.layout.list_stream_item, parent);

        this.itemAdditionalDetails = itemView.findViewById(R.id.itemAdditionalDetails);
        this.iv_fav = itemView.findViewById(R.id.iv_fav);
        this.iv_option_menu = itemView.findViewById(R.id.iv_option_menu);
        this.onRefreshList= onRefreshList;
    }

    @Override
    public void updateFromItem(InfoItem infoItem) {
        super.updateFromItem(infoItem);
        // Anything other than a stream keeps only what the superclass bound and gets none of this
        // class's listeners.
        if (!(infoItem instanceof StreamInfoItem)) return;
        final StreamInfoItem item = (StreamInfoItem) infoItem;
        // Built once per bind so the star, menu and row listeners all serialize the same Item.
        final Item videoItem=getItemJsonFromInfoStreamInfoItem(item);
        itemAdditionalDetails.setText(getStreamInfoDetailLine(item));
            // The video id is the URL with the watch prefix removed; a URL without that prefix is
            // kept whole as the id.
            final String id = infoItem.url.replace("https://www.youtube.com/watch?v=","");
            // Listeners are replaced on each bind because recycled rows would otherwise act on the
            // previous video.
            iv_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon is chosen from the favorite state read before Util.addFavorite
                    // runs, so a video not yet marked shows the red star.
                    if (!Util.isFavoriteExist(itemBuilder.getContext(), "video", id)) {
                        iv_fav.setImageDrawable(ContextCompat.getDrawable(itemBuilder.getContext(),R.drawable.red_star));
                    } else {
                        iv_fav.setImageDrawable(ContextCompat.getDrawable(itemBuilder.getContext(),R.drawable.white_star));
                    }
                    Util.addFavorite(itemBuilder.getContext(), "video", id);
                    // Also stores the video in playlist "1" with the thumbnail bytes taken from
                    // whatever drawable the row shows at click time.
                    new DBHelper(itemBuilder.getContext()).addToFavoritePlaylist("1", videoItem.getId(),  Util.getByteFromDrable(itemThumbnailView.getDrawable()), new Gson().toJson(videoItem));
                }
            });
            // Sets the starting icon on bind; without this a recycled row would keep the previous
            // video's star.
            if (Util.isFavoriteExist(itemBuilder.getContext(), "video", id)) {
                iv_fav.setImageDrawable(ContextCompat.getDrawable(itemBuilder.getContext(),R.drawable.red_star));
            } else {
                iv_fav.setImageDrawable(ContextCompat.getDrawable(itemBuilder.getContext(),R.drawable.white_star));
            }

        iv_option_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(itemBuilder.getContext(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.my_music_favorite_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Position is passed as 0 because the menu acts only on this row's Item.
                        optionClickAction(videoItem,menuItem,0,itemThumbnailView);
                        return true;
                    }
                });
                popup.show();
            }


        });
        // Tapping the row behaves like the menu's play now entry.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The medium thumbnail URL is the item's thumbnail_url, since
                // getItemJsonFromInfoStreamInfoItem gives every size the same URL.
                MainActivity.loadVideo("play_now", videoItem.getId(), new Gson().toJson(videoItem),videoItem.getSnippet().getThumbnails().getMedium().getUrl(),itemBuilder.getContext());

            }
        });
    }
    /**
     * Maps each menu entry to a loadVideo mode string: play_now, play_next or add_to_queue; the
     * playlist entry opens the selector instead, and unknown ids do nothing.
     */
    private  void optionClickAction(final Item data, MenuItem item, final int position, final ImageView image_video){
        switch (item.getItemId()) {
            case R.id.my_mysic_favorite_play_now:
                MainActivity.loadVideo("play_now", data.getId(), new Gson().toJson(data),data.getSnippet().getThumbnails().getMedium().getUrl(),itemBuilder.getContext());
                break;
            case R.id.my_mysic_favorite_play_next:
                MainActivity.loadVideo("play_next", data.getId(), new Gson().toJson(data),data.getSnippet().getThumbnails().getMedium().getUrl(),itemBuilder.getContext());
                break;
            case R.id.my_mysic_favorite_add_to_queue:
                MainActivity.loadVideo("add_to_queue", data.getId(), new Gson().toJson(data),data.getSnippet().getThumbnails().getMedium().getUrl(),itemBuilder.getContext());
                break;
            case R.id.my_mysic_favorite_add_to_playlist:
                // Thumbnail bytes are captured now from the ImageView, not reloaded later from the
                // URL.
                openPlayListSelector(data.getId(), Util.getByteFromDrable(image_video.getDrawable()),new Gson().toJson(data));
                break;
            default:
                break;
        }
    }
    /**
     * Lists every stored playlist by name in a dialog, with buttons to create a new list or
     * cancel.
     */
    private void openPlayListSelector(final String videoId, final byte[] byteFromDrable,final String detail) {
        final List<PlayListItem> playListItemList = new ArrayList<>();
        playListItemList.addAll(new DBHelper(itemBuilder.getContext()).getAllPlayList());
        // The names array keeps the list's order, so the index i the dialog reports maps straight
        // back to playListItemList.get(i).
        String[] playlist = new String[playListItemList.size()];
        for (int i = 0; i < playListItemList.size(); i++) {
            playlist[i] = playListItemList.get(i).getName();
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(itemBuilder.getContext());
        dialogBuilder.setTitle("Add to Playlist");
        dialogBuilder.setItems(playlist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, final int i) {
                // The id is turned into a string because the DBHelper methods here take playlist
                // ids as strings.
                String playListId= "" + playListItemList.get(i).getId();
                final DBHelper dbHelper = new DBHelper(itemBuilder.getContext());
                // Playlist "1" is the favorites list
                if(playListId.equals("1") && !dbHelper.CheckIsDataAlreadyInDBorNot("video", videoId)){
                    // Marks the video as a favorite only if it has no "video" record yet, so
                    // picking the list again does not repeat the callback.
                    dbHelper.makeFavorite("video",  videoId);
                    if(onRefreshList!=null)
                        onRefreshList.onRefresh(getAdapterPosition());
                }
                // Runs for every chosen list, including "1", after any favorite marking above.
                new DBHelper(itemBuilder.getContext()).adddVideoToPlayList(videoId, "" + playListItemList.get(i).getId(), byteFromDrable,detail);
                dialogInterface.dismiss();
            }
        });
        // Leads to createPlayList, which adds the same video once the new list exists.
        dialogBuilder.setPositiveButton("NEW PLAYLIST", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                createPlayList( videoId, byteFromDrable,detail);
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
    /**
     * Asks for a name, creates the playlist, then adds the video under the id returned by
     * createPLayList.
     */
    private void createPlayList(final String videoId, final byte[] byteFromDrable,final String detail) {
        {
            final DBHelper dbHelper = new DBHelper(itemBuilder.getContext());
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(itemBuilder.getContext());
            LayoutInflater inflater = LayoutInflater.from(itemBuilder.getContext());
            final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
            dialogBuilder.setView(dialogView);
            final EditText  edt = (EditText) dialogView
                    .findViewById(R.id.edit1);
            dialogBuilder.setTitle("New Playlist");
            dialogBuilder.setMessage(null);
            // Not cancelable, so the dialog closes only through CANCEL or a valid name.
            dialogBuilder.setCancelable(false);
            // Real handler is set after show() so the dialog stays open on empty input
            dialogBuilder.setPositiveButton("CREATE  PLAYLIST", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            // getButton is valid only after show(), which is why this listener is attached here.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check trims the text but the stored name does not: "  " shows the error,
                    // while " Rock " is saved as " Rock ".
                    if (!edt.getText().toString().trim().equals("")) {
                        dialog.dismiss();
                        // The dialog is dismissed before the database writes, so the dialog closes
                        // before the new list and its video are stored.
                        long newPlayListId= dbHelper.createPLayList(edt.getText().toString());
                        dbHelper.adddVideoToPlayList(videoId, "" + newPlayListId, byteFromDrable,detail);
                    }else{
                        edt.setError("Please enter playlist name");
                        edt.requestFocus();

                    }

                }
            });
        }

    }

    /**
     * Builds the Item that playback and playlist storage expect from the few fields a
     * StreamInfoItem carries; fields it cannot supply are set to empty strings, false or 0.
     */
    private Item getItemJsonFromInfoStreamInfoItem(final StreamInfoItem item){
        Item videoItem= new Item();
        videoItem.setId(item.url.replace("https://www.youtube.com/watch?v=",""));
        videoItem.setEtag("");
        videoItem.setKind("");
        ContentDetails contentDetails= new ContentDetails();
        // Duration is stored as the decimal text of the stream's duration number.
        contentDetails.setDuration(""+item.duration);
        contentDetails.setDimension("");
        contentDetails.setDefinition("");
        contentDetails.setCaption("");
        contentDetails.setProjection("");
        contentDetails.setLicensedContent(false);
        videoItem.setContentDetails(contentDetails);
        Snippet snippet= new Snippet();
        snippet.setCategoryId("");
        snippet.setChannelId("");
        snippet.setChannelTitle(item.uploader_name);
        snippet.setDefaultAudioLanguage("");
        // The stream name fills both description and title because no separate description is read
        // here.
        snippet.setDescription(item.name);
        snippet.setTitle(item.name);
        // All five thumbnail sizes get the same URL with width and height 0, so any size a reader
        // asks for resolves to a URL.
        Thumbnails thumbnails = new Thumbnails();
        Default _default = new Default();
        _default.setHeight(0L);
        _default.setUrl(item.thumbnail_url);
        _default.setWidth(0L);
        thumbnails.setDefault(_default);
        High high = new High();
        high.setHeight(0L);
        high.setUrl(item.thumbnail_url);
        high.setWidth(0L);
        thumbnails.setHigh(high);
        Maxres maxres = new Maxres();
        maxres.setHeight(0L);
        maxres.setUrl(item.thumbnail_url);
        maxres.setWidth(0L);
        thumbnails.setMaxres(maxres);
        Medium medium = new Medium();
        medium.setHeight(0L);
        medium.setUrl(item.thumbnail_url);
        medium.setWidth(0L);
        thumbnails.setMedium(medium);
        Standard standard = new Standard();
        standard.setHeight(0L);
        standard.setUrl(item.thumbnail_url);
        standard.setWidth(0L);
        thumbnails.setStandard(standard);
        snippet.setThumbnails(thumbnails);
        Statistics statistics= new Statistics();
        // View count is stored as text; a negative count is written as is.
        statistics.setViewCount(String.valueOf(item.view_count));
        videoItem.setSnippet(snippet);
        videoItem.setStatistics(statistics);
        return videoItem;
    }


    /**
     * Implemented by the list owner; receives the adapter position of the row whose video was just
     * marked as favorite from the playlist dialog.
     */
    public interface onRefreshList{
        void onRefresh(int position);
    }

    /**
     * Joins the short view count and the upload date with a bullet, for example "<views> •
     * <date>"; with only one present it returns that part alone, and with neither an empty string.
     */
    private String getStreamInfoDetailLine(final StreamInfoItem infoItem) {
        String viewsAndDate = "";

        // A negative view count is left out, so the line then holds only the date, or nothing.
        if (infoItem.view_count >= 0) {
            viewsAndDate += Localization.shortViewCount(itemBuilder.getContext(), infoItem.view_count);
        }

        // The separator is added only when a view count already precedes the date, so the line
        // never starts with a bullet.
        if (!TextUtils.isEmpty(infoItem.upload_date)) {
            if (viewsAndDate.isEmpty()) {
                viewsAndDate = infoItem.upload_date;
            } else {
                viewsAndDate += " \u2022 " + infoItem.upload_date;
            }
        }

        return viewsAndDate;
    }
}
