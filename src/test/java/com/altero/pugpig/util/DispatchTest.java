/*
 * Checks two behaviours of Dispatch under Robolectric. Method lookup must tell apart methods of
 * distinct anonymous classes. Code on a plain thread with no Looper must be handed the main-thread
 * Handler as its current queue.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    @Test
    public void findsEachClasssOwnMethodAlsoForClassesWithNoCanonicalName() {
        // Both anonymous classes have a null getCanonicalName, yet each must yield its own name
        // method.
        Object first = new Object() { String name() { return "first"; } };
        Object second = new Object() { String name() { return "second"; } };
        assertEquals("first", Dispatch.invokeMethod(Dispatch.method(first.getClass(), "name", null, false), first));
        assertEquals("second", Dispatch.invokeMethod(Dispatch.method(second.getClass(), "name", null, false), second));
    }

    @Test
    public void aThreadWithNoLooperGetsTheMainQueue() throws Exception {
        AtomicReference<Handler> queue = new AtomicReference<>();
        // A freshly made Thread has no Looper, so this is the case that falls back to the main
        // queue.
        Thread thread = new Thread(() -> queue.set(Dispatch.currentQueue()));
        thread.start();
        thread.join();
        assertSame(Dispatch.mainQueue(), queue.get());
    }
}
