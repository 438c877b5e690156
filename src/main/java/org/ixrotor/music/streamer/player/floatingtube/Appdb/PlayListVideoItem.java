package org.ixrotor.music.streamer.player.floatingtube.Appdb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video stored in a playlist: its id, the thumbnail bytes taken when it was added, and the
 * Item as Gson JSON. Parcelable, so a playlist's videos can travel in a Bundle.
 */
public class PlayListVideoItem implements Parcelable {

    private String videoId;
    private byte[] image;
    private String detail;

    public PlayListVideoItem(String videoId, byte[] image, String detail) {
        this.videoId = videoId;
        this.image = image;
        this.detail = detail;
    }

    protected PlayListVideoItem(Parcel in) {
        videoId = in.readString();
        // createByteArray gives back null for an array that was written as null.
        image = in.createByteArray();
        detail = in.readString();
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeByteArray(image);
        dest.writeString(detail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlayListVideoItem> CREATOR = new Creator<PlayListVideoItem>() {
        @Override
        public PlayListVideoItem createFromParcel(Parcel in) {
            return new PlayListVideoItem(in);
        }

        @Override
        public PlayListVideoItem[] newArray(int size) {
            return new PlayListVideoItem[size];
        }
    };
}
