/*
 * Tests the terminal demo and print screens. The demo passes its typed amount, a saved image file
 * and two newline-separated label and value lists to the payment and print activities. The image
 * print screen prints through the terminal and finishes with RESULT_OK and a message. Receipt
 * lines go to the USB thermal printer when the manufacturer reads TELPO; otherwise the user scans
 * for a Bluetooth printer and picks it. The printer classes expose static fields (paperLoaded,
 * printed, printersInReach) that persist between tests, so each test resets them before use.
 */
package in.co.garsaren.obronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.analogics.thermalprinter.AnalogicsThermalPrinter;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import in.co.garsaren.R;
import in.co.garsaren.StubTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TerminalScreensTest extends StubTest {

    @Test
    public void theDemoOpensThePaymentAndBothPrintScreensWithWhatTheyRead() {
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before clicks.
        ObroNexDemoActivity demo = Robolectric.buildActivity(ObroNexDemoActivity.class).setup().get();
        ((EditText) demo.findViewById(R.id.et_demo_amount)).setText("250");
        demo.findViewById(R.id.btn_demo_pay).performClick();
        Intent pay = shadowOf(demo).getNextStartedActivity();
        assertEquals(ObroNexPaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The amount travels as the typed text, the string 250, not as a number.
        assertEquals("250", pay.getStringExtra("amount"));

        demo.findViewById(R.id.btn_demo_print_image).performClick();
        Intent image = shadowOf(demo).getNextStartedActivity();
        assertEquals(ObroNexPrintActivity.class.getName(), image.getComponent().getClassName());
        // Only the file size is checked, which proves the demo wrote a non-empty image at the path
        // in the image extra.
        assertTrue(new File(image.getStringExtra("image")).length() > 0);

        demo.findViewById(R.id.btn_demo_print_receipt).performClick();
        Intent receipt = shadowOf(demo).getNextStartedActivity();
        assertEquals(PrinterActivity.class.getName(), receipt.getComponent().getClassName());
        // Each extra splits into three lines on the newline: labels in pair1 and the matching
        // values in pair2, as in the later test's Agent/Amount and Ravi/250.
        assertEquals(3, receipt.getStringExtra("pair1").split("\n").length);
        assertEquals(3, receipt.getStringExtra("pair2").split("\n").length);
    }

    @Test
    public void anImageIsPrintedThroughTheTerminal() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 120 by 80 JPEG, so the print screen gets a decodable image at the path
            // it is given.
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ObroNexPrintActivity print = Robolectric.buildActivity(ObroNexPrintActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ObroNexPrintActivity.class).putExtra("image", file.getAbsolutePath())).setup().get();
        // The print button starts the job and runTerminal lets it complete. The screen is then
        // expected to have finished itself with RESULT_OK and a msg extra, of which only the
        // prefix is fixed.
        print.findViewById(R.id.btn_print).performClick();
        runTerminal(print);
        assertTrue(print.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(print).getResultCode());
        assertTrue(shadowOf(print).getResultIntent().getStringExtra("msg").startsWith("Printed an image of "));
    }

    @Test
    public void receiptLinesPrintOnTheTerminalPrinter() {
        // The TELPO manufacturer selects the USB thermal printer. paperLoaded true lets the print
        // go ahead, and clearing printed makes index 0 this run's output.
        ShadowBuild.setManufacturer("TELPO");
        UsbThermalPrinter.paperLoaded = true;
        UsbThermalPrinter.printed.clear();
        PrinterActivity printer = Robolectric.buildActivity(PrinterActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrinterActivity.class)
                .putExtra("pair1", "Agent\nAmount").putExtra("pair2", "Ravi\n250")).setup().get();
        // No click is needed: the screen prints as soon as it starts and then finishes, so the
        // test only waits for that.
        waitFor(printer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(printer).getResultCode());
        // The first printed entry must contain both the label Amount and its value 250; the
        // message argument shows the printed text if the check fails.
        assertTrue(UsbThermalPrinter.printed.get(0), UsbThermalPrinter.printed.get(0).contains("Amount") && UsbThermalPrinter.printed.get(0).contains("250"));
    }

    @Test
    public void withoutATerminalPrinterTheLinesPrintOnABluetoothPrinter() {
        // Bluetooth discovery on Android needs location permission, so it is granted before the
        // scan button is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AnalogicsThermalPrinter.printersInReach.clear();
        // printersInReach maps a device address to the buffer that collects what is printed to it.
        // This address must match the device broadcast below.
        AnalogicsThermalPrinter.printersInReach.put("00:11:22:33:44:55", new StringBuilder());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        PrinterActivity printer = Robolectric.buildActivity(PrinterActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrinterActivity.class)
                .putExtra("pair1", "Agent\nAmount").putExtra("pair2", "Ravi\n250")).setup().get();
        printer.findViewById(R.id.scandevice).performClick();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Analogics 2T");
        // Robolectric performs no real discovery, so the found device arrives through the same
        // ACTION_FOUND broadcast the system would send.
        printer.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        waitFor(() -> ((ListView) printer.findViewById(R.id.devicesfound)).getCount() == 1);
        // Picking the only entry prints to that address. Each line is written as label : value, so
        // Amount and 250 appear as Amount : 250.
        shadowOf((ListView) printer.findViewById(R.id.devicesfound)).performItemClick(0);
        waitForToast(" Print Success ");
        assertTrue(AnalogicsThermalPrinter.printersInReach.get("00:11:22:33:44:55").toString().contains("Amount : 250"));
    }
}
