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
		String str = getValue("file_path");

		return str;
	}

	public String getAlbumArtPath() {
		String str = getValue("album_art_path");

		return str;
	}
}
