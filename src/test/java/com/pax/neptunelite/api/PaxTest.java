/*
 * Checks that the DAL cannot be loaded until installNeptune has set up the provider service, and
 * loads it through the user class once that is done. It also checks that a version entity comes
 * back unchanged from pack then unpack. A second test clicks the first control of the mposapi test
 * activity and waits for a USB link to be saved and three beeps.
 */
package com.pax.neptunelite.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pax.mposapi.BaseSystemManager;
import com.pax.mposapi.test.MainActivity;
import com.pax.neptunelite.serviceinterface.LiteApiLevel;
import com.pax.neptunelite.serviceinterface.Version;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaxTest {

    @Test
    public void theDalNeedsNeptuneAndLoadsThroughItsProxy() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try {
            // With no provider package installed, getDal must throw, and the exact message is
            // compared.
            DALProxyClient.getInstance().getDal(app);
            fail("No Neptune, no DAL");
        } catch (Exception e) {
            assertEquals("PLS INSTALL NEPTUNE", e.getMessage());
        }

        Version.VersionEntity entity = Version.getInstance().createEntity("20180208", 3, LiteApiLevel.getLevel());
        // Date, sub-version and API level must all come back unchanged from a pack and unpack.
        Version.VersionEntity back = Version.getInstance().unpack(Version.getInstance().pack(entity));
        assertEquals("20180208", back.getDate());
        assertEquals(3, back.getSubVer());
        assertEquals(LiteApiLevel.getLevel(), back.getLevel());

        com.obronex.medusa.MedusaSdkTest.installNeptune();
        // The same installer the SDK tests use; after it runs, getDal must return a DAL that has a
        // printer.
        assertNotNull(NeptuneLiteUser.getInstance().getDal(app).getPrinter());
    }

    @Test
    public void theMposTestSavesTheUsbLinkAndBeepsThreeTimes() {
        // A static counter, reset because earlier tests in the same JVM may have left beeps in it.
        BaseSystemManager.beeps = 0;
        MainActivity test = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.view.ViewGroup) ((android.view.ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // The main looper is idled until three beeps are counted or 10 seconds pass, so a hang
        // fails the assertion instead of blocking the run.
        long end = System.currentTimeMillis() + 10000;
        while (BaseSystemManager.beeps < 3 && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, BaseSystemManager.beeps);
        // The chosen link is stored under commType in the mposapi preferences; an unset value
        // reads as "".
        assertEquals("usb", RuntimeEnvironment.getApplication().getSharedPreferences("mposapi", Context.MODE_PRIVATE).getString("commType", ""));
    }
}
