/*
 * Checks whether any installed activity can view a URI, then builds or starts a VIEW intent for
 * it. canLaunchUri queries first with a MIME type guessed from the URI's file name and then again
 * with no type. getLaunchUriIntent builds the intent only after that check passes, and launchUri
 * starts it with the caller's context.
 */
package com.altero.pugpigbolt.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.altero.pugpigbolt.App;

import java.net.URLConnection;
import java.util.List;

public class UriUtils
{
    static public boolean canLaunchUri(Uri uri)
    {
        // guessContentTypeFromName returns null for an unknown extension, in which case the retry
        // below repeats the same untyped query.
        String mime = URLConnection.guessContentTypeFromName(uri.toString());

        Intent intent = new Intent();

        intent.setComponent(null); // not total sure if this is necessary
        intent.setDataAndType(uri, mime);
        intent.setAction(Intent.ACTION_VIEW);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY; // not sure if all these flags are necessary
        intent.setFlags(flags);

        PackageManager packageManager = App.getContext().getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, 0);

        if (resolveInfo == null || resolveInfo.size() == 0)
        {
            // retry without the MIME type guessed from the name

            intent.setDataAndType(uri, null);

            resolveInfo = App.getContext().getPackageManager().queryIntentActivities(intent, 0);
        }

        return resolveInfo != null && resolveInfo.size() != 0;
    }

    static public boolean launchUri(Context context, Uri uri, boolean createChooser)
    {
        Intent intent = getLaunchUriIntent(uri, createChooser);

        if (intent != null)
        {
            context.startActivity(intent);

            return true;
        }

        return false;
    }

    static public Intent getLaunchUriIntent(Uri uri, boolean createChooser)
    {
        if (canLaunchUri(uri))
        {
            // The intent that is returned carries no MIME type or flags, unlike the one tested in
            // canLaunchUri.
            Intent intent = new Intent (Intent.ACTION_VIEW, uri);

            // The intent is wrapped in a chooser only when createChooser is set and
            // resolveActivity finds a handler; otherwise the plain VIEW intent is returned.
            if (intent.resolveActivity(App.getContext().getPackageManager()) != null && createChooser)
            {
                intent = Intent.createChooser(intent, null);
            }

            return intent;
        }

        return null;
    }
}
