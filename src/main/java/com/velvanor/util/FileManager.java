/*
 * Stores and reads string values in a private SharedPreferences file named after the package.
 */
package com.velvanor.util;

import android.content.Context;
import android.content.SharedPreferences;

// このクラスは使用しない
@Deprecated
public class FileManager 
{
	private Context context = null;
	private String name = null;
	private SharedPreferences pref = null;

	/**
	 * Leaves pref null, so only instances built with a Context can set or get values.
	 */
	public FileManager()
	{
		
	}
	public FileManager(Context con)
	{
		context = con;
		name = Common.getSharedPreferencesFileName(context);
		pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	/** 値を設定する */
	public void setValue(String key, String value)
	{
		SharedPreferences.Editor editObj = pref.edit();
		editObj.putString(key, value);
		editObj.commit();
	}

	/** 値を取得する */
	public String getValue(String key)
	{
		// A key that was never set reads as "".
		return pref.getString(key, "");
	}
}
