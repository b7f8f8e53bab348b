/*
 * Kits from every call pile up in one static list; here `with` returns void, unlike Fabric's,
 * which returns an instance.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Fabric kit loader, which no registry serves: it keeps the kits it is given and
 * starts nothing.
 */
public class Fabric {

    public static final List<Object> kits = new ArrayList<>();

    public static void with(Context context, Object... kits) {
        Fabric.kits.addAll(Arrays.asList(kits));
    }
}
