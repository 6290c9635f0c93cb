// Stand-in for AndroidX Fragment (not served here): the platform DialogFragment with the support names.
package androidx.fragment.app;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.platform, tag);
    }

    public final AppCompatActivity requireActivity() {
        Activity activity = getActivity();
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return (AppCompatActivity) activity;
    }
}
