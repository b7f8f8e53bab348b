/*
 * A read-only variant of TextStore that reads its text from a file bundled in the app's assets
 * instead of the filesystem. read() opens the asset through the Context, reads it in chunks and
 * logs any failure as a warning. write() always throws.
 */
package com.altero.pugpigbolt.io;

import android.content.Context;

import com.altero.pugpigbolt.App;

import java.io.InputStream;
import java.io.InputStreamReader;

///
/// TextStoreAssets
/// Provides simple Assets database read services.
///
public class TextStoreAssets extends TextStore
{
    //
    // locals
    //
    private final String     assetsFileName;
    private final Context    context;

    /**
     * Passes null to the superclass because no filesystem file is involved; both inherited methods
     * are overridden, so the null field is never used.
     */
    public TextStoreAssets(final Context context, final String assetsFileName)
    {
        super(null);

        // args
        this.context        = context;
        this.assetsFileName = assetsFileName;
    }

    //
    // interface
    //
    @Override
    public String read()
    {
        final StringBuilder builder = new StringBuilder();

        InputStream inputStream = null;

        try {
            // A missing or unreadable asset is logged and returns an empty string before any
            // reading starts.
            inputStream = this.context.getAssets().open(this.assetsFileName);
        }
        catch (Exception error) {
            App.getLog().w("read error: %s (%s)", error.getLocalizedMessage(), this.assetsFileName);
            return builder.toString();
        }

        // No charset is given, so the platform default decodes the asset.
        try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream)) {
            // Same 1048576-char chunked read as TextStore, stopping when read() returns -1.
            final int BUFFER_SIZE = 1 * 1024 * 1024;
            char[] buffer = new char[BUFFER_SIZE];
            int n;
            while ((n = inputStreamReader.read(buffer)) > 0) {
                builder.append(String.copyValueOf(buffer, 0, n));
            }
        }
        catch (Exception error) {
            App.getLog().w("read error: %s (%s)", error.getLocalizedMessage(), this.assetsFileName);
        }
        finally {
            // The stream is closed here as well; any error while closing is only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception error) {
                    App.getLog().w("read error: %s (%s)", error.getLocalizedMessage(), this.assetsFileName);
                }
            }
        }
        return builder.toString();
    }

    @Override
    public void write(final String data)
    {
        // Writes always fail with an unchecked exception because bundled assets cannot be changed
        // at runtime.
        throw new RuntimeException("TextAssetsStore does not support writes!");
    }
}
