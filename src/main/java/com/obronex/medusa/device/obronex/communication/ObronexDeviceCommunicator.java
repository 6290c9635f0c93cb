package com.obronex.medusa.device.obronex.communication;

/**
 * The raw link (USB or Bluetooth) to a card reader.
 */
public interface ObronexDeviceCommunicator {
    boolean isConnected();

    void write(byte[] data) throws ObronexDeviceNotFoundException;

    void closeConnection();

    String getChannel();

    boolean canWriteBigPacket();

    boolean canReset();

    boolean canPowerDownTimer();

    boolean shouldStandBy();

    boolean canStandBy();

    boolean shouldKeepAlive();

    void powerOffDevice();
}
