/*
 * Holds app-wide state shared by the activities: the logged-in user, the simulate in progress, one
 * lazily created analytics tracker and a count of started activities. At startup it registers the
 * device for cloud messages on a background task and reports the registration id to the sync
 * server. The current simulate can be saved to a JSON file in app storage and restored from it.
 * When the last started activity stops, questions that were seen but left blank get a "-1" marker.
 */
package net.zalbeto.android.energia;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.net.HttpURLConnection;
import java.net.URL;

import net.zalbeto.android.energia.model.Question;
import net.zalbeto.android.energia.model.Simulate;
import net.zalbeto.android.energia.model.Subject;
import net.zalbeto.android.energia.model.User;
import net.zalbeto.android.energia.services.SyncService;
import net.zalbeto.android.energia.services.utils.FileUtils;

import org.json.JSONObject;

public class EnergiaApplication extends Application {

    private User user = null;
    private Simulate currentSimulate = null;
    private GoogleCloudMessaging gcm;

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // The messaging instance must be set before the task starts, since doInBackground reads
        // this field.
        gcm = GoogleCloudMessaging.getInstance(getBaseContext());
        new RegisterAsyncTask().execute();
        getTracker().enableAutoActivityTracking(true);
    }

    /**
     * Synchronized so that concurrent first calls still create only one tracker, which every
     * screen then uses for its screen hits.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker("UA-XXXXXXXX-X");
        }

        return tracker;
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Simulate getCurrentSimulate() {
        return currentSimulate;
    }

    public void setCurrentSimulate(Simulate currentSimulate) {
        this.currentSimulate = currentSimulate;
    }

    /**
     * Writes the whole simulate as JSON and replaces the previous file; a null currentSimulate or
     * a write error is caught and only printed.
     */
    public void persistSimulate() {
        try {
            JSONObject json = currentSimulate.serialize();
            FileUtils.writeStringToFile(this, json.toString(), "currentSimulate.json");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On any read or parse failure the exception is printed and currentSimulate keeps its previous
     * value.
     */
    public void loadSimulate() {
        try {
            String json = FileUtils.readStringFromFile(this, "currentSimulate.json");
            currentSimulate = Simulate.parse(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearSimulate() {
        FileUtils.writeStringToFile(this, "", "currentSimulate.json");
    }

    /**
     * Only questions with an empty answer list get the marker, so repeated calls add it once. For
     * example, a seen question with [] becomes ["-1"], while ["2"] or an unseen question is left
     * alone.
     */
    public void checkAndNullQuestion() {
        if (currentSimulate != null) {
            for (Subject subject : currentSimulate.getSubjects()) {
                for (Question question : subject.getQuestions()) {
                    if (question.isSaw() && question.getAnswered().size() == 0) {
                        question.getAnswered().add("-1");
                    }
                }
            }
        }
    }

    // Number of started activities; when it drops to zero the app went to background
    private int startedActivities = 0;

    /**
     * Activities call this from onStop and activityStarted from onStart, so the count reaches zero
     * only when none of them is started.
     */
    public void activityStopped() {
        startedActivities--;

        if (startedActivities == 0) {
            checkAndNullQuestion();
        }
    }

    public void activityStarted() {
        startedActivities++;
    }

    private class RegisterAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            HttpURLConnection client = null;
            try {
                String registrationId = gcm.register("YOUR_GCM_SENDER_ID");
                // The registration id and the package name are path segments of the URL.
                // getInputStream waits for the server's response, and its body is not read.
                URL registerUrl = new URL(SyncService.getServerUrl() + "/AndroidNotification/" + registrationId + "/net.zalbeto.android.energia/Register");
                client = (HttpURLConnection) registerUrl.openConnection();
                client.connect();
                client.getInputStream();
                Log.i("registrationId", registrationId);
            } catch (Exception e) {
                Log.i("Registration Error", e.getMessage());
            } finally {
                // Releases the connection also when the request failed.
                if (client != null) {
                    client.disconnect();
                }
            }

            return null;
        }
    }
}
