/*
 * Prints a receipt from two newline-separated strings passed as "pair1" (labels) and "pair2"
 * (values), which onCreate splits into the parallel arrays text1 and text2. When the ObroNex
 * printer initialises and is supported, printObronexPair sends the pairs on a worker thread, and
 * the printer's status callback closes the screen. When getting or initialising that printer
 * throws, the Bluetooth panel is shown instead: location permission is requested, the adapter
 * state is checked, a discovery receiver fills the device list, and tapping a device formats the
 * receipt and sends it to that address. myBackActivity returns "msg" plus a "status" of "Success"
 * or "Failed".
 */
package in.co.garsaren.obronex;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.analogics.thermalAPI.Bluetooth_Printer_2inch_ThermalAPI;
import com.analogics.thermalprinter.AnalogicsThermalPrinter;
import com.obronex.printer.EPrintStatus;
import com.obronex.printer.EPrinterImplementation;
import com.obronex.printer.EPrinterInterface;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import in.co.garsaren.R;
import in.co.garsaren.util.L;

import java.io.InputStream;

/**
 * Prints a receipt of label/value pairs. It uses the built-in ObroNex printer when that
 * initialises, and otherwise uses a Bluetooth thermal printer picked from the discovered devices.
 */
public class PrinterActivity extends AppCompatActivity {
    static final String TAG = PrinterActivity.class.getSimpleName();
    private LinearLayout ll_obronex_printer, ll_printer;

    BluetoothAdapter bluetoothAdapter;
    ArrayAdapter<String> btArrayAdapter;

    ListView listDevicesFound;
    Button btnScanDevice;
    TextView stateBluetooth;
    /**
     * address is the Bluetooth address of the most recently tapped list entry.
     */
    String address = "", pairStr1, pairStr2;
    String[] text1, text2;

    /**
     * PICK_IMAGE has the same value, so a result for either request passes through both checks in
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    EPrinterInterface printerInterface;
    String board = null;

    /**
     * Set only when ObroNex setup throws; together with isReceiverRegistered it decides whether
     * onDestroy unregisters the receiver.
     */
    private boolean isBTPrinter = false;
    /**
     * Set only after the permission is granted and the receiver is registered, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private boolean isReceiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obronex_printer_activity);

        ll_obronex_printer = findViewById(R.id.ll_obronex_printer);
        ll_printer = findViewById(R.id.ll_printer);

        Intent intent = getIntent();
        if (intent != null) {
            pairStr1 = intent.getStringExtra("pair1");
            pairStr2 = intent.getStringExtra("pair2");
            // For example, "Name\nAmount" becomes ["Name", "Amount"]; String.split drops trailing
            // empty strings, so a closing newline adds no entry.
            text1 = pairStr1.split("\n");

            text2 = pairStr2.split("\n");
            try {

                // Only an exception while getting or initialising the ObroNex printer switches to
                // Bluetooth mode. A printer that initialises but is not supported finishes the
                // screen instead.
                printerInterface = EPrinterImplementation.getInstance();
                printerInterface.init(this);
                if (printerInterface.isPrinterSupported()) {
                    Log.v("tag","printer is supported");
                    ll_obronex_printer.setVisibility(View.VISIBLE);
                    ll_printer.setVisibility(View.GONE);
                    printObronexPair();
                } else {
                    Log.v("tag","printer NOT supported");
                    // Finishes with RESULT_CANCELED and status "Failed" without showing the
                    // Bluetooth panel.
                    myBackActivity("Printer is not supported",false);
                }

            } catch (Exception e) {
                L.m2(TAG, "Obronex Error : " + e.getMessage());
                isBTPrinter = true;
                ll_obronex_printer.setVisibility(View.GONE);
                ll_printer.setVisibility(View.VISIBLE);

                btnScanDevice = findViewById(R.id.scandevice);
                stateBluetooth = findViewById(R.id.bluetoothstate);

                // getDefaultAdapter returns null on hardware without Bluetooth, and
                // CheckBlueToothState then reports that on screen.
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                listDevicesFound = findViewById(R.id.devicesfound);
                btArrayAdapter = new ArrayAdapter<String>(PrinterActivity.this, android.R.layout.simple_list_item_1);
                listDevicesFound.setAdapter(btArrayAdapter);

                listDevicesFound.setOnItemClickListener((adapterView, view, poss, l) -> {
                    String info = ((String) listDevicesFound.getItemAtPosition(poss));
                    // Entries are built by ActionFoundReceiver as "name\naddress", so index 1 is
                    // the device address.
                    address = info.split("\n")[1];

                    // The printer is connected and written off the main thread, which would
                    // freeze the screen meanwhile; the toasts go back to it.
                    new Thread(() -> {
                        try {
                            Bluetooth_Printer_2inch_ThermalAPI preparePrintData = new Bluetooth_Printer_2inch_ThermalAPI();
                            String line2 = preparePrintData.textLineSpacing(2);
                            String line = preparePrintData.textLineSpacing(1);
                            StringBuilder builder = new StringBuilder();
                            // The loop follows text1, and a label without a matching value prints
                            // as "Label : ", so three labels and two values give a third line of
                            // "Label : ".
                            for (int i = 0; i < text1.length; i++) {
                                String value = i < text2.length ? text2[i] : "";
                                builder.append(preparePrintData
                                        .font_Courier_34(text1[i].replace("\n", "") + " : " + value.replace("\n", "")));
                                builder.append(line);
                            }
                            // After the pairs comes a double line spacing and then the indented
                            // "Thanks" line.
                            builder.append(line2);
                            builder.append(preparePrintData
                                    .font_Courier_34("              \t\t\tThanks"));

                            AnalogicsThermalPrinter printer = new AnalogicsThermalPrinter();
                            // Connects to the tapped address and sends the whole receipt; any
                            // exception from connecting or writing shows the "not a printer"
                            // toast, and the screen stays open.
                            printer.Call_PrintertoPrint(address, builder.toString());
                            runOnUiThread(() -> Toast.makeText(getApplicationContext(), " Print Success ", Toast.LENGTH_SHORT).show());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            runOnUiThread(() -> Toast.makeText(getApplicationContext(), "This Device is not a printer.\n" + e1.getLocalizedMessage(), Toast.LENGTH_SHORT).show());
                        }
                    }).start();
                });

                btnScanDevice.setOnClickListener(v -> {
                    // Clearing first means the list shows only devices found by this scan; results
                    // arrive through ActionFoundReceiver.
                    btArrayAdapter.clear();
                    bluetoothAdapter.startDiscovery();
                });


                // The discovery receiver is registered only once the location permission is
                // granted.
                checkPermissions();
            }

        } else {
            myBackActivity("Data is not available to print reciept ",false);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isBTPrinter && isReceiverRegistered)
            unregisterReceiver(ActionFoundReceiver);
    }

    /**
     * Reports one of four states: no adapter, discovering, enabled, or disabled. The scan button
     * is enabled only when Bluetooth is on and idle. When Bluetooth is off, it asks the system to
     * turn it on, and the answer returns to onActivityResult, which runs this check again.
     */
    private void CheckBlueToothState() {
        if (bluetoothAdapter == null) {
            stateBluetooth.setText("Bluetooth NOT support");
        } else {
            if (bluetoothAdapter.isEnabled()) {
                if (bluetoothAdapter.isDiscovering()) {
                    stateBluetooth.setText("Bluetooth is currently in device discovery process.");
                } else {
                    stateBluetooth.setText("Bluetooth is Enabled.");
                    btnScanDevice.setEnabled(true);
                }
            } else {

                stateBluetooth.setText("Bluetooth is NOT Enabled!");
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    /**
     * Dexter requests fine location, which Android ties to receiving Bluetooth discovery results;
     * if it is denied nothing is registered and scans add no devices to the list.
     */
    private void checkPermissions() {
        Dexter.withContext(this).withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        CheckBlueToothState();
                        registerReceiver(ActionFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
                        isReceiverRegistered = true;
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Continuing the token lets the system permission dialog show again
                        // instead of cancelling the request.
                        permissionToken.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    /**
     * Appends each found device as "name\naddress"; a device reported twice is listed twice, and a
     * device without a name shows as "null".
     */
    private final BroadcastReceiver ActionFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);


                btArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                btArrayAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Reads the bitmap from iv_obronex, which must hold a BitmapDrawable, and prints it on a
     * worker thread; the status callback closes the screen on the main thread.
     */
    public void printImage(View v) {
        ImageView imageView = findViewById(R.id.iv_obronex);
        Bitmap bm = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        if (printerInterface != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    printerInterface.printBitmap(bm, (event, data) -> {
                        // The status update finishes the screen, with RESULT_OK for SUCCESS, and the
                        // update data as the message.
                        runOnUiThread(() -> myBackActivity(data.toString(), event == EPrintStatus.SUCCESS));
                    });
                }
            }).start();
        }
    }

    // to print text on obronex
    public void printObronexText() {
        // Sends text on a worker thread; as with the other ObroNex prints, the status callback
        // decides the result and closes the screen.
        String text="";
        if (printerInterface != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    printerInterface.printText(text, (event, data) -> {
                        Log.v("tmp ", "response from print interface" + event + " data" + data.toString());
                        runOnUiThread(() -> myBackActivity(data.toString(), event == EPrintStatus.SUCCESS));
                    });
                }
            }).start();
        }
    }

    // to print text pair on obronex
    public void printObronexPair() {
        // Each status update calls myBackActivity, so the first update decides the result and
        // finishes the screen; the call is posted to the main thread because the update arrives on
        // another thread.
        if (printerInterface != null) {
            // The status callback ends the screen, with RESULT_OK only for SUCCESS.
            new Thread(() -> printerInterface.printTextPairs(text1, text2, new EPrinterInterface.PrintListener() {
                @Override
                public void statusUpdate(EPrintStatus event, Object data) {
                    Log.v("tmp ", "response from print interface" + event + " data" + data.toString());
                    runOnUiThread(() -> myBackActivity(data.toString(), event == EPrintStatus.SUCCESS));
                }
            })).start();
        }
    }

  /***********************************************************************************
   *
   * Below Code are to select image from gallery
   */

    public static final int PICK_IMAGE = 1;

    /**
     * Opens a chooser for any image type; the picked image comes back to onActivityResult under
     * PICK_IMAGE.
     */
    public void selectImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE) {
            ImageView imageView = findViewById(R.id.iv_obronex);
            // A cancelled pick gives null data and leaves the current image; decode or stream
            // errors are only logged.
            if (data != null) {
                try {
                    Uri imageUri = data.getData();
                    InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    imageView.setImageBitmap(selectedImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // Re-checks the state after the enable-Bluetooth dialog, whatever the user chose.
        if (requestCode == REQUEST_ENABLE_BT) {
            CheckBlueToothState();
        }
    }

    final void myBackActivity(String s,boolean isSuccess) {
        Intent mIntent = new Intent();
        mIntent.putExtra("msg", s);
        // The "status" extra is a fixed string derived from isSuccess, not the printer's own event
        // value.
        mIntent.putExtra("status", isSuccess ? "Success":"Failed");
        if (isSuccess){
            setResult(RESULT_OK, mIntent);
        } else {
            setResult(RESULT_CANCELED, mIntent);
        }
        finish();
    }
}
