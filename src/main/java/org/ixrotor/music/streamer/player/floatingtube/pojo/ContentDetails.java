package org.ixrotor.music.streamer.player.floatingtube.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The contentDetails part of a video. The duration is ISO 8601 ("PT4M13S") from the Data API, or
 * a plain number of seconds for items built from a stream.
 */
public class ContentDetails {

    @SerializedName("duration")
    @Expose
    private String duration;
    @SerializedName("dimension")
    @Expose
    private String dimension;
    @SerializedName("definition")
    @Expose
    private String definition;
    @SerializedName("caption")
    @Expose
    private String caption;
    @SerializedName("licensedContent")
    @Expose
    private Boolean licensedContent;
    @SerializedName("projection")
    @Expose
    private String projection;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setLicensedContent(Boolean licensedContent) {
        this.licensedContent = licensedContent;
    }

    public void setProjection(String projection) {
        this.projection = projection;
    }
}
