/*
 * Keeps one MqttAsyncClient per client id, and an IMQTTListener per id, in process-wide concurrent
 * maps. connect builds and stores the client, then blocks until the connect finishes. From then on
 * Paho's callback turns connect, reconnect and lost-link events into MQTTConnectionStatus reports
 * and wraps each arriving message as an MQTTMessage for the listener; the IMQTTClient passed with
 * either just returns the id. subscribe, publish and disconnect need a client that is connected at
 * that moment and throw IllegalStateException otherwise, and they wrap any MqttException the same
 * way.
 */
package com.obronex.mqtt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The SDK's MQTT clients, one Paho client per client id; each reports its connection and its
 * messages to the listener added for its id.
 */
public class DefaultMQTTClientManager {
    private static final DefaultMQTTClientManager INSTANCE = new DefaultMQTTClientManager();
    private final Map<String, MqttAsyncClient> clients = new ConcurrentHashMap<>();
    /**
     * Listeners are looked up at each event, so one added or replaced after connect still gets
     * later events; with none, events are dropped.
     */
    private final Map<String, IMQTTListener> listeners = new ConcurrentHashMap<>();

    public static DefaultMQTTClientManager getInstance() {
        return INSTANCE;
    }

    public void addListener(String clientId, IMQTTListener listener) {
        listeners.put(clientId, listener);
    }

    private void report(String clientId, MQTTConnectionStatus status) {
        IMQTTListener listener = listeners.get(clientId);
        if (listener != null) listener.handleConnectionStatus(status, () -> clientId);
    }

    public boolean isConnected(String clientId) {
        MqttAsyncClient client = clients.get(clientId);
        return client != null && client.isConnected();
    }

    public void connect(MQTTConnectionParams params) {
        String clientId = params.clientId;
        try {
            // MemoryPersistence keeps in-flight message state only in memory, so none of it
            // survives a restart of the process.
            MqttAsyncClient client = new MqttAsyncClient(params.serverURI, clientId, new MemoryPersistence());
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // Paho passes reconnect true when automatic reconnect restored the link, which
                    // gives RECONNECTED instead of CONNECTED.
                    report(clientId, reconnect ? MQTTConnectionStatus.RECONNECTED : MQTTConnectionStatus.CONNECTED);
                }

                @Override
                public void connectionLost(Throwable cause) {
                    // Reported on every lost link; with autoReconnect set, Paho keeps trying, and
                    // a later success arrives as RECONNECTED.
                    report(clientId, MQTTConnectionStatus.DIS_CONNECTED);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    IMQTTListener listener = listeners.get(clientId);
                    if (listener == null) return;
                    MQTTMessage received = new MQTTMessage();
                    received.setTopic(topic);
                    received.setPayload(message.getPayload());
                    listener.messageReceived(received, () -> clientId);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(params.autoReconnect);
            options.setCleanSession(params.cleanSession);
            if (params.username != null) options.setUserName(params.username);
            if (params.password != null) options.setPassword(params.password.toCharArray());
            // Stored before the blocking connect so that isConnected can find it while the connect
            // runs; a failed connect removes it again below.
            clients.put(clientId, client);
            // Blocks the calling thread until the server accepts or refuses; a refusal throws
            // MqttException.
            client.connect(options).waitForCompletion();
        } catch (MqttException e) {
            clients.remove(clientId);
            // A failed connect is reported as NOT_CONNECTED rather than thrown, so callers learn
            // of it only through the listener.
            report(clientId, MQTTConnectionStatus.NOT_CONNECTED);
        }
    }

    private MqttAsyncClient connected(String clientId) {
        MqttAsyncClient client = clients.get(clientId);
        if (client == null || !client.isConnected()) throw new IllegalStateException("Client " + clientId + " is not connected");
        return client;
    }

    public void subscribe(String clientId, String[] topics) {
        try {
            // new int[topics.length] is all zeros, so every topic is subscribed at QoS 0.
            connected(clientId).subscribe(topics, new int[topics.length]);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    public void publish(String clientId, MQTTMessage message) {
        try {
            // Sent with MqttMessage defaults, QoS 1 and not retained.
            connected(clientId).publish(message.getTopic(), new MqttMessage(message.getPayload()));
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    public void disconnect(String clientId) {
        // Disconnecting a client that is not connected right now, such as one in the middle of
        // reconnecting, throws before anything changes.
        MqttAsyncClient client = connected(clientId);
        try {
            client.disconnect().waitForCompletion();
            client.close();
            clients.remove(clientId);
            // A deliberate disconnect reports DIS_CONNECTED too, the same status as a lost link.
            report(clientId, MQTTConnectionStatus.DIS_CONNECTED);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }
}
