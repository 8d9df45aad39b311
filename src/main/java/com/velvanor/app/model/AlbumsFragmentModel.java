/*
 * List-row model for albums whose subtitle is the row's "artist" column instead of the album
 * count.
 */
package com.velvanor.app.model;

public class AlbumsFragmentModel extends ListViewModel {

	@Override
    public String getSubText() {
		return getValue("artist");
	}

}
