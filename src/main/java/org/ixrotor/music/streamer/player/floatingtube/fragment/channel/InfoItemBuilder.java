package org.ixrotor.music.streamer.player.floatingtube.fragment.channel;

import android.content.Context;

/**
 * Holds the Context that list item holders inflate their rows and load their images with.
 */
public class InfoItemBuilder {

    private final Context context;

    public InfoItemBuilder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
