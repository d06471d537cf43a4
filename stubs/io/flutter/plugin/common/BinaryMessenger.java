// Stand-in for the Flutter engine's io.flutter.plugin.common.BinaryMessenger (Flutter is not
// served by the registry). It carries a method call from the Flutter side to the handler
// registered on the channel's name, and the handler's reply back to the sender's Result; the
// values pass as they are, without the engine's codec. A channel with no handler answers
// notImplemented, as the engine does.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }
}
