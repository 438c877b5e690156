// Small stand-in for the NewPipe extractor library: only what this app calls.
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.InfoItem;

/**
 * A video in a list. duration is in seconds; -1 means unknown, for view_count too.
 */
public class StreamInfoItem extends InfoItem {
    public String uploader_name = "";
    public long duration = -1;
    public long view_count = -1;
    public String upload_date = "";
}
