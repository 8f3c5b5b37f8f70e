/*
 * Unpacks zip archives, copies files and deletes directory trees; unpack and copyFile share one
 * private loop that moves 8192-byte chunks and keeps a running total. Each of those two closes
 * what it opened in a finally block through closeStream, so a failure midway still releases the
 * files, and an IOException comes out as ImporterException naming the paths.
 */
package org.taltevik.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.taltevik.ImporterException;

/**
 * File work of the importer. Failures come out as ImporterException (DISK_WRITE_ERROR).
 */
public final class IOUtils {

    private static final int BUFFER_SIZE = 8192;

    public interface IOProgress {

        void onProgress(long downloadedBytes, int chunkSize);

        long getTotalSize();
    }

    private IOUtils() {
    }

    /** Unpacks every entry of the archive into dir. */
    public static void unpack(File zip, File dir) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
            ZipEntry entry;
            // getNextEntry moves the stream to the next entry's data, so copy reads only that
            // entry's bytes and stops at the -1 marking its end.
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // An archive need not list a directory entry before the files in it, so each
                    // file's parent is made here.
                    target.getParentFile().mkdirs();
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                    try {
                        copy(in, out, null);
                    } finally {
                        closeStream(out);
                    }
                }
            }
        } catch (IOException e) {
            throw new ImporterException(ImporterException.Reason.DISK_WRITE_ERROR, "Cannot unpack " + zip, e);
        } finally {
            closeStream(in);
        }
    }

    /** Deletes the file, or the directory with everything in it. */
    public static void deleteDir(File file) {
        // listFiles gives null for a plain file, which ends the recursion; children go first
        // because File.delete does not remove a directory that still has entries.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    /** Closes it if not null, ignoring what closing throws. */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /** Copies source to target, telling progress (may be null) after each chunk. */
    public static void copyFile(File source, File target, IOProgress progress) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new BufferedOutputStream(new FileOutputStream(target));
            copy(in, out, progress);
        } catch (IOException e) {
            throw new ImporterException(ImporterException.Reason.DISK_WRITE_ERROR, "Cannot copy " + source + " to " + target, e);
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    private static void copy(InputStream in, OutputStream out, IOProgress progress) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long copied = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            // With a 20000-byte source and full reads, progress sees (8192, 8192), (16384, 8192),
            // then (20000, 3616).
            copied += read;
            if (progress != null) {
                progress.onProgress(copied, read);
            }
        }
    }
}
