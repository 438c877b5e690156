package org.ixrotor.music.streamer.player.floatingtube.pojo;

/**
 * The maxres thumbnail of a snippet: a url, a width and a height, as Default.
 */
public class Maxres extends Default {
}
