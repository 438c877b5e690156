/*
 * Plain holder for one stored playlist, filled through setters and read through getters with no
 * checks. The video list is kept by reference, so getPlayListVideos returns the same list object
 * that was set.
 */
package org.ixrotor.music.streamer.player.floatingtube.Appdb;

import java.util.List;

/**
 * A stored playlist: its row id, its name and its videos.
 */
public class PlayListItem {

    private int id;
    private String name;
    /**
     * Null until setPlayListVideos is called.
     */
    private List<PlayListVideoItem> playListVideos;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PlayListVideoItem> getPlayListVideos() {
        return playListVideos;
    }

    public void setPlayListVideos(List<PlayListVideoItem> playListVideos) {
        this.playListVideos = playListVideos;
    }
}
