/*
 * Shows the answer details for one question of the current simulate, chosen by the id in the
 * "question" extra. Without that extra the screen closes at once. It also feeds the application's
 * started-activity count and sends a screen hit on resume.
 */
package net.zalbeto.android.energia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalbeto.android.energia.adapter.DetailAdapter;
import net.zalbeto.android.energia.model.Question;
import net.zalbeto.android.energia.model.Simulate;
import net.zalbeto.android.energia.model.Subject;

public class FinishDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finishdetail);

        Simulate simulate = ((EnergiaApplication) getApplication()).getCurrentSimulate();

        // -1 is the default when the extra is missing, so it doubles as the "no question" value.
        long questionId = getIntent().getLongExtra("question", -1);

        if (questionId != -1) {
            String strQId = String.valueOf(questionId);

            Question mquestion = null;
            for (Subject subject : simulate.getSubjects()) {
                for (Question question : subject.getQuestions()) {
                    // Ids are compared as strings, so a long extra of 42 matches the question id
                    // "42".
                    if (question.getId().equalsIgnoreCase(strQId)) {
                        mquestion = question;
                        break;
                    }
                }
                // The inner break leaves only the question loop, so this second check stops the
                // subject loop too.
                if (mquestion != null) {
                    break;
                }
            }

            ListView list_detail = (ListView) findViewById(R.id.list_detail);
            // mquestion is still null when no question has the id, and the adapter then receives
            // that null.
            list_detail.setAdapter(new DetailAdapter(this, mquestion));
        } else {
            finish();
        }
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
        t.setScreenName("Detalhes das respostas");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
