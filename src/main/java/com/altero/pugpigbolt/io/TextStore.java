/*
 * Reads a single file as UTF-8 text and writes text back to it, creating parent directories first.
 * Errors are sent to the app log as warnings and never thrown, so a failed read returns whatever
 * was read so far, or an empty string.
 */
package com.altero.pugpigbolt.io;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

///
/// TextStore
/// Provides simple file read/write services.
///
public class TextStore
{
    //
    // locals
    //
    private final File file;

    /**
     * The file is fixed for the life of the object; TextStoreAssets passes null here and overrides
     * both methods.
     */
    public TextStore(final File file)
    {
        // args
        this.file = file;
    }

    //
    // interface
    //
    public String read()
    {
        // A missing file reads as an empty string rather than an error.
        if (!this.file.exists()) return "";

        final StringBuilder builder = new StringBuilder();

        try (FileInputStream fileInputStream = new FileInputStream(this.file);
        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8")) {
            // Reads in chunks of up to 1048576 chars, appending each chunk until read() returns -1
            // at end of file.
            final int BUFFER_SIZE = 1 * 1024 * 1024;
            char[] buffer = new char[BUFFER_SIZE];
            int n;
            while ((n = inputStreamReader.read(buffer)) > 0) {
                builder.append(String.copyValueOf(buffer, 0, n));
            }
        }
        catch (Exception error) {
            // The exception is logged rather than thrown, and the content read before the failure
            // is still returned.
            App.getLog().w("read error: %s (%s)", error.getLocalizedMessage(), this.file.getPath());
        }
        return builder.toString();
    }

    /**
     * Replaces the file's contents completely, since FileWriter opens it without append.
     */
    public void write(final String data)
    {
        try {
            //
            // setup directory
            //
            //noinspection ResultOfMethodCallIgnored
            FileUtils.createDirectoryAtPath(this.file.getParent(), true);

            //
            // write our data to file
            //
            try (final FileWriter fileWriter = new FileWriter(this.file);
            final BufferedWriter bufferWriter = new BufferedWriter(fileWriter)) {
                // Writes the whole string at once; failures in either catch below are only logged,
                // so callers cannot tell whether the write succeeded.
                bufferWriter.write(data);
                bufferWriter.close();
            }
            catch (Exception error) {
                App.getLog().w("write error: %s (%s)", error.getLocalizedMessage(), this.file.getPath());
            }
        }
        catch (Exception error) {
            App.getLog().w("write error: %s (%s)", error.getLocalizedMessage(), this.file.getPath());
        }
    }
}
