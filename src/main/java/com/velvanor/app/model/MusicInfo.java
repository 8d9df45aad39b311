/*
 * Holds one song row as named string fields. Index-based access maps positions in the fields array
 * to those fields through a switch, and name-based access looks up the index first. "playlists" is
 * kept outside that array and handled only by name. getCondition turns the non-null fields into an
 * " and ..." SQL fragment, either with quoted literals or with ? placeholders whose values go into
 * a caller's list.
 */
package com.velvanor.app.model;

import java.util.List;

public class MusicInfo {

	public String song_id;
	public String song_title;
	public String song_album;
	public String song_duration;
	public String song_artist;
	public String song_genre;
	public String song_album_artist;
	public String song_play_count;
	public String song_track_number;
	public String song_year;
	public String song_last_modified;
	public String song_scanned;
	public String blacklist_status;
	public String added_timestamp;
	public String rating;
	public String last_played_timestamp;
	public String song_source;
	public String song_album_art_path;
	public String song_file_path;
	public String song_deleted;
	public String _id;
	public String artist_art_location;
	public String album_id;
	public String artist_id;
	public String genre_id;
	public String albums_count;
	public String songs_count;
	public String genre_song_count;
	public String genres_song_count;
	public String local_copy_path;
	public String libraries;
	public String saved_position;
	public String song_producers;
	public String song_comments;
	public String playlists;

	/**
	 * The order here must match the case numbers in both switches: 34 names at indexes 0 to 33.
	 * Some names differ from the Java fields, for example "title" maps to song_title.
	 */
	public String[] fields = { "_id", "song_id", "title", "artist", "album",
			"album_artist", "duration", "file_path", "track_number", "genre",
			"play_count", "year", "albums_count", "songs_count",
			"genres_song_count", "last_modified", "scanned", "blacklist_status",
			"added_timestamp", "rating", "last_played_timestamp", "source",
			"album_art_path", "deleted", "artist_art_location", "album_id",
			"artist_id", "genre_id", "genre_song_count", "local_copy_path",
			"libraries", "saved_position", "producers", "comments" };


	public int getFieldsCount() {
		return fields.length;
	}

	/**
	 * set value by index
	 * */
	public void setValue(int i, String value) {
		// An index outside 0 to 33 matches no case and is ignored.
		switch (i) {
		case 0:
			_id = value;
			break;
		case 1:
			song_id = value;
			break;
		case 2:
			song_title = value;
			break;
		case 3:
			song_artist = value;
			break;
		case 4:
			song_album = value;
			break;
		case 5:
			song_album_artist = value;
			break;
		case 6:
			song_duration = value;
			break;
		case 7:
			song_file_path = value;
			break;
		case 8:
			song_track_number = value;
			break;
		case 9:
			song_genre = value;
			break;
		case 10:
			song_play_count = value;
			break;
		case 11:
			song_year = value;
			break;
		case 12:
			albums_count = value;
			break;
		case 13:
			songs_count = value;
			break;
		case 14:
			genres_song_count = value;
			break;
		case 15:
			song_last_modified = value;
			break;
		case 16:
			song_scanned = value;
			break;
		case 17:
			blacklist_status = value;
			break;
		case 18:
			added_timestamp = value;
			break;
		case 19:
			rating = value;
			break;
		case 20:
			last_played_timestamp = value;
			break;
		case 21:
			song_source = value;
			break;
		case 22:
			song_album_art_path = value;
			break;
		case 23:
			song_deleted = value;
			break;
		case 24:
			artist_art_location = value;
			break;
		case 25:
			album_id = value;
			break;
		case 26:
			artist_id = value;
			break;
		case 27:
			genre_id = value;
			break;
		case 28:
			genre_song_count = value;
			break;
		case 29:
			local_copy_path = value;
			break;
		case 30:
			libraries = value;
			break;
		case 31:
			saved_position = value;
			break;
		case 32:
			song_producers = value;
			break;
		case 33:
			song_comments = value;
			break;

		}

	}

	/**
	 * get field value by index
	 * */
	public String getValue(int i) {
		// An index outside 0 to 33 returns "", while an in-range field that was never set returns
		// null.
		String value = "";
		switch (i) {
		case 0:
			value = _id;
			break;
		case 1:
			value = song_id;
			break;
		case 2:
			value = song_title;
			break;
		case 3:
			value = song_artist;
			break;
		case 4:
			value = song_album;
			break;
		case 5:
			value = song_album_artist;
			break;
		case 6:
			value = song_duration;
			break;
		case 7:
			value = song_file_path;
			break;
		case 8:
			value = song_track_number;
			break;
		case 9:
			value = song_genre;
			break;
		case 10:
			value = song_play_count;
			break;
		case 11:
			value = song_year;
			break;
		case 12:
			value = albums_count;
			break;
		case 13:
			value = songs_count;
			break;
		case 14:
			value = genres_song_count;
			break;
		case 15:
			value = song_last_modified;
			break;
		case 16:
			value = song_scanned;
			break;
		case 17:
			value = blacklist_status;
			break;
		case 18:
			value = added_timestamp;
			break;
		case 19:
			value = rating;
			break;
		case 20:
			value = last_played_timestamp;
			break;
		case 21:
			value = song_source;
			break;
		case 22:
			value = song_album_art_path;
			break;
		case 23:
			value = song_deleted;
			break;
		case 24:
			value = artist_art_location;
			break;
		case 25:
			value = album_id;
			break;
		case 26:
			value = artist_id;
			break;
		case 27:
			value = genre_id;
			break;
		case 28:
			value = genre_song_count;
			break;
		case 29:
			value = local_copy_path;
			break;
		case 30:
			value = libraries;
			break;
		case 31:
			value = saved_position;
			break;
		case 32:
			value = song_producers;
			break;
		case 33:
			value = song_comments;
			break;

		default:

			break;

		}

		return value;

	}

	/**
	 * set value by field name
	 * */
	public void setValue(String field, String value) {
		// "playlists" is checked first because it is not in fields and has no index.
		if (field.equals("playlists")) {
			playlists = value;
			return;
		}
		for (int i = 0; i < fields.length; i++) {
			if (field.equals(fields[i])) {
				setValue(i, value);
				return;
			}
		}
	}

	/**
	 * get field value by field name
	 * 
	 * */
	public String getValue(String field) {
		if (field.equals("playlists")) {
			return playlists;
		}
		for (int i = 0; i < fields.length; i++) {
			if (field.equals(fields[i])) {
				return getValue(i);
			}
		}

		return null;
	}

	/**
	 * If playlists is set, it is returned unchanged as the whole condition. Otherwise each
	 * non-null field adds " and col = 'val' " with single quotes doubled; song_artist "O'Neil"
	 * alone gives " and artist = 'O''Neil' ". The leading " and" means the result must follow an
	 * existing condition.
	 */
	public String getCondition() {
		String condition = "";
		if (playlists != null)
			return playlists;
		for (int i = 0; i < getFieldsCount(); i++) {
			if (getValue(i) != null) {
				condition += " and " + fields[i] + " = '"
						+ getValue(i).replace("'", "''") + "' ";
			}
		}

		return condition;
	}

	/**
	 * Same fragment with ? placeholders, adding each value to the caller's list in placeholder
	 * order; artist "A" and year "1999" add "A" and then "1999". playlists is not consulted here.
	 */
	public String getCondition(List<String> values) {
		String condition = "";
		for (int i = 0; i < getFieldsCount(); i++) {
			if (getValue(i) != null) {
				condition += " and " + fields[i] + " = ? ";
				values.add(getValue(i));
			}
		}

		return condition;
	}
}
