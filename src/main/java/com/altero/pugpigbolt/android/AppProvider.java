/*
 * Content provider that starts the app singleton and serves shared files to other apps. The system
 * calls attachInfo before onCreate: attachInfo checks and records the manifest authority, and
 * onCreate passes it with the application context to App.INSTANCE.init. openFile and getType
 * forward to the Share object from App.getShare(). The query, insert, update and delete methods
 * return null or 0.
 */
package com.altero.pugpigbolt.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.altero.pugpigbolt.App;

import java.io.FileNotFoundException;

public class AppProvider extends ContentProvider {
    private String authority = null;

    @Override
    public boolean onCreate() {
        if (getContext() == null) {
            // Won't be possible to pass interrogations to this provider
            throw new IllegalStateException("AppProvider requires a valid context.");
        }

        App.INSTANCE.init(getContext().getApplicationContext(), authority);
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Store our authority for later use in onCreate()
        if (info == null) {
            throw new NullPointerException("AppProvider ProviderInfo cannot be null.");
        }

        // An authority equal to this class's package plus ".provider" is rejected. The message
        // ties it to a missing applicationId in the build.
        String classPackage = getClass().getPackage().getName()+".provider";
        if (classPackage.equals(info.authority)) {
            throw new IllegalStateException("Incorrect provider authority in manifest. Most likely " +
                    "due to a missing applicationId variable in application's build.gradle.");
        }
        // Must be stored before super.attachInfo, because the platform's attachInfo calls
        // onCreate, which reads it.
        authority = info.authority;
        super.attachInfo(context, info);
    }

    //
    // BOLT doesn't implement anything for these query methods.
    // Only normal file operations are required + getType().
    //

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Share returns null unless the URI maps to a file it has already handed out.
        return App.getShare().openFile(uri);
    }

    @Override
    public String getType(Uri uri) {
        return App.getShare().getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }
}
