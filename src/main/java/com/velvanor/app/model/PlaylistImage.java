/*
 * Pairs an album art path with image bytes and has no behavior of its own.
 */
package com.velvanor.app.model;

public class PlaylistImage {


	public String album_art_path;
	public byte[] art_image;

}
