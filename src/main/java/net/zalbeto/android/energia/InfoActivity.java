/*
 * Shows the static info layout. Like the other screens, it adds to the application's
 * started-activity count in onStart, takes from it in onStop, and sends an "Info" screen hit each
 * time it resumes.
 */
package net.zalbeto.android.energia;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((EnergiaApplication) getApplication()).activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((EnergiaApplication) getApplication()).activityStopped();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Tracker t = ((EnergiaApplication) getApplication()).getTracker();
        t.setScreenName("Info");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
