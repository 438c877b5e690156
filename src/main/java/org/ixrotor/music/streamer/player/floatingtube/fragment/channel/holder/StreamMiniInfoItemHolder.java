package org.ixrotor.music.streamer.player.floatingtube.fragment.channel.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.fragment.channel.InfoItemBuilder;
import org.ixrotor.music.streamer.player.floatingtube.util.Localization;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * A stream row with thumbnail, title, uploader and duration. The layout must hold the views
 * itemThumbnailView, itemVideoTitleView, itemUploaderView and itemDurationView.
 */
public class StreamMiniInfoItemHolder extends RecyclerView.ViewHolder {

    public final InfoItemBuilder itemBuilder;
    public final ImageView itemThumbnailView;
    public final TextView itemVideoTitleView;
    public final TextView itemUploaderView;
    public final TextView itemDurationView;

    public StreamMiniInfoItemHolder(InfoItemBuilder infoItemBuilder, int layoutId, ViewGroup parent) {
        super(LayoutInflater.from(infoItemBuilder.getContext()).inflate(layoutId, parent, false));
        this.itemBuilder = infoItemBuilder;
        itemThumbnailView = itemView.findViewById(R.id.itemThumbnailView);
        itemVideoTitleView = itemView.findViewById(R.id.itemVideoTitleView);
        itemUploaderView = itemView.findViewById(R.id.itemUploaderView);
        itemDurationView = itemView.findViewById(R.id.itemDurationView);
    }

    /**
     * Binds the title and thumbnail of any item, and the uploader and duration of a stream. A
     * duration of 0 or less (unknown) hides the duration view.
     */
    public void updateFromItem(InfoItem infoItem) {
        itemVideoTitleView.setText(infoItem.name);

        if (infoItem instanceof StreamInfoItem) {
            StreamInfoItem item = (StreamInfoItem) infoItem;
            itemUploaderView.setText(item.uploader_name);
            if (item.duration > 0) {
                itemDurationView.setText(Localization.getDurationString(item.duration));
                itemDurationView.setVisibility(View.VISIBLE);
            } else {
                itemDurationView.setVisibility(View.GONE);
            }
        }

        // Picasso rejects an empty address, so an item without a thumbnail shows the placeholder.
        if (TextUtils.isEmpty(infoItem.thumbnail_url)) {
            itemThumbnailView.setImageResource(R.drawable.dummy_thumbnail);
        } else {
            Picasso.with(itemBuilder.getContext()).load(infoItem.thumbnail_url)
                    .placeholder(R.drawable.dummy_thumbnail).into(itemThumbnailView);
        }
    }
}
