/*
 * Connects P2P clients over MQTT and routes their messages. createConnection stores each client's
 * auth token, saves its credentials, attaches one shared MQTT listener and connects if the client
 * is not already connected. That listener maps MQTT connection states to P2PStatus and subscribes
 * to the P2P topic on connect and reconnect. It also forwards each incoming JSON payload, tagged
 * with a session username, to the listener registered for that client. completeP2PNotification and
 * cancelP2PNotification publish a status JSON on the same topic, restoreConnections reconnects
 * clients from stored credentials, and disconnect drops the token and stored credentials before
 * closing.
 */
package com.obronex.medusa.p2p;

import com.obronex.medusa.api.APIUrls;
import com.obronex.medusa.config.MedusaConfig;
import com.obronex.medusa.sdk.IP2PListener;
import com.obronex.medusa.sdk.P2PStatus;
import com.obronex.medusa.session.SessionManager;
import com.obronex.medusa.storage.IP2PStorage;
import com.obronex.mqtt.DefaultMQTTClientManager;
import com.obronex.mqtt.IMQTTClient;
import com.obronex.mqtt.IMQTTListener;
import com.obronex.mqtt.MQTTConnectionParams;
import com.obronex.mqtt.MQTTConnectionStatus;
import com.obronex.mqtt.MQTTMessage;
import com.obronex.utils.StringUtils;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class P2PMessagingService implements IP2PMessagingService {
  private static final Logger LOGGER = LoggerFactory.getLogger(P2PMessagingService.class);
  private static final String STATUS_COMPLETED = "COMPLETED";
  private static final String STATUS_CANCELLED = "CANCELED";
  /**
   * The one topic used everywhere: subscribed to on connect and reconnect, and the publish topic
   * for status replies.
   */
  private static final String[] TOPICS = {"P2P"};

  private static P2PMessagingService instance;
  /**
   * Maps client id to auth token; filled by createConnection, cleared by disconnect, and used to
   * look up the session for incoming messages.
   */
  private ConcurrentHashMap<String, String> clientsVsAuth = new ConcurrentHashMap<>();
  /**
   * Maps client id to the app listener; each client has at most one, and registering again
   * replaces it.
   */
  private ConcurrentHashMap<String, IP2PListener> clientsVsListeners = new ConcurrentHashMap<>();
  private IP2PStorage p2PStorage;

  /**
   * A single instance is shared by every client connection, so callbacks use the client argument
   * to pick the right entries in the maps.
   */
  private IMQTTListener listener =
      new IMQTTListener() {
        @Override
        public void handleConnectionStatus(MQTTConnectionStatus status, IMQTTClient client) {
          LOGGER.debug("handleConnectionStatus: status = " + status + "client = " + client.getClientId());
          P2PStatus p2PStatus = null;
          // Any status not matched here leaves p2PStatus null, and that null is still passed to a
          // registered listener.
          switch (status) {
            case CONNECTED:
              p2PStatus = P2PStatus.CONNECTED;
              try {
                // A failed subscribe is only logged; CONNECTED is still reported to the listener.
                DefaultMQTTClientManager.getInstance().subscribe(client.getClientId(), TOPICS);
              } catch (IllegalStateException e) {
                LOGGER.debug("Exception in handleConnectionStatus", e);
              }
              break;
            case NOT_CONNECTED:
              p2PStatus = P2PStatus.NOT_CONNECTED;
              break;
            case RECONNECTED:
              p2PStatus = P2PStatus.RECONNECTED;
              try {
                // Connections use clean sessions, so the broker keeps no subscriptions across
                // connections; subscribing again on reconnect keeps messages flowing.
                DefaultMQTTClientManager.getInstance().subscribe(client.getClientId(), TOPICS);
              } catch (IllegalStateException e) {
                LOGGER.debug("Exception in handleConnectionStatus", e);
              }
              break;
            case DIS_CONNECTED:
              p2PStatus = P2PStatus.DISCONNECTED;
              break;
          }
          // Statuses reach only a listener registered for this client; without one they are
          // dropped.
          if (clientsVsListeners.containsKey(client.getClientId())) {
            clientsVsListeners.get(client.getClientId()).handleStatus(p2PStatus);
          }
        }

        @Override
        public void messageReceived(MQTTMessage pahoMessage, IMQTTClient client) {
          LOGGER.debug("messageReceived: client = " + client.getClientId());
          LOGGER.debug("messageReceived: message = " + new String(pahoMessage.getPayload()));
          // A payload that is not valid JSON is logged and dropped without notifying anyone.
          try {
            JSONObject notification = new JSONObject(new String(pahoMessage.getPayload()));
            LOGGER.debug("messageReceived  session" + SessionManager.getInstance().getSession(clientsVsAuth.get(client.getClientId())).getUsername());
            // The username comes from the session keyed by this client's auth token, so the
            // listener can tell which user a notification belongs to.
            notification.put(
                "username", SessionManager.getInstance().getSession(clientsVsAuth.get(client.getClientId())).getUsername());
            LOGGER.debug("messageReceived: clientVsListeners " + clientsVsListeners.size());
            if (clientsVsListeners.containsKey(client.getClientId())) {
              LOGGER.debug("messageReceived: sending to " + clientsVsListeners.get(client.getClientId()));
              clientsVsListeners.get(client.getClientId()).handleNotification(notification, clientsVsAuth.get(client.getClientId()));
            }
          } catch (JSONException e) {
            LOGGER.debug("Exception in messageReceived", e);
          }
        }
      };

  private P2PMessagingService() {
    p2PStorage = MedusaConfig.resolve(IP2PStorage.class);
  }

  /**
   * Lazily creates the single instance; the constructor resolves storage through MedusaConfig, so
   * configuration must be ready before the first call.
   */
  public static P2PMessagingService getInstance() {
    if (instance == null) {
      instance = new P2PMessagingService();
    }
    return instance;
  }

  @Override
  public void createConnection(P2PCredentials credentials) {
    LOGGER.debug("createConnection: credentials=" + credentials);
    MQTTConnectionParams params = new MQTTConnectionParams();
    params.setAutoReconnect(true);
    params.setClientId(credentials.getClientID());
    params.setCleanSession(true);
    params.setPassword(credentials.getPassKey());
    params.setUsername(credentials.getUsername());
    params.setServerURI(APIUrls.getInstance().getP2PHost());
    // Token and credentials are stored before connecting, so incoming messages can resolve the
    // session and restoreConnections can rebuild this client later.
    clientsVsAuth.put(credentials.getClientID(), credentials.getAuthToken());
    p2PStorage.saveCredentials(credentials.getClientID(), credentials);
    // The listener is attached even when the client is already connected.
    DefaultMQTTClientManager.getInstance().addListener(credentials.getClientID(),listener);
    if (!DefaultMQTTClientManager.getInstance().isConnected(credentials.getClientID())) {
      LOGGER.debug("Not connected so creating connection ");
      DefaultMQTTClientManager.getInstance().connect(params);
    } else {
      LOGGER.debug("createConnection: already connected");
    }
  }

  @Override
  public void disconnect(String client) {
    LOGGER.debug("disconnect: client = " + client);
    // Local token and stored credentials are cleared first, so they are gone even if the MQTT
    // disconnect throws.
    clientsVsAuth.remove(client);
    p2PStorage.removeCredentials(client);
    try {
      DefaultMQTTClientManager.getInstance().disconnect(client);
    } catch (IllegalStateException e) {
      //nothing is requried to be done here.
    }
  }

  @Override
  public void registerListener(String client, IP2PListener listener) {
    LOGGER.debug("registerListener: client = " + client);
    if (clientsVsListeners.containsKey(client)) {
      LOGGER.debug("registerListener: removing an existing listener");
      clientsVsListeners.remove(client);
    }
    clientsVsListeners.put(client, listener);
  }

  @Override
  public void completeP2PNotification(String client, JSONObject req, String txnId) {
    LOGGER.debug("completeP2PNotification: client = " + client);
    LOGGER.debug("completeP2PNotification: txnId = " + txnId);
    MQTTMessage mqttMessage = new MQTTMessage();
    mqttMessage.setTopic(TOPICS[0]);
      JSONObject status = new JSONObject();
    try {
      status.put("p2pRequestId", req.getString("p2pRequestId"));
      status.put("status", STATUS_COMPLETED);
      if (txnId != null) {
        status.put("txnId", txnId);
      }
        status.put("orgCode", req.getString("orgCode"));
        if(StringUtils.hasText(req,"deviceErrMsg")){
          status.put("deviceErrMsg",req.getString("deviceErrMsg"));
        }
      mqttMessage.setPayload(status.toString().getBytes());
      DefaultMQTTClientManager.getInstance().publish(client,mqttMessage);
    } catch (JSONException e) {
      LOGGER.debug("Exception in completeP2PNotification", e);
    } catch (StackOverflowError e) {
      LOGGER.debug("Error in completeP2PNotification", e);
    }
  }

  @Override
  public void cancelP2PNotification(String client, JSONObject req) {
    LOGGER.debug("cancelP2PNotification: client = " + client);
    MQTTMessage mqttMessage = new MQTTMessage();
    mqttMessage.setTopic(TOPICS[0]);
    JSONObject status = new JSONObject();
    try {
      status.put("p2pRequestId", req.getString("p2pRequestId"));
      status.put("status", STATUS_CANCELLED);
      status.put("orgCode", req.getString("orgCode"));
      mqttMessage.setPayload(status.toString().getBytes());
      DefaultMQTTClientManager.getInstance().publish(client,mqttMessage);
    } catch (JSONException e) {
      LOGGER.debug(" Exceptoin in cancelP2PNotification", e);
    }
  }

  @Override
  public void restoreConnections(IP2PListener listener) {
    LOGGER.debug("restoreConnections");
    LinkedList<String> clients = p2PStorage.getListOfClientIds();
    LOGGER.debug("restoring client: size of clients" + clients.size());
    for (String client : clients) {
      LOGGER.debug("restoring client: " + client);
      registerListener(client, listener);
      P2PCredentials credentials = p2PStorage.getCredentials(client);
      if (!isConnected(client)) {
        LOGGER.debug("restoreConnections: Not connected so creating connection");
        createConnection(credentials);
      } else {
        LOGGER.debug("restoreConnections: already connected");
      }
    }
  }
  @Override
  public boolean isConnected(String clientId){
    return DefaultMQTTClientManager.getInstance().isConnected(clientId);
  }
}
