// Small stand-in for the NewPipe extractor library: only what this app calls.
package org.schabi.newpipe.extractor.services.youtube;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.exceptions.ContentNotAvailableException;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.VideoStream;

/**
 * Turns a YouTube watch address into a StreamInfo. The watch data is downloaded as JSON from
 * "https://www.youtube.com/watch?v=ID&fmt=json", or from the same path on the server named by the
 * system property "floatingtube.server" when it is set.
 */
public class YoutubeStreamExtractor {

    /** The video is blocked by GEMA. */
    public static class GemaException extends ContentNotAvailableException {
        public GemaException(String message) {
            super(message);
        }
    }

    /** The video is a live stream, which is not supported. */
    public static class LiveStreamException extends ContentNotAvailableException {
        public LiveStreamException(String message) {
            super(message);
        }
    }

    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    private final String id;
    private final int startPosition;

    /**
     * @param url "...youtube.com/watch?v=ID" or "...youtu.be/ID", optionally with "t=" in seconds
     *            ("90", "90s" or "1m30s")
     * @throws ParsingException if the address holds no video id
     */
    public YoutubeStreamExtractor(String url) throws ParsingException {
        String videoId = null;
        if (url != null) {
            videoId = queryParameter(url, "v");
            int shortHost = url.indexOf("youtu.be/");
            if (videoId == null && shortHost >= 0) {
                videoId = url.substring(shortHost + "youtu.be/".length()).split("[?&#/]")[0];
            }
        }
        if (videoId == null || !videoId.matches("[A-Za-z0-9_-]+")) {
            throw new ParsingException("Could not get the video id from " + url);
        }
        id = videoId;
        startPosition = parseSeconds(queryParameter(url, "t"));
    }

    public String getId() {
        return id;
    }

    /**
     * @return the start position in seconds given by "t=", 0 if none
     */
    public int getStartPosition() {
        return startPosition;
    }

    /**
     * Downloads and parses the watch data.
     *
     * @throws IOException                  if the connection fails
     * @throws ReCaptchaException           if the site answers with a challenge (HTTP 429)
     * @throws LiveStreamException          if the video is a live stream
     * @throws GemaException                if the video is blocked by GEMA
     * @throws ContentNotAvailableException if the video is gone
     * @throws ParsingException             if the answer cannot be understood
     */
    public StreamInfo getStreamInfo() throws IOException, ExtractionException {
        String base = System.getProperty("floatingtube.server");
        String host = base == null ? "https://www.youtube.com" : base.replaceAll("/+$", "");
        String page = download(host + "/watch?v=" + id + "&fmt=json");
        try {
            JSONObject json = new JSONObject(page);
            String status = json.getString("status");
            switch (status) {
                case "OK":
                    break;
                case "LIVE":
                    throw new LiveStreamException("Live streams are not supported: " + id);
                case "GEMA":
                    throw new GemaException("Blocked by GEMA: " + id);
                case "REMOVED":
                    throw new ContentNotAvailableException("Content not available: " + id);
                default:
                    throw new ParsingException("Unknown status \"" + status + "\" of " + id);
            }
            StreamInfo info = new StreamInfo();
            info.url = WATCH_URL + id;
            info.name = json.getString("title");
            info.uploader_name = json.optString("uploader", "");
            info.thumbnail_url = json.optString("thumbnail", "");
            info.start_position = startPosition;
            readVideoStreams(json.optJSONArray("videoStreams"), false, info.video_streams);
            readVideoStreams(json.optJSONArray("videoOnlyStreams"), true, info.video_only_streams);
            JSONArray audio = json.optJSONArray("audioStreams");
            for (int i = 0; audio != null && i < audio.length(); i++) {
                JSONObject stream = audio.getJSONObject(i);
                info.audio_streams.add(new AudioStream(stream.getString("url"),
                        formatId(stream.getString("format")), stream.optInt("bitrate", 0)));
            }
            return info;
        } catch (JSONException e) {
            throw new ParsingException("Could not parse the watch data of " + id, e);
        }
    }

    private static void readVideoStreams(JSONArray array, boolean videoOnly, List<VideoStream> into)
            throws JSONException, ParsingException {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject stream = array.getJSONObject(i);
            into.add(new VideoStream(stream.getString("url"), formatId(stream.getString("format")),
                    stream.getString("resolution"), videoOnly));
        }
    }

    private static int formatId(String name) throws ParsingException {
        try {
            return MediaFormat.valueOf(name).id;
        } catch (IllegalArgumentException e) {
            throw new ParsingException("Unknown format " + name, e);
        }
    }

    private static String download(String address) throws IOException, ReCaptchaException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            if (code == 429) {
                throw new ReCaptchaException("reCaptcha challenge requested", address);
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + address);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * @return the value of the query parameter, or null if the address has none
     */
    private static String queryParameter(String url, String name) {
        int query = url.indexOf('?');
        if (query < 0) return null;
        int fragment = url.indexOf('#', query);
        String params = fragment < 0 ? url.substring(query + 1) : url.substring(query + 1, fragment);
        for (String param : params.split("&")) {
            if (param.startsWith(name + "=")) return param.substring(name.length() + 1);
        }
        return null;
    }

    /**
     * "90", "90s" and "1m30s" all give 90; null or anything else gives 0.
     */
    private static int parseSeconds(String value) {
        if (value == null || !value.matches("\\d+|(\\d+[hms])+")) return 0;
        int seconds = 0;
        int number = 0;
        for (char c : value.toCharArray()) {
            if (Character.isDigit(c)) {
                number = number * 10 + (c - '0');
            } else {
                seconds += number * (c == 'h' ? 3600 : c == 'm' ? 60 : 1);
                number = 0;
            }
        }
        return seconds + number;
    }
}
