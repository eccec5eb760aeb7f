/*
 * Unpacks a zip on the calling thread and reports through the callback. onStart comes first, then
 * one onProgress per file written with the running count, then onError on an I/O failure or
 * onSuccess at the end.
 */
package com.galmevo.airplug.detect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip file into a folder, telling a callback how it goes. */
public class ZipHelper {
    /**
     * The only error number that unzip passes to onError.
     */
    public static final int ERR_IO = 1;

    public interface Callback {
        void onStart();

        void onSuccess(ZipParams params);

        void onError(int errno, String msg);

        void onProgress(int progress);
    }

    /** What was unpacked: the zip, the folder and the number of files. */
    public static class ZipParams {
        public String zipPath;
        public String destDir;
        public int fileCount;
    }

    public static void unzip(String zipPath, String destDir, Callback callback) {
        callback.onStart();
        ZipParams params = new ZipParams();
        params.zipPath = zipPath;
        params.destDir = destDir;
        File dest = new File(destDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buf = new byte[8192];
            // Directory entries only create folders and are not counted: entries a/, a/x and a/y
            // give progress 1 and 2 and a fileCount of 2.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates the file's folders even when the zip lists no directory entry for them.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, which ends the copy.
                    for (int len = in.read(buf); len > 0; len = in.read(buf)) {
                        out.write(buf, 0, len);
                    }
                }
                callback.onProgress(++params.fileCount);
            }
        } catch (IOException e) {
            // Files already written stay in place, and onSuccess is not called.
            callback.onError(ERR_IO, e.getMessage());
            return;
        }
        // Reached only after the zip stream has been closed.
        callback.onSuccess(params);
    }
}
