/*
 * Base for list rows, supplying default title, subtitle, right, path and art texts that subclasses
 * override. By default the title is the first column, whatever its name.
 */
package com.velvanor.app.model;

public abstract class ListViewModel extends BaseModel {

	public String getTitleText() {
		return getValue(0);
	}

	public String getSubText() {
		return getValue("albums_count");

	}

	public String getRightText() {
		return "";
	}

	public String getPathText() {
		return getValue("file_path");
	}

	public String getAlbumArtPath() {
		return getValue("album_art_path");
	}
}
