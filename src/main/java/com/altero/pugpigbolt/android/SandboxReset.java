/*
 * Clears the files an earlier install left in the app's storage directories, in two passes across
 * two launches. On a launch with neither marker in the files directory, every top-level entry of
 * each directory, apart from a few kept names, is renamed with a hidden suffix. If anything was
 * renamed, a started marker is written; otherwise a done marker is written. On the next launch,
 * the started marker sends a background thread to delete every suffixed entry, then write done and
 * remove started. Once done exists, later launches only record the files directory. The fileDirs
 * map holds the directories and, once filled, stops onApplicationCreate from running again on the
 * same instance.
 */
package com.altero.pugpigbolt.android;

import android.content.Context;
import android.os.Build;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SandboxReset {
    /**
     * Map key for the files directory. It also limits the "instant-run" exception to that
     * directory.
     */
    private static final String FILES_DIR = "FilesDir";
    private static final String MARK_STARTED = "PugpigBoltSandboxReset.started";
    private static final String MARK_DONE = "PugpigBoltSandboxReset.done";
    private static final String MARK_TO_CLEAN = ".PugpigBoltSandboxReset";
    /**
     * Created lazily by sharedInstance(). The cleanup thread reads its fileDirs through this
     * field.
     */
    private static SandboxReset sharedInstance;
    private final Map<String, File> fileDirs = new HashMap<>();

    // singleton
    public static SandboxReset sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SandboxReset();
        }
        return sharedInstance;
    }

    // APIs
    public void onApplicationCreate(Context context) {
        //
        // Only run the check once per instance: the filled fileDirs map acts as the limiting flag
        //
        if (fileDirs.size() == 0) {
            App.getLog().d("Checking sandbox");
            // Stored first because getFilesDirPath reads it to build the marker paths.
            fileDirs.put(FILES_DIR, context.getFilesDir());
            if (!FileUtils.fileExistsAtPath(getFilesDirPath() + MARK_DONE)) {
                // The other directories are collected only while the reset is unfinished. Both
                // marking and cleanup iterate over them.
                initFileDirs(context);
                if (!FileUtils.fileExistsAtPath(getFilesDirPath() + MARK_STARTED)) {
                    // Run once : probably after auto update or fresh install
                    int foundCount = markAllUnwantedFiles();
                    // On a fresh install nothing matches, so the count is 0 and done is written at
                    // once, with no second pass.
                    if (foundCount > 0)
                        markAsStarted();
                    else
                        markAsDone();
                } else {
                    // Remove the marked files in the background
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SandboxReset.sharedInstance.cleanUp();
                        }
                    });
                    // Launch continues while deletion runs. Done is written only after deletion
                    // ends, so if the process dies midway the started marker remains and the next
                    // launch runs cleanup again.
                    th.start();
                }
            }
            App.getLog().i("Sandbox Done");
        }
    }

    // help
    private void initFileDirs(Context context) {
        fileDirs.put("CacheDir", context.getCacheDir());
        fileDirs.put("ObbDir", context.getObbDir());
        // Either external directory can be null when external storage is unavailable. Both loops
        // skip null entries.
        fileDirs.put("ExternalFilesDir", context.getExternalFilesDir(null));
        fileDirs.put("ExternalCacheDir", context.getExternalCacheDir());
        // The code cache and no-backup directories exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fileDirs.put("CodeCacheDir", context.getCodeCacheDir());
            fileDirs.put("NoBackupFilesDir", context.getNoBackupFilesDir());
        }
    }

    /**
     * Only top-level entries are renamed, so a subdirectory is marked as a whole.
     */
    private int markAllUnwantedFiles() {
        // rename every file to be cleaned, except dex files, instant-run, the log and .Fabric

        int markedAsClean = 0;
        App.getLog().i("Mark all files start");
        File[] fileList;
        for (String dirName : fileDirs.keySet()) {
            File dir = fileDirs.get(dirName);
            if (dir != null) {
                fileList = dir.listFiles();
                if (fileList != null) {
                    for (File item : fileList) {
                        final String itemName = item.getName();
                        // .dex files, the log and .Fabric are kept in any directory. "instant-run"
                        // is kept only in the files directory.
                        if (!itemName.endsWith(".dex")
                                && !(dirName.equals(FILES_DIR) && itemName.equals("instant-run"))
                                && !itemName.equals("PugpigBolt.log")
                                && !itemName.equals(".Fabric")) {
                            App.getLog().i("Mark clean = %s", item.getAbsolutePath());
                            // Only successful renames are counted. An entry that fails to rename
                            // keeps its name and survives cleanup.
                            if (item.renameTo(new File(item.getAbsolutePath() + MARK_TO_CLEAN))) {
                                markedAsClean++;
                            }
                        }
                    }
                }
            }
        }
        App.getLog().i("Mark all files done = %s", markedAsClean);
        return markedAsClean;
    }

    private void removeDir(File dir) {
        if (dir != null && dir.exists()) {
            String[] files = dir.list();
            if (files != null) {
                for (String file : files) {
                    // Only suffixed names are deleted, so anything created after the marking pass
                    // is left alone.
                    if (file.endsWith(MARK_TO_CLEAN)) {
                        try {
                            App.getLog().i("Clearing %s", dir.getName() + "/" + file.replace(MARK_TO_CLEAN, ""));
                            String pathToDelete = dir.getAbsolutePath() + "/" + file;
                            FileUtils.removeItemAtPath(pathToDelete);
                        } catch (Exception e) {
                            App.getLog().i("Error %s", e.getMessage());
                        }
                    }
                }
            }
        }
    }

    private void cleanUp() {
        App.getLog().i("Clean up start");
        // remove each marked file
        for (File dir : fileDirs.values()) {
            if (dir != null) {
                removeDir(dir);
            }
        }
        markAsDone();
        App.getLog().i("Clean up done");
    }

    private void markAsStarted() {
        FileUtils.writeToFile(new byte[0], getFilesDirPath() + MARK_STARTED);
    }

    private void markAsDone() {
        FileUtils.writeToFile(new byte[0], getFilesDirPath() + MARK_DONE);
        // Done is written before started is removed. Done is checked first on launch, so a crash
        // between the two steps still ends the reset.
        FileUtils.removeItemAtPath(getFilesDirPath() + MARK_STARTED);
    }

    private String getFilesDirPath() {
        // Ends with a slash so marker names can be appended directly.
        return fileDirs.get(FILES_DIR).getPath() + "/";
    }
}
