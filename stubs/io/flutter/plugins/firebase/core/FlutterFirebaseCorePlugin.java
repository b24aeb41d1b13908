// Stand-in for Flutter's Firebase core plugin: describes a Firebase app to the Dart side.
package io.flutter.plugins.firebase.core;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FlutterFirebaseCorePlugin {
    /** Completes the source with the app's name and options. */
    public static void describeApp(FlutterFirebaseCorePlugin plugin, FirebaseApp app,
            TaskCompletionSource<Map<String, Object>> source) {
        Map<String, Object> info = new HashMap<>();
        info.put("name", app.getName());
        info.put("options", app.getOptions());
        source.setResult(info);
    }
}
