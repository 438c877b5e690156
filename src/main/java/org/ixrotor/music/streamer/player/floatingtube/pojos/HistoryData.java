package org.ixrotor.music.streamer.player.floatingtube.pojos;

/**
 * One row of the play history: the video id and the played Item as Gson JSON.
 */
public class HistoryData {

    private String historyId;
    private String historyContent;

    public HistoryData(String historyId, String historyContent) {
        this.historyId = historyId;
        this.historyContent = historyContent;
    }

    public String getHistoryContent() {
        return historyContent;
    }
}
