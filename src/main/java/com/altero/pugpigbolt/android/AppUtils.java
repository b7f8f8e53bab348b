/*
 * Posts a system notification with the app's launcher icon and theme colour. showNotification
 * creates the channel on API 26 and above, then builds the notification from a title, text,
 * optional expanded text and optional tap action, and posts it under the given id. applicationIcon
 * looks up the launcher icon from package info once and caches it in a static field, falling back
 * to a bundled mipmap.
 */
package com.altero.pugpigbolt.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.StringUtils;

public class AppUtils {
    /**
     * Cached launcher icon resource id, null until the first lookup with a context.
     */
    private static Integer applicationIcon;

    /**
     * Posts a notification, or does nothing when context is null. Reusing a notificationId replaces
     * the earlier notification.
     */
    public static void showNotification(Context context, int notificationId, String title, String message, String detail, PendingIntent action) {
        if (context != null) {
            // For API 26, set notification channel
            String channelId = "";
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                // Create the notification channel with default importance
                channelId = context.getString(R.string.notification_channel_id);
                NotificationChannel channel = new NotificationChannel(channelId, StringUtils.getLocalisableString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                // Calling this again with the same id and values does nothing, so running it on
                // every notification is harmless.
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), applicationIcon(context));
            builder
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(largeIcon)
                    .setColor(App.getTheme().getContent_backgroundColour())
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE);

            // Add big text style (if provided)
            if (detail != null && !detail.isEmpty()) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(detail));
            }
            // Add action
            if (action != null) {
                // Auto-cancel is set only with an action, so the notification is dismissed on tap
                // only when the tap opens something.
                builder.setAutoCancel(true);
                builder.setContentIntent(action);
            }
            if (notificationManager != null) {
                notificationManager.notify(notificationId, builder.build());
            } else {
                App.getLog().w("Could not raise notification: %s", title);
            }
        }
    }

    private static int applicationIcon(Context context) {
        // A null context returns the fallback without caching it, so a later call with a context
        // still does the real lookup.
        if (applicationIcon == null) {
            if (context == null) {
                return R.mipmap.appicon;
            } else {
                try {
                    applicationIcon = context.getPackageManager().getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA).icon;
                } catch (PackageManager.NameNotFoundException e) {
                    // When the package lookup fails, the fallback is cached and returned from then
                    // on.
                    applicationIcon = R.mipmap.appicon;
                }
            }
        }
        return applicationIcon;
    }
}
