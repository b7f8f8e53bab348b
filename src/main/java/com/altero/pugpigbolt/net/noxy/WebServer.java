/*
 * Runs a local HTTP proxy on its own thread and hands each accepted socket to a SocketHandler
 * running in a thread pool. startServer sets the running flag, starts run on a new thread and
 * blocks on a latch until run has either published localBaseURL or given up on binding. stopServer
 * clears the flag and closes the server socket to end the accept loop. Callers must go through
 * startServer, because run on its own finds serverRunning false and accepts nothing.
 */
package com.altero.pugpigbolt.net.noxy;

import android.util.Base64;

import com.altero.pugpigbolt.App;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A local web server that accepts socket connections and hands each one
 * to a SocketHandler, which forwards the request to the downloader.
 */

public class WebServer implements Runnable {
    private String localBaseURL;
    /**
     * Checked before each accept, so a cleared flag takes effect once the current accept returns
     * or throws.
     */
    private AtomicBoolean serverRunning = new AtomicBoolean();
    /**
     * One-shot latch, created once per instance, so only the first startServer call actually waits
     * for a bind.
     */
    private CountDownLatch serverStarted = new CountDownLatch(1);
    private ServerSocket serverSocket = null;

    public int port;
    private final String remoteBaseURL;

    public WebServer(int port, String remoteBaseURL) {
        this.port = port;
        this.remoteBaseURL = remoteBaseURL;
    }

    @Override
    public void run() {
        InetAddress inetAddress = null;

        try {
            inetAddress = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            App.getLog().d("Web Server couldn't find localhost...");
        }

        if (inetAddress != null) {
            try {
                serverSocket = new ServerSocket(this.port, 50, inetAddress);
            } catch (IOException e) {
                App.getLog().d("Web Server couldn't bind port %d: %s", this.port, e);
            }
            if (serverSocket == null) {
                try {
                    // Port 0 asks the system for any free port, and this.port is then updated, so
                    // callers should read port or localBaseURL after startServer rather than
                    // trusting the requested port.
                    serverSocket = new ServerSocket(0, 50, inetAddress);
                    this.port = serverSocket.getLocalPort();
                } catch (IOException e) {
                    App.getLog().d("Web Server couldn't bind any free port: %s", e);
                }
            }

            if (serverSocket != null) {
                try {
                    LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
                    int numCores = Runtime.getRuntime().availableProcessors();
                    // With an unbounded LinkedBlockingQueue, ThreadPoolExecutor adds threads
                    // beyond the core size only when the queue is full, which never happens. So at
                    // most numCores handlers run at once and other sockets wait in the queue; for
                    // example, with 4 cores a fifth connection waits for a free thread.
                    ThreadPoolExecutor handlerPool = new ThreadPoolExecutor(numCores, 16 * numCores, 1, TimeUnit.SECONDS, queue);

                    synchronized (this) {
                        // Set before the latch is counted down, so startServer sees the URL as
                        // soon as await returns.
                        localBaseURL = String.format(Locale.US, "http://%s:%s", "localhost", this.port);
                    }

                    App.getLog().i("Listening for %s/* (pool %s)", localBaseURL, numCores);
                    serverStarted.countDown();

                    while (serverRunning.get()) {
                        try {
                            // Blocks until a client connects; stopServer closing the socket makes
                            // accept throw, which is logged below before the flag check ends the
                            // loop.
                            Socket socket = serverSocket.accept();
                            SocketHandler handler = new SocketHandler(socket, this.remoteBaseURL);
                            handlerPool.execute(handler);
                        } catch (Exception e) {
                            App.getLog().w("Failed to handle socket: %s", e.getLocalizedMessage());
                        }
                    }
                    // shutdown lets handlers that are already queued or running finish, but
                    // accepts no new ones.
                    handlerPool.shutdown();

                } catch (Exception e) {
                    App.getLog().w("Failed to bind to socket: %s", e.getLocalizedMessage());
                }
            }
        }
        // Also reached when no socket could be bound, so startServer stops waiting.
        serverStarted.countDown();
    }

    public String getLocalBaseURL() {
        return localBaseURL;
    }

    public WebServer startServer() {
        serverRunning.set(true);
        Thread newWebServer = new Thread(this);
        newWebServer.start();

        boolean started = false;
        while (!started) {
            App.getLog().w("Waiting for web server startup");
            try {
                // await returns only once run has counted down, which it does on success and on
                // every bind failure. An interrupt is logged and the loop waits again.
                serverStarted.await();
            } catch (InterruptedException e) {
                App.getLog().w("Web server startup interrupted: %s", e.getLocalizedMessage());
            }

            synchronized (this) {
                // getCount() is zero whenever await returned normally, so this exits even when
                // binding failed. In that case localBaseURL stays null, and callers must check it.
                if (getLocalBaseURL() != null || serverStarted.getCount() == 0) {
                    started = true;
                }
            }
        }

        App.getLog().w("Web server started");

        return this;
    }

    public void stopServer() {
        // The flag is cleared before the socket is closed, so the accept loop sees false after
        // accept throws and stops instead of trying to accept again.
        serverRunning.set(false);
        // Closing the socket ends a blocking accept.
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    // Icon served for /favicon.ico requests, Base64 encoded.
    static final byte[] FAVICON_ICO = Base64.decode("AAABAAEAEBACAAEAAQCwAAAAFgAAACgAAAAQAAAAIAAAAAEAAQAAAAAAgAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA////AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAD//wAA//8AAP//AAD//wAA//8AAP//AAD//wAA//8AAP//AAD//wAA//8AAP//AAD//wAA//8AAP//AAD//wAA", Base64.NO_WRAP);

}
