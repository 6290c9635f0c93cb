/*
 * Two byte helpers: one saves a downloaded OkHttp body to a file, the other turns a Bitmap into
 * Base64 text.
 */
package in.co.garsaren.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class ImageUtils {

    /**
     * Streams the body into the file; false when anything fails.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, File file) {
        // Try-with-resources closes both streams whether the copy succeeds or fails; a failure
        // partway through can leave a partly written file.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            L.m2("writeResponseBodyToDisk", e.getMessage());
            return false;
        }
    }

    /**
     * The bitmap as a JPEG in Base64.
     */
    public static String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        // JPEG at quality 70 trades detail for size, and NO_WRAP keeps the Base64 text on one line
        // with no inserted line breaks.
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
