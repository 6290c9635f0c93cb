// Stand-in for AndroidX AppCompat (not served here): the fragment activity with the support
// action bar.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    /**
     * The theme's action bar; like AppCompat's, it is there even when the window has no title.
     */
    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }

    public boolean onSupportNavigateUp() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }
}
