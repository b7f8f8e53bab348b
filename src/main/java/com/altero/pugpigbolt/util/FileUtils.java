/*
 * Static helpers for joining path strings, creating and deleting directories, building file: URLs
 * and writing byte arrays to files. Each one reports failure as false or null instead of throwing
 * for I/O errors, so callers must check the result.
 */
package com.altero.pugpigbolt.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Path and file helpers on plain path strings.
 */
public class FileUtils
{
    /**
     * Joins with exactly one "/" between the parts. A trailing "/" on component is kept, so
     * ("/a/", "/b/") gives "/a/b/".
     */
    public static String appendPath(String base, String component)
    {
        // Only one slash is removed from each side, so "a//" joined with "b" gives "a//b". An
        // empty component gives "a/". A null argument throws NullPointerException.
        if (base.endsWith("/"))
        {
            base = base.substring(0, base.length() - 1);
        }
        if (component.startsWith("/"))
        {
            component = component.substring(1);
        }
        return base + "/" + component;
    }

    /**
     * Like File.mkdirs, or File.mkdir without intermediate directories. False if nothing was
     * created, including when the directory already exists.
     */
    public static boolean createDirectoryAtPath(String path, boolean withIntermediateDirectories)
    {
        File dir = new File(path);
        // mkdirs can return false after creating some of the parent directories, so a false result
        // does not mean nothing changed on disk.
        return withIntermediateDirectories ? dir.mkdirs() : dir.mkdir();
    }

    /**
     * A file: URL whose getPath() is the given path unchanged (no percent-encoding), so equal
     * paths give equal URLs.
     */
    public static URL fileURLWithPath(String absolutePath)
    {
        try
        {
            // The three-argument constructor with an empty host gives "file:" followed by the
            // path, for example "file:/data/a b". The space stays unencoded.
            return new URL("file", "", absolutePath);
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    public static boolean fileExistsAtPath(String path)
    {
        return new File(path).exists();
    }

    public static boolean removeItemAtPath(String path)
    {
        return removeItemAtPath(new File(path));
    }

    /**
     * Deletes a file, or a directory with everything in it. False if anything is left behind.
     */
    public static boolean removeItemAtPath(File file)
    {
        // listFiles returns null for a plain file or an unreadable directory, so those skip
        // straight to the delete.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                // The children's results are ignored. If any child remains, the directory's own
                // delete fails, so the return value still reports it.
                removeItemAtPath(child);
            }
        }
        // For a directory this succeeds only once it is empty, which the loop above tries to
        // ensure.
        return file.delete();
    }

    /**
     * Creates or truncates the file at path and writes data to it. The parent directory must
     * exist.
     */
    public static boolean writeToFile(byte[] data, String path)
    {
        // A missing parent directory makes the FileOutputStream constructor throw
        // FileNotFoundException, which is an IOException, so it returns false.
        try (FileOutputStream out = new FileOutputStream(path))
        {
            out.write(data);
            return true;
        }
        catch (IOException e)
        {
            // Because the file was truncated on open, a write that fails partway can leave it
            // empty or partly written.
            return false;
        }
    }
}
