package org.ixrotor.music.streamer.player.floatingtube.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The statistics part of a video. The view count is a decimal string, as the Data API sends it.
 */
public class Statistics {

    @SerializedName("viewCount")
    @Expose
    private String viewCount;

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }
}
