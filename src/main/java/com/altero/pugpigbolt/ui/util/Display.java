/*
 * Converts sizes given in density-independent pixels to whole device pixels, using the device
 * density reported by App.
 */
package com.altero.pugpigbolt.ui.util;

import com.altero.pugpigbolt.App;

/**
 * Screen unit conversion.
 */
public class Display {

    /**
     * Private, so the class cannot be instantiated and only the static method is used.
     */
    private Display() {
    }

    /**
     * Converts density-independent pixels to device pixels, rounded: with density 2.0, 16 gives
     * 32. (The callers pass dp sizes to padding and margin setters, which take pixels.)
     */
    public static int dpToPixel(int value) {
        // The product is a float, and Math.round on it returns an int. Halves round up, so at
        // density 1.5, 3 dp (4.5) gives 5 px.
        return Math.round(value * App.getDevice().density());
    }
}
