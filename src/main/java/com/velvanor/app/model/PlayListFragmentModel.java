/*
 * List-row model for playlists, titled by "name" and subtitled by "count". It always reserves an
 * extra "album_art_path" column so getAlbumArtPath has a slot to read.
 */
package com.velvanor.app.model;

public class PlayListFragmentModel extends ListViewModel {

	@Override
	public void setFields(String[] fields) {
		// Copies the given names and appends "album_art_path"; ["_id","name","count"] becomes four
		// columns with four value slots.
		this.fields = new String[fields.length + 1];
		for (int i = 0; i < fields.length; i++) {
			this.fields[i] = fields[i];
		}
		this.fields[fields.length] = "album_art_path";
		values = new String[this.fields.length];
	}

	@Override
	public String getTitleText() {
		return getValue("name");
	}


	@Override
	public String getSubText() {
		return getValue("count");
	}

}
