/*
 * Binds a caller-supplied list of video items into RecyclerView rows. Each row shows the title,
 * channel, duration, view count, a thumbnail, a marker on the current row and a favorite star. Row
 * taps and popup-menu choices are passed to the OnClick listener set through setOnClickListner,
 * and the adapter never changes the list itself. setCurrentPlayVideo stores the marked index in
 * pos and redraws every row. A star tap records the item through Util.addFavorite and also writes
 * it with DBHelper.
 */
package org.ixrotor.music.streamer.player.floatingtube.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;
import org.ixrotor.music.streamer.player.floatingtube.util.Localization;
import org.ixrotor.music.streamer.player.floatingtube.utility.Util;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept as given. getItemCount calls size() on it, so it must not be null.
     * Any outside change to it needs a notify call before rows show it.
     */
    private List<Item> iteamList;

    public FavoriteAdapter.OnClick clickListner;

    private LayoutInflater inflator;
    private Context mContext;

    /**
     * Index of the row that shows the current-play marker. It starts at 0, so the first row is
     * marked until setCurrentPlayVideo is called.
     */
    int pos;

    public FavoriteAdapter(Context context, List<Item> items) {

        pos = 0;

        this.iteamList = items;
        this.mContext = context;
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflator.inflate(R.layout.popup_queue_adapter_row, parent, false);
        return new FavoriteAdapterViewHolder(v);
    }

    /**
     * On a null or empty list the call is ignored and pos keeps its old value. Otherwise every row
     * is rebound so the marker moves.
     */
    public void setCurrentPlayVideo(int pos) {

        if (iteamList != null && iteamList.size() != 0) {
            this.pos = pos;
            this.notifyDataSetChanged();
        }
    }

    public void setOnClickListner(FavoriteAdapter.OnClick listner) {
        clickListner = listner;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final FavoriteAdapterViewHolder favoriteAdapterViewHolder = (FavoriteAdapterViewHolder) holder;

        // Binding reads the snippet, content details, statistics and thumbnails of each item
        // without null checks, so all of them must be present.
        favoriteAdapterViewHolder.txt_video_name.setText(iteamList.get(position).getSnippet().getTitle());
        favoriteAdapterViewHolder.txt_channel_name.setText(iteamList.get(position).getSnippet().getChannelTitle());

        // ISO 8601 style durations go through parseDuration, plain numbers through Localization
        if (iteamList.get(position).getContentDetails().getDuration().contains("P") || iteamList.get(position).getContentDetails().getDuration().contains("T") || iteamList.get(position).getContentDetails().getDuration().contains("H") || iteamList.get(position).getContentDetails().getDuration().contains("M") || iteamList.get(position).getContentDetails().getDuration().contains("S")) {

            favoriteAdapterViewHolder.txt_duration.setText(Util.parseDuration(iteamList.get(position).getContentDetails().getDuration()));

        } else {
            // This branch expects the duration as a plain whole number in string form, for example
            // "245", because Long.parseLong throws on anything else.
            favoriteAdapterViewHolder.txt_duration.setText(Localization.getDurationString(Long.parseLong(iteamList.get(position).getContentDetails().getDuration())));
        }
        // When the count is -1 the text is not set, and the view keeps whatever it showed before.
        if (Long.parseLong(iteamList.get(position).getStatistics().getViewCount()) != -1) {

            favoriteAdapterViewHolder.txt_video_view_count.setText(withSuffix(Long.parseLong(iteamList.get(position).getStatistics().getViewCount())));
        }


        // Loads the medium thumbnail scaled to fit the view. The dummy drawable is shown while
        // loading and also if the load fails, and both callbacks do nothing.
        Picasso.with(mContext).load(iteamList.get(position).getSnippet().getThumbnails().getMedium().getUrl()).fit().placeholder(ContextCompat.getDrawable(mContext, R.drawable.dummy_thumbnail)).error(ContextCompat.getDrawable(mContext, R.drawable.dummy_thumbnail)).into(favoriteAdapterViewHolder.image_video, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });

        // The listener captures the position at bind time and reports that index to clickListner.
        favoriteAdapterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListner != null)
                    clickListner.onClick(position);
            }
        });

        // Only the row equal to pos shows the red-tinted marker. Other rows use INVISIBLE, so they
        // keep the marker's space in the layout.
        if (pos == position) {
            favoriteAdapterViewHolder.current_play.setVisibility(View.VISIBLE);
            favoriteAdapterViewHolder.current_play.setColorFilter(ContextCompat.getColor(mContext, R.color.red));
        } else {
            favoriteAdapterViewHolder.current_play.setVisibility(View.INVISIBLE);
        }

        favoriteAdapterViewHolder.iv_option_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu popup = new PopupMenu(mContext, view);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.queue_list_option, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        //handle menu item click
                        if (item.getItemId() == R.id.add_to_playlist) {

                            // The thumbnail is converted to bytes from whatever drawable the view
                            // holds at click time, which may still be the dummy placeholder.
                            if (clickListner != null)
                                clickListner.addToPlayList(position, iteamList.get(position), Util.getByteFromDrable(favoriteAdapterViewHolder.image_video.getDrawable()));

                        } else if (clickListner != null) {
                            clickListner.removeFromList(position);
                        }
                        return true;

                    }
                });

                popup.show();
            }
        });

        favoriteAdapterViewHolder.iv_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The star image is chosen from the state before this tap is recorded: red if the
                // id was not yet a favorite, white if it already was.
                if (!Util.isFavoriteExist(mContext, "video", iteamList.get(position).getId())) {
                    favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.red_star));
                } else {
                    favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.white_star));
                }

                FavoriteAdapter.this.notifyDataSetChanged();

                // Stores the favorite under the "video" key. It then adds a row to playlist "1"
                // holding the id, the thumbnail bytes and the whole item serialized to JSON by
                // Gson.
                Util.addFavorite(mContext, "video", iteamList.get(position).getId());
                DBHelper db = new DBHelper(mContext);
                db.addToFavoritePlaylist("1", iteamList.get(position).getId(), Util.getByteFromDrable(favoriteAdapterViewHolder.image_video.getDrawable()), new Gson().toJson(iteamList.get(position)));
            }
        });

        // The star is reset on every bind from the stored favorite state, so a recycled holder
        // never keeps another item's star.
        if (Util.isFavoriteExist(mContext, "video", iteamList.get(position).getId())) {
            favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.red_star));
        } else {
            favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.white_star));
        }
    }

    @Override
    public int getItemCount() {
        return iteamList.size();
    }

    /**
     * Counts under 1000 are printed as they are. Otherwise exp is floor(log1000(count)) and picks
     * the letter from "kMBTPE", with the scaled value rounded to a whole number. For example,
     * 2,340,000 gives exp 2 and 2.34, shown as "2 M".
     */
    private static String withSuffix(long count) {
        if (count < 1000) return "" + count;
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.0f %c", count / Math.pow(1000, exp), "kMBTPE".charAt(exp - 1));
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding does not search
     * the layout again.
     */
    private class FavoriteAdapterViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_option_menu;

        ImageView current_play;
        ImageView iv_fav;

        ImageView image_video;

        TextView txt_duration;
        TextView txt_video_view_count;

        TextView txt_video_name;
        TextView txt_channel_name;

        public FavoriteAdapterViewHolder(View root) {
            super(root);
            iv_option_menu = root.findViewById(R.id.iv_option_menu);
            current_play = root.findViewById(R.id.current_play);
            image_video = root.findViewById(R.id.image_video);
            txt_video_name = root.findViewById(R.id.txt_video_name);
            txt_channel_name = root.findViewById(R.id.txt_channel_name);
            iv_fav = root.findViewById(R.id.iv_fav);
            txt_video_view_count = root.findViewById(R.id.txt_video_view_count);
            txt_duration = root.findViewById(R.id.txt_duration);

        }
    }

    /**
     * Callbacks the host implements. Every position passed is the adapter index captured when the
     * row was bound.
     */
    public interface OnClick {
        void onClick(int pos);

        void addToPlayList(int position, Item videoInfo, byte[] byteFromDrable);

        void removeFromList(int pos);
    }
}
