/*
 * Checks that FileUtils.removeItemAtPath deletes a folder tree with a nested file and an empty
 * file, and leaves the folder above it in place.
 */
package com.altero.pugpigbolt.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /**
     * TemporaryFolder makes a fresh root before each test and deletes it afterwards, so runs do
     * not share files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void removeItemAtPathRemovesAFolderWithItsContents() {
        String dir = new File(tmp.getRoot(), "app_webview.bolt_to_clean").getPath();
        assertTrue(FileUtils.createDirectoryAtPath(FileUtils.appendPath(dir, "a/b"), true));
        assertTrue(FileUtils.writeToFile(new byte[]{1, 2}, FileUtils.appendPath(dir, "a/b/file")));
        assertTrue(FileUtils.writeToFile(new byte[0], FileUtils.appendPath(dir, "top")));

        assertTrue(FileUtils.removeItemAtPath(dir));
        assertFalse(FileUtils.fileExistsAtPath(dir));
        // The temporary root must survive, so removal stops at dir and does not reach its parent.
        assertTrue(FileUtils.fileExistsAtPath(tmp.getRoot().getPath()));
    }
}
