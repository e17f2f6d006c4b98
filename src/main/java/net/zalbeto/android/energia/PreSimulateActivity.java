/*
 * Intro screen before a simulate. Tapping start shuffles the questions inside each subject, then
 * the order of the subjects, and saves that order to file. It then opens SimulateActivity in place
 * of this screen. The application must already hold a current simulate.
 */
package net.zalbeto.android.energia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collections;
import java.util.Random;

import net.zalbeto.android.energia.model.Subject;

public class PreSimulateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_presimulate);

        findViewById(R.id.lay_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EnergiaApplication app = (EnergiaApplication) getApplication();

                for(Subject subject : app.getCurrentSimulate().getSubjects()){
                    // Each shuffle gets a Random seeded from nanoTime, so orders differ between
                    // runs. Shuffling works in place, so the lists must be modifiable.
                    Collections.shuffle(subject.getQuestions(), new Random(System.nanoTime()));
                }
                Collections.shuffle(app.getCurrentSimulate().getSubjects(), new Random(System.nanoTime()));

                // Persisting after shuffling means a simulate resumed from file keeps the same
                // order.
                app.persistSimulate();
                startActivity(new Intent(PreSimulateActivity.this, SimulateActivity.class));
                // Finishing here keeps back from returning to this start screen.
                PreSimulateActivity.this.finish();
            }
        });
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
        t.setScreenName("Pré Simulado");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
