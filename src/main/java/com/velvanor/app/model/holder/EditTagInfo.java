package com.velvanor.app.model.holder;

//******************************************************************//
//	クラス: EditTagInfo
//	概要　: タグ編集情報クラス
//******************************************************************//
// 編集するタグ情報を扱うクラスです //

public class EditTagInfo {

	// タイトル
	public String title;
	
	// アーティスト
	public String artist;
	
	// アルバム //
	public String album;
	
	// アルバムアーティスト
	public String albumArtist;
	
	// トラック //
	public String track;
	/**
	 * Every tag, including track and year, is held as a String with no numeric check.
	 */
	public String year;
	// ジャンル //
	public String genre;
	public String producer;
	
	// コメント //
	public String comment;
}
