/*
 * List-row model for artists that can be built from column names; its title is the "artist" column
 * rather than the first column.
 */
package com.velvanor.app.model;

public class ArtistFragmentModel extends ListViewModel {

    /**
     * Sizes values to match fields, as setFields does, so name lookups have a slot for each
     * column.
     */
    public ArtistFragmentModel(String[] fields) {
        this.fields = fields;
        values = new String[fields.length];
    }

    public ArtistFragmentModel() {

    }

    @Override
    public String getTitleText() {
        return getValue("artist");
    }

}
