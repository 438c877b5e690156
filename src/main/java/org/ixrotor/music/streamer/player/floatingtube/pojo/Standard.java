package org.ixrotor.music.streamer.player.floatingtube.pojo;

/**
 * The standard thumbnail of a snippet: a url, a width and a height, as Default.
 */
public class Standard extends Default {
}
