package com.altero.pugpigbolt.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.CalendarContract;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.FileUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

public class Share {
    private final Context context;
    private final String authority;
    private final String basePath;
    /**
     * Held in memory only, so it is empty after a restart and grows with each file handed out.
     */
    private final Set<URL> whiteList = new HashSet<>();

    public Share(Context context, String authority) {
        this.context = context;
        this.authority = authority;
        basePath = context.getFilesDir().getAbsolutePath();
    }

    public Uri externalUriForURL(URL url) {
        if (basePath != null) {
            String path = url.getPath();
            if (!path.startsWith(basePath)) {
                // Only native files supported.
                return null;
            }
            String relPath = path.substring(basePath.length());

            Uri uri = Uri.parse("content://" + this.authority() + relPath);
            // The URI is recorded and returned only when UriUtils.canLaunchUri accepts it;
            // otherwise the result is null.
            if (UriUtils.canLaunchUri(uri)) {
                whiteList.add(url);
                return uri;
            }
        }
        return null;
    }

    public ParcelFileDescriptor openFile(Uri uri) {
        URL url = internalURLForUri(uri);
        // The rebuilt URL must equal the recorded one exactly, so a URI not produced by
        // externalUriForURL is refused.
        if (url != null && canShareURL(url)) {
            String path = url.getPath();
            File file = new File(path);
            try {
                // Always opened read-only, whatever mode the caller asked the provider for.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException ex) {
                App.getLog().w("openFile error: %s", ex.getLocalizedMessage());
            }
        }
        return null;
    }

    public String getType(Uri uri) {
        // Guessed from the file extension; null when the extension is not recognised.
        return URLConnection.guessContentTypeFromName(uri.toString());
    }

    public void sendShareIntent(String title, String format) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, format);
        shareIntent.setType("text/plain");

        Intent chooserIntent = Intent.createChooser(
                shareIntent,
                StringUtils.getLocalisableString(R.string.sharing_send_to));
        // NEW_TASK is required because the context may not be an activity.
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    public void sendCalendarIntent(String eventTitle, String location, String content, String externalUrl, boolean isAllDayEvent, long dtStart, long dtEnd) {
        // Begin and end times are milliseconds since the epoch, as CalendarContract expects.
        Intent intent = new Intent(Intent.ACTION_EDIT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dtStart)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, dtEnd);

        if (eventTitle != null)
            intent.putExtra(CalendarContract.Events.TITLE, eventTitle);
        if (location != null)
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        if (content != null)
            intent.putExtra(CalendarContract.Events.DESCRIPTION, content);
        // "url" is a plain extra key, not a CalendarContract constant.
        if (externalUrl != null)
            intent.putExtra("url", externalUrl);
        if (isAllDayEvent)
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);

        Intent chooserIntent = Intent.createChooser(
                intent,
                StringUtils.getLocalisableString(R.string.add_to_calendar));
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    private URL internalURLForUri(Uri uri) {
        // Scheme and host must both match, so URIs for another provider authority give null.
        if (basePath != null && uri.getScheme().equals("content") && uri.getHost().equals(authority())) {
            return FileUtils.fileURLWithPath(basePath + uri.getPath());
        }
        return null;
    }

    private boolean canShareURL(URL url) {
        return whiteList.contains(url);
    }

    private String authority() {
        return this.authority;
    }
}
