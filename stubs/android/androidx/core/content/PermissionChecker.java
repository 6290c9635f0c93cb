// Stand-in for AndroidX Core (not served here): what Dexter asks of it, answered by the platform.
package androidx.core.content;

import android.content.Context;

public class PermissionChecker {
    public static final int PERMISSION_GRANTED = 0;

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
