package com.beltetor.music.player.DBHelpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvanor.app.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

// placeholder until music lands
public class DBAccessHelper extends SQLiteOpenHelper {

	public DBAccessHelper(Context context) {
		super(context, "mplay.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table MusicLibraryTable (_id integer primary key autoincrement, title text, artist text, album text, album_artist text, duration text, file_path text, track_number integer, genre text, year text, blacklist_status text default '0', album_art_path text, producers text, comments text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<BaseModel> getFragmentList(Class<? extends BaseModel> cls, Context context, String condition, int fragmentId)
			throws InstantiationException, IllegalAccessException {
		List<BaseModel> list = new ArrayList<BaseModel>();
		Cursor cursor = getReadableDatabase().rawQuery("select * from MusicLibraryTable where blacklist_status = '0'" + condition + " order by album, track_number", null);
		while (cursor.moveToNext()) {
			BaseModel model = cls.newInstance();
			model.setFields(cursor.getColumnNames());
			for (int i = 0; i < cursor.getColumnCount(); i++)
				model.setValue(i, cursor.getString(i));
			list.add(model);
		}
		cursor.close();
		return list;
	}
}
