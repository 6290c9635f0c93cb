/*
 * Static helpers shared by screens: preference storage, one shared Gson, view and dialog helpers,
 * random ids, drawing a view to a PNG, and opening a file in another app through FileProvider.
 */
package in.co.garsaren.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stored values live in the preferences file "myPrefs", which other code also opens by name.
 */
public class Utils {
    private static final String PREFS = "myPrefs";
    /**
     * Built once and reused by getGson and getStringFromModel.
     */
    private static final Gson GSON = new Gson();

    public static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, String value) {
        // apply writes to disk in the background, but getPref returns the new value at once.
        getPref(context).edit().putString(key, value).apply();
    }

    /**
     * Gives "" for a key that was never saved.
     */
    public static String getData(Context context, String key) {
        return getPref(context).getString(key, "");
    }

    public static void setBalance(TextView textView, String amount) {
        textView.setText(amount);
    }

    public static Dialog getDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // the request once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static Gson getGson() {
        return GSON;
    }

    public static String getStringFromModel(Object model) {
        // With default Gson settings, field names become the JSON keys and null fields are left
        // out.
        return GSON.toJson(model);
    }

    public static String get14DigitRandomNumber() {
        return RandomNumber.getTranId_14();
    }

    /**
     * Draws the view into a PNG in the app's files folder; null when it cannot be written.
     */
    public static File saveBitMap(Context context, View view, String name) {
        // A width of 0 means the view has not been laid out, so it is measured at exactly 720 px
        // wide with no height limit and laid out at the origin before drawing.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Math.max(1, …) keeps both sizes at least 1, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The same name always gives the same file, so each call overwrites the previous image.
        File file = new File(context.getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            L.m2("saveBitMap", e.getMessage());
            return null;
        }
    }

    public static void showFile(Context context, File file) {
        open(context, file, "image/*");
    }

    public static void installApk(Context context, File apk) {
        open(context, apk, "application/vnd.android.package-archive");
    }

    private static void open(Context context, File file, String type) {
        // The authority is the package name plus ".fileprovider"; getUriForFile throws when no
        // provider with that authority covers the file's folder.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        // The read grant lets the receiving app open the URI, and NEW_TASK lets a Context that is
        // not an activity start it.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
