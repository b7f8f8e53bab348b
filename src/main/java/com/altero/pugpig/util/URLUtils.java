/*
 * Wraps the URL constructor so that bad input gives null instead of a MalformedURLException; the
 * one-argument form calls the two-argument form with a null base.
 */
package com.altero.pugpig.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds java.net.URL values without throwing.
 */
public class URLUtils {

	/**
	 * Null for a null spec or one that is not an absolute URL.
	 */
	public static URL URLWithString(String spec) {
		return URLWithString(spec, null);
	}

	/**
	 * Resolves spec against base ("a/b.json", "/x" and "../y" are relative to base; an absolute
	 * spec ignores it). With a null base only an absolute spec gives a URL. Null for a null or
	 * malformed spec.
	 */
	public static URL URLWithString(String spec, URL base) {
		if (spec == null) {
			return null;
		}
		try {
			// With a null base the spec is parsed alone, so a relative spec throws and null is
			// returned.
			return new URL(base, spec);
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
