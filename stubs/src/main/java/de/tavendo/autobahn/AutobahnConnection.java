// Replacement for AutobahnConnection of AutobahnAndroid (de.tavendo.autobahn, not served by any
// registry): a WAMP v1 client (WELCOME, SUBSCRIBE, EVENT) over Java-WebSocket, events parsed with Gson,
// callbacks delivered on the Android main thread.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AutobahnConnection implements Autobahn {
    private static final String TAG = "AutobahnConnection";
    private static final int WELCOME = 0;
    private static final int SUBSCRIBE = 5;
    private static final int EVENT = 8;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final Map<String, Subscription> subscriptions = new HashMap<>();
    private final List<String> pending = new ArrayList<>();
    private WebSocketClient client;

    /** Opens a new socket (a closed one cannot be reused); the handler hears of the session on the main thread. */
    public synchronized void connect(String wsUri, final SessionHandler handler) {
        subscriptions.clear();
        pending.clear();
        Draft_6455 draft = new Draft_6455(Collections.<IExtension>emptyList(),
                Collections.<IProtocol>singletonList(new Protocol("wamp")));
        client = new WebSocketClient(URI.create(wsUri), draft) {
            private boolean opened;

            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                synchronized (AutobahnConnection.this) {
                    for (String message : pending) {
                        send(message);
                    }
                    pending.clear();
                }
            }

            @Override
            public void onMessage(String message) {
                JsonArray msg = JsonParser.parseString(message).getAsJsonArray();
                int type = msg.get(0).getAsInt();
                if (type == WELCOME) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onOpen();
                        }
                    });
                } else if (type == EVENT) {
                    dispatch(msg.get(1).getAsString(), msg.get(2));
                }
            }

            @Override
            public void onClose(final int code, final String reason, boolean remote) {
                final int closeCode = opened ? CLOSE_CONNECTION_LOST : CLOSE_CANNOT_CONNECT;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onClose(closeCode, reason + " (" + code + ")");
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                Log.w(TAG, "socket error", e);
            }
        };
        client.connect();
    }

    /** Asks for the topic's events, each parsed into eventType; sent once the socket is open. */
    public synchronized void subscribe(String topicUri, Class<?> eventType, EventHandler handler) {
        subscriptions.put(topicUri, new Subscription(eventType, handler));
        String message = "[" + SUBSCRIBE + "," + gson.toJson(topicUri) + "]";
        if (client != null && client.isOpen()) {
            client.send(message);
        } else {
            pending.add(message);
        }
    }

    private void dispatch(final String topicUri, JsonElement json) {
        final Subscription subscription;
        synchronized (this) {
            subscription = subscriptions.get(topicUri);
        }
        if (subscription == null) {
            return;
        }
        final Object event = parse(json, subscription.eventType);
        main.post(new Runnable() {
            @Override
            public void run() {
                subscription.handler.onEvent(topicUri, event);
            }
        });
    }

    /** Gson fills the event class; fields typed Object get plain LinkedHashMap/ArrayList values. */
    private Object parse(JsonElement json, Class<?> type) {
        if (type == Object.class) {
            return plain(json);
        }
        Object event = gson.fromJson(json, type);
        if (event != null && json.isJsonObject()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == Object.class && !Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        field.set(event, plain(json.getAsJsonObject().get(field.getName())));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return event;
    }

    private static Object plain(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                map.put(e.getKey(), plain(e.getValue()));
            }
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                list.add(plain(e));
            }
            return list;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        // Every JSON number becomes a Double in this stub, so 3 arrives as 3.0. Jackson, which the
        // real library uses to parse events, gives Integer or Long for whole numbers in
        // Object-typed fields and Double only for fractions.
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? (Object) p.getAsDouble() : p.getAsString();
    }

    private static class Subscription {
        final Class<?> eventType;
        final EventHandler handler;

        Subscription(Class<?> eventType, EventHandler handler) {
            this.eventType = eventType;
            this.handler = handler;
        }
    }
}
