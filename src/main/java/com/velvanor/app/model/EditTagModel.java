/*
 * Ties one audio tag field to an EditText and a CheckBox. The edit box starts disabled and shows
 * the current value; checking the box enables it and sets edited, and unchecking disables it and
 * clears the flag. setField then writes the box's text into a jaudiotagger Tag under this model's
 * FieldKey.
 */
package com.velvanor.app.model;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.NoSuchElementException;

import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;

public class EditTagModel {


	public boolean edited = false;
	public FieldKey fieldKey;
	public EditText editText;
	public CheckBox checkBox;
	public String text;

	public EditTagModel(Activity activity, View editText, View checkBox,
			String value, FieldKey key) {
		this.fieldKey = key;
		this.editText = (EditText) editText;
		this.editText.setText(value);
		editText.setEnabled(false);
		this.checkBox = (CheckBox) checkBox;
		this.checkBox.setChecked(false);

		// The listener keeps edited and the edit box's enabled state in step, so edited is true
		// exactly while the box is checked.
		this.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							edited = true;
							editText.setEnabled(true);
						} else {
							edited = false;
							editText.setEnabled(false);
						}

					}
				});
	}

	public EditTagModel(Activity activity, View editText, View editText2,
			View checkBox, String value, FieldKey key) {
		this(activity, editText, checkBox, value, key);
	}


	/**
	 * Writes the current text whether or not edited is set, and returns that same text. The three
	 * jaudiotagger failures are rethrown as an unchecked IllegalArgumentException with the
	 * original as its cause.
	 */
	public String setField(Tag tag) {
		String str = editText.getText().toString();
		try {
			tag.setField(fieldKey, str);
		} catch (KeyNotFoundException | NoSuchElementException
				| FieldDataInvalidException e) {
			throw new IllegalArgumentException(e);
		}
		return str;
	}


	public String getText() {
		return editText.getText().toString();
	}

}
