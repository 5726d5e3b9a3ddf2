package com.ads.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Decides which links a card leaves to the system instead of loading them in its WebView, and
 * opens those links.
 */
class LinkHandler {

	private LinkHandler() {
	}

	/**
	 * Returns the URL when it is to be opened outside the WebView, else "". Links with no scheme
	 * and the schemes a WebView loads itself (about, data, javascript, blob, file) always stay in
	 * the WebView; every other scheme (market, tel, mailto, intent, ...) goes to the system.
	 *
	 * @param openWebLinksExternally true to hand http and https links to the system as well
	 */
	static String resolve(String url, boolean openWebLinksExternally) {
		if (url == null) {
			return "";
		}
		// Only the scheme decides. The URL is trimmed first because " tel:123" would otherwise
		// parse with the scheme " tel" and match nothing below.
		String scheme = Uri.parse(url.trim()).getScheme();
		if (scheme == null) {
			return "";
		}
		// Schemes are case-insensitive, so "HTTPS" and "https" are treated alike. Locale.US keeps
		// the lowering independent of the device locale.
		scheme = scheme.toLowerCase(Locale.US);
		if ("http".equals(scheme) || "https".equals(scheme)) {
			// Returns the URL as given, untrimmed; open() trims it again.
			return openWebLinksExternally ? url : "";
		}
		if ("about".equals(scheme) || "data".equals(scheme) || "javascript".equals(scheme)
				|| "blob".equals(scheme) || "file".equals(scheme)) {
			return "";
		}
		return url;
	}

	/**
	 * Starts a view activity for the URL in a new task. Throws ActivityNotFoundException when
	 * nothing can open it.
	 */
	static void open(Context context, String url) {
		// Trimmed the same way as in resolve(), so the URL parses to the scheme that resolve()
		// accepted.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
