package org.ixrotor.music.streamer.player.floatingtube.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of search results. Each result carries only its id ({"id": {"videoId": ..}}); the
 * details come from a second videos request. nextPageToken is null on the last page.
 */
public class SearchJson {

    @SerializedName("nextPageToken")
    @Expose
    private String nextPageToken;
    @SerializedName("items")
    @Expose
    private List<SearchItem> items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public List<SearchItem> getItems() {
        return items;
    }

    /**
     * One search result.
     */
    public static class SearchItem {

        @SerializedName("id")
        @Expose
        private Id id;

        public Id getId() {
            return id;
        }
    }
}
