/*
 * Resolves folders under the app's own storage and copies, extracts and deletes files there. copy
 * and unzip share one stream loop that always closes both streams it is given, so callers must
 * pass fresh streams and not reuse them afterwards.
 */
package com.brivilin.weicai.util;

import com.brivilin.weicai.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

    /**
     * The app's own folder (external files when mounted, else internal); it always exists.
     */
    public static File getAppDir() {
        File dir = App.getContext().getExternalFilesDir(null);
        return dir != null ? dir : App.getContext().getFilesDir();
    }

    /**
     * A named folder under the app folder, created if missing; null if it cannot be made.
     */
    public static File getDir(String name) {
        File dir = new File(getAppDir(), name);
        // If a plain file already exists at that path, mkdirs fails and the answer is null.
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /**
     * Copies everything and closes both streams. A read or write error ends the copy early.
     */
    public static void copy(InputStream in, OutputStream out) {
        try {
            // Errors are printed, not thrown, so the caller cannot tell a partial copy from a full
            // one.
            write(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void write(InputStream in, OutputStream out) throws IOException {
        // Try-with-resources closes the output, then the input, even when a read or write throws.
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at the end of the stream; a shorter count writes just those n
            // bytes.
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        }
    }

    /**
     * Extracts every entry of the archive under destDir, keeping its folders.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // An archive may list a file without a separate entry for its folder, so the
                    // parent folder is created here.
                    target.getParentFile().mkdirs();
                    // write closes each entry's stream and file before the next entry is opened.
                    write(zip.getInputStream(entry), new FileOutputStream(target));
                }
            }
        }
    }

    /**
     * Deletes a folder with everything in it; a missing folder is left alone.
     */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        // listFiles gives null for a plain file or a missing path, so a file is deleted directly
        // and a missing path makes delete do nothing.
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // Runs only after the children are gone, since delete refuses a folder that is not empty.
        dir.delete();
    }
}
