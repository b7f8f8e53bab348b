/*
 * Fetches HTTP resources through OkHttp with a 200 MB disk cache. It serves fresh cached copies
 * first, then stale copies while queuing a background refresh, and otherwise goes to the network.
 * Callers can block on syncResponse, get a callback from asyncResponse, or queue a URL with
 * addAsyncDownload. Queued URLs wait in pendingAsyncDownloads until the background thread running
 * runAsyncDownloads takes them and passes them to fetchAsync, under a limit on how many run at
 * once. Queue state, the active-download count and that limit are guarded by downloaderLock; each
 * completion lowers the limit on socket timeouts and raises it on later successes. Results of
 * queued downloads reach callers only through handlers registered per URL with setAsyncHandler.
 */
package com.altero.pugpigbolt.net;

import android.text.TextUtils;

import com.altero.pugpig.util.ConditionLock;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.net.security.Security;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

//==================================================================================================
public class Downloader
{
    /**
     * Bytes in one mebibyte, used to size the disk cache; the long literals make 200 * MB a long
     * product.
     */
    private static final long MB = 1024l * 1024l;
    /**
     * OkHttp answers a request marked only-if-cached with 504 when the cache cannot satisfy it, so
     * syncResponse and asyncResponse read this code as "no fresh cached copy" rather than as a
     * real gateway timeout.
     */
    public static final int HTTP_UNSATISFIABLE  = 504;
    //----------------------------------------------------------------------------------------------
    private final OkHttpClient asyncClient;
    /**
     * Client for blocking calls: network fetches in syncResponse and every lookup in
     * cachedResponse. It is derived from asyncClient, so both clients read and write the same disk
     * cache.
     */
    private final OkHttpClient syncClient;
    /**
     * Sent as the User-Agent header on every request built by getRequest, including cache-only
     * lookups.
     */
    private final String       userAgent;
    //----------------------------------------------------------------------------------------------
    private final ConcurrentHashMap<String,IRunnableWith<Response>> urlHandlers = new ConcurrentHashMap<>();
    /**
     * Background download queue keyed by URL. Being a plain HashMap, every read and write holds
     * downloaderLock, unlike urlHandlers above, which is concurrent because OkHttp callback
     * threads read it without the lock. Nothing in this class removes entries, so a finished
     * entry's state and timestamp decide whether a repeat request is accepted.
     */
    private final HashMap<String,PendingRequest> pendingAsyncDownloads = new HashMap<String,PendingRequest>();
    //----------------------------------------------------------------------------------------------
    private final ConditionLock downloaderLock = new ConditionLock();
    //----------------------------------------------------------------------------------------------
    private       int    activeAsyncDownloadCount     = 0;
    /**
     * Floor for allowedAsyncDownloadCount; repeated socket timeouts step the limit down by two but
     * never below this.
     */
    private final int    minAllowedAsyncDownloadCount = 3;
    /**
     * Ceiling and starting value for the number of queued downloads allowed in flight at once.
     */
    private final int    maxAllowedAsyncDownloadCount = 20;
    /**
     * Limit checked by runAsyncDownloads before it takes the next request; lowered on timeouts,
     * raised by one on later successes, and kept between the two bounds above.
     */
    private       int    allowedAsyncDownloadCount    = maxAllowedAsyncDownloadCount;
    /**
     * Wall-clock milliseconds of the most recent socket timeout; raising the limit waits until 30
     * seconds after this time.
     */
    private       long   lastAsyncTimeout             = 0l;
    //==============================================================================================
    public Downloader(File cacheDir, String userAgent, Security security)
    {
        //------------------------------------------------------------------------------------------
        SSLSocketFactory sslFactory = security.getSslSocketFactory();
        X509TrustManager trustManager = security.getTrustManager();

        //------------------------------------------------------------------------------------------
        this.userAgent = userAgent;

        //------------------------------------------------------------------------------------------
        Thread downloadThread = new Thread(new Runnable()
        {
            // This thread runs for the life of the process, since runAsyncDownloads never returns.
            @Override public void run()
            {
                // Run the download loop at background priority
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                runAsyncDownloads();
            }
        });
        // Started before the clients are built; the pending map is still empty, so the loop finds
        // nothing to take and goes to await.
        downloadThread.start();

        //------------------------------------------------------------------------------------------
        // Async client: 200 MB disk cache, short connect timeout.
        //------------------------------------------------------------------------------------------
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, 200 * MB))
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        // Custom TLS is applied only when Security supplies a socket factory; otherwise OkHttp's
        // platform defaults apply.
        if (sslFactory != null) {
            clientBuilder.sslSocketFactory(sslFactory,trustManager);
        }

        //------------------------------------------------------------------------------------------
        asyncClient = clientBuilder.build();
        // Dispatcher limits sit well above the throttle ceiling of 20, so concurrency for queued
        // downloads is set by allowedAsyncDownloadCount, not by the dispatcher; standalone
        // asyncResponse calls also use this client.
        asyncClient.dispatcher().setMaxRequestsPerHost(100);
        asyncClient.dispatcher().setMaxRequests(100);

        //------------------------------------------------------------------------------------------
        OkHttpClient.Builder syncClientBuilder = asyncClient.newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        if (sslFactory != null) {
            syncClientBuilder.sslSocketFactory(sslFactory,trustManager);
        }

        // newBuilder copies asyncClient's settings, including its Cache; only the timeouts differ,
        // with a longer 30 second connect timeout for blocking calls.
        syncClient = syncClientBuilder.build();
        syncClient.dispatcher().setMaxRequestsPerHost(100);
        syncClient.dispatcher().setMaxRequests(100);
    }
    //==============================================================================================
    public void addAsyncDownload(String url)
    {
        // Default priority 0; the effective priority still grows with each repeated request for
        // the URL.
        addAsyncDownload(url,0);
    }
    //==============================================================================================
    public void addAsyncDownload(String url,int priority)
    {
        //------------------------------------------------------------------------------------------
        downloaderLock.lock();
        //------------------------------------------------------------------------------------------
        PendingRequest pendingRequest = pendingAsyncDownloads.get(url);
        // The first request for a URL creates its entry and later ones reuse it, so each URL has
        // at most one queue entry.
        if (pendingRequest == null)
        {
            pendingRequest = new PendingRequest(url);
            pendingAsyncDownloads.put(url,pendingRequest);
        }
        //------------------------------------------------------------------------------------------
        // Track the number of requests that are queued against the file, and the directive
        // priority level that was specified.
        //------------------------------------------------------------------------------------------
        pendingRequest.updatePriority(priority);
        //------------------------------------------------------------------------------------------
        if (pendingRequest.state == State.Unknown || pendingRequest.state == State.Failed || pendingRequest.isStale())
        {
            // A URL is queued again when never attempted, when its last attempt failed, or when
            // more than a minute has passed since the entry was made or its last download began. A
            // stale entry is requeued even while marked Downloading. For example, a URL fetched 90
            // seconds ago is queued again, while one fetched 20 seconds ago is rejected.
            App.getLog().d("Queued async download request (#%d%s)%s: %s",pendingRequest.priority(),
                             (pendingRequest.isStale()) ?      "/stale" : "",
                             (pendingRequest.state == State.Failed) ? " [Previously FAILED]" : "",
                             url);
            //--------------------------------------------------------------------------------------
            pendingRequest.state = State.Unknown;
            // Wakes runAsyncDownloads, which may be waiting for work.
            downloaderLock.signalAll();
        }
        else
        {
            // A non-stale entry that is Downloading or Downloaded is left alone; its request count
            // was still raised above, so its priority still grows.
            App.getLog().d("Rejecting async download request (%s): %s",
                             (pendingRequest.state == State.Downloaded) ? "not stale" : "already in progress",url);
        }
        //------------------------------------------------------------------------------------------
        downloaderLock.unlock();
    }
    //==============================================================================================
    public void setAsyncHandler(String url,IRunnableWith<Response> handler)
    {
        //------------------------------------------------------------------------------------------
        urlHandlers.put(url,handler);
    }
    //==============================================================================================
    public void asyncResponse(String url,IRunnableWith<Response> callback)
    {
        //------------------------------------------------------------------------------------------
        Request request = getRequest(url);
        // Bypasses the queue and the throttle, and always reports to the given callback, with
        // either a response or null.
        App.getLog().d("Standalone asynchronous request for %s",url);
        //------------------------------------------------------------------------------------------
        if (request == null)
        {
            App.getLog().d("Aborting malformed request");
            // A URL that HttpUrl cannot parse gets null at once, on the calling thread.
            callback.run(null);
            return;
        }
        //------------------------------------------------------------------------------------------
        Response response = cachedResponse(url,false);
        // The cache lookups are blocking and run on the caller's thread; only the network fetch
        // below is asynchronous.
        if      (response != null && response.isSuccessful())
        {
            App.getLog().d("Served(%d) from cache (fresh): %s",response.code(),url);
            // A fresh cached hit is delivered synchronously on the caller's thread, and the
            // response is not closed here.
            callback.run(response);
            return;
        }
        else if (response != null && response.code() == HTTP_UNSATISFIABLE)
        {
            // No fresh cached copy - so serve the stale copy, if any, and enqueue
            // an asynchronous revalidation.
            response.close();
            // The second lookup, with FORCE_CACHE, accepts an entry of any age; if none is stored
            // it is also non-successful, and the code falls through to the network.
            response = cachedResponse(url,true);
            if (response != null && response.isSuccessful())
            {
                App.getLog().d("Served(%d) from cache (stale, revalidating asynchronously): %s",response.code(),url);
                // Queues a background refresh so that a later lookup can be fresh, while the stale
                // copy is handed over now.
                addAsyncDownload(url);
                callback.run(response);
                return;
            }
        }
        // A cached answer not served here is closed.
        if (response != null)
            response.close();
        //------------------------------------------------------------------------------------------
        asyncClient.newCall(request).enqueue(new Callback() {
            // Runs on an OkHttp thread. Both branches end in callback.run(null), so the caller
            // sees a failure the same way online or offline; only the log level and the cancel
            // differ.
            @Override public void onFailure(Call call, IOException e)
            {
                if (App.getDevice().isConnected() == false)
                {
                    App.getLog().d("Failed asynchronously %s - offline",url);
                }
                else
                {
                    String cause = e.getLocalizedMessage();
                    App.getLog().i("Failed asynchronously %s - %s",url,cause);
                    call.cancel();
                }
                //----------------------------------------------------------------------------------
                callback.run(null);
            }
            //--------------------------------------------------------------------------------------
            @Override public void onResponse(Call call, Response res) throws IOException
            {
                // networkResponse is null when OkHttp answered from its cache alone, which selects
                // the log line written.
                Response network = res.networkResponse();
                if (network != null)
                    App.getLog().d("Served(%d) asynchronously from network: %s",network.code(),url);
                else
                    App.getLog().d("Served(%d) asynchronously from cache: %s",res.code(),url);

                // Every status reaches the callback, including errors and 304; this method does
                // not close the response.
                callback.run(res);
            }
        });
    }
    //==============================================================================================
    public Response syncResponse(String url)
    {
        //------------------------------------------------------------------------------------------
        App.getLog().d("Synchronous request for %s",url);
        //------------------------------------------------------------------------------------------
        Response response = cachedResponse(url,false);
        // Same cache-first order as asyncResponse, but the result is returned; the caller receives
        // an open response, since nothing here closes it.
        if (response != null && response.isSuccessful())
        {
            App.getLog().d("Served(%d) from cache (fresh): %s",response.code(),url);
            return response;
        }
        else if (response != null && response.code() == HTTP_UNSATISFIABLE)
        {
            // No fresh cached copy - so serve the stale copy, if any, and enqueue
            // an asynchronous revalidation.
            response.close();
            response = cachedResponse(url,true);
            if (response != null && response.isSuccessful())
            {
                App.getLog().d("Served(%d) from cache (stale, revalidating asynchronously): %s",
                                 response.code(),url);
                // The stale copy is returned now while addAsyncDownload refreshes it in the
                // background.
                addAsyncDownload(url);
                return response;
            }
        }
        // A cached answer not served here is closed.
        if (response != null)
            response.close();
        //------------------------------------------------------------------------------------------
        if (App.getDevice().isConnected())
        {
            try
            {
                // Blocking network call on syncClient with its 30 second connect timeout; non-2xx
                // statuses come back as responses, not as null.
                response = syncClient.newCall(getRequest(url)).execute();
                App.getLog().d("Served(%d) from network: %s",(response != null) ? response.code() : -1,url);
                return response;
            }
            catch (Exception e)
            {
                // Any exception, including a timeout, yields null instead of propagating.
                App.getLog().i("Failed %s - %s",url,e.getLocalizedMessage());
                return null;
            }
        }
        else
        {
            // Connectivity is checked before any attempt, so offline calls make no connection at
            // all.
            App.getLog().d("Failed %s - offline",url);
            return null;
        }
    }
    //==============================================================================================
    private Exception consumeRawResponse(Response response)
    {
        //------------------------------------------------------------------------------------------
        IOException cause = null;
        // error becomes true once reading starts and false only when the body has been read to its
        // end, so a read that stops early is reported.
        boolean error   = false;
        //------------------------------------------------------------------------------------------
        if (response != null)
        {
            // do/while(false) lets each guard break out to the shared close step below; a break
            // before reading starts returns null, because error is still false.
            do
            {
                if (!response.isSuccessful()) break;
                //----------------------------------------------------------------------------------
                // Only responses that came from the network have their body drained.
                //----------------------------------------------------------------------------------
                if (response.networkResponse() == null) break;
                //----------------------------------------------------------------------------------
                ResponseBody body = response.body();
                if (body == null) break;
                //----------------------------------------------------------------------------------
                InputStream is = body.byteStream();
                if (is == null) break;
                //----------------------------------------------------------------------------------
                error = true;
                //----------------------------------------------------------------------------------
                try
                {
                    try
                    {
                        // Reads and discards the body in 2 KB chunks until end of stream; reading
                        // a network body to its end lets OkHttp finish writing it into the disk
                        // cache.
                        byte[] bytes = new byte[2048];
                        while (is.read(bytes, 0, bytes.length) != -1);
                        error = false;
                    }
                    finally
                    {
                        // Closed in finally so the stream is released even when read throws.
                        is.close();
                    }
                }
                catch (IOException e)
                {
                    // The read error is kept for the return value, and break skips straight to
                    // closing the response.
                    cause = e;
                    App.getLog().d("Error consuming response for %s: %s",response.request().url().toString(),e.toString());
                    break;
                }
            } while (false);
            //--------------------------------------------------------------------------------------
            if (response.body() != null)
            {
                // Releases the response whichever path was taken; a response with no body is not
                // closed here.
                response.close();
            }
        }
        //------------------------------------------------------------------------------------------
        if (cause  != null) return cause;
        if (error)          return new IOException("Response not consumed");
        //------------------------------------------------------------------------------------------
        return null;
    }
    //==============================================================================================
    private Request getRequest(String url)
    {
        //------------------------------------------------------------------------------------------
        HttpUrl httpurl = HttpUrl.parse(url);
        //------------------------------------------------------------------------------------------
        if (httpurl != null)
        {
            // Dropping any #fragment makes URLs that differ only by fragment produce the same
            // request and cache entry.
            httpurl = httpurl.newBuilder()
                    .fragment(null) // the fragment identifier is not sent to the server
                    .build();
            //--------------------------------------------------------------------------------------
            Request.Builder builder = new Request.Builder()
                    .url(httpurl)
                    .header("User-Agent", userAgent);

            if (App.getConfig().isPreviewBuild) {
                builder.header("x-pugpig-preview", "true");
            }
            //--------------------------------------------------------------------------------------
            // Inform the server of the language of the active bundle.
            //--------------------------------------------------------------------------------------
            if (!TextUtils.isEmpty(BoltBundle.activeBundle.localeTag)) {
                // Added only when the active bundle has a non-empty locale tag;
                // BoltBundle.activeBundle itself must be non-null whenever a request is built.
                builder.header("Accept-Language", BoltBundle.activeBundle.localeTag);
            }
            //--------------------------------------------------------------------------------------
            return builder.build();
        }
        else
        {
            App.getLog().i("getRequest error for %s",url);
            // Callers read null as a malformed URL: asyncResponse calls back with null, fetchAsync
            // fails with an IOException and cachedResponse returns null.
            return null;
        }
    }
    //==============================================================================================
    private void runAsyncDownloads()
    {
        // Endless loop on the constructor's background thread: take one request under the lock,
        // start it outside the lock, and repeat.
        while(true)
        {
            //--------------------------------------------------------------------------------------
            // Grab the next queued request when request slots exist.
            //--------------------------------------------------------------------------------------
            downloaderLock.lock();
            //--------------------------------------------------------------------------------------
            PendingRequest p = null;
            //--------------------------------------------------------------------------------------
            if (activeAsyncDownloadCount < allowedAsyncDownloadCount)
                p = getNextPendingRequest();
            //--------------------------------------------------------------------------------------
            if (p == null)
            {
                // Nothing to take, either because no entry is in state Unknown or because the
                // in-flight limit is reached; the loop stays here until addAsyncDownload or a
                // completion signals.
                downloaderLock.await();
            }
            else
            {
                // Counting the slot and marking the entry Downloading under the lock stops
                // getNextPendingRequest from handing out the same entry twice; the new timestamp
                // restarts the one-minute staleness clock.
                ++activeAsyncDownloadCount;
                p.state = State.Downloading;
                p.timestamp = System.currentTimeMillis();
            }
            //--------------------------------------------------------------------------------------
            downloaderLock.unlock();
            //--------------------------------------------------------------------------------------
            if (p != null)
            {
                //----------------------------------------------------------------------------------
                // Once the request is complete:
                //  - alleviate pressure on the request queue
                //  - throttle fetch rate on the basis of a recent timeout
                //----------------------------------------------------------------------------------
                final PendingRequest finalP = p;
                // Started after the lock is released; fetchAsync may call this handler
                // synchronously (empty URL, malformed URL, fresh cache hit), and the handler takes
                // the lock itself.
                fetchAsync(p.url, new IRunnableWith<Exception>()
                {
                    @Override public void run(Exception e)
                    {
                        downloaderLock.lock();
                        // Any non-null exception, including an HTTP error status from fetchAsync,
                        // marks the entry Failed, so addAsyncDownload can queue it again at once.
                        finalP.state = (e == null) ? State.Downloaded : State.Failed;
                        // Frees the slot taken in runAsyncDownloads; every path of fetchAsync ends
                        // in this handler, so each slot is returned.
                        --activeAsyncDownloadCount;
                        //------------------------------------------------------------------------------
                        // On a socket timeout:
                        //  - update the timestamp of the last timeout
                        //  - reduce the number of concurrent async downloads, down to the minimum.
                        //------------------------------------------------------------------------------
                        if (e instanceof SocketTimeoutException)
                        {
                            lastAsyncTimeout = System.currentTimeMillis();
                            //----------------------------------------------------------------------------
                            if (allowedAsyncDownloadCount > minAllowedAsyncDownloadCount)
                            {
                                // Steps down by two and clamps at the floor: from 20, a run of
                                // timeouts gives 18, 16, and so on to 6, 4, then 3.
                                allowedAsyncDownloadCount = Math.max(allowedAsyncDownloadCount - 2, minAllowedAsyncDownloadCount);
                                App.getLog().d("Throttling async fetches to %d connections", allowedAsyncDownloadCount);
                            }
                        }
                        //------------------------------------------------------------------------------
                        // Unthrottle on success once half a minute has passed since the last timeout.
                        //------------------------------------------------------------------------------
                        else if (e == null && allowedAsyncDownloadCount != maxAllowedAsyncDownloadCount && (System.currentTimeMillis() - lastAsyncTimeout) > 30l * 1000l)
                        {
                            // Steps up by one per success, so climbing from 3 back to 20 takes 17
                            // successful downloads, each more than 30 seconds after the last
                            // timeout.
                            allowedAsyncDownloadCount = Math.min(allowedAsyncDownloadCount + 1,maxAllowedAsyncDownloadCount);
                            App.getLog().d("Unthrottling async fetches to %d connections", allowedAsyncDownloadCount);
                        }
                        //------------------------------------------------------------------------------
                        downloaderLock.signalAll();
                        downloaderLock.unlock();
                    }
                });
            }
        }
    }
    //==============================================================================================
    private PendingRequest getNextPendingRequest()
    {
        //------------------------------------------------------------------------------------------
        // Take the last queued request found in the map.
        //------------------------------------------------------------------------------------------
        PendingRequest p = null;
        //------------------------------------------------------------------------------------------
        for (PendingRequest q : pendingAsyncDownloads.values())
            if (q.state == State.Unknown && q.priority() > Integer.MIN_VALUE)
                p = q;
        //------------------------------------------------------------------------------------------
        return p;
    }
    //==============================================================================================
    private void fetchAsync(String url, IRunnableWith<Exception> completionHandler)
    {
        //------------------------------------------------------------------------------------------
        if (url.equals(""))
        {
            // An empty URL fails at once through the completion handler, on the calling thread,
            // without touching the cache or the network.
            App.getLog().w("ERROR: No URL provided");
            completionHandler.run(new IOException("ERROR: No URL provided"));
            return;
        }
        //------------------------------------------------------------------------------------------
        final Request request = getRequest(url);
        //------------------------------------------------------------------------------------------
        App.getLog().d("Asynchronous request for %s",url);
        //------------------------------------------------------------------------------------------
        if (request == null)
        {
            completionHandler.run(new IOException("ERROR: Malformed URL"));
            return;
        }
        //------------------------------------------------------------------------------------------
        Response response = cachedResponse(url,false);
        // Fresh cached content means no fetch; a 504 or any other non-successful cache answer is
        // closed and the request goes to the network.
        if (response != null)
        {
            if (response.isSuccessful())
            {
                App.getLog().d("No action - content not stale for %s",url);
                //------------------------------------------------------------------------------
                IRunnableWith<Response> handler = urlHandlers.get(url);
                // The handler gets the cached response on the loop thread and must finish with it
                // before returning, because it is closed right after.
                if (handler != null) handler.run(response);
                //------------------------------------------------------------------------------
                response.close();
                // Counts as success, so the entry becomes Downloaded.
                completionHandler.run(null);
                return;
            }
            else
            {
                response.close();
            }
        }
        //------------------------------------------------------------------------------------------
        asyncClient.newCall(request).enqueue(new Callback()
        {
            // Runs on an OkHttp thread; both paths end in completionHandler, so the in-flight slot
            // is released.
            @Override public void onFailure(Call call, IOException e)
            {
                // Offline: signal the failure without notifying the URL handler.
                if (App.getDevice().isConnected() == false)
                {
                    App.getLog().d("Failed asynchronously %s - offline",url);
                    // Returns without calling the URL handler.
                    completionHandler.run(e);
                    return;
                }
                //----------------------------------------------------------------------------------
                String cause  = e.getLocalizedMessage();
                // A failure with no message gets placeholder text, so the synthetic response below
                // still has a message.
                if (TextUtils.isEmpty(cause)) cause = "Unknown.....";
                App.getLog().i("Failed asynchronously %s - %s",url,cause);
                call.cancel();
                //----------------------------------------------------------------------------------
                // Hand the URL handler a synthetic response with code 0 carrying the failure cause.
                //----------------------------------------------------------------------------------
                IRunnableWith<Response> handler = urlHandlers.get(url);
                if (handler != null)
                {
                    // A synthetic response with status 0 and the failure text as its message lets
                    // handlers tell a transport failure from any real HTTP status; the protocol
                    // only fills a field that Response.Builder requires.
                    Response res = new Response.Builder()
                            .request(request)
                            .code(0)
                            .message(cause)
                            .protocol(Protocol.HTTP_2)
                            .build();
                    handler.run(res);
                }
                //----------------------------------------------------------------------------------
                completionHandler.run(e);
            }
            //--------------------------------------------------------------------------------------
            @Override public void onResponse(Call call, Response res) throws IOException
            {
                Response network = res.networkResponse();
                if (network != null)
                    App.getLog().d("Served(%d) asynchronously from network: %s",network.code(),url);
                else
                    App.getLog().d("Served(%d) asynchronously from cache: %s",res.code(),url);
                //----------------------------------------------------------------------------------
                // Determine if an error has occurred by checking the status code of the response;
                // a 304 Not Modified is not successful but is not treated as an error.
                //----------------------------------------------------------------------------------
                Exception err = null;
                IRunnableWith<Response> handler = urlHandlers.get(url);
                if (handler != null)
                {
                    // With a handler registered, res is passed on and is neither drained nor
                    // closed here.
                    handler.run(res);
                }
                else
                {
                    //------------------------------------------------------------------------------
                    // If there's no callback registered against this resource then we need
                    // to process its raw content explicitly, and propagate any error that's
                    // generated in the process.
                    //------------------------------------------------------------------------------
                    err = consumeRawResponse(res);
                }
                //----------------------------------------------------------------------------------
                if (err == null && res.isSuccessful() == false && res.code() != 304)
                {
                    // For example, a 404 gives err "HTTP 404", a 304 gives no error, and a 200
                    // whose body read fails keeps the read error from consumeRawResponse.
                    err = new IOException("HTTP " + res.code());
                }
                //----------------------------------------------------------------------------------
                completionHandler.run(err);
            }
        });
    }
    //==============================================================================================
    class PendingRequest
    {
        /**
         * Key under which this entry is stored in pendingAsyncDownloads.
         */
        String  url;
        /**
         * Number of addAsyncDownload calls for this URL; it is never reset, so priority grows with
         * repeated requests.
         */
        int     requestCount;
        /**
         * Priority from the latest addAsyncDownload call; each call overwrites it.
         */
        int     basePriority;
        /**
         * Read and written only under downloaderLock.
         */
        State state;
        /**
         * Milliseconds at creation, reset each time runAsyncDownloads starts a download; isStale
         * measures from here.
         */
        long    timestamp;
        //==========================================================================================
        PendingRequest(String url)
        {
            //--------------------------------------------------------------------------------------
            this.url       = url;
            state     = State.Unknown;
            timestamp = System.currentTimeMillis();
        }
        //==========================================================================================
        boolean isStale() // more than a minute since creation or the last download start
        {
            // For example, an entry started at time T becomes stale at T + 60001 ms, after which
            // addAsyncDownload requeues it whatever its state.
            return (System.currentTimeMillis() - timestamp) > 60l * 1000l;
        }
        //==========================================================================================
        void updatePriority(int basePriority)
        {
            ++requestCount;
            this.basePriority = basePriority;
        }
        //==========================================================================================
        int priority()
        {
            // For example, three calls with priorities 5, 0 and 2 give requestCount 3 and
            // basePriority 2, so priority 5.
            return basePriority + requestCount;
        }
    }
    //==============================================================================================
    private enum State
    {
        /**
         * Unknown means queued and waiting, Downloading means taken by runAsyncDownloads, and
         * Downloaded and Failed are set when fetchAsync completes.
         */
        Unknown,Downloading,Downloaded,Failed
    }
    //==============================================================================================
    public Response cachedResponse(String url, boolean forceCache)
    {
        //------------------------------------------------------------------------------------------
        // Query the cache only; forceCache also accepts stale entries.
        //------------------------------------------------------------------------------------------
        try
        {
            // An unparseable URL returns null rather than a response.
            Request request = getRequest(url);
            if (request == null) return null;
            // onlyIfCached accepts only fresh entries, and OkHttp answers 504 on a miss;
            // FORCE_CACHE also accepts stale entries of any age. Neither sends a network request.
            CacheControl cc = (forceCache)  ? CacheControl.FORCE_CACHE : new CacheControl.Builder().onlyIfCached().build();
            Request cached  = request.newBuilder()
                    .cacheControl(cc)
                    .build();
            //--------------------------------------------------------------------------------------
            return syncClient.newCall(cached).execute();
        }
        catch (Exception e)
        {
            // Any exception returns null, which callers treat as no cached copy.
            App.getLog().d("cachedResponse FAIL: %s %s", url, e.getLocalizedMessage());
            return null;
        }
    }
    //==============================================================================================
    public long getCacheSize()
    {
        long totalCacheSize = 0L;
        try
        {
            // syncClient shares asyncClient's Cache, so it is counted once.
            totalCacheSize += asyncClient.cache().size();
        }
        catch (IOException e)
        {
            App.getLog().d("FAILED TO GET CACHE SIZE",e);
            // Reports 0 when the size cannot be read, the same as an empty cache.
            return 0L;
        }
        return totalCacheSize;
    }
    //==============================================================================================
    public void clearCache()
    {
        try
        {
            asyncClient.cache().evictAll();
            syncClient.cache().evictAll();
        }
        catch (IOException e)
        {
            // Failures are only logged and are not reported to the caller.
            App.getLog().d("FAILED TO CLEAR CACHE",e);
        }
    }
    //==============================================================================================
}
//==================================================================================================
