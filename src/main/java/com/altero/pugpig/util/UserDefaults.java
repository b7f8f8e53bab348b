/*
 * Reads go straight to settings, while every setter of an instance writes into one lazily created
 * Editor, so nothing is stored until synchronize() applies it. A read made before synchronize()
 * still sees the old value. Lists are stored as JSON array text, so setObject and stringsForKey
 * have to be used as a pair.
 */
package com.altero.pugpig.util;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Key/value settings over the app's SharedPreferences, {@link #settings} (App assigns it at start
 * up). Changes made through an instance are kept in one editor and written by synchronize().
 */
public class UserDefaults {

	/**
	 * The preferences every instance reads and writes.
	 */
	public static SharedPreferences settings;

	/**
	 * Null means there are no unsaved changes; synchronize() resets it, so the next write starts a
	 * fresh editor.
	 */
	private SharedPreferences.Editor editor = null;

	public UserDefaults() {
	}

	/**
	 * False when absent.
	 */
	public boolean boolForKey(String key) {
		return settings.getBoolean(key, false);
	}

	public void setBool(boolean value, String key) {
		edit().putBoolean(key, value);
	}

	/**
	 * A new list in the stored order, which the caller may change freely. Null when the key is
	 * absent or does not hold a list.
	 */
	public ArrayList<String> stringsForKey(String key) {
		String stored = settings.getString(key, null);
		if (stored == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(stored);
			ArrayList<String> strings = new ArrayList<>(array.length());
			for (int i = 0; i < array.length(); i++) {
				// The isNull check keeps a JSON null entry as a Java null instead of the text that
				// getString would give for it.
				strings.add(array.isNull(i) ? null : array.getString(i));
			}
			return strings;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Stores a list of strings, kept in order as a JSON array, for stringsForKey.
	 */
	public void setObject(List<String> value, String key) {
		edit().putString(key, new JSONArray(value).toString());
	}

	public void remove(String key) {
		edit().remove(key);
	}

	/**
	 * Writes the changes made through this instance (asynchronously, with apply()).
	 */
	public void synchronize() {
		if (editor != null) {
			editor.apply();
			editor = null;
		}
	}

	private SharedPreferences.Editor edit() {
		// Created on the first write after a synchronize(), then shared by every later write until
		// the next one.
		if (editor == null) {
			editor = settings.edit();
		}
		return editor;
	}
}
