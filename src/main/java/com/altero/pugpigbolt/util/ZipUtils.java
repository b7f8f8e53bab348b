/*
 * Unpacks a zip stream into a folder on disk, entry by entry. Entries whose resolved path would
 * leave that folder are refused, and every failure is reported as false instead of an exception.
 */
package com.altero.pugpigbolt.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils
{
    /**
     * Extracts a zip stream into destinationDirectory, creating folders as needed. Returns false
     * for a stream that is not a zip, holds no entries, is cut short, has an entry that would
     * land outside the destination, or cannot be written. Files written before a failure stay.
     * The stream is not closed.
     */
    public static boolean unzip(InputStream in, String destinationDirectory)
    {
        try
        {
            // The canonical form resolves dot segments and links, so the prefix test below
            // compares real paths.
            File destination = new File(destinationDirectory).getCanonicalFile();
            // The trailing separator keeps a sibling such as /data/outx from passing as a child of
            // /data/out.
            String destinationPrefix = destination.getPath() + File.separator;
            ZipInputStream zip = new ZipInputStream(in);
            byte[] buffer = new byte[8192];
            int entryCount = 0;

            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null)
            {
                ++entryCount;
                // With /data/out as destination, an entry a/b.txt gives /data/out/a/b.txt and
                // passes, while ../b.txt gives /data/b.txt and stops the whole extraction.
                File target = new File(destination, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(destinationPrefix))
                {
                    return false;
                }

                if (entry.isDirectory())
                {
                    if (!target.isDirectory() && !target.mkdirs())
                    {
                        return false;
                    }
                }
                else
                {
                    // A zip may list a file without its folder entry, so the parent folder is made
                    // here as well.
                    File parent = target.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs())
                    {
                        return false;
                    }
                    try (FileOutputStream out = new FileOutputStream(target))
                    {
                        int count;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive.
                        while ((count = zip.read(buffer)) != -1)
                        {
                            out.write(buffer, 0, count);
                        }
                    }
                }
                // closeEntry skips any unread bytes, so getNextEntry starts at the next entry's
                // header.
                zip.closeEntry();
            }

            // ZipInputStream reads data that is not a zip as an empty archive.
            return entryCount > 0;
        }
        catch (IOException | IllegalArgumentException e)
        {
            return false;
        }
    }
}
