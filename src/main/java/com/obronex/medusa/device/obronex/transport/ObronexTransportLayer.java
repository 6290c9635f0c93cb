/*
 * Declares the card reader's framed transport. writeData takes an ObronexBaseCommand, whose toData
 * gives the bytes, and a listener for ObronexTransportEvent callbacks. readData takes bytes read
 * from the link. The other methods query the device or reset it, keep it alive, stand it by or
 * power it down over the ObronexDeviceCommunicator set on it.
 */
package com.obronex.medusa.device.obronex.transport;

import com.obronex.medusa.device.obronex.communication.ObronexDeviceCommunicator;
import com.obronex.medusa.device.obronex.transport.data.ObronexBaseCommand;

/**
 * The framed link to the card reader.
 */
public interface ObronexTransportLayer {
    byte getDeviceVersion();

    void setObronexTransportListener(ObronexTransportListener listener);

    void writeData(ObronexBaseCommand command, ObronexTransportListener listener);

    void readData(byte[] data);

    void stopWriting();

    void stopReading();

    void resetRecvSeqNumber();

    void setObronexDeviceCommunicator(ObronexDeviceCommunicator communicator);

    String getCurrentChannel();

    void resetDevice();

    void fullResetDevice();

    int getBatteryStatus();

    void increasePowerDownTimer(int minutes);

    void standByDevice();

    void keepAliveDevice();

    void writeBareData(byte[] data);

    void switchOffDevice();

    void powerOffDevice();
}
