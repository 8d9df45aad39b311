/*
 * Owns the SQLite library database and turns browse requests into SQL. onCreate builds the schema
 * once. getFragmentList picks a grouped, playlist or song query from the screen id, appends the
 * caller's condition after a "where 1=1" base so that it can start with " and", and maps each row
 * into a model by column name. The write methods use the same condition clauses from
 * MusicInfo.getCondition. Rows flagged blacklist_status = '1' are hidden by most read queries
 * unless a caller asks for them.
 */
package com.beltetor.music.player.DBHelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvanor.app.model.BaseModel;
import com.velvanor.app.model.MusicInfo;
import com.velvanor.app.model.PlayListFragmentModel;
import com.velvanor.app.model.PlayListInfo;
import com.velvanor.app.model.PlayListInfo_MusicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The music library database: MusicLibraryTable (one row per song, the columns of MusicInfo),
 * the chosen music folders and the playlists.
 */
public class DBAccessHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "MusicLibrary.db";
    public static final int DATABASE_VERSION = 1;

    public static final String MUSIC_LIBRARY_TABLE = "MusicLibraryTable";
    public static final String MUSIC_FOLDERS_TABLE = "MusicFoldersTable";
    public static final String FOLDER_PATH = "folder_path";
    public static final String INCLUDE = "include";

    private static final String NOT_BLACKLISTED = " and blacklist_status = '0' ";

    public DBAccessHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The loop starts at index 1, so fields[0] gets no column of its own; every later field
        // becomes a text column.
        StringBuilder sql = new StringBuilder("create table " + MUSIC_LIBRARY_TABLE
                + " (_id integer primary key autoincrement");
        String[] fields = new MusicInfo().fields;
        for (int i = 1; i < fields.length; i++) {
            sql.append(", ").append(fields[i]).append(" text");
            // The '0' default lets newly inserted songs pass the NOT_BLACKLISTED filter until
            // setBlacklist marks them.
            if (fields[i].equals("blacklist_status"))
                sql.append(" default '0'");
        }
        sql.append(")");
        db.execSQL(sql.toString());
        // folder_path is the key, so one path holds at most one include flag.
        db.execSQL("create table " + MUSIC_FOLDERS_TABLE + " (" + FOLDER_PATH + " text primary key, "
                + INCLUDE + " text)");
        db.execSQL("create table " + PlayListInfo.TableName + " (_id integer primary key autoincrement, name text)");
        // Each entry links a playlist _id to a song _id; its own autoincrement _id records
        // insertion order, which the playlist song query sorts by.
        db.execSQL("create table " + new PlayListInfo_MusicInfo().TableName
                + " (_id integer primary key autoincrement, playListid text, musicid text)");
    }

    /**
     * Empty: with DATABASE_VERSION 1 there is no upgrade step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Same as the five-argument form, with blacklisted rows left out.
     */
    public List<BaseModel> getFragmentList(Class<? extends BaseModel> cls, Context context, String condition,
                                           int fragmentId) throws InstantiationException, IllegalAccessException {
        return getFragmentList(cls, context, condition, fragmentId, false);
    }

    /**
     * Rows of the browse screen fragmentId, narrowed by condition (MusicInfo.getCondition(): " and col = 'v' ...",
     * or a playlist id for the songs of a playlist). withBlacklisted also returns the blacklisted rows.
     */
    public List<BaseModel> getFragmentList(Class<? extends BaseModel> cls, Context context, String condition,
                                           int fragmentId, boolean withBlacklisted)
            throws InstantiationException, IllegalAccessException {
        // The 1=1 term lets every condition start with " and ..."; an empty condition selects
        // every non-blacklisted row.
        String where = " where 1=1 " + (withBlacklisted ? "" : NOT_BLACKLISTED);
        String[] args = null;
        String sql;
        switch (fragmentId) {
            case 0:
                // Screens 0 and 1 group songs per artist or album artist and count their distinct
                // albums.
                sql = groupQuery("artist", "count(distinct album) as albums_count", where + condition, "artist");
                break;
            case 1:
                sql = groupQuery("album_artist", "count(distinct album) as albums_count", where + condition,
                        "album_artist");
                break;
            case 2:
            case 8:
                // Album screens (2, and 8 inside an artist) group by album and artist together, so
                // same-named albums of two artists stay apart.
                sql = groupQuery("album, artist", "count(*) as songs_count", where + condition, "album, artist");
                break;
            case 6:
                sql = groupQuery("genre", "count(*) as genre_song_count", where + condition, "genre");
                break;
            default:
                // Screen 4 serves two lists: the playlists themselves when the model class is
                // PlayListFragmentModel, otherwise the songs of the playlist whose id is the
                // condition.
                if (fragmentId == 4 && cls == PlayListFragmentModel.class) {
                    // count counts every entry of the playlist, blacklisted songs included, and
                    // album_art_path takes the art of any one entry that has art.
                    sql = "select p._id, p.name, (select count(*) from PlayListInfo_MusicInfo m where m.playListid = p._id) as count, "
                            + "(select l.album_art_path from MusicLibraryTable l, PlayListInfo_MusicInfo m "
                            + "where m.playListid = p._id and l._id = m.musicid and l.album_art_path is not null limit 1) as album_art_path "
                            + "from PlayListInfo p order by p.name collate nocase";
                } else if (fragmentId == 4) {
                    // Here the condition is bound as the playListid argument rather than appended,
                    // and entries come back in the order they were added (m._id).
                    sql = "select l.* from MusicLibraryTable l, PlayListInfo_MusicInfo m"
                            + " where l._id = m.musicid and m.playListid = ?"
                            + (withBlacklisted ? "" : " and l.blacklist_status = '0'") + " order by m._id";
                    args = new String[] { condition };
                } else {
                    // Any other id (3, 9, 11 ...) lists single songs sorted by title, ignoring
                    // case.
                    sql = "select * from " + MUSIC_LIBRARY_TABLE + where + condition
                            + " order by title collate nocase";
                }
                break;
        }

        List<BaseModel> list = new ArrayList<BaseModel>();
        // args stays null except for the playlist-songs query.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                // newInstance needs a public no-argument constructor on cls; its failures surface
                // as the two declared exceptions.
                BaseModel model = cls.newInstance();
                model.setFields(columns);
                for (int i = 0; i < columns.length; i++) {
                    // Every column is read as a string and stored by position, matching the names
                    // set just before.
                    model.setValue(i, cursor.getString(i));
                }
                list.add(model);
            }
        } finally {
            // The cursor is closed even when instantiation throws.
            cursor.close();
        }
        return list;
    }

    private String groupQuery(String group, String count, String where, String order) {
        // Each group also takes max() of the shared columns, so every model gets an _id, an art
        // path and so on. max(blacklist_status) is '1' if any song of the group is blacklisted,
        // which only shows when withBlacklisted keeps such rows. Each order column is made
        // case-insensitive: "album, artist" becomes "album collate nocase, artist collate nocase".
        return "select " + group + ", " + count + ", max(_id) as _id, max(album) as album, max(artist) as artist, "
                + "max(genre) as genre, max(album_art_path) as album_art_path, max(blacklist_status) as blacklist_status "
                + "from " + MUSIC_LIBRARY_TABLE + where + " group by " + group + " order by " + order.replace(",",
                " collate nocase,") + " collate nocase";
    }

    /**
     * Marks (or unmarks) as blacklisted every song matching the values set in key.
     */
    public void setBlacklist(MusicInfo key, boolean blacklist) {
        List<String> args = new ArrayList<String>();
        // The clause and args come as a pair, since args are bound to the clause's placeholders.
        // With no values set the clause is empty, and "1=1" then marks every song.
        String condition = key.getCondition(args);
        ContentValues values = new ContentValues();
        values.put("blacklist_status", blacklist ? "1" : "0");
        getWritableDatabase().update(MUSIC_LIBRARY_TABLE, values, "1=1" + condition, args.toArray(new String[0]));
    }

    /**
     * Replaces the saved folder selection: path -> true to scan it, false to leave it out.
     */
    public void saveMusicFolders(HashMap<String, Boolean> folders) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts commit together; if any step throws, setTransactionSuccessful
        // is skipped and the previous selection stays.
        db.beginTransaction();
        try {
            db.delete(MUSIC_FOLDERS_TABLE, null, null);
            for (Map.Entry<String, Boolean> folder : folders.entrySet()) {
                ContentValues values = new ContentValues();
                values.put(FOLDER_PATH, folder.getKey());
                // Flags are stored as "1"/"0" text, which getMusicFolders reads back.
                values.put(INCLUDE, folder.getValue() ? "1" : "0");
                db.insert(MUSIC_FOLDERS_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public HashMap<String, Boolean> getMusicFolders() {
        HashMap<String, Boolean> folders = new HashMap<String, Boolean>();
        Cursor cursor = getReadableDatabase().query(MUSIC_FOLDERS_TABLE, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Columns come in creation order, path then include; anything but "1", null
                // included, reads as false.
                folders.put(cursor.getString(0), "1".equals(cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return folders;
    }

    /**
     * Songs (not blacklisted) whose title or artist contains text, for SearchMusicAdapter.
     */
    public Cursor searchSongs(String text) {
        // An empty text gives "%%", which matches every song with a non-null title or artist. The
        // caller must close the returned cursor.
        String like = "%" + text + "%";
        return getReadableDatabase().rawQuery("select _id, title, artist, duration, album, file_path from "
                + MUSIC_LIBRARY_TABLE + " where (title like ? or artist like ?)" + NOT_BLACKLISTED
                + "order by title collate nocase", new String[] { like, like });
    }

    /**
     * Creates an empty playlist; returns its id.
     */
    public String addPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // insert returns the new row id, or -1 on failure, which becomes "-1".
        return String.valueOf(getWritableDatabase().insert(PlayListInfo.TableName, null, values));
    }

    /**
     * Appends to the playlist the songs (not blacklisted) matching the values set in selection. An empty
     * selection adds nothing.
     */
    public void addToPlaylist(String playlistId, MusicInfo selection) {
        List<String> args = new ArrayList<String>();
        // The playlist id goes first because its placeholder, in "select ?, _id", comes before
        // those of the condition.
        args.add(playlistId);
        String condition = selection.getCondition(args);
        // Without this check an empty condition would add every song in the library.
        if (condition.isEmpty())
            return;
        // Songs are inserted in title order, so they appear alphabetically after the existing
        // entries when the playlist is listed by m._id.
        getWritableDatabase().execSQL("insert into " + new PlayListInfo_MusicInfo().TableName + " (playListid, musicid) select ?, _id from "
                + MUSIC_LIBRARY_TABLE + " where 1=1" + NOT_BLACKLISTED + condition + " order by title collate nocase",
                args.toArray());
    }

    public void editPlaylist(PlayListInfo playlist) {
        ContentValues values = new ContentValues();
        values.put("name", playlist.name);
        getWritableDatabase().update(PlayListInfo.TableName, values, "_id = ?", new String[] { playlist._id });
    }

    /**
     * Deletes the playlist and its song entries (the songs stay in the library).
     */
    public void deletePlaylistByID(String playlistId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(PlayListInfo.TableName, "_id = ?", new String[] { playlistId });
        db.delete(new PlayListInfo_MusicInfo().TableName, "playListid = ?", new String[] { playlistId });
    }

    public void delteFromPlaylistByMusicid(String playlistId, String musicId) {
        // Removes every entry of that song in the playlist, duplicates included.
        getWritableDatabase().delete(new PlayListInfo_MusicInfo().TableName, "playListid = ? and musicid = ?",
                new String[] { playlistId, musicId });
    }

    /**
     * The MusicLibraryTable rows of the songs in the playlists that where (with its "?" arguments) selects
     * in PlayListInfo.
     */
    public static String playlistSongsWhere(String where) {
        // Nested selects: where chooses the playlists, their entries give the music ids, and the
        // outer clause matches those library rows. For where "name = ?" the inner part reads
        // "select _id from" the playlist table "where name = ?".
        return "_id in (select musicid from PlayListInfo_MusicInfo where playListid in (select _id from "
                + PlayListInfo.TableName + " where " + where + "))";
    }

    /**
     * Updates the library rows of every song in the playlists that where selects.
     */
    public void updateMusicInfoByPlaylist(ContentValues values, String where, String[] args) {
        // args bind only the placeholders of where, since playlistSongsWhere adds none of its own.
        getWritableDatabase().update(MUSIC_LIBRARY_TABLE, values, playlistSongsWhere(where), args);
    }
}
