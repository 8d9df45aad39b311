/*
 * List-row model for songs, showing title, artist and duration. It can copy its columns by name
 * into a MusicInfo.
 */
package com.velvanor.app.model;

public class SongsFragmentModel extends ListViewModel {


	@Override
    public String getTitleText() {
		return getValue("title");
	}


	@Override
    public String getSubText() {
		return getValue("artist");
	}


	@Override
    public String getRightText() {
		return getValue("duration");
	}


	/**
	 * Copies each column into MusicInfo by name, so names MusicInfo does not know are dropped and
	 * "playlists" lands in its own field. fields must already be set.
	 */
	public MusicInfo changeToMusicInfo() {
		MusicInfo music = new MusicInfo();

		for (int i = 0; i < fields.length; i++) {
			music.setValue(fields[i], values[i]);
		}
		return music;
	}
}
