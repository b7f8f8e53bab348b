package com.altero.pugpigbolt.domain;

import android.text.TextUtils;

import java.net.URI;

/**
 * Converts paths between the source base URL and the noxy base URL. Relative paths are resolved
 * against the feed's directory.
 */
public class URLRewriter {
	private final String sourceBaseURL;
	private final String noxyBaseURL;
	private final String feedPath;	// don't include the filename
	
	public URLRewriter(String sourceBaseURL, String noxyBaseURL, String feedPath) {
		this.sourceBaseURL = sourceBaseURL;
		this.noxyBaseURL = noxyBaseURL;
		
		if (!TextUtils.isEmpty(feedPath)) {
			// Strip the filename, if there is one
			int slashIndex = feedPath.lastIndexOf('/');
			// Cuts after the last slash only if it is not at index 0 and at least two characters
			// follow it. "a/b/feed.json" becomes "a/b/". "a/b/x" and "/feed.json" are kept as
			// given.
			if (slashIndex > 0 && slashIndex < feedPath.length() - 2) {
				feedPath = feedPath.substring(0, slashIndex + 1);
			}
		}

		this.feedPath = feedPath;
	}

	// Given a path starting with 'prefix', turns it into 'replacement+contents-after-prefix'
	private String deriveURL(String prefix, String replacement, String path) {
		
		// Order matters. Root paths skip feedPath, and dot paths use it. The prefix match ignores
		// case. Anything else not starting with "http" is treated as root-relative, and other http
		// URLs pass through unchanged.
		if (!TextUtils.isEmpty(path)) {
			if (path.startsWith("/")) {
				path = replacement + path;
			}
			else if (path.startsWith(".")) {
				path = replacement + feedPath + path;
			}
			else if (path.toLowerCase().startsWith(prefix.toLowerCase())) {
				path = replacement + path.substring(prefix.length());
			}
			else if (!path.startsWith("http")){
				path = replacement + "/" + path; 
			}
		}
		
		return path;
	}
	
	/**
	 * A URL that URI.create rejects is returned as given.
	 */
	private String makeCanonicalURL(String url) {
		// Construct URL normalised to remove /./ and /../ constructs
		if (!TextUtils.isEmpty(url)) {
			try {
				URI uri = URI.create(url);
				if (null != uri) {
					url = uri.normalize().toString();
				}
			}
			catch (IllegalArgumentException iae) {
				// Simply ignore this error, and return the URL as is
			}
		}

		return(url);
	}
	
	 // Turn into an absolute http or https URL pointing to the noxy server, unless the path is already absolute and does not start with the sourceBaseURL
	public String noxyURL(String path) {
		return(makeCanonicalURL(deriveURL(sourceBaseURL, noxyBaseURL, path)));
	}
	
	 // Turn directly into an absolute http or https URL pointing to the source, unless the path is already absolute and does not start with the noxyBaseURL
	public String sourceURL(String path) {
		return(makeCanonicalURL(deriveURL(noxyBaseURL, sourceBaseURL, path)));
	}
}
