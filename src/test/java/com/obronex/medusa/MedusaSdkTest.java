/*
 * Robolectric tests drive the SDK's device layers against recording device classes whose static
 * fields the tests set and read. Two printer implementations run one shared print sequence in
 * which paper is removed partway through. The card-reader transport is checked for framing,
 * acknowledgements and the answer to a bad frame. P2P notifications are received, completed and
 * cancelled over an MQTT broker, and the GPS position is tracked until updates stop. The transport
 * and P2P service are singletons, so settings made in one step carry into the next.
 */
package com.obronex.medusa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.obronex.medusa.config.MedusaConfig;
import com.obronex.medusa.device.neptune.action.printer.A920PrinterImpl;
import com.obronex.medusa.device.obronex.transport.ObronexTransportEvent;
import com.obronex.medusa.device.obronex.transport.ObronexTransportLayer;
import com.obronex.medusa.device.obronex.transport.ObronexTransportLayerImpl;
import com.obronex.medusa.device.obronex.transport.data.ObronexBaseCommand;
import com.obronex.medusa.device.printer.IPrinterInterface;
import com.obronex.medusa.device.telpo.action.printer.TelpoPrinterImpl;
import com.obronex.medusa.p2p.P2PCredentials;
import com.obronex.medusa.p2p.P2PMessagingService;
import com.obronex.medusa.platform.android.GeoUtils;
import com.obronex.medusa.platform.android.IContextWrapper;
import com.obronex.medusa.sdk.EzeBlob;
import com.obronex.medusa.sdk.EzeImage;
import com.obronex.medusa.sdk.EzeStatus;
import com.obronex.medusa.sdk.IP2PListener;
import com.obronex.medusa.sdk.P2PStatus;
import com.obronex.medusa.session.Session;
import com.obronex.medusa.session.SessionManager;
import com.obronex.mqtt.DefaultMQTTClientManager;
import com.pax.dal.impl.DALProxy;
import com.pax.neptunelite.serviceinterface.NeptuneLiteProvider;
import com.pax.neptunelite.serviceinterface.NeptuneLiteService;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import in.co.garsaren.StubTest;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import stub.cardreader.UsbCardReader;

@RunWith(RobolectricTestRunner.class)
public class MedusaSdkTest extends StubTest {
    /**
     * The broker URL, which can be overridden with the obronex.p2p.host property. The P2P test
     * writes this value back into that property before the service connects, so the service and
     * the test's own client meet on one broker.
     */
    private static final String MQTT = System.getProperty("obronex.p2p.host", "tcp://127.0.0.1:1883");

    /** Prints text, pairs and an image, then text without paper, and gives what the listener heard. */
    private static List<Object[]> printAll(IPrinterInterface printer, Runnable takePaper) throws Exception {
        // The application context is registered before init, whose SUCCESS is asserted next.
        MedusaConfig.register(IContextWrapper.class, RuntimeEnvironment::getApplication);
        // A copy-on-write list, because results arrive through the listener while waitFor reads
        // the size from the test thread.
        List<Object[]> heard = new CopyOnWriteArrayList<>();
        IPrinterInterface.PrintListener listener = (status, data) -> heard.add(new Object[]{status, data});
        assertEquals(EzeStatus.SUCCESS, printer.init());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64x32 JPEG. The USB thermal printer test expects its log to record this image as
        // [image 64x32], so those numbers must stay in step.
        Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // printText answers PENDING at once and reports later through the listener. Each job waits
        // for its own callback before the next one starts, so callbacks 0 to 3 stay in job order.
        assertEquals(EzeStatus.PENDING, printer.printText("Receipt No 7", listener));
        waitFor(() -> heard.size() == 1);
        printer.printTextPairs(new String[]{"Amount", "Date"}, new String[]{"250", "2026-12-18"}, listener);
        waitFor(() -> heard.size() == 2);
        printer.printImage(new EzeImage(new EzeBlob(jpeg.toByteArray())), listener);
        waitFor(() -> heard.size() == 3);
        // The caller's action removes the paper, so only the fourth job fails.
        takePaper.run();
        printer.printText("Receipt No 8", listener);
        waitFor(() -> heard.size() == 4);
        for (int i = 0; i < 3; i++) assertEquals(EzeStatus.SUCCESS, heard.get(i)[0]);
        // The fourth result is PRINTER_ERROR, and its data parses as JSON whose errorMessage must
        // match exactly, trailing space included.
        assertEquals(EzeStatus.PRINTER_ERROR, heard.get(3)[0]);
        assertEquals("Out of paper ", new JSONObject(heard.get(3)[1].toString()).getString("errorMessage"));
        return heard;
    }

    @Test
    public void theTelpoPrinterPrintsAndReportsAPaperFault() throws Exception {
        // The printer class keeps paper state and its print log in static fields that outlive
        // other tests, so both are reset first.
        UsbThermalPrinter.paperLoaded = true;
        UsbThermalPrinter.printed.clear();
        printAll(new TelpoPrinterImpl(), () -> UsbThermalPrinter.paperLoaded = false);
        // Log entry 1 is the pairs job and must hold a label and its value. The entry itself is
        // the failure message, so a mismatch shows what was printed.
        assertTrue(UsbThermalPrinter.printed.get(1), UsbThermalPrinter.printed.get(1).contains("Amount") && UsbThermalPrinter.printed.get(1).contains("250"));
        assertTrue(UsbThermalPrinter.printed.get(2).contains("[image 64x32]"));
    }

    /** Puts PAX's Neptune service on this host, as a PAX terminal has it. */
    public static void installNeptune() {
        // Three things make the service findable on this host: an installed package, a resolve
        // entry that maps the provider action to the service class, and a binder registered in the
        // service manager under the same name. PaxTest calls this too.
        PackageInfo neptune = new PackageInfo();
        neptune.packageName = "com.pax.ipp.neptune";
        shadowOf(app().getPackageManager()).installPackage(neptune);
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.pax.ipp.neptune";
        service.serviceInfo.name = NeptuneLiteService.class.getName();
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("com.pax.neptunelite.provider.NeptuneLiteProvider"), service);
        ShadowServiceManager.addBinderService("com.pax.neptunelite.provider.NeptuneLiteProvider", NeptuneLiteProvider.class, NeptuneLiteService.binder());
    }

    @Test
    public void theA920PrinterPrintsThroughTheDalAndReportsAPaperFault() throws Exception {
        MedusaConfig.register(IContextWrapper.class, RuntimeEnvironment::getApplication);
        List<Object> unheard = new CopyOnWriteArrayList<>();
        // With the service not yet installed, the print must still report through the listener,
        // and it reports PRINTER_ERROR.
        new A920PrinterImpl().printText("Receipt No 6", (status, data) -> unheard.add(status));
        waitFor(() -> unheard.size() == 1);
        assertEquals(EzeStatus.PRINTER_ERROR, unheard.get(0));

        // After installing, the shared sequence runs through the DAL, and the first entry of the
        // DAL print log is the first text job.
        installNeptune();
        DALProxy.paperLoaded = true;
        DALProxy.printed.clear();
        printAll(new A920PrinterImpl(), () -> DALProxy.paperLoaded = false);
        assertTrue(DALProxy.printed.get(0).contains("Receipt No 7"));
    }

    @Test
    public void aCommandGoesOutFramedWithAcksAndTheReplyComesBack() throws Exception {
        // A singleton, so the communicator set here stays in place for later calls. The test puts
        // the first reader back before the bad-frame step.
        ObronexTransportLayer transport = ObronexTransportLayerImpl.getInstance();
        UsbCardReader reader = new UsbCardReader();
        transport.setObronexDeviceCommunicator(reader);
        BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        transport.setObronexTransportListener((event, data) -> events.add(new Object[]{event, data}));
        // 120 bytes holding 0 to 119, long enough that the transport splits the command across
        // several frames.
        byte[] command = new byte[120];
        for (int i = 0; i < command.length; i++) command[i] = (byte) i;
        transport.writeData(new ObronexBaseCommand() {
            @Override
            public byte[] toData() {
                return command;
            }
        }, (event, data) -> events.add(new Object[]{event, data}));
        Object[] reply = null;
        // Events are drained until a WRITE_COMPLETE arrives after a READ_DATA. A 10-second silence
        // also ends the loop, with reply still null.
        for (Object[] event; (event = events.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (event[0] == ObronexTransportEvent.READ_DATA) reply = event;
            if (event[0] == ObronexTransportEvent.WRITE_COMPLETE && reply != null) break;
        }
        // Frames starting with 1 are the ones the quick reader below acknowledges. Three of them
        // mean the 120-byte command went out as three frames.
        assertEquals(3, reader.received.stream().filter(frame -> frame[0] == 1).count());
        // The reply bytes, read as hex, must equal this fixed string.
        assertEquals("900000" + "78", com.obronex.utils.crypto.HexUtils.toHex((byte[]) reply[1]));

        // A reader that takes the ACK before the write returns still lets the write complete.
        UsbCardReader quick = new UsbCardReader() {
            @Override
            public synchronized void write(byte[] frame) {
                received.add(frame.clone());
                if (frame[0] != 1) return;
                // The ACK's checksum is the sum of its type, flag and the two echoed bytes, stored
                // high byte first. For example, frame[3]=0 and frame[4]=5 give 2+1+0+5=8, written
                // as the bytes 0 and 8.
                int sum = 2 + 1 + (frame[3] & 0xFF) + (frame[4] & 0xFF);
                byte[] ack = {2, 0, 1, frame[3], frame[4], 0, 0, (byte) (sum >> 8), (byte) sum};
                // The ACK is fed in on another thread while write waits up to 300 ms for it, so
                // the transport receives the ACK before its own write call has returned.
                Thread line = new Thread(() -> transport.readData(ack));
                line.start();
                try {
                    line.join(300);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        transport.setObronexDeviceCommunicator(quick);
        events.clear();
        transport.writeData(new ObronexBaseCommand() {
            @Override
            public byte[] toData() {
                return new byte[]{7, 7};
            }
        }, (event, data) -> events.add(new Object[]{event, data}));
        // One WRITE_COMPLETE is expected within 10 seconds. A timeout gives null, which fails the
        // assertion instead of throwing.
        Object[] done = events.poll(10, TimeUnit.SECONDS);
        assertEquals(ObronexTransportEvent.WRITE_COMPLETE, done == null ? null : done[0]);
        transport.setObronexDeviceCommunicator(reader);

        // The bad frame is fed straight into readData. The last frame written to the reader starts
        // with 2 like the ACK above, but carries 0 at index 2 where the ACK carried 1.
        byte[] corrupt = {1, 3, 0, 0, 0, 0, 1, 42, 0, 0};
        transport.readData(corrupt);
        byte[] nack = reader.received.get(reader.received.size() - 1);
        assertEquals(2, nack[0]);
        assertEquals(0, nack[2]);
    }

    @Test
    public void p2pNotificationsArriveAndAreCompletedAndCancelledOverMqtt() throws Exception {
        System.setProperty("obronex.p2p.host", MQTT);
        MedusaConfig.register(IContextWrapper.class, RuntimeEnvironment::getApplication);
        // A session stored under the auth token that the credentials below carry. The delivered
        // notification is checked for that session's user name.
        SessionManager.getInstance().addSession("token-1", new Session("ravi"));
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        IP2PListener listener = new IP2PListener() {
            @Override
            public void handleStatus(P2PStatus status) {
                heard.add(status);
            }

            @Override
            public void handleNotification(JSONObject notification, String authToken) {
                heard.add(notification);
            }
        };
        // The test's own client plays the server. It subscribes to P2P to capture what the
        // terminal publishes, and it publishes the request.
        MqttClient server = new MqttClient(MQTT, "server-" + System.nanoTime(), new MemoryPersistence());
        server.connect();
        BlockingQueue<String> published = new LinkedBlockingQueue<>();
        server.subscribe("P2P", (topic, message) -> published.add(new String(message.getPayload())));

        P2PMessagingService service = P2PMessagingService.getInstance();
        service.registerListener("terminal-1", listener);
        service.createConnection(new P2PCredentials("terminal-1", "secret", "ravi", "token-1"));
        assertEquals(P2PStatus.CONNECTED, heard.poll(10, TimeUnit.SECONDS));
        // The pause gives the service time to subscribe after reporting CONNECTED, before the
        // request is published.
        Thread.sleep(300);
        server.publish("P2P", new MqttMessage("{\"p2pRequestId\":\"R1\",\"orgCode\":\"ORG\",\"amount\":\"250\"}".getBytes()));
        JSONObject notification = null;
        // Status events and JSON without p2pRequestId are skipped. If nothing matches within 10
        // seconds, notification stays null.
        for (Object o; (o = heard.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (o instanceof JSONObject && ((JSONObject) o).has("p2pRequestId")) {
                notification = (JSONObject) o;
                break;
            }
        }
        assertEquals("ravi", notification.getString("username"));

        published.clear();
        // Completion and cancellation each reach the P2P topic as JSON with a status field.
        // Completion must also carry the given transaction id.
        service.completeP2PNotification("terminal-1", notification, "TX9");
        assertTrue(waitForStatus(published, "COMPLETED").contains("\"txnId\":\"TX9\""));
        service.cancelP2PNotification("terminal-1", notification);
        waitForStatus(published, "CANCELED");

        // The connection is dropped beneath the service. restoreConnections must then bring
        // terminal-1 back, while the service's own disconnect must keep it down.
        DefaultMQTTClientManager.getInstance().disconnect("terminal-1");
        assertTrue(!service.isConnected("terminal-1"));
        service.restoreConnections(listener);
        assertTrue(service.isConnected("terminal-1"));
        service.disconnect("terminal-1");
        assertTrue(!service.isConnected("terminal-1"));
        server.disconnect();
    }

    /**
     * Returns the first published text with the given status, skipping the others, and fails once
     * 10 seconds pass with nothing published.
     */
    private static String waitForStatus(BlockingQueue<String> published, String status) throws Exception {
        for (String text; (text = published.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (text.contains("\"status\":\"" + status + "\"")) return text;
        }
        throw new AssertionError("No " + status);
    }

    @Test
    public void locationUpdatesGiveTheReportedPositionUntilStopped() {
        // An activity is registered as the context, and the location permission and an enabled GPS
        // provider are set before updates begin.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MedusaConfig.register(IContextWrapper.class, () -> activity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = activity.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GeoUtils geo = new GeoUtils();
        geo.beginUpdates();
        // Idling the main looper runs the queued work, so updates are registered before the
        // location is simulated and delivered after it.
        shadowOf(Looper.getMainLooper()).idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.6139);
        here.setLongitude(77.209);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(28.6139, geo.getLatitude(), 1e-6);
        assertEquals(77.209, geo.getLongitude(), 1e-6);

        // After the provider is disabled and updates end, the latitude must read 0.0 again.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        geo.endUpdates();
        assertEquals(0.0, geo.getLatitude(), 0);
    }
}
