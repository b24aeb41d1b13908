// Stand-in for Firebase's FirebaseApp: a named app with its options.
package com.google.firebase;

import java.util.Map;

public class FirebaseApp {
    private final String name;
    private final Map<String, String> options;

    public FirebaseApp(String name, Map<String, String> options) {
        this.name = name;
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getOptions() {
        return options;
    }
}
