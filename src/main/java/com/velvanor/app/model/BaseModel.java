/*
 * Keeps one database row as parallel arrays of column names and string values, looked up by index
 * or by name with a linear scan. The key column defaults to "_id" and drives update and delte,
 * which build parameterized SQL from the current values and run it on a caller-supplied
 * SQLiteDatabase. setFields (or a subclass constructor) must run before any value access, because
 * it allocates values to the same length as fields.
 */
package com.velvanor.app.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public abstract class BaseModel {

	public String[] fields;
	public String pkField = "_id";
	public String[] values;
    public byte[] art_image;

	/**
	 * Get fields count
	 * 
	 * @return int
	 * */
	public int getFieldsCount() {
		return fields.length;
	}

	/**
	 * setting Pk
	 * */
	public void SetPKFields(String str) {
		this.pkField = str;
	}

	/**
	 * setting fields
	 * 
	 * @param fields
	 * */
	public void setFields(String[] fields) {
		this.fields = fields;
		values = new String[fields.length];

	}

	/**
	 * set value by index
	 * */
	public void setValue(int i, String value) {
		values[i] = value;
	}

	/**
	 * set value by field name
	 * */
	public void setValue(String field, String value) {
		for (int i = 0; i < fields.length; i++) {
			if (field.equals(fields[i])) {
				setValue(i, value);
				break;
			}
		}
	}

	/**
	 * get field value by index
	 * */
	public String getValue(int i) {
		return values[i];
	}

	/**
	 * get field value by field name
	 * 
	 * */
	public String getValue(String field) {
		for (int i = 0; i < fields.length; i++) {
			if (field.equals(fields[i])) {
				return values[i];
			}
		}

		return "";
	}

    public byte[] getArtImage() {
        return art_image;
    }

    public void setArtImage(byte[] art_image) {
        this.art_image = art_image;
    }

	/**
	 * Builds "update T set pk= ? , col = ? ... where pk = ?", skipping non-key columns whose value
	 * is null so those columns stay unchanged. For example, fields {_id, name, year} with values
	 * {"5", "x", null} give args ["5", "x", "5"].
	 */
	public void update(SQLiteDatabase database, String TableName) {
		// Because getValue returns "" for an unlisted name, this fires only when the key column is
		// listed and its value is null.
		if (getValue(pkField) == null) {
			throw new NullPointerException("pk can not be null ");
		}
		ArrayList<String> arr = new ArrayList<String>();
		String sql = "";
		arr.add(getValue(pkField));
		sql += pkField + "= ?";

		for (int i = 0; i < fields.length; i++) {
			if (!fields[i].equals(pkField) && getValue(fields[i]) != null) {
				sql += String.format(" , %s = ? ", fields[i]);
				arr.add(getValue(fields[i]));
			}
		}

		// The key value is added a second time to bind the where placeholder, which comes after
		// all the set placeholders.
		arr.add(getValue(pkField));

		String[] sqlarr = new String[arr.size()];
		sqlarr = arr.toArray(sqlarr);

		sql = String.format("update %s set %s where %s = ?", TableName, sql,
				pkField);

		database.execSQL(sql, sqlarr);
	}

	/**
	 * Deletes the row whose key column equals the current key value, bound as the single argument.
	 */
	public void delte(SQLiteDatabase database, String TableName) {
		if (getValue(pkField) == null) {
			throw new NullPointerException("pk can not be null ");
		}
		String sql = String.format("delete from %s where %s=?", TableName,
				pkField);
		String[] sqlarr = new String[1];
		sqlarr[0] = getValue(pkField);

		database.execSQL(sql, sqlarr);
	}

	public String getPkValue() {
		return getValue(pkField);
	}

	public boolean isFieldExist(String field) {
		boolean exist = false;

		for (int i = 0; i < fields.length; i++) {
			if (field.equals(fields[i])) {
				exist = true;
				break;
			}
		}
		return exist;
	}

}
