package org.taltevik.utils;

import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.taltevik.Parameter;
import org.taltevik.Parameters;

public final class ImportUtils {

    private ImportUtils() {
    }

    /**
     * One directory name for a request: the md5 of the address and its parameters, so the same
     * request always lands in the same place.
     */
    public static String encodeRequest(URL url, Parameters parameters) {
        StringBuilder request = new StringBuilder(url.toString());
        if (parameters != null) {
            for (Parameter parameter : parameters.getValues()) {
                request.append('&').append(parameter.getName()).append('=').append(parameter.getValue());
            }
        }
        return md5(request.toString());
    }

    /** The last segment of the address's path ("castle-loop.gpx" of ".../files/castle-loop.gpx"). */
    public static String extractFileName(URL url) {
        String path = url.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isLocalImport(URL url) {
        return "file".equalsIgnoreCase(url.getProtocol());
    }

    public static boolean isRemoteImport(URL url) {
        return "http".equalsIgnoreCase(url.getProtocol()) || "https".equalsIgnoreCase(url.getProtocol());
    }

    /** The md5 of the UTF-8 text as 32 lower-case hex digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
