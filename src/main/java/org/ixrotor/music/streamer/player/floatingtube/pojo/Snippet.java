/*
 * Gson model of a video snippet. Each @SerializedName key must match the JSON, and @Expose marks
 * the field for Gson setups that handle only exposed fields. Title, thumbnails and channel title
 * have getters. The other four fields are only set, for example when an Item is built by hand, so
 * they can be read back only through reflection such as Gson's.
 */
package org.ixrotor.music.streamer.player.floatingtube.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The snippet part of a video.
 */
public class Snippet {

    @SerializedName("channelId")
    @Expose
    private String channelId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("thumbnails")
    @Expose
    private Thumbnails thumbnails;
    @SerializedName("channelTitle")
    @Expose
    private String channelTitle;
    @SerializedName("categoryId")
    @Expose
    private String categoryId;
    @SerializedName("defaultAudioLanguage")
    @Expose
    private String defaultAudioLanguage;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Null when the JSON had no thumbnails object, so a caller must check it before calling
     * getDefault or getMedium.
     */
    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(Thumbnails thumbnails) {
        this.thumbnails = thumbnails;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDefaultAudioLanguage(String defaultAudioLanguage) {
        this.defaultAudioLanguage = defaultAudioLanguage;
    }
}
