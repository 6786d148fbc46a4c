/*
 * Keeps downloaded files in one directory under md5 names and trims it by age of use. open checks
 * the stored version, getFile looks up a committed file and refreshes its time, and an Editor
 * writes through a .tmp file that commit renames into place. flush deletes the least recently
 * touched files until the total fits maxSize.
 */
package com.obterex.sdk.core.imgloader.cache;

import com.obterex.sdk.core.utils.FPEncrypt;
import com.obterex.sdk.core.utils.FPFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Files on disk, one a key, named by the key's md5. A cache opened under another version starts
 * empty; past maxSize bytes, flush deletes the least recently used files.
 */
public final class DiskLruCache {

    private static final String VERSION_FILE = "version";

    private final File mDirectory;
    private final long mMaxSize;

    private DiskLruCache(File directory, long maxSize) {
        mDirectory = directory;
        mMaxSize = maxSize;
    }

    /**
     * Throws when the directory can't be made. A missing version file counts as a different
     * version, so the first open goes through the same reset as a version change.
     */
    public static DiskLruCache open(File directory, String version, long maxSize) throws IOException {
        if (directory == null || (!directory.isDirectory() && !directory.mkdirs())) {
            throw new IOException("no cache directory: " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        String old = versionFile.exists() ? new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8) : null;
        if (!version.equals(old)) {
            // Runs before the version is written, so the new version file is not swept away with
            // the old entries.
            FPFileUtil.deleteFolder(directory);
            try (FileWriter writer = new FileWriter(versionFile)) {
                writer.write(version);
            }
        }
        return new DiskLruCache(directory, maxSize);
    }

    public File getDirectory() {
        return mDirectory;
    }

    /** The committed file of the key, or null. */
    public File getFile(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        // Touching the file moves it to the back of flush's deletion order, which is what makes
        // that order least recently used.
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /** An editor that writes the key's file. */
    public Editor edit(String key) {
        // Hashes the key the same way as fileOf, so getFile finds a committed file under the same
        // key.
        return new Editor(FPEncrypt.md5(key));
    }

    public synchronized void flush() {
        // The version file and unfinished .tmp writes are neither counted nor deleted.
        File[] files = mDirectory.listFiles((dir, name) -> !name.equals(VERSION_FILE) && !name.endsWith(".tmp"));
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        // Deletes oldest first until the total fits. For example, with a 10 MB maximum and three 4
        // MB files, the 12 MB total loses the oldest file and stops at 8 MB.
        for (int i = 0; size > mMaxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private File fileOf(String key) {
        return new File(mDirectory, FPEncrypt.md5(key));
    }

    /** Writes a key's file: newOutputStream, then commit or abort. */
    public final class Editor {
        private final String mName;
        private final File mTemp;
        private File mOutput;

        private Editor(String name) {
            mName = name;
            // Writes go to a side file so that getFile, which only looks for the final name, never
            // returns a half-written file.
            mTemp = new File(mDirectory, name + ".tmp");
        }

        public OutputStream newOutputStream() throws IOException {
            // Opening the stream truncates any earlier temp file of the same key.
            return new FileOutputStream(mTemp);
        }

        public void commit() throws IOException {
            File file = new File(mDirectory, mName);
            // On a failed rename, the temp file is deleted and the caller gets the IOException.
            if (!mTemp.renameTo(file)) {
                abort();
                throw new IOException("commit failed: " + file);
            }
            mOutput = file;
        }

        public void abort() {
            mTemp.delete();
            mOutput = null;
        }

        /** The committed file; null before commit or after abort. */
        public File getOutputFile() {
            return mOutput;
        }
    }
}
