/*
 * List-row model for genres whose subtitle is the "genre_song_count" column.
 */
package com.velvanor.app.model;

public class GenresFragmentModel extends ListViewModel {

	@Override
    public String getSubText() {
		return getValue("genre_song_count");
	}

}
