/*
 * List-row model for an artist's albums that can be built with its column names, which sizes an
 * empty value slot for each one.
 */
package com.velvanor.app.model;

public class AlbumsArtistFragmentModel extends ListViewModel {

	public AlbumsArtistFragmentModel(String[] fields) {
        this.fields = fields;
        values = new String[fields.length];
	}

	public AlbumsArtistFragmentModel() {
	}

}
