// Stand-in for AndroidX Fragment (not served here): the platform Fragment with the support names.
package androidx.fragment.app;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class Fragment extends android.app.Fragment {

    public final AppCompatActivity requireActivity() {
        Activity activity = getActivity();
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return (AppCompatActivity) activity;
    }
}
