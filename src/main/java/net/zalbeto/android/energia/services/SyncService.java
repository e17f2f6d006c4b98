/*
 * Talks to the server over HTTP with JSON. login, sendSimulate and sendEmail are static and block,
 * so callers must run them off the main thread. The list loads run on a thread of their own and
 * fill the volatile fields of the single instance returned by sharedDataSync. Every request reads
 * the server URL anew, so changing the system property affects the next call. Readers always get
 * the last complete list, swapped in whole, and learn of new data from the broadcast.
 */
package net.zalbeto.android.energia.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.zalbeto.android.energia.model.Notification;
import net.zalbeto.android.energia.model.Simulate;
import net.zalbeto.android.energia.model.User;
import net.zalbeto.android.energia.services.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the app's server. Simulates and notifications are loaded in the background and held
 * here; every load that ends, also one that failed, is announced with a local broadcast of
 * SyncServiceDataLoadedNotification.
 */
public class SyncService {

    public static final String SyncServiceDataLoadedNotification = "net.zalbeto.android.energia.SyncServiceDataLoaded";

    /**
     * Created once, holding the application context rather than the context that was passed in.
     */
    private static SyncService sharedInstance;

    private final Context context;
    private volatile ArrayList<Simulate> simulates;
    private volatile ArrayList<Notification> notifications;

    private SyncService(Context context) {
        this.context = context;
    }

    /**
     * synchronized so that two first calls from different threads still create only one instance.
     * Later calls ignore the context argument.
     */
    public static synchronized SyncService sharedDataSync(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new SyncService(context.getApplicationContext());
        }
        return sharedInstance;
    }

    /**
     * The server's base URL, the system property "energia.server", read on every request.
     */
    public static String getServerUrl() {
        // The default is used only when the property is unset. The tests set the property to point
        // at their stub server.
        return System.getProperty("energia.server", "http://notifications.example");
    }

    /**
     * With load, a new load from the server starts. Either way the list held now is returned,
     * null before the first load ends.
     */
    public ArrayList<Simulate> getSimulates(boolean load) {
        if (load) {
            // The load runs on its own thread, so this call still returns the old list. The new
            // list is in place once the broadcast arrives.
            load("/simulados");
        }
        return simulates;
    }

    public ArrayList<Notification> getNotifications(boolean load) {
        if (load) {
            load("/notificacoes");
        }
        return notifications;
    }

    /**
     * The path decides the parser: only "/simulados" builds simulates, and any other path builds
     * notifications.
     */
    private void load(final String path) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Any failure while requesting or parsing jumps to the catch below and leaves
                    // the held list as it was.
                    JSONArray json = new JSONArray(request(path, null));
                    if (path.equals("/simulados")) {
                        ArrayList<Simulate> loaded = new ArrayList<Simulate>();
                        for (int i = 0; i < json.length(); i++) {
                            loaded.add(Simulate.parse(json.getJSONObject(i)));
                        }
                        // The list is built separately and assigned in one step, so readers never
                        // see a half-filled list. A parse error in any item keeps the old list
                        // whole.
                        simulates = loaded;
                    } else {
                        ArrayList<Notification> loaded = new ArrayList<Notification>();
                        for (int i = 0; i < json.length(); i++) {
                            loaded.add(Notification.parse(json.getJSONObject(i)));
                        }
                        notifications = loaded;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent outside the try, so listeners also hear about failed loads; they then find
                // the list unchanged, or still null.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SyncServiceDataLoadedNotification));
            }
        }.start();
    }

    /**
     * The user the server answers for this login and password, or null when it refuses them.
     */
    public static User login(String login, String password) throws Exception {
        JSONObject json = new JSONObject();
        json.put("login", login);
        json.put("senha", password);

        String answer = request("/login", json);
        // Null means refused. A successful answer that is not a JSON object with "id" and "nome"
        // throws.
        return (answer == null) ? null : User.parse(new JSONObject(answer));
    }

    public static void sendSimulate(String userId, String userName, JSONObject simulate) throws Exception {
        JSONObject json = new JSONObject();
        json.put("idUsuario", userId);
        json.put("nomeUsuario", userName);
        json.put("simulado", simulate);

        // The answer body is read and dropped. Only an error status or a network failure reaches
        // the caller, as an exception.
        request("/simulados/resultado", json);
    }

    public static void sendEmail(String email, JSONObject simulate) throws Exception {
        JSONObject json = new JSONObject();
        json.put("email", email);
        json.put("simulado", simulate);

        request("/simulados/email", json);
    }

    /**
     * GET without a body, else POST of the JSON body. A 401 answer (refused) gives null, any other
     * error status throws.
     */
    private static String request(String path, JSONObject body) throws IOException {
        // openConnection does not connect yet; the connection is made by getOutputStream or
        // getResponseCode.
        HttpURLConnection client = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
        try {
            if (body != null) {
                // With setDoOutput, HttpURLConnection switches the method from GET to POST.
                client.setDoOutput(true);
                client.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = client.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }

            // getResponseCode sends the request. Only 401 is checked here; for other statuses of
            // 400 and up, getInputStream throws, and that is how those errors become exceptions.
            if (client.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return null;
            }

            InputStream in = client.getInputStream();
            try {
                return FileUtils.readString(in);
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path, including the early null return and any exception.
            client.disconnect();
        }
    }
}
