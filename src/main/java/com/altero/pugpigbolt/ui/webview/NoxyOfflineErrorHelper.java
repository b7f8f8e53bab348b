/*
 * Builds the raw HTTP/1.1 response, header text and HTML body as separate strings, that the local
 * web server writes when a request fails because the device is offline. The body is rebuilt on
 * each call from the current localised message, and no state is kept.
 */
package com.altero.pugpigbolt.ui.webview;

import android.text.TextUtils;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * The response the local web server sends when a request cannot be served because the device is
 * offline: a 503 with a small HTML page holding the "not online" message. The web view sees an
 * HTTP error, so its client shows the native error view where there is one.
 */
public class NoxyOfflineErrorHelper {

    /**
     * Status line and headers, each ending in "\n". The writer adds the "\n" of the blank line
     * that ends the header. No Content-Length: the body ends when the socket closes.
     */
    public String getHeader() {
        // "Connection: close" makes the end of the socket the end of the body. Cache-Control keeps
        // the web view from caching this page, so a later request made while online is fetched
        // again.
        return "HTTP/1.1 503 Service Unavailable\n" +
                "Content-Type: text/html; charset=utf-8\n" +
                "Cache-Control: no-cache, no-store, must-revalidate\n" +
                "Connection: close\n";
    }

    public String getBody() {
        // htmlEncode escapes characters such as < and & in the localised text, so a translation
        // containing them shows as text instead of being read as markup.
        String message = TextUtils.htmlEncode(StringUtils.getLocalisableString(R.string.not_online_message));
        return "<!DOCTYPE html>\n" +
                "<html><head><meta charset=\"utf-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>" +
                "<body><p>" + message + "</p></body></html>";
    }
}
