/*
 * A shared instance does the payload encryption and decryption, and static helpers give a
 * timestamp, a connectivity check, a progress dialog, a permission request, alert dialogs and a
 * mail report. Both cipher directions build their AES key by hashing the same key string, so one
 * string must be used at both ends. The IV is read back from the first 16 decoded bytes, so no
 * other state is shared between encrypt and decrypt.
 */
package misavia.com.aeps_lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the module: the payload encryption shared with the server, dialogs, and checks.
 * A payload is AES/CBC/PKCS5Padding under the first 16 bytes of the SHA-256 of the key, with a
 * random IV before the cipher text, all in Base64.
 */
public class Utility {
    public static String headerKey;
    public static String bodyKey;
    /**
     * Created eagerly and holds no fields of its own, so every caller shares one instance.
     */
    private static final Utility INSTANCE = new Utility();

    public static Utility getInstance() {
        return INSTANCE;
    }

    /**
     * Header and body encryption run the same code; only the key the caller passes differs.
     */
    public String encryptHeader(String plain, String key) {
        return encrypt(plain, key);
    }

    public String encryptBody(String plain, String key) {
        return encrypt(plain, key);
    }

    /**
     * A new Cipher is built for each call. SHA-256 gives 32 bytes and copyOf keeps 16 of them, so
     * the key is AES-128, and one key string always maps to the same AES key.
     */
    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static String encrypt(String plain, String key) {
        try {
            // A new random IV for each message, so two equal texts under one key still give
            // different outputs.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // copyOf places the IV in bytes 0 to 15 and lengthens the array, then arraycopy fills
            // in the cipher text. For example, a 5-byte text pads to 16 bytes of cipher text,
            // giving 32 bytes in all and 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            // NO_WRAP keeps the output on one line with no line breaks, and decrypt reads it back
            // with the same flag.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure becomes an unchecked exception, so callers never get null or a partial
            // result.
            throw new IllegalStateException("Cannot encrypt", e);
        }
    }

    /**
     * The plain text; "" when the text is not sealed under this key.
     */
    public String decrypt(String sealed, String key) {
        try {
            // Bytes 0 to 15 are taken as the IV and the rest is decrypted through doFinal's
            // offset. Input shorter than 16 bytes makes the length negative and lands in the
            // catch.
            byte[] in = Base64.decode(sealed, Base64.NO_WRAP);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as bad Base64, a too-short input or a padding error, returns ""
            // instead of throwing.
            return "";
        }
    }

    public static String getCurrentTimeStamp() {
        // A new formatter on each call. Locale.US keeps the digits ASCII, and the device's default
        // time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static boolean isNetworkConnected(Context context) {
        // With no active network the call returns null, which counts as not connected.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        // Back and outside touches can't close it, so the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * True when the storage permission is granted; otherwise asks for it with request code 123.
     */
    public static boolean checkPermission(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) return true;
        // The user's answer arrives later through the activity's permission result callback, so
        // false means the request was made, not that it was refused.
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        return false;
    }

    public static void showMessageDialogue(Context context, String message, String title) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * When finishOnOk is true, context must be an Activity for the cast in the click handler to
     * succeed. The dialog can't be cancelled, so only OK closes it.
     */
    public static void displayFinishAlert(Context context, String message, boolean finishOnOk) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    if (finishOnOk) ((Activity) context).finish();
                }).show();
    }

    /**
     * Offers the report of an error to a mail app.
     */
    public static void sendReportEmail(Context context, String where, String report) {
        // SENDTO with a bare mailto: URI offers only mail apps and leaves the recipient for the
        // user to fill in.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, "AEPS error in " + where)
                .putExtra(Intent.EXTRA_TEXT, report);
        try {
            context.startActivity(mail);
        } catch (ActivityNotFoundException e) {
            Log.e("sendReportEmail", report);
        }
    }

    public interface NewSelectedDate {
        void updateStartDate(String date);

        void updateEndDate(String date);

        void updateCounter(int year, int month, int day);
    }
}
