// Stand-in for AndroidX Navigation (not served here): a bottom navigation item opens the graph's
// destination of the same id.
package androidx.navigation.ui;

import androidx.navigation.NavController;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class NavigationUI {

    public static void setupWithNavController(BottomNavigationView view, NavController controller) {
        view.setOnItemSelectedListener(item -> {
            controller.navigate(item.getItemId());
            return true;
        });
    }
}
