/*
 * Holds one link row joining a playlist id to a music id for the "PlayListInfo_MusicInfo" table.
 * Values are read and written by index, or set by name through the fields array.
 */
package com.velvanor.app.model;

public class PlayListInfo_MusicInfo {

	/**
	 * Unlike PlayListInfo, the table name is an instance field here, so reading it needs an
	 * object.
	 */
	public final String TableName = "PlayListInfo_MusicInfo";

	public String _id;
	public String playListid;
	public String musicid;

	public String[] fields = { "_id", "playListid", "musicid" };


	public int getFieldsCount() {
		return fields.length;

	}

 /**
  * Returns this for chaining; indexes outside 0 to 2 are ignored.
  */
 public PlayListInfo_MusicInfo setValue(int i, String value) {
		switch (i) {
		case 0:
			_id = value;
			break;
		case 1:
			playListid = value;
			break;
		case 2:
			musicid = value;
			break;

		default:
			break;
		}

 return this;

   }

	/**
	 * The first matching name wins, and an unknown name changes nothing.
	 */
	public void setValue(String key, String value) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].equals(key)) {
				setValue(i, value);
				return;
			}
		}
	}

	/**
	 * Unknown indexes give "", while unset known fields give null.
	 */
	public String getValue(int i) {
		String value = "";
		switch (i) {
		case 0:
			value = _id;
			break;
		case 1:
			value = playListid;
			break;
		case 2:
			value = musicid;
			break;
		default:

			break;

		}

		return value;

	}
}
