/*
 * Stands in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served
 * here. fetchAndActivate fetches the key/values for real, as a JSON object of strings, from the
 * replacement API server (stubs/server/ApiServer.java, GET /remote-config) over HTTPS on a
 * background thread, and answers through a real Task completed on the main thread. The address
 * is the system property remoteconfig.url (default https://localhost:8443/remote-config); the
 * certificate is checked against the platform's default trust store, read again on each fetch.
 */
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> activeValues = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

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

    /**
     * The Task's result is true when the fetched values differ from the active ones, which they
     * then replace; it fails with the exception of a failed fetch.
     */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Map<String, String> fetched = fetch();
                mainHandler.post(() -> source.setResult(activate(fetched)));
            } catch (Exception e) {
                mainHandler.post(() -> source.setException(e));
            }
        }, "remote-config-fetch").start();
        return source.getTask();
    }

    public synchronized String getString(String key) {
        String value = activeValues.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    private synchronized boolean activate(Map<String, String> fetched) {
        boolean changed = !activeValues.equals(fetched);
        activeValues.clear();
        activeValues.putAll(fetched);
        return changed;
    }

    private static Map<String, String> fetch() throws Exception {
        URLConnection connection = new URL(System.getProperty("remoteconfig.url", "https://localhost:8443/remote-config")).openConnection();
        if (connection instanceof HttpsURLConnection) {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
        }
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        JSONObject json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, json.getString(key));
        }
        return values;
    }
}
