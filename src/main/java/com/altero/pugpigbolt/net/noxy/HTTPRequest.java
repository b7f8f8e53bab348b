/*
 * Reads the head of an HTTP request from a client socket stream and splits it into method, request
 * URI, HTTP version and OkHttp headers, held in package-visible fields. The constructor does the
 * whole job: readInputStream gathers the text up to the blank line, then parseInputStream fills
 * the fields. A failure leaves every field it did not reach null and sets errorMessage, which
 * callers must check before using the other fields.
 */
package com.altero.pugpigbolt.net.noxy;

import com.altero.pugpigbolt.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.Headers;

/**
 * A small wrapper for parsing the incoming HTTP request.
 */

class HTTPRequest {
    String method = null;
    String requestURI = null;
    String httpVersion = null;
    Headers headers = null;
    String errorMessage = null;

    HTTPRequest(InputStream stream, String baseURL) {
        parseInputStream(readInputStream(stream), baseURL);
    }

    private String[] readInputStream(InputStream stream) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Spins without sleeping until the client has sent at least one byte, so the read loop
            // below starts with data to read.
            while (stream.available() == 0) {
            }

            int read = -1;
            byte[] bytes = new byte[1024];

            // Reads on until the blank line that ends the headers, whatever chunks they come in.
            while (stream.available() > 0 || !(baos.toString("UTF-8").contains("\n\n") || baos.toString("UTF-8").contains("\n\r\n"))) {
                read = stream.read(bytes);
                baos.write(bytes, 0, read);
            }


            // String.split drops trailing empty strings, so the blank line that ends the head
            // never reaches the header parser. On a read error an empty array is returned, and
            // lines[0] then throws in parseInputStream, which records that as errorMessage.
            return baos.toString("UTF-8").split("\\r?\\n");
        } catch (Exception e) {
            App.getLog().w("ERROR: %s [%s]", e.getLocalizedMessage(), this);
        }

        return new String[0];
    }

    /**
     * Look for Method, Request URI, and HTTP version on the first line, then
     * search on for the other headers.
     */
    private void parseInputStream(String[] lines, String baseURL) {
        try {
            String[] firstLine = lines[0].split(" ");

            method = firstLine[0];

            // If the request URI starts with /, append it to the incoming
            // base, otherwise pass it through.
            requestURI = firstLine[1];

            if (requestURI.startsWith("/")) {
                // For example, a first line of GET /a.css HTTP/1.1 with base B gives B + "/a.css",
                // while an absolute URI on the first line is kept as it is.
                requestURI = baseURL + requestURI;
            }

            httpVersion = firstLine[2];

            Headers.Builder builder = new Headers.Builder();

            for (int i = 1; i < lines.length; i++) {
                // Headers.Builder.add expects a line in name: value form and throws on anything
                // else; the catch below turns that into errorMessage.
                builder.add(lines[i]);
            }

            headers = builder.build();

        } catch (Exception e) {
            errorMessage = e.getLocalizedMessage();
            App.getLog().w("Failed to parse: %s", e.getLocalizedMessage());
        }
    }
}
