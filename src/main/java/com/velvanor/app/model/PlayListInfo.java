/*
 * Holds a playlist row (_id, name) for the "PlayListInfo" table, with access by index or by name
 * through the fields array.
 */
package com.velvanor.app.model;

public class PlayListInfo {

	public static final String TableName = "PlayListInfo";

	public String _id;
	public String name;

	public String[] fields = { "_id", "name" };


	public int getFieldsCount() {
		return fields.length;
   }


	/**
	 * Returns this so calls can be chained; an index other than 0 or 1 changes nothing.
	 */
	public PlayListInfo setValue(int i, String value) {
		switch (i) {
		case 0:
			_id = value;
			break;
		case 1:
			name = value;
			break;

		default:
			break;
		}

		return this;
	}

	/**
	 * Compares from the fields side, so an unknown name does nothing.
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
	 * Returns "" for an unknown index, and null for a known field that was never set.
	 */
	public String getValue(int i) {
		String value = "";
		switch (i) {
		case 0:
			value = _id;
			break;
		case 1:
			value = name;
			break;
		default:

			break;

		}

		return value;

	}
}
