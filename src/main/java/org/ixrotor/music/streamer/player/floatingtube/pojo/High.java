package org.ixrotor.music.streamer.player.floatingtube.pojo;

/**
 * The high thumbnail of a snippet: a url, a width and a height, as Default.
 */
public class High extends Default {
}
