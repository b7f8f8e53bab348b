/*
 * Builds zip archives in memory and checks that ZipUtils.unzip extracts them, and that it returns
 * false for broken archives and for entries that would escape the destination.
 */
package com.altero.pugpigbolt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments come as name and content pairs, and an odd count throws
     * ArrayIndexOutOfBoundsException. A name ending in '/' with empty content makes a folder
     * entry.
     */
    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void unzipsABundleIntoTheFolder() throws IOException {
        // The slash is added back because File drops a trailing separator, so unzip gets a folder
        // path that ends in '/'.
        String destination = new File(tmp.getRoot(), "bundles/3/").getPath() + "/";
        byte[] data = zip("bundle/", "", "bundle/strings.xml", "<resources/>", "bundle/en-gb/config.json", "{}");

        assertTrue(ZipUtils.unzip(new ByteArrayInputStream(data), destination));
        assertEquals("<resources/>", new String(Files.readAllBytes(new File(destination, "bundle/strings.xml").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(destination, "bundle/en-gb/config.json").isFile());
    }

    @Test
    public void badZipsGiveFalse() throws IOException {
        String destination = tmp.newFolder("bundles").getPath();
        byte[] good = zip("bundle/strings.xml", "<resources><string name=\"a\">a fairly long value</string></resources>");

        assertFalse(ZipUtils.unzip(new ByteArrayInputStream("not a zip".getBytes()), destination));
        // The 40 bytes are fewer than the 30-byte local header plus the 18-byte entry name, so the
        // archive ends before any data.
        assertFalse(ZipUtils.unzip(new ByteArrayInputStream(Arrays.copyOf(good, 40)), destination));
        // The entry ../outside.txt would land in the temporary root beside bundles, so unzip must
        // refuse it, and the next line checks that nothing was written there.
        assertFalse(ZipUtils.unzip(new ByteArrayInputStream(zip("../outside.txt", "x")), destination));
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
    }
}
