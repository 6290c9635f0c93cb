// Stand-in for the card reader on USB behind ObronexDeviceCommunicator (a device, not to be had
// here). It takes the transport's frames, answers each data packet with an ACK (a NACK when its
// checksum is wrong), and answers a whole command with a framed reply: status 90 00 and the
// command's length.
package stub.cardreader;

import com.obronex.medusa.device.obronex.communication.ObronexDeviceCommunicator;
import com.obronex.medusa.device.obronex.transport.ObronexTransportLayerImpl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UsbCardReader implements ObronexDeviceCommunicator {
    /** Every frame the reader was sent, in order. */
    public final List<byte[]> received = new ArrayList<>();
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private final ExecutorService line = Executors.newSingleThreadExecutor();

    static short checksum(byte[] data, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) sum += data[i] & 0xFF;
        return (short) sum;
    }

    static byte[] frame(int type, int flag, int seq, byte[] payload) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type);
        out.writeByte(type == 1 ? 3 : 0);
        out.writeByte(flag);
        out.writeShort(seq);
        out.writeShort(payload.length);
        out.write(payload);
        byte[] body = bytes.toByteArray();
        out.writeShort(checksum(body, body.length));
        return bytes.toByteArray();
    }

    private void send(byte[] frame) {
        line.execute(() -> ObronexTransportLayerImpl.getInstance().readData(frame));
    }

    @Override
    public synchronized void write(byte[] data) {
        received.add(data.clone());
        if (data[0] != 1) return;
        ByteBuffer in = ByteBuffer.wrap(data);
        in.get();
        in.get();
        boolean more = in.get() == 1;
        short seq = in.getShort();
        short length = in.getShort();
        try {
            if (checksum(data, data.length - 2) != in.getShort(7 + length)) {
                send(frame(2, 0, seq, new byte[0]));
                return;
            }
            command.write(data, 7, length);
            send(frame(2, 1, seq, new byte[0]));
            if (!more) {
                int size = command.size();
                command.reset();
                send(frame(1, 0, 0, new byte[]{(byte) 0x90, 0x00, (byte) (size >> 8), (byte) size}));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void closeConnection() {
    }

    @Override
    public String getChannel() {
        return "USB";
    }

    @Override
    public boolean canWriteBigPacket() {
        return false;
    }

    @Override
    public boolean canReset() {
        return true;
    }

    @Override
    public boolean canPowerDownTimer() {
        return true;
    }

    @Override
    public boolean shouldStandBy() {
        return false;
    }

    @Override
    public boolean canStandBy() {
        return true;
    }

    @Override
    public boolean shouldKeepAlive() {
        return false;
    }

    @Override
    public void powerOffDevice() {
    }
}
