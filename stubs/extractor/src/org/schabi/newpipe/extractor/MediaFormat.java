// Small stand-in for the NewPipe extractor library: only what this app calls.
package org.schabi.newpipe.extractor;

/**
 * The container formats of the streams. The streams hold the id.
 */
public enum MediaFormat {
    MPEG_4(0x0, "mp4", "video/mp4"),
    WEBM(0x20, "webm", "video/webm"),
    M4A(0x100, "m4a", "audio/mp4"),
    WEBMA(0x200, "webm", "audio/webm");

    public final int id;
    public final String suffix;
    public final String mimeType;

    MediaFormat(int id, String suffix, String mimeType) {
        this.id = id;
        this.suffix = suffix;
        this.mimeType = mimeType;
    }

    public int getId() {
        return id;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * @return the format with this id, or null if there is none
     */
    public static MediaFormat getFormatById(int id) {
        for (MediaFormat format : values()) {
            if (format.id == id) return format;
        }
        return null;
    }

    /**
     * @return the suffix of the format with this id ("mp4"), or "" if there is none
     */
    public static String getSuffixById(int id) {
        MediaFormat format = getFormatById(id);
        return format == null ? "" : format.suffix;
    }

    /**
     * @return the MIME type of the format with this id ("video/mp4"), or "" if there is none
     */
    public static String getMimeById(int id) {
        MediaFormat format = getFormatById(id);
        return format == null ? "" : format.mimeType;
    }
}
