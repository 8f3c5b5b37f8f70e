// Stand-in for the maker's cz.eternal library: closing and copying streams and files. Failures come
// out as unchecked exceptions.
package cz.eternal.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtils {

    private IOUtils() {
    }

    /** Closes it if not null and ignores whatever closing throws. */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    /** Copies every byte, then closes both streams. */
    public static void copy(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            closeSilently(in);
            closeSilently(out);
        }
    }

    public static void copyFile(File source, File target) {
        try {
            copyFile(new FileInputStream(source), target);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Copies the stream into the file, making its missing folders, and closes the stream. */
    public static void copyFile(InputStream in, File target) {
        try {
            target.getParentFile().mkdirs();
            copy(in, new FileOutputStream(target));
        } catch (IOException e) {
            closeSilently(in);
            throw new RuntimeException(e);
        }
    }

    public static boolean deleteFileIfExists(File file) {
        return file.exists() && file.delete();
    }
}
