// Stand-in for AndroidX Fragment (not served here): hands on to the platform FragmentManager.
package androidx.fragment.app;

public class FragmentManager {
    final android.app.FragmentManager platform;

    public FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public android.app.Fragment findFragmentById(int id) {
        return platform.findFragmentById(id);
    }

    public android.app.FragmentTransaction beginTransaction() {
        return platform.beginTransaction();
    }
}
