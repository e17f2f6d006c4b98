/*
 * Shows the result of a finished simulate. It computes a score out of 10 and counts right and
 * partly right questions. A logged-in user gets an answer list with per-question details, and the
 * result is uploaded. A guest can instead e-mail the result to a typed address. The simulate and
 * user are read from the application once, in onCreate. Network calls run in AsyncTasks that show
 * a blocking progress dialog and an alert if the call threw.
 */
package net.zalbeto.android.energia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import net.zalbeto.android.energia.adapter.AnswersAdapter;
import net.zalbeto.android.energia.model.Answer;
import net.zalbeto.android.energia.model.Question;
import net.zalbeto.android.energia.model.Simulate;
import net.zalbeto.android.energia.model.Subject;
import net.zalbeto.android.energia.model.User;
import net.zalbeto.android.energia.services.SyncService;

public class FinishSimulateActivity extends Activity {

    private Simulate simulate;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EnergiaApplication application = ((EnergiaApplication) getApplication());
        simulate = application.getCurrentSimulate();
        // Both are kept in fields because the background tasks use them after onCreate returns.
        user = application.getCurrentUser();
        // Emptying the file, together with onBackPressed clearing the in-memory simulate, keeps
        // MenuActivity from reopening this finished simulate.
        application.clearSimulate();

        // The layout is set before calculateScore runs, so txtScore and txtAnswers are looked up
        // in whichever layout was chosen.
        if (application.getCurrentUser() != null) {
            setContentView(R.layout.activity_finishsimulate);
            setupLogged();
        } else {
            setContentView(R.layout.activity_finishsimulate_guest);
            setupGuest();
        }
        calculateScore();
    }

    private void setupLogged() {
        ListView list_answers = (ListView) findViewById(R.id.list_answers);
        list_answers.setAdapter(new AnswersAdapter(this, simulate));
        list_answers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(FinishSimulateActivity.this, FinishDetailActivity.class);
                // The row id l is passed as the question id that FinishDetailActivity compares
                // against question ids.
                intent.putExtra("question", l);
                startActivity(intent);
            }
        });

        // Only logged-in users upload, since the upload task needs the user's id and name.
        new SendSimulateAsyncTask().execute();
    }

    private void setupGuest() {
        final EditText editEmail = (EditText) findViewById(R.id.editEmail);
        findViewById(R.id.txtSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only address shows an alert and sends nothing.
                if (editEmail.getText().toString().trim().length() == 0) {
                    new AlertDialog.Builder(FinishSimulateActivity.this).setTitle("Energia").setMessage("Preencha seu e-mail!").setNeutralButton("OK", null).create().show();
                } else {
                    // The thread pool executor lets this send run alongside other AsyncTasks
                    // instead of queuing behind them on the default serial executor.
                    new SendMailAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editEmail.getText().toString());
                }
            }
        });
    }

    /**
     * Sums points per question over all subjects and turns the sum into a score out of 10. It also
     * builds the text with the number of right and partly right questions.
     */
    private void calculateScore() {
        TextView txtScore = (TextView) findViewById(R.id.txtScore);
        TextView txtAnswers = (TextView) findViewById(R.id.txtAnswers);

        String answer = "";
        int partial = 0;
        int correct = 0;
        int totalQuestion = 0;
        double pontuation = 0;

        for (Subject subject : simulate.getSubjects()) {
            for (Question question : subject.getQuestions()) {
                totalQuestion++;
                // For this type, each correct option found in the answered list adds one point and
                // one to correct, so with a single correct option the question scores 0 or 1.
                if (question.getType().equalsIgnoreCase("Multipla Escolha")) {
                    for (Answer option : question.getAnswers()) {
                        if (option.getCorrect()) {
                            if (question.getAnswered().contains(option.getId())) {
                                pontuation = pontuation + 1d;
                                correct++;
                            }
                        }
                    }
                } else {
                    // Partial credit: wrong picks cancel out correct ones
                    double NP = question.getAnswers().size();
                    // NP counts the options, NTPC the correct options, NPC the picks among those
                    // and NPI all other picks, "-1" markers included.
                    double NTPC = 0.0d;
                    double NPC = 0.0d;
                    double NPI = 0.0d;

                    ArrayList<String> correctAnswers = new ArrayList<String>();
                    for (Answer option : question.getAnswers()) {
                        if (option.getCorrect()) {
                            NTPC = NTPC + 1d;
                            correctAnswers.add(option.getId());
                        }
                    }

                    for (String s_answer : question.getAnswered()) {
                        if (correctAnswers.contains(s_answer)) {
                            NPC = NPC + 1;
                        } else {
                            NPI = NPI + 1;
                        }
                    }

                    // Only more right than wrong picks earn anything. For example, 5 options with
                    // 3 correct, picked as 2 right and 1 wrong, give (5 - (3 - 1)) / 5 = 0.6, a
                    // partial. All 3 right with none wrong give 1.0, a correct.
                    if (NPC > NPI) {
                        double calc = ((NP - (NTPC - (NPC - NPI))) / NP);
                        // Rounds to two decimals with double division; for example, 0.6667 becomes
                        // 66.67, rounds to 67 and ends as 0.67.
                        double answerTotal = ((double) Math.round(calc * 100) / 100);
                        if (answerTotal < 1) {
                            partial++;
                        } else {
                            correct++;
                        }
                        pontuation = pontuation + answerTotal;
                    }
                }
            }
        }

        // Points over questions, times 10, rounded to two decimals: 7.5 points over 10 questions
        // gives 7.5. With no questions, 0.0/0 is NaN, which Math.round turns into 0.
        double finalScore = ((double) Math.round(((pontuation / totalQuestion) * 10) * 100) / 100);
        txtScore.setText(String.valueOf(finalScore));

        answer = "Você acertou " + String.valueOf(correct) + " de " + totalQuestion + " questões";

        // One partial adds a singular line, more than one adds the count, and zero adds nothing.
        if (partial == 1) {
            answer = answer + "\n+ 1 parcial";
        } else if (partial > 1) {
            answer = answer + "\n+ " + String.valueOf(partial) + " parcial";
        }

        txtAnswers.setText(answer);
    }

    /**
     * Clears the in-memory simulate before leaving, so the menu no longer sees a simulate in
     * progress.
     */
    @Override
    public void onBackPressed() {
        ((EnergiaApplication) getApplication()).setCurrentSimulate(null);
        super.onBackPressed();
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
        t.setScreenName("Resumo do simulado");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Uploads the serialized simulate with the user's id and name. Any exception is kept in error
     * and read in onPostExecute, which runs on the UI thread after doInBackground.
     */
    private class SendSimulateAsyncTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        private Exception error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user waits until the upload ends either
            // way.
            dialog = ProgressDialog.show(FinishSimulateActivity.this, "Energia", "Enviando...", true, false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SyncService.sendSimulate(user.getId(), user.getName(), simulate.serialize());
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            if (error != null) {
                new AlertDialog.Builder(FinishSimulateActivity.this).setTitle("Energia").setMessage("Não foi possível enviar o resultado!").setNeutralButton("OK", null).create().show();
            }
        }
    }

    /**
     * Same shape as the upload task, but takes the e-mail address as its only parameter.
     */
    private class SendMailAsyncTask extends AsyncTask<String, Void, Void> {

        private ProgressDialog dialog;
        private Exception error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(FinishSimulateActivity.this, "Energia", "Enviando...", true, false);
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // A send error is kept, and the dialog closes with an alert about it.
                SyncService.sendEmail(strings[0], simulate.serialize());
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            if (error != null) {
                new AlertDialog.Builder(FinishSimulateActivity.this).setTitle("Energia").setMessage("Não foi possível enviar o e-mail!").setNeutralButton("OK", null).create().show();
            }
        }
    }
}
