// Stand-in for Firebase Remote Config (its servers can't be had here). The published parameters
// are the key=value lines of the file that the system property remoteconfig.published names, as
// if published in the console.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched;
    private long fetchedAtMillis;
    private Map<String, String> active = new LinkedHashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Answers true when the activated values differ from those active before. */
    public Task<Boolean> fetchAndActivate() {
        long now = System.currentTimeMillis();
        if (fetched == null || now - fetchedAtMillis >= settings.minimumFetchIntervalInSeconds * 1000) {
            Map<String, String> published = readPublished();
            // An empty or unreadable file fails the fetch here, while Remote Config with nothing
            // published still succeeds with no parameters.
            if (published.isEmpty()) {
                return Tasks.forException(new IOException("Remote Config: no parameters published"));
            }
            fetched = published;
            fetchedAtMillis = now;
        }
        boolean changed = !fetched.equals(active);
        active = fetched;
        return Tasks.forResult(changed);
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> values = new LinkedHashMap<>();
        // No in-app defaults are merged here, unlike Remote Config's getAll, which also returns
        // default values.
        active.forEach((key, value) -> values.put(key, () -> value));
        return values;
    }

    private static Map<String, String> readPublished() {
        Map<String, String> values = new LinkedHashMap<>();
        String file = System.getProperty("remoteconfig.published", "");
        try {
            for (String line : Files.readAllLines(Paths.get(file))) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith("#")) {
                    values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException | RuntimeException e) {
            // Nothing published.
        }
        return values;
    }
}
