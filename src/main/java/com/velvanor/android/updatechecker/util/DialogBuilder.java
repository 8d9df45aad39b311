/*
 * Builds a non-cancelable AlertDialog that offers the update described by a VersionInfo, with
 * Later, Update and Detail buttons whose clicks go to the caller's OnClickListener. Button texts
 * and the fallback message come from ResourceUtil, with the English literals here as defaults. The
 * Style decides which URIs become buttons, and a button whose URI is null is left out.
 */
package com.velvanor.android.updatechecker.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.velvanor.android.updatechecker.VersionInfo;

public class DialogBuilder {
	public static interface OnClickListener {
		public void onClickLater();
		public void onClickUpdate(Uri updateUri);
		public void onClickDetail(Uri uri);
	}
	
	public enum Style {
		MarketApp,
		NoraApp,
	}

	private static class ButtonSpec {
		public ButtonSpec(CharSequence text, DialogInterface.OnClickListener onClickListener) {
			this.text = text;
			this.onClickListener = onClickListener;
		}
		CharSequence text;
		DialogInterface.OnClickListener onClickListener;
	}

	private Context context;
	private ResourceUtil resourceUtil;

	
	@SuppressWarnings("unused")
	private DialogBuilder() {}

	public DialogBuilder(Context context) {
		this.context = context;
		this.resourceUtil = new ResourceUtil(context);
	}
	
	/**
	 * Defaults to MarketApp, which yields only Later and Update, with Update opening the detail
	 * URI.
	 */
	public Dialog dialogToPresentUpdate(VersionInfo updateInfo, final OnClickListener listener) {
		return dialogToPresentUpdate(Style.MarketApp, updateInfo, listener);
	}
	
	public Dialog dialogToPresentUpdate(Style style, VersionInfo updateInfo, final OnClickListener listener) {
		ButtonSpec[] buttonSpec = new ButtonSpec[3];
		String message = updateInfo.getMessage();
		if ( TextUtils.isEmpty(message) ) {
			// Used only when the info has no message: the version name fills %s, formatted with
			// the locale of the resources' configuration.
			message = String.format(context.getResources().getConfiguration().locale, resourceUtil.getString("available", "Version %s is available!"), updateInfo.getVersionName());
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setCancelable(false)
				.setMessage(message);
		buttonSpec[0] = new ButtonSpec(resourceUtil.getString("button_later", "Later"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onClickLater();
					}
				});
		// Slot 0 always holds Later; further buttons fill slots 1 and 2 in order, so a detail URI
		// with no update URI takes slot 1.
		int buttonSpecIndex = 1;
		final Uri updateUri;
		final Uri detailUri;
		switch ( style ) {
		case MarketApp:
			updateUri = updateInfo.getDetailUri();
			detailUri = null;
			break;
		case NoraApp:
			updateUri = updateInfo.getDownloadUri();
			detailUri = updateInfo.getDetailUri();
			break;
		default:
			assert(false);
			updateUri = null;
			detailUri = null;
			break;
		}
		if ( updateUri != null ) {
			final Uri uri = updateUri;
			buttonSpec[buttonSpecIndex++] = new ButtonSpec(resourceUtil.getString("button_update", "Update"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onClickUpdate(uri);
				}
			});
		}
		if ( detailUri != null ) {
			final Uri uri = detailUri;
			buttonSpec[buttonSpecIndex++] = new ButtonSpec(resourceUtil.getString("button_detail", "Detail"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onClickDetail(uri);
				}
			});
		}

		// Slot decides the role: 0 negative, 1 positive, 2 neutral. Example: NoraApp with both
		// URIs gives Later as negative, Update as positive and Detail as neutral; empty slots add
		// no button.
		for ( int i = 0; i < buttonSpec.length; i++ ) {
			ButtonSpec bs = buttonSpec[i];
			if ( bs != null ) {
				if ( i == 0 ) {
					builder.setNegativeButton(bs.text, bs.onClickListener);
				}
				else if ( i == 1 ) {
					builder.setPositiveButton(bs.text, bs.onClickListener);
				}
				else if ( i == 2 ) {
					builder.setNeutralButton(bs.text, bs.onClickListener);
				}
			}
		}
		return builder.create();
	}
}
