/*
 * Builds a temporary folder tree with files of several extensions and runs FileScanThread
 * recursively. Each reported file is collected under its folder name and file name. Only the .txt
 * (in any letter case) and .epub files are expected, each with an info string of its name and
 * formatted size. After stopScan, a new scan request must report nothing.
 */
package com.ixneren.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysanor.common.utils.ApkUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J5: a recursive scan reports each folder holding books (a .zb only with its shelf book), and
 * stopScan silences the scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScanThreadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recursiveScanReportsEveryFolderWithBooks() throws Exception {
        File root = tmp.newFolder("books");
        new File(root, "sub/deeper").mkdirs();
        new File(root, "empty").mkdir();
        for (String name : new String[]{"x.txt", "unknown.zb", "sub/y.epub", "sub/deeper/z.TXT", "sub/deeper/a.doc"}) {
            // Each file holds 2048 zero bytes, so the expected size string is
            // ApkUtils.formatFileSize(2048).
            Files.write(new File(root, name).toPath(), new byte[2048]);
        }
        final Map<String, String> found = new TreeMap<>();
        FileScanThread scanner = new FileScanThread((files, folder) -> {
            for (ScannedFile f : files) {
                found.put(folder.getName() + "/" + f.getName(), f.getInfo());
            }
        });
        scanner.requestRecursiveScan(new ScannedFile(null, root));
        // Polls up to 500 times at 10 ms, idling the main looper because results are delivered
        // there, and stops early once 3 files are in.
        for (int i = 0; i < 500 && found.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        scanner.stopScan();
        // The TreeMap sorts the keys, so the expected order is fixed.
        assertEquals("[books/x.txt, deeper/z.TXT, sub/y.epub]", found.keySet().toString());
        assertEquals("x.txt  " + ApkUtils.formatFileSize(2048), found.get("books/x.txt"));

        // After stopScan this request must be ignored; the 100 ms sleep and the idle give a
        // wrongly started scan time to report.
        scanner.requestRecursiveScan(new ScannedFile(null, root)); // stopped: dropped
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, found.size());
    }
}
