/*
 * Runs a framed, acknowledged packet protocol over an ObronexDeviceCommunicator, as one shared
 * instance per process. writeData splits each command into packets with a 7-byte header (type,
 * version, more flag, sequence number, length) and a trailing 16-bit checksum. A background thread
 * sends each packet and then blocks on the write monitor until readData, the ack timer or
 * stopWriting wakes it. readData is the receive path: it checks the checksum, turns type 0x2
 * frames into ACK/NACK results for the writer, reassembles and acknowledges type 0x1 data packets,
 * and passes type 0x5 frames through unchanged. Writer and reader coordinate through plain fields
 * such as ackReceived, isWaitingForAck, the sequence numbers and the stop flags. The remaining
 * methods write fixed, unframed control sequences, gated on communicator capabilities and on the
 * device version taken from incoming data packets.
 */
package com.obronex.medusa.device.obronex.transport;

import com.obronex.medusa.device.obronex.communication.ObronexDeviceCommunicator;
import com.obronex.medusa.device.obronex.communication.ObronexDeviceNotFoundException;
import com.obronex.medusa.device.obronex.transport.data.ObronexBaseCommand;
import com.obronex.utils.crypto.HexUtils;
import com.obronex.utils.timer.TimerObserver;
import com.obronex.utils.timer.TimerWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The only instance comes from getInstance, so the static fields below act as per-process state
 * even though instance methods set most of them.
 */
public class ObronexTransportLayerImpl implements ObronexTransportLayer {

    private static final Logger LOGGER = LoggerFactory.getLogger(ObronexTransportLayerImpl.class);
    /**
     * Payload bytes per framed packet. This value applies until setObronexDeviceCommunicator
     * selects the larger size.
     */
    private static final int OLD_USB_PACKET_SIZE = 50;
    private static final int USB_PACKET_SIZE = 190;
    private static final int USB_ACK_TIMEOUT = 3;
    /**
     * The send loop gives up once retryCount exceeds this value, so each packet is sent at most 11
     * times.
     */
    private static final int MAX_RETRY_COUNT = 10;           // max retries
    /**
     * Number of consecutive checksum failures in readData after which the partly reassembled
     * message is discarded.
     */
    private static final int MAX_NACK_ALLOWED = 3;
    private static ObronexTransportLayerImpl transportLayer = null;
    /**
     * Starts at the smaller size and is changed only by setObronexDeviceCommunicator.
     */
    private static int packetSize = OLD_USB_PACKET_SIZE;
    /**
     * Passed to TimerWrapper.startTimer. The initial 2 is replaced by USB_ACK_TIMEOUT once a
     * communicator is set.
     */
    private static int ackTimeout = 2;
    private static int retryCount = 0;
    private static boolean stopAbruptSuccess = false;
    private static boolean stopAbrupt = false;
    /**
     * Reset to 0 whenever a valid ACK or data packet arrives, so it counts only consecutive
     * checksum failures.
     */
    private static int nackRetryCount = 0;
    /**
     * Zero means no level is known. It is cleared on connect, reset and stop.
     */
    private static int batteryStatus = 0;
    /**
     * These control sequences are written raw, with no header, checksum or acknowledgement.
     */
    private static final byte[] RESET = {0x11, 0x22, 0x33, 0x44};
    private static final byte[] HARD_RESET_FS = {0x55, 0x66, 0x44, 0x11};
    private static final byte[] KEEP_ALIVE = {-86, -69, -52, -35};
    /**
     * Taken from the version byte of the most recent type 0x1 frame. It stays 0 until one arrives,
     * which disables the features gated on version 1 or 3.
     */
    private static byte deviceVersion = 0;
    /**
     * Reassembly buffer for multi-packet incoming messages; readBuffer wraps ris. A null
     * readBuffer means no message is in progress.
     */
    private static DataOutputStream readBuffer = null;
    private static ByteArrayOutputStream ris = null;
    /**
     * Monitor on which the writer thread waits for an ACK, a NACK, a timeout or a stop.
     */
    private final Object write = new Object();
    private ObronexTransportListener obronexTransportListener;
    private ObronexDeviceCommunicator obronexDeviceCommunicator;
    /**
     * Holds the next sequence number to send. After the final packet it is one past that packet's
     * number, which readData relies on.
     */
    private short sendSequenceNumber;
    /**
     * Set to 0 before each send. readData, stopWriting or implicit completion set it to 1, which
     * ends the retry loop for that packet.
     */
    private byte ackReceived = 0;
    /**
     * The last accepted incoming sequence number. The value -1 means none yet, so an incoming
     * packet 0 always counts as new.
     */
    private short recvSequenceNumber = -1;
    /**
     * Value is -1 when no ack timer is running.
     */
    private int ackTimerHandle = -1;
    private TimerObserver observer = null;
    /**
     * Set by startAckTimer and cleared by a positive ACK or by stopping a running timer. readData
     * uses it to decide whether incoming data ends a pending write.
     */
    private boolean isWaitingForAck = false;
    /**
     * True while the writer thread is sending. readData uses it to choose between waking the
     * writer and sending a NACK.
     */
    private boolean isWriting = false;
    private boolean isSendingLastPacket = false;

    /**
     * Private so that getInstance is the only way to obtain the transport.
     */
    private ObronexTransportLayerImpl() {
    }

    private static void setDeviceVersion(byte deviceVersion) {
        ObronexTransportLayerImpl.deviceVersion = deviceVersion;
    }

    @Override
    public byte getDeviceVersion() {
        return deviceVersion;
    }

    /**
     * Creates the instance lazily. The null check is repeated under the class lock so that
     * concurrent first calls do not each create one.
     */
    public static ObronexTransportLayer getInstance() {
        if (transportLayer != null) {
            return transportLayer;
        } else {
            synchronized (ObronexTransportLayerImpl.class) {
                if (transportLayer != null) {
                    return transportLayer;
                } else {
                    transportLayer = new ObronexTransportLayerImpl();
                    return transportLayer;
                }
            }
        }
    }

    public ObronexTransportListener getObronexTransportListener() {
        return obronexTransportListener;
    }

    @Override
    public void setObronexTransportListener(ObronexTransportListener obronexTransportListener) {
        this.obronexTransportListener = obronexTransportListener;
    }

    @Override
    public void writeData(final ObronexBaseCommand obronexDeviceCommand, final ObronexTransportListener writeListener) {
        // Runs on the caller's thread before the send thread starts, so the reply to this command
        // is matched from sequence -1.
        resetRecvSeqNumber();
        new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            byte[] data = obronexDeviceCommand.toData();
                            LOGGER.info("data = " + HexUtils.toHex(data));
                            // Stop flags and counters are cleared at the start of each write, so a
                            // stop left over from an earlier write does not affect this one.
                            stopAbrupt = false;
                            stopAbruptSuccess = false;
                            LOGGER.info("In writedata....");
                            isWriting = true;
                            int currentIndex = 0;
                            int size = data.length;
                            sendSequenceNumber = 0;
                            isSendingLastPacket = false;
                            try {
                                // Each pass builds, sends and waits for one packet. isWriting
                                // turning false (stop or max retries) ends the whole command.
                                while (isWriting && currentIndex < size) {
                                    if (stopAbrupt || stopAbruptSuccess) {
                                        break;
                                    }
                                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                                    DataOutputStream dos = new DataOutputStream(bout);
                                    // Header starts with type 0x1 (data) and version byte 0,
                                    // followed by the more flag, the sequence number and the
                                    // payload length.
                                    dos.writeByte(0x1);
                                    dos.writeByte(0x00);
                                    // A strictly greater remainder means more packets follow. For
                                    // example, 120 bytes at size 50 become packets 0 and 1 of 50
                                    // bytes with more=1, then packet 2 of 20 bytes with more=0.
                                    // Exactly 50 remaining bytes go out as the final packet.
                                    if (size - currentIndex > packetSize) {
                                        byte[] dataToBeSent = new byte[packetSize];
                                        System.arraycopy(data, currentIndex, dataToBeSent, 0, dataToBeSent.length);
                                        currentIndex = currentIndex + dataToBeSent.length;
                                        dos.writeByte(0x1);
                                        // Post-increment stamps this packet with the current
                                        // number and leaves the field pointing at the next one.
                                        dos.writeShort(sendSequenceNumber++);
                                        dos.writeShort(dataToBeSent.length);
                                        dos.write(dataToBeSent);
                                        dos.flush();
                                        bout.flush();
                                    } else {
                                        byte[] dataToBeSent = new byte[size - currentIndex];
                                        System.arraycopy(data, currentIndex, dataToBeSent, 0, dataToBeSent.length);
                                        currentIndex = currentIndex + dataToBeSent.length;
                                        dos.writeByte(0x0);
                                        dos.writeShort(sendSequenceNumber++);
                                        dos.writeShort(dataToBeSent.length);
                                        dos.write(dataToBeSent);
                                        dos.flush();
                                        bout.flush();
                                        isSendingLastPacket = true;
                                    }
                                    // write checksum
                                    byte[] checkSumData = bout.toByteArray();
                                    short checksum = getCheckSum(checkSumData, 0, checkSumData.length);
                                    LOGGER.info("In writedata....Write checksum = " + checksum);
                                    dos.writeShort(checksum);
                                    dos.flush();
                                    bout.flush();
                                    // Cleared before sending, so the loop below ends only on a
                                    // later ACK or stop. A NACK or a timeout leaves it 0 and
                                    // causes a resend.
                                    ackReceived = 0;
                                    byte[] finalData = bout.toByteArray();
                                    LOGGER.info("finalData = " + HexUtils.toHex(finalData));
                                    dos.close();
                                    bout.close();
                                    retryCount = 0;
                                    while (ackReceived == 0) {
                                        // Runs when retryCount reaches 11. The device is reset,
                                        // listeners get DISCONNECTED, and clearing isWriting also
                                        // ends the outer loop.
                                        if (retryCount > MAX_RETRY_COUNT) {
                                            isWriting = false;
                                            resetRecvSeqNumber();
                                            fullResetDevice();
                                            LOGGER.info("In writedata....Reached max retries");
                                            if (writeListener != null) {
                                                writeListener.handleTransportEvent(ObronexTransportEvent.DISCONNECTED, null);
                                            }
                                            if (obronexTransportListener != null) {
                                                obronexTransportListener.handleTransportEvent(ObronexTransportEvent.DISCONNECTED, null);
                                            }
                                            break;
                                        }
                                        if (retryCount > 0) {
                                            LOGGER.info("In writedata....in retry no: " + retryCount);
                                        }
                                        try {
                                            // The lock is held from the write until wait releases
                                            // it, so an ACK that the reader thread takes at once
                                            // still finds this thread waiting.
                                            synchronized (write) {
                                                // The timer is started before the write, so a lost
                                                // reply still wakes the wait below.
                                                startAckTimer();
                                                if (obronexDeviceCommunicator != null && obronexDeviceCommunicator.isConnected()) {
                                                    obronexDeviceCommunicator.write(finalData);
                                                } else {
                                                    if (writeListener != null) {
                                                        writeListener.handleTransportEvent(ObronexTransportEvent.DISCONNECTED, null);
                                                    }
                                                    if (obronexTransportListener != null) {
                                                        obronexTransportListener.handleTransportEvent(ObronexTransportEvent.DISCONNECTED, null);
                                                    }
                                                }
                                                // Woken by an ACK or NACK in readData, by a checksum
                                                // failure while writing, by implicit completion on
                                                // incoming data, by timer expiry, or by stopWriting.
                                                write.wait();
                                            }
                                            LOGGER.info("In writedata....data sent");
                                            // Set by stopWriting. Clearing isWriting ends the
                                            // outer loop after this wake.
                                            if (stopAbrupt) {
                                                isWriting = false;
                                            }
                                            // Set when the device starts sending data instead of
                                            // an ACK. The check at the top of the outer loop then
                                            // stops the remaining packets.
                                            if (stopAbruptSuccess) {
                                                isWriting = true;
                                            }
                                        } catch (InterruptedException e) {
                                            LOGGER.error("InterruptedException", e);
                                        }
                                        // Every wake counts as an attempt, including the one that
                                        // delivered the ACK. The count restarts for each packet.
                                        retryCount++;
                                    }
                                }
                            } catch (ObronexDeviceNotFoundException elce) {
                                LOGGER.error("ObronexDeviceNotFoundException", elce);
                                // A missing device closes the connection and abandons the rest of
                                // the command.
                                stop();
                            }


                            isWriting = false;
                        } catch (Exception e) {
                            LOGGER.info("Exception: " + e.getMessage());
                        }

                        // Reached after success, max retries, a stop or an exception, so
                        // WRITE_COMPLETE follows any DISCONNECTED sent above.
                        if (writeListener != null) {
                            writeListener.handleTransportEvent(ObronexTransportEvent.WRITE_COMPLETE, null);
                        }
                    }
                }).
                start();

    }

    /**
     * Builds a 9-byte type 0x2 frame: version 0, flag, sequence, zero length, checksum. It returns
     * true once the frame is built, even when there is no communicator to write it to.
     */
    private boolean writeAck(boolean success) {
        LOGGER.info("In readData....writeAck:success = " + success + "recvSequenceNumber = " + recvSequenceNumber);
        boolean returnValue = false;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bout);
        try {
            dos.writeByte(0x2);
            dos.writeByte(0x00);
            if (success) {
                dos.writeByte(0x1);
            } else {
                dos.writeByte(0x0);
            }
            if (success) {
                dos.writeShort(recvSequenceNumber);
            } else {
                // A NACK names the packet expected next. With recvSequenceNumber -1 it carries 0,
                // and after packet 4 it carries 5.
                dos.writeShort(recvSequenceNumber + 1);
            }
            dos.writeShort(0x0);
            dos.flush();
            bout.flush();
            // write checksum
            byte[] checkSumData = bout.toByteArray();
            short checksum = getCheckSum(checkSumData, 0, checkSumData.length);
            dos.writeShort(checksum);
            dos.flush();
            bout.flush();
            if (obronexDeviceCommunicator != null) {
                obronexDeviceCommunicator.write(bout.toByteArray());
            }
            returnValue = true;
        } catch (IOException ioe) {
            LOGGER.error("IOException", ioe);
            // An IOException from the in-memory streams closes the connection through stop. A
            // missing device only closes the communicator and leaves the battery status as it is.
            stop();
        } catch (ObronexDeviceNotFoundException elce) {
            LOGGER.error("ObronexDeviceNotFoundException", elce);
            if (obronexDeviceCommunicator != null) {
                obronexDeviceCommunicator.closeConnection();
            }
        } finally {
            try {
                bout.close();
                dos.close();
            } catch (Exception e) {
                LOGGER.error("Exception", e);
            }
        }
        return returnValue;
    }

    @Override
    public void readData(byte[] data) {
        try {
            // Every incoming frame is delayed by 20 ms before handling, and so is the ACK it
            // produces. An interrupt only cuts the pause short.
            Thread.sleep(20);
        } catch (InterruptedException e) {
        }
        LOGGER.info("In readData...." + HexUtils.toHex(data));
        if (!verifyCheckSum(data)) {
            LOGGER.info("In readData....verifyCheckSum failed");
            // On the third consecutive failure, the in-progress message is dropped and the receive
            // sequence restarts, in addition to the usual wake or NACK.
            nackRetryCount++;
            if (nackRetryCount == MAX_NACK_ALLOWED) {
                try {
                    if (ris != null) {
                        ris.close();
                    }
                    if (readBuffer != null) {
                        readBuffer.close();
                    }
                    readBuffer = null;
                } catch (IOException ioe) {
                    LOGGER.error("IOException", ioe);
                }
                // While writing, a corrupt frame may have been the ACK, so the writer is woken
                // with ackReceived still 0 and resends its packet.
                if (isWriting) {
                    synchronized (write) {
                        write.notifyAll();
                    }
                } else {
                    // When not writing, the corrupt frame is treated as data and answered with a
                    // NACK for the next expected sequence.
                    writeAck(false);
                }
                resetRecvSeqNumber();
                readBuffer = null;
                isWaitingForAck = false;
                nackRetryCount = 0;
                return;
            }
            if (isWriting) {
                synchronized (write) {
                    write.notifyAll();
                }
            } else {
                writeAck(false);
            }
            return;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(bis);
        try {
            // The version byte is read for every frame but stored only for data frames.
            byte type = dataInputStream.readByte();
            byte version = dataInputStream.readByte();
            // ACK/NACK frame: type, version, flag, sequence, length, and an optional battery byte.
            if (type == 0x2) {
                stopAckTimer();
                // A flag of 1 is an ACK that ends the writer's retry loop. A flag of 0 leaves the
                // loop running, so the packet is resent.
                ackReceived = dataInputStream.readByte();
                if (ackReceived == 0x1) {
                    isWaitingForAck = false;
                }
                short recvSeqNum = dataInputStream.readShort();
                LOGGER.info("In readData....Received a ACK/NACK: " + ackReceived + "seqNumber = :" + recvSeqNum);
                LOGGER.info("In readData....isSendingLastPacket: " + isSendingLastPacket + " : recvSeqNum: " + recvSeqNum);
                // Notified after ackReceived is set, so the woken writer sees this frame's result.
                synchronized (write) {
                    write.notifyAll();
                }
                // An ACK for the final packet resets the receive sequence so the device's reply is
                // taken as new. For example, after packets 0 to 2, sendSequenceNumber is 3 and an
                // ACK for 2 matches.
                if (isSendingLastPacket && (sendSequenceNumber - 1) == recvSeqNum) {
                    resetRecvSeqNumber();
                }
                nackRetryCount = 0;
                short length = dataInputStream.readShort();
                // A nonzero length carries one battery byte, read as unsigned 0 to 255.
                if (length >= 1) {
                    byte batterLevel = dataInputStream.readByte();
                    updateBatteryStatus(batterLevel & 0xFF);
                }
            } else if (type == 0x5) {
                obronexTransportListener.handleTransportEvent(ObronexTransportEvent.READ_DATA, data);
                return;
            } else if (type == 0x1) {
                LOGGER.info("In readData....Received data");
                setDeviceVersion(version);
                byte more = dataInputStream.readByte();
                short recvSeqNum = dataInputStream.readShort();
                // Data arriving while a packet is still unacknowledged is taken as proof the
                // command got through. The writer is released as if an ACK had arrived.
                if (isWaitingForAck) {
                    LOGGER.info("In readData....was waiting for Ack: Stopping write and moving to next state");
                    // One below the incoming number so the duplicate test below treats this packet
                    // as new. For example, packet 0 sets the expected value to -1.
                    recvSequenceNumber = (short) (recvSeqNum - 1);
                    LOGGER.info("In stopWriting...");
                    stopAbruptSuccess = true;
                    ackReceived = 0x1;
                    stopAckTimer();
                    synchronized (write) {
                        write.notifyAll();
                    }
                }
                LOGGER.info("In readData....Received data: received packet with seq num = " + recvSeqNum + ":running seq " + recvSequenceNumber);
                // A packet whose number equals the last accepted one is a repeat. It is
                // acknowledged again but not appended.
                if (recvSeqNum != recvSequenceNumber) {
                    recvSequenceNumber = recvSeqNum;
                    short length = dataInputStream.readShort();
                    byte[] payLoadData = new byte[length];
                    dataInputStream.read(payLoadData);
                    // The final packet is appended, acknowledged and then delivered with
                    // everything buffered since the message began.
                    if (more == 0x0) {
                        // Sequence 0 marks the start of a new message, so any leftover partial
                        // buffer is discarded first.
                        if (recvSequenceNumber == 0) {
                            if (ris != null) {
                                ris.close();
                            }
                            if (readBuffer != null) {
                                readBuffer.close();
                                readBuffer = null;
                            }
                        }
                        if (readBuffer == null) {
                            ris = new ByteArrayOutputStream();
                            readBuffer = new DataOutputStream(ris);
                            LOGGER.info("In readData....created a new readBuffer :more 0");
                        }
                        readBuffer.write(payLoadData);
                        ris.flush();
                        readBuffer.flush();
                        writeAck(true);
                        // ris is nulled only by stopReading. If that happens after the ACK,
                        // nothing is delivered.
                        if (ris == null) {
                            return;
                        }
                        byte[] totalPayload = ris.toByteArray();
                        LOGGER.info("In readData...total packet: " + totalPayload.length);
                        obronexTransportListener.handleTransportEvent(ObronexTransportEvent.READ_DATA, totalPayload);
                        if (ris != null) {
                            ris.close();
                        }
                        readBuffer.close();
                        readBuffer = null;
                        nackRetryCount = 0;
                    } else if (more == 0x1) {
                        if (recvSequenceNumber == 0) {
                            if (ris != null) {
                                ris.close();
                            }
                            if (readBuffer != null) {
                                readBuffer.close();
                                readBuffer = null;
                            }
                        }
                        if (readBuffer == null) {
                            LOGGER.info("In readData....created a new readBuffer");
                            ris = new ByteArrayOutputStream();
                            readBuffer = new DataOutputStream(ris);
                            LOGGER.info("In readData....readBuffer data size: " + readBuffer.size());
                        }
                        nackRetryCount = 0;
                        readBuffer.write(payLoadData);
                        writeAck(true);
                    }
                } else {
                    LOGGER.info("In readData....Received data: received packet old packet");
                    recvSequenceNumber = recvSeqNum;
                    writeAck(true);
                }
            }
        } catch (IOException ioe) {
            LOGGER.error("IOException", ioe);
            if (obronexTransportListener != null) {
                obronexTransportListener.handleTransportEvent(ObronexTransportEvent.DISCONNECTED, null);
            }
        } finally {
            try {
                bis.close();
                dataInputStream.close();
            } catch (Exception e) {
                LOGGER.error("Exception", e);
            }
        }
    }

    /**
     * Sums bytes as unsigned values and keeps the low 16 bits. For negative bytes, (b & 0x7F) +
     * 128 equals b & 0xFF; for example, 0xFF adds 127 + 128 = 255.
     */
    private static short getCheckSum(byte[] data, int offset, int count) {
        int checkSum = 0;
        for (int idx = 0; idx < count; idx++) {
            if (data[idx + offset] >= 0) {
                checkSum += data[idx + offset];
            } else {
                checkSum = checkSum + (data[idx + offset] & 0x7F) + 128;
            }
        }
        return (short) checkSum;
    }

    /**
     * Compares the trailing big-endian short with the sum over every earlier byte. Empty or
     * shorter-than-3-byte arrays hit end of stream and return false.
     */
    private static boolean verifyCheckSum(byte[] data) {
        boolean returnValue = false;

        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(bis);
        try {
            byte msgType = dataInputStream.readByte();
            if (msgType == 0x05) {
                return true;
            }
            // One byte has already been read, so skipping length - 3 more puts the stream at the
            // last two bytes.
            dataInputStream.skipBytes(data.length - 3);
            short checkSum = dataInputStream.readShort();
            short actualChecksum = getCheckSum(data, 0, data.length - 2);
            if (checkSum == actualChecksum) {
                returnValue = true;
            }
        } catch (Exception e) {
        } finally {
            try {
                bis.close();
                dataInputStream.close();
            } catch (Exception e) {
                LOGGER.info("Unable to close streams while verifying check sum", e);
            }
        }
        return returnValue;
    }

    /**
     * Marks the writer as waiting and starts a fresh one-shot ack timer, replacing any timer still
     * running.
     */
    private void startAckTimer() {
        isWaitingForAck = true;
        // One observer is created and reused for every timer.
        if (observer == null) {
            observer = new TimerObserver() {

                @Override
                public void handleTimerExpiryCB(Object aData) {
                    LOGGER.info("Ack Timer has expired");
                    stopAckTimer();
                    synchronized (write) {
                        write.notifyAll();
                    }
                }
            };
        }
        stopAckTimer();
        ackTimerHandle = TimerWrapper.getInstance().startTimer(ackTimeout, null, observer);
        LOGGER.info("In startAckTimer....started timer: " + ackTimerHandle + " ackTimeout: " + ackTimeout + " packetSize: " + packetSize);
    }

    private void stopAckTimer() {
        // Safe to call repeatedly; it acts only while a handle is held.
        if (ackTimerHandle != -1) {
            LOGGER.info("In stopAckTimer....stopping running timer:" + ackTimerHandle);
            TimerWrapper.getInstance().stopTimer(ackTimerHandle);
            ackTimerHandle = -1;
            isWaitingForAck = false;
        }
    }

    @Override
    public void stopWriting() {
        LOGGER.info("In stopWriting...");
        stopAbrupt = true;
        ackReceived = 0x1;
        isWaitingForAck = false;
        resetRecvSeqNumber();
        stopAckTimer();
        synchronized (write) {
            write.notifyAll();
        }
    }

    @Override
    public void stopReading() {
        LOGGER.info("In stopReading...");
        readBuffer = null;
        ris = null;
    }

    @Override
    public void resetRecvSeqNumber() {
        LOGGER.info("Resetting the sequence number...");
        this.recvSequenceNumber = -1;
    }

    @Override
    public void setObronexDeviceCommunicator(ObronexDeviceCommunicator obronexDeviceCommunicator) {
        LOGGER.info("setObronexDeviceCommunicator: " + obronexDeviceCommunicator.getChannel() + "obronexDeviceCommunicator: " + obronexDeviceCommunicator);
        this.obronexDeviceCommunicator = obronexDeviceCommunicator;
        // Big packets are used only if the communicator supports them and a data frame already
        // reported version 3 or higher. At version 0 the smaller size stays.
        if (!obronexDeviceCommunicator.canWriteBigPacket()) {
            ObronexTransportLayerImpl.packetSize = OLD_USB_PACKET_SIZE;
        } else {
            if (getDeviceVersion() >= 3) {
                ObronexTransportLayerImpl.packetSize = USB_PACKET_SIZE;
            } else {
                ObronexTransportLayerImpl.packetSize = OLD_USB_PACKET_SIZE;
            }
            ackTimeout = USB_ACK_TIMEOUT;
        }
        // Runs in both branches, so the ack timeout is always USB_ACK_TIMEOUT after a communicator
        // is set.
        ObronexTransportLayerImpl.ackTimeout = USB_ACK_TIMEOUT;
        batteryStatus = 0;
    }

    @Override
    public String getCurrentChannel() {
        return obronexDeviceCommunicator == null ? "" : obronexDeviceCommunicator.getChannel();
    }

    @Override
    public void resetDevice() {
        LOGGER.info("resetDevice");
        stopAckTimer();
        try {
            batteryStatus = 0;
            if (obronexDeviceCommunicator != null) {
                if(!obronexDeviceCommunicator.canReset()) {
                    obronexDeviceCommunicator.closeConnection();
                } else {
                    if (getDeviceVersion() >= 3) {
                        obronexDeviceCommunicator.write(HARD_RESET_FS);
                    } else {
                        obronexDeviceCommunicator.write(RESET);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.info("A hard reset has failed with exception: " + e.getMessage());
        }
    }

    @Override
    public void fullResetDevice() {
        LOGGER.info("resetDevice");
        stopAckTimer();
        try {
            batteryStatus = 0;
            if (obronexDeviceCommunicator != null) {
                if(!obronexDeviceCommunicator.canReset()) {
                    obronexDeviceCommunicator.closeConnection();
                } else {
                    obronexDeviceCommunicator.write(RESET);
                    obronexDeviceCommunicator.write(HARD_RESET_FS);
                }
            }
        } catch (Exception e) {
            LOGGER.info("A hard reset has failed with exception: " + e.getMessage());
        }
    }

    /**
     * A status of 0 is ignored. For example, 250 becomes 100, 15 becomes the 0xBB marker, and 0xAA
     * is kept unchanged.
     */
    private void updateBatteryStatus(int status) {
        LOGGER.info("updateBatteryStatus: status = " + status);
        if (status > 0) {
            if (status > 100 && status != 0xBB && status != 0xAA) {// clamp values above 100 except the 0xBB and 0xAA markers
                status = 100;
            }
            if (status <= 20) { // low battery is reported as the 0xBB marker
                status = 0xBB;
            }

            // At this point the status is always positive, so the result is simply stored.
            if ((status > 0) && (status != batteryStatus)) {
                batteryStatus = status;
            }
        }
    }

    @Override
    public int getBatteryStatus() {
        return batteryStatus;
    }

    /**
     * Closes the communicator connection and forgets the battery level.
     */
    public void stop() {

        if (obronexDeviceCommunicator != null) {
            obronexDeviceCommunicator.closeConnection();
        }
        batteryStatus = 0;

    }

    @Override
    public void increasePowerDownTimer(int timerFactor) {
        if (getDeviceVersion() < 1) {
            return;
        }
        byte btimefactor;
        // Values above 255 are capped at 0xFF; for example, 300 becomes 0xFF. Other values keep
        // only their low 8 bits.
        if (timerFactor > 255) {
            btimefactor = (byte) 0xFF;
        } else {
            btimefactor = (byte) timerFactor;
        }
        try {
            /*
             * Sending command to Device for increasing the power down timer
             */
            byte[] powerDownTimer = new byte[]{0x75, 0x45, 0x15, 0x25, btimefactor};

            if (obronexDeviceCommunicator != null && obronexDeviceCommunicator.canPowerDownTimer()) {
                obronexDeviceCommunicator.write(powerDownTimer);
            }

        } catch (ObronexDeviceNotFoundException e) {
            LOGGER.error("ObronexDeviceNotFoundException", e);
        }

    }

    @Override
    public void standByDevice() {
        if (obronexDeviceCommunicator == null) {
            return;
        }
        try {
            byte[] STANDBY = new byte[]{0x11, 0x55};
            if (obronexDeviceCommunicator.shouldStandBy()) {
                obronexDeviceCommunicator.write(STANDBY);
            } else if (getDeviceVersion() >= 3) {
                if (obronexDeviceCommunicator.canStandBy()) {
                    obronexDeviceCommunicator.write(STANDBY);
                }
            }
        } catch (ObronexDeviceNotFoundException e) {
            stop();
        }
    }

    @Override
    public void keepAliveDevice() {
        try {
            if (obronexDeviceCommunicator != null && obronexDeviceCommunicator.isConnected()) {
                if (obronexDeviceCommunicator.shouldKeepAlive()) {
                    obronexDeviceCommunicator.write(KEEP_ALIVE);
                }
            }
        } catch (ObronexDeviceNotFoundException e) {
            stop();
        }
    }

    @Override
    public void writeBareData(byte[] data) {
        LOGGER.info("writeBareData data = " + HexUtils.toHex(data));
        try {
            int currentIndex = 0;
            int size = data.length;
            int toBeSent = 0;
            while (currentIndex < size) {
                if (size - currentIndex > 250) {
                    toBeSent = 250;
                } else {
                    toBeSent = size - currentIndex;
                }
                byte[] dataToBeSent = new byte[toBeSent];
                System.arraycopy(data, currentIndex, dataToBeSent, 0, toBeSent);
                currentIndex = currentIndex + toBeSent;
                LOGGER.info("finalData = " + HexUtils.toHex(dataToBeSent));
                if (obronexDeviceCommunicator != null) {
                    obronexDeviceCommunicator.write(dataToBeSent);
                }
            }
        } catch (ObronexDeviceNotFoundException elce) {
            stop();
            LOGGER.error("ObronexDeviceNotFoundException", elce);
        }
    }

    @Override
    public void switchOffDevice() {
        LOGGER.info("switchOffDevice");
        if (getDeviceVersion() < 1) {
            return;
        }
        try {
            /*
             * Sending command to Device to switch off the device
             */
            byte[] switchOffCmd = new byte[]{0x11, 0x66};
            if (obronexDeviceCommunicator != null) {
                obronexDeviceCommunicator.write(switchOffCmd);
            }
        } catch (ObronexDeviceNotFoundException e) {
            stop();
        }
    }

    @Override
    public void powerOffDevice() {
        LOGGER.info("powerOffDevice");
        if (obronexDeviceCommunicator != null) {
            obronexDeviceCommunicator.powerOffDevice();
        }
    }

}
