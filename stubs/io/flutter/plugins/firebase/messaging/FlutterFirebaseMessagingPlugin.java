// Stand-in for Flutter's Firebase messaging plugin: keeps the settings the Dart side sends.
package io.flutter.plugins.firebase.messaging;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FlutterFirebaseMessagingPlugin {
    public final Map<String, Object> settings = new HashMap<>();

    /** Takes the arguments into the plugin's settings and completes the source with them all. */
    public static void updateSettings(FlutterFirebaseMessagingPlugin plugin, Map<String, Object> arguments,
            TaskCompletionSource<Map<String, Object>> source) {
        Map<String, Object> result;
        synchronized (plugin.settings) {
            plugin.settings.putAll(arguments);
            result = new HashMap<>(plugin.settings);
        }
        source.setResult(result);
    }
}
