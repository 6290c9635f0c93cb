/*
 * Activity base adding a cache-file reader, a keyboard hider and a static pass-through for writing
 * cache files.
 */
package in.co.garsaren.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Base for activities: reads and writes small files in the app's cache directory.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The file's content, or null when there is none.
     */
    public String readSourceFile(Context ctx, String fileName) {
        // The system may clear the cache directory when storage runs low, so a null result can be
        // normal and not only a sign of an error.
        File file = new File(ctx.getCacheDir(), fileName);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            L.m2("readSourceFile", e.getMessage());
            return null;
        }
    }

    /**
     * Needs a view attached to a window, because its window token picks the window whose keyboard
     * is closed.
     */
    public void hideKeyBoard(View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void createSourceFile(Context ctx, String data, String fileName) {
        // Passes the same arguments to BaseFragment, so activities and fragments write cache files
        // through one code path.
        BaseFragment.createSourceFile(ctx, data, fileName);
    }
}
