/*
 * Lists the available simulates. When one is tapped it makes a working copy and opens
 * PreSimulateActivity with it. The copy comes from serializing and parsing the listed simulate, so
 * trimming changes only the copy. Without a logged-in user the copy is cut to a fifth of its
 * questions. The copy becomes the application's current simulate before the next screen starts, a
 * start event goes to analytics, and the adapter's receiver is released in onDestroy.
 */
package net.zalbeto.android.energia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import net.zalbeto.android.energia.adapter.SimulatesAdapter;
import net.zalbeto.android.energia.model.Simulate;
import net.zalbeto.android.energia.model.Subject;

public class SimulatesActivity extends Activity {

    private SimulatesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulates);

        // The loader footer is added to the list before setAdapter and also handed to the adapter.
        final View footerView = View.inflate(this, R.layout.footer_loader, null);

        final ListView list_simulates = (ListView)findViewById(R.id.list_simulates);
        list_simulates.addFooterView(footerView);
        adapter = new SimulatesAdapter(getApplicationContext(), footerView);
        list_simulates.setAdapter(adapter);
        list_simulates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Because of the footer, list_simulates.getAdapter() returns the list's wrapping
                // adapter, so the position indexes the wrapped list.
                Simulate simulate = (Simulate)list_simulates.getAdapter().getItem(i);
                try {
                    Simulate newSimulate = Simulate.parse(simulate.serialize());

                    // Without a user, only a fifth of the questions is kept
                    if (((EnergiaApplication)getApplication()).getCurrentUser() == null) {
                        int questionsCount = 0;
                        for (Subject subject : newSimulate.getSubjects()) {
                            questionsCount += subject.getQuestions().size();
                        }
                        // The quota is rounded down: 30 questions give 6, and fewer than 5 give 0,
                        // which removes every subject.
                        int left = questionsCount / 5;

                        ArrayList<Subject> subjectsToRemove = new ArrayList<Subject>();
                        for(Subject subject : newSimulate.getSubjects()) {
                            // Subjects smaller than the remaining quota are kept whole. A subject
                            // at least as large as the quota is cut by repeatedly removing index
                            // left - 1, which keeps its first left - 1 questions and its last one:
                            // 10 questions with left 6 keep indices 0-4 and 9. The quota then
                            // reaches zero, so every later subject is removed.
                            if (subject.getQuestions().size() < left) {
                                left -= subject.getQuestions().size();
                            } else if (left > 0) {
                                while (subject.getQuestions().size() > left) {
                                    subject.getQuestions().remove(left - 1);
                                }
                                left -= subject.getQuestions().size();
                            } else {
                                subjectsToRemove.add(subject);
                            }
                        }

                        // Subjects are removed after the loop, not while it iterates the same
                        // list.
                        newSimulate.getSubjects().removeAll(subjectsToRemove);
                    }

                    ((EnergiaApplication)getApplication()).setCurrentSimulate(newSimulate);

                    // Started after setCurrentSimulate, so the next screen finds the copy.
                    startActivity(new Intent(SimulatesActivity.this, PreSimulateActivity.class));

                    Tracker t = ((EnergiaApplication)getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Simulado")
                            .setAction("Inicio")
                            .setLabel(newSimulate.getId())
                            .build());
                } catch (Exception e) {
                    // Any failure while copying, trimming or starting shows this dialog; if it
                    // happens before setCurrentSimulate, the current simulate is left as it was.
                    new AlertDialog.Builder(SimulatesActivity.this)
                            .setTitle("Energia")
                            .setMessage("Não foi possível abrir o simulado")
                            .setNeutralButton("OK", null)
                            .create().show();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((EnergiaApplication)getApplication()).activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((EnergiaApplication)getApplication()).activityStopped();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the broadcast receiver held by the adapter created in onCreate.
        adapter.unregisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Tracker t = ((EnergiaApplication)getApplication()).getTracker();
        t.setScreenName("Lista de Simulados");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
