/*
 * Tests that the Services tab shows the agent's balance, and that each service tile either starts
 * its screen or shows a Coming Soon toast. They also check that the Other Service tile toggles a
 * second tile list and scrolls to it, and that the bottom navigation swaps the three tab
 * fragments. Tiles are found by their visible title inside a given list id. The helpers read
 * tapTile's result as the intent it started, which is null when the tile only shows a toast.
 */
package in.co.garsaren.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import in.co.garsaren.R;
import in.co.garsaren.StubTest;
import in.co.garsaren.aeps.AEPSActivity;
import in.co.garsaren.rechargeBill.Datacard_recharge;
import in.co.garsaren.rechargeBill.Dth_Recharge;
import in.co.garsaren.rechargeBill.ElectricityPayment;
import in.co.garsaren.rechargeBill.PostpaidMobile;
import in.co.garsaren.rechargeBill.PrepaidMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServicesTabTest extends StubTest {

    /**
     * Passes only when tapping the tile titled title inside list starts the given activity class,
     * compared by class name.
     */
    private static void opens(MainActivity main, int list, String title, Class<?> screen) {
        assertEquals(screen.getName(), tapTile(main, list, title).getComponent().getClassName());
    }

    private static void comingSoon(MainActivity main, int list, String title) {
        // Resetting first stops a toast from an earlier tile from satisfying the check. A tile
        // counts as coming soon only if it starts nothing and shows the toast.
        ShadowToast.reset();
        assertEquals(null, tapTile(main, list, title));
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServicesTabShowsTheBalanceAndItsTilesOpenTheirScreens() {
        MainActivity main = signIn("9876543210", "pass123");
        assertEquals("4451.00", ((TextView) main.findViewById(R.id.tv_balance)).getText().toString());
        // The new 3000 appears as 3000.00 only after the Services tab is clicked again and its
        // asynchronous fetch completes.
        server.store.agents.get("AG1001").balance = 3000;
        main.findViewById(R.id.navigation_services).performClick();
        waitFor(() -> "3000.00".equals(((TextView) main.findViewById(R.id.tv_balance)).getText().toString()));

        opens(main, R.id.rechargelist, "Electricity Bill Payment", ElectricityPayment.class);
        opens(main, R.id.rechargelist, "AEPS Cash Withdrawal", AEPSActivity.class);
        opens(main, R.id.rechargelist, "Mobile Prepaid", PrepaidMobile.class);
        opens(main, R.id.rechargelist, "DTH Recharge", Dth_Recharge.class);
        comingSoon(main, R.id.rechargelist, "Mini-ATM");
        // Money Transfer starts no screen. It adds a fragment tagged Find Sender to the same
        // activity, so the looper is idled before the fragment is looked up.
        tapTile(main, R.id.rechargelist, "Money Transfer");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getFragmentManager().findFragmentByTag("Find Sender"));
    }

    @Test
    public void otherServiceShowsTheSecondListWhoseTilesOpenTheirScreens() {
        MainActivity main = signIn("9876543210", "pass123");
        View second = main.findViewById(R.id.rechargelist2);
        // The second list starts hidden, and the Other Service tile is its toggle.
        assertEquals(View.GONE, second.getVisibility());
        tapTile(main, R.id.rechargelist, "Other Service");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, second.getVisibility());
        View scroll = main.findViewById(R.id.nsw_scroll);
        // After showing the list, the screen scrolls down to it; waitFor polls because the scroll
        // is posted.
        waitFor(() -> scroll.getScrollY() > 0);

        opens(main, R.id.rechargelist2, "Data Card Recharge", Datacard_recharge.class);
        opens(main, R.id.rechargelist2, "Mobile Bill Payment", PostpaidMobile.class);
        comingSoon(main, R.id.rechargelist2, "Pan Card Service");
        comingSoon(main, R.id.rechargelist2, "Landline Bill Payment");

        // Tapping the same tile again hides the list, so one tile both opens and closes it.
        tapTile(main, R.id.rechargelist, "Other Service");
        assertEquals(View.GONE, second.getVisibility());
    }

    @Test
    public void theBottomNavigationSwitchesTheThreeTabs() {
        MainActivity main = signIn("9876543210", "pass123");
        assertNotNull(main.findViewById(R.id.rechargelist));
        main.findViewById(R.id.navigation_wallet).performClick();
        assertNotNull(main.findViewById(R.id.walletList));
        // Only the active tab's fragment is in the view tree, so the previous tab's list id is no
        // longer found.
        assertEquals(null, main.findViewById(R.id.rechargelist));
        main.findViewById(R.id.navigation_profile).performClick();
        assertNotNull(main.findViewById(R.id.profilelist));
        assertEquals(null, main.findViewById(R.id.walletList));
        main.findViewById(R.id.navigation_services).performClick();
        // After the return to Services, that navigation item must also be marked selected.
        assertTrue(main.findViewById(R.id.navigation_services).isSelected());
        assertNotNull(main.findViewById(R.id.rechargelist));
    }
}
