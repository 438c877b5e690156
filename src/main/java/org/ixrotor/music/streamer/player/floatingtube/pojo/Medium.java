package org.ixrotor.music.streamer.player.floatingtube.pojo;

/**
 * The medium thumbnail of a snippet: a url, a width and a height, as Default.
 */
public class Medium extends Default {
}
