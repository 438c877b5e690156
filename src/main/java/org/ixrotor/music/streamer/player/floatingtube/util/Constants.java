package org.ixrotor.music.streamer.player.floatingtube.util;

/**
 * Service addresses. Each ends where its caller appends its parameters. When the system property
 * floatingtube.server is set (e.g. http://127.0.0.1:PORT) every address is built on it; otherwise
 * the real hosts stand.
 */
public class Constants {

    private static final String SERVER = System.getProperty("floatingtube.server");

    private static final String API = SERVER == null
            ? "https://www.googleapis.com/youtube/v3/" : SERVER + "/youtube/v3/";

    public static final String URL_GETVIDEO_LISt = API + "videos?";
    public static final String URL_GET_SEARCH_VIDEO_LIKE_VIEWS = API + "videos?";
    public static final String URL_GET_SEARCH_VIDEO_LISt = API + "search?";
    public static final String URL_GET_SERIES_VIDEO_ID = API + "channels?";
    public static final String URL_GET_SERIES_VIDEO_LIST_ID = API + "playlistItems?";
    public static final String URL_GET_SUGGETION_VIDEO_LIST_ID =
            (SERVER == null ? "https://suggestqueries.google.com" : SERVER)
                    + "/complete/search?client=firefox&ds=yt&q=";
}
