/*
 * Three nested Gson classes follow the path from the channels answer down to the uploads id. Each
 * level is null if its key is missing, so a reader must check items, its size, contentDetails and
 * relatedPlaylists in turn before calling getUploads.
 */
package org.ixrotor.music.streamer.player.floatingtube.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The channels answer with part=contentDetails, read for
 * items[0].contentDetails.relatedPlaylists.uploads, the id of the channel's uploads playlist.
 */
public class SeriesUpload {

    /**
     * Null when the JSON has no items key.
     */
    @SerializedName("items")
    @Expose
    private List<ChannelItem> items;

    public List<ChannelItem> getItems() {
        return items;
    }

    public static class ChannelItem {

        @SerializedName("contentDetails")
        @Expose
        private ChannelContentDetails contentDetails;

        public ChannelContentDetails getContentDetails() {
            return contentDetails;
        }
    }

    public static class ChannelContentDetails {

        @SerializedName("relatedPlaylists")
        @Expose
        private RelatedPlaylists relatedPlaylists;

        public RelatedPlaylists getRelatedPlaylists() {
            return relatedPlaylists;
        }
    }

    public static class RelatedPlaylists {

        @SerializedName("uploads")
        @Expose
        private String uploads;

        public String getUploads() {
            return uploads;
        }
    }
}
