// Small stand-in for the NewPipe extractor library: only what this app calls.
package org.schabi.newpipe.extractor;

/**
 * One entry of a list: its watch address, title and thumbnail address.
 */
public class InfoItem {
    public String url = "";
    public String name = "";
    public String thumbnail_url = "";
}
