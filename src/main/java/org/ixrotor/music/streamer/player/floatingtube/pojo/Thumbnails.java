/*
 * Groups the five thumbnail sizes that Gson reads from a snippet; each size is null when its key
 * is missing from the JSON. Only default and medium can be read back, while the three larger sizes
 * are only set.
 */
package org.ixrotor.music.streamer.player.floatingtube.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The thumbnail sizes of a snippet. The JSON key "default" is a Java keyword, so its field is
 * _default.
 */
public class Thumbnails {

    /**
     * Gson still reads and writes this field under the key default because of the annotation.
     */
    @SerializedName("default")
    @Expose
    private Default _default;
    @SerializedName("medium")
    @Expose
    private Medium medium;
    @SerializedName("high")
    @Expose
    private High high;
    @SerializedName("standard")
    @Expose
    private Standard standard;
    @SerializedName("maxres")
    @Expose
    private Maxres maxres;

    public Default getDefault() {
        return _default;
    }

    public void setDefault(Default _default) {
        this._default = _default;
    }

    public Medium getMedium() {
        return medium;
    }

    public void setMedium(Medium medium) {
        this.medium = medium;
    }

    public void setHigh(High high) {
        this.high = high;
    }

    public void setStandard(Standard standard) {
        this.standard = standard;
    }

    public void setMaxres(Maxres maxres) {
        this.maxres = maxres;
    }
}
