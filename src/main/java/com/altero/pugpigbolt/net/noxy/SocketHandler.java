/*
 * Serves one accepted client connection of the local proxy on a pool thread. run parses the
 * request head with HTTPRequest and then takes one of three paths: it answers /favicon.ico with a
 * built-in icon, streams back the downloader's synchronous response with rewritten headers, or
 * writes an error reply. The write helpers all share the same socket and close nothing themselves;
 * run's finally block closes the response and the socket on every path. logFinish is called
 * exactly once per run, on early returns as well as on normal exit.
 */
package com.altero.pugpigbolt.net.noxy;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.Downloader;
import com.altero.pugpigbolt.io.Log;
import com.altero.pugpigbolt.ui.webview.NoxyOfflineErrorHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Top level socket handler. A new one of these is executed for each incoming socket from the WebServer.
 * <p>
 * The socket handler reads a request from the incoming socket, asks the downloader for a
 * synchronous response and writes that response back to the local client socket.
 */

class SocketHandler implements Runnable {
    private final Socket socket;
    private final String baseURL;
    private final Date started;
    private final String id;

    // A wrapper for the incoming request.
    private HTTPRequest request;

    SocketHandler(Socket socket, String baseURL) {
        this.socket = socket;
        this.baseURL = baseURL;
        // The identity hash in hex tags every log line for this connection, so interleaved lines
        // from concurrent handlers can be told apart.
        this.id = Integer.toHexString(hashCode());
        this.started = new Date();
    }

    @Override
    public void run() {
        Response response = null;
        InputStream is;

        try {
            // A connected socket with data.
            is = socket.getInputStream();

            // Request headers.
            request = new HTTPRequest(is, baseURL);

            // Only proceed if no errors yet, otherwise write an error
            // to the socket and exit.
            if (request.errorMessage == null) {
                App.getLog().d("Socket %s: Request %s", id, (request == null) ? "" : request.requestURI);

                StringBuilder builder = new StringBuilder();

                // Respond with the built-in icon.
                if (request.requestURI.endsWith("/favicon.ico")) {
                    // The icon bytes are sent with an explicit Content-Length and a long max-age,
                    // so the client can cache them and does not ask again.
                    byte[] imageBytes = WebServer.FAVICON_ICO;

                    builder.append("HTTP/1.1 200 OK\n");
                    builder.append("Cache-Control: max-age=31536000\n");
                    builder.append(String.format(Locale.US, "Content-Length: %s\n", imageBytes.length));
                    builder.append("\n");

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    baos.write(builder.toString().getBytes("UTF-8"));
                    baos.write(imageBytes);

                    byte[] bytes = baos.toByteArray();

                    OutputStream os = socket.getOutputStream();
                    os.write(bytes);
                    os.flush();

                } else {

                    // Get a synchronous response.
                    response = App.getDownloader().syncResponse(request.requestURI);

                    App.getLog().d("Socket %s: Response %s", id, (response == null) ? "( )" : response.code());

                    // Build a response if it exists.
                    if (response != null && response.code() != Downloader.HTTP_UNSATISFIABLE) {
                        builder.append(String.format(Locale.US, "HTTP/1.1 %s %s\n", response.code(), response.message()));

                        int contentLength = -1;
                        // headers().names() yields each distinct name once, and response.header
                        // returns only the last value for that name, so a header repeated in the
                        // response is forwarded with a single value.
                        for (String headerName : response.headers().names()) {
                            if (headerName != null) {
                                if (headerName.toLowerCase().equals("content-length")) {
                                    try {
                                        // Content-Length is held back and appended after the other
                                        // headers; a value that doesn't parse leaves contentLength
                                        // at -1, so no Content-Length is sent at all.
                                        contentLength = Integer.parseInt(response.header(headerName));
                                        continue;
                                    } catch (NumberFormatException e) {
                                        continue;
                                    }
                                } else {
                                    // Skip cache control headers from the downloader, and the
                                    // transfer encoding of a body that arrives here decoded.
                                    if (headerName.toLowerCase().equals("cache-control") || headerName.toLowerCase().equals("transfer-encoding")) {
                                        continue;
                                    }
                                }
                            } else {
                                continue;
                            }
                            builder.append(String.format(Locale.US, "%s: %s\n", headerName, response.header(headerName)));
                        }

                        // Tell the client not to cache the forwarded response.
                        builder.append("Cache-Control: no-cache, no-store, must-revalidate\n");

                        if (contentLength != -1) {
                            builder.append(String.format(Locale.US, "Content-Length: %s\n", contentLength));
                        }

                        builder.append("\n");

                        ResponseBody body = response.body();

                        if (body != null) {
                            OutputStream os = socket.getOutputStream();
                            InputStream responseStream = body.byteStream();
                            if (responseStream != null) {
                                int totalCount = 0;
                                // The status line and headers are written only once a body stream
                                // exists; otherwise the write500 below is the first output on the
                                // socket.
                                os.write(builder.toString().getBytes("UTF-8"));
                                try {
                                    int count = 0;
                                    byte[] data = new byte[2048];
                                    while ((count = responseStream.read(data, 0, data.length)) != -1) {
                                        totalCount += count;
                                        os.write(data, 0, count);
                                    }
                                    // By this point the whole body has already been sent. The
                                    // exception reaches the outer catch, which logs the mismatch,
                                    // while the client still sees the bytes written so far and
                                    // then the close.
                                    if (contentLength != -1 && totalCount != contentLength) {
                                        throw new IOException("Content-Length (" + contentLength + ") and stream length (" + totalCount + ") disagree");
                                    }
                                } finally {
                                    body.close();
                                    responseStream.close();
                                }
                            } else {
                                App.getLog().w("Socket %s: Failed to get response stream: %s", id, (request != null) ? request.requestURI : "");
                                write500("Failed to get response stream");
                            }
                            os.flush();
                        } else {
                            App.getLog().w("Socket %s: Failed to get response body: %s", id, (request != null) ? request.requestURI : "");
                            write500("Failed to get response body");
                        }
                    } else {

                        // When the device reports no connection, the client gets the offline error
                        // page from NoxyOfflineErrorHelper instead of a 404.
                        if (!App.getDevice().isConnected()) {
                            writeFAIL();
                        } else {
                            // A 504 or null response is reported as unavailable.
                            write404("Unavailable");
                        }

                        // The early return still runs the finally block, which closes the response
                        // and the socket, and it skips the logFinish at the end of run, so the
                        // duration is logged only once.
                        logFinish();
                        return;
                    }
                }

            } else {
                // A request whose head failed to parse gets a 500 whose body is the parser's error
                // message.
                write500(request.errorMessage);
                logFinish();
                return;
            }
        } catch (Exception e) {
            // Exceptions while serving are only logged; the client sees whatever was written
            // before the failure, followed by the socket close.
            App.getLog().w("Socket %s: Failed to handle request: %s %s", id, e.getLocalizedMessage(), (request != null) ? request.requestURI : "");
        } finally {
            try {
                if (response != null && response.body() != null) {
                    response.close();
                }
            } catch (Exception e) {
                App.getLog().w("Socket %s: Failed to close response: %s %s", id, e.getLocalizedMessage(), (request != null) ? request.requestURI : "");
            }

            try {
                socket.close();
            } catch (Exception e) {
                App.getLog().w("Socket %s: Failed to close socket: %s %s", id, e.getLocalizedMessage(), (request != null) ? request.requestURI : "");
            }
        }
        logFinish();
    }

    private void logFinish() {
        Date now = new Date();
        // The difference is in milliseconds and is divided by 1000 for the log, so 1500 ms is
        // logged as 1.5s.
        float durationMillis = now.getTime() - started.getTime();
        App.getLog().d("Socket %s: Duration=%ss %s", id, durationMillis / 1000, (request != null) ? request.requestURI : "");
    }

    private void write500(String message) {
        write("HTTP/1.1 500 Internal Server Error\n", message);
    }

    private void write404(String message) {
        write("HTTP/1.1 404 Not Found\n", message);
    }

    private void writeFAIL() {

        NoxyOfflineErrorHelper helper = new NoxyOfflineErrorHelper();

        write(helper.getHeader(), helper.getBody());

    }

    /**
     * Sends a bare status reply with no Content-Length; the client finds the end of the body from
     * the socket close in run's finally block.
     */
    private void write(String header, String message) {
        App.getLog().d("Socket %s: Write error: %s %s %s",
                id,
                header.trim(),
                ((message != null) ? message.trim() : ""),
                (request != null) ? request.requestURI : "");
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(header);
            // Each header argument already ends in a newline, so this adds the blank line that
            // ends the headers before the message body.
            builder.append("\n");

            if (message != null) {
                builder.append(message);
                builder.append("\n");
            }

            OutputStream os = socket.getOutputStream();
            os.write(builder.toString().getBytes("UTF-8"));
            os.flush();

        } catch (Exception e) {
            App.getLog().w("Socket %s: Failed to write error: %s %s", id, e.getLocalizedMessage(), (request != null) ? request.requestURI : "");
        }
    }
}
