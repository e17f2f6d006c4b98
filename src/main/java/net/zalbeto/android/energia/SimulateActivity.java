/*
 * Shows one question of the application's current simulate, marks it seen, persists the simulate
 * and lets the user answer through SimulateQuestionAdapter. The position comes from the "subject"
 * and "question" intent extras. Moving to a neighbouring question starts a fresh instance with new
 * extras and finishes this one, so each instance shows a single question. The header counts are
 * computed over the whole simulate in onCreate and again in onStart. Answering persists the
 * simulate, then either advances or opens FinishSimulateActivity once the count reaches the total.
 */
package net.zalbeto.android.energia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.zalbeto.android.energia.adapter.SimulateQuestionAdapter;
import net.zalbeto.android.energia.model.Question;
import net.zalbeto.android.energia.model.Simulate;
import net.zalbeto.android.energia.model.Subject;

/**
 * Acts as the listener whose answerQuestion the question adapter calls.
 */
public class SimulateActivity extends Activity implements SimulateQuestionAdapter.ISimulateQuestionAdapterListener {

    /**
     * The application's shared simulate; questions are changed in place and stored through the
     * application's persistSimulate.
     */
    private Simulate currentSimulate;
    /**
     * Subject index and question index within that subject, read once from the extras in onCreate.
     */
    private int currentSubject;
    private int currentQuestion;
    private ListView list_simulate;

    /**
     * Questions with at least one answered option across all subjects; answerQuestion does not
     * update it.
     */
    private int answeredQuestions;
    private int totalQuestions;
    private TextView txtAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulate);

        // Missing extras default to 0, so a plain launch opens the first question of the first
        // subject.
        currentSubject = getIntent().getIntExtra("subject", 0);
        currentQuestion = getIntent().getIntExtra("question", 0);

        currentSimulate = ((EnergiaApplication)getApplication()).getCurrentSimulate();
        Question question = currentSimulate.getSubjects().get(currentSubject).getQuestions().get(currentQuestion);
        // The seen flag is set before persistSimulate, so it is stored even if the user leaves
        // without answering.
        question.setSaw(true);

        ((EnergiaApplication)getApplication()).persistSimulate();

        // Gives the 1-based position over all subjects: sizes of earlier subjects, plus the index,
        // plus one. With subjects of 3 and 4 questions, subject 1 question 2 gives 3 + 2 + 1 = 6,
        // shown as "6/7".
        int number_of_question = 0;
        for (int i = 0; i < currentSubject; i++) {
            number_of_question += currentSimulate.getSubjects().get(i).getQuestions().size();
        }
        number_of_question += currentQuestion + 1;

        totalQuestions = 0;
        answeredQuestions = 0;
        for (Subject s : currentSimulate.getSubjects()) {
            totalQuestions += s.getQuestions().size();
            for (Question q : s.getQuestions()) {
                if (q.getAnswered().size() > 0) answeredQuestions++;
            }
        }

        TextView txtQuestions = (TextView) findViewById(R.id.txtQuestions);
        txtAnswered = (TextView) findViewById(R.id.txtAnswered);
        TextView txtFinish = (TextView) findViewById(R.id.txtFinish);

        txtQuestions.setText(String.valueOf(number_of_question) + "/" + String.valueOf(totalQuestions));
        txtAnswered.setText(String.valueOf(answeredQuestions) + " respondidas");

        txtFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(SimulateActivity.this)
                        .setTitle("Energia")
                        .setMessage("Deseja finalizar o simulado?")
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finishSimulate();
                            }
                        }).setNegativeButton("Não", null)
                        .create().show();
            }
        });

        list_simulate = (ListView)findViewById(R.id.list_simulate);
        // This activity is passed twice, as context and as the answer listener.
        list_simulate.setAdapter(new SimulateQuestionAdapter(this, this, question));

        ImageView imgNext = (ImageView) findViewById(R.id.imgNext);
        ImageView imgPrevious = (ImageView) findViewById(R.id.imgPrevious);

        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextQuestion();
            }
        });

        imgPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousQuestion();
            }
        });
    }

    /**
     * Returns false without navigating on the last question of the last subject; otherwise it
     * starts the next instance and finishes this one.
     */
    private Boolean nextQuestion() {
        Intent i = new Intent(this, SimulateActivity.class);

        // Goes to the next question in this subject if there is one, else to the first question of
        // the next subject.
        if (currentSimulate.getSubjects().get(currentSubject).getQuestions().size() > currentQuestion + 1) {
            i.putExtra("subject", currentSubject);
            i.putExtra("question", currentQuestion + 1);
        } else if (currentSimulate.getSubjects().size() > currentSubject + 1) {
            i.putExtra("subject", currentSubject + 1);
            i.putExtra("question", 0);
        } else
            return false;

        startActivity(i);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();

        return true;
    }

    private void previousQuestion() {
        Intent i = new Intent(this, SimulateActivity.class);

        // Goes to the previous question in this subject, else to the last question (size minus
        // one) of the previous subject. On the very first question nothing happens.
        if (currentQuestion > 0) {
            i.putExtra("subject", currentSubject);
            i.putExtra("question", currentQuestion - 1);
        } else if (currentSubject > 0) {
            i.putExtra("subject", currentSubject - 1);
            i.putExtra("question", currentSimulate.getSubjects().get(currentSubject - 1).getQuestions().size() - 1);
        } else
            return;

        startActivity(i);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }

    /**
     * This instance is finished, so it is not left on the back stack behind the finish screen.
     */
    private void finishSimulate() {
        startActivity(new Intent(this, FinishSimulateActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back only shows a notice, so the ways out are the arrows and the finish button.
        new AlertDialog.Builder(this)
                .setTitle("Energia")
                .setMessage("Utilize as setas de navegação.")
                .setNeutralButton("OK", null)
                .create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((EnergiaApplication)getApplication()).activityStarted();

        // Recounts answered questions and rebuilds the adapter for the current question. Answers
        // changed while this screen was stopped then show when it returns.
        if (list_simulate != null && list_simulate.getAdapter() != null) {
            totalQuestions = 0;
            answeredQuestions = 0;
            for (Subject s : currentSimulate.getSubjects()) {
                totalQuestions += s.getQuestions().size();
                for (Question q : s.getQuestions()) {
                    if (q.getAnswered().size() > 0) answeredQuestions++;
                }
            }
            txtAnswered.setText(String.valueOf(answeredQuestions) + " respondidas");

            Question question = currentSimulate.getSubjects().get(currentSubject).getQuestions().get(currentQuestion);
            list_simulate.setAdapter(new SimulateQuestionAdapter(this, this, question));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((EnergiaApplication)getApplication()).activityStopped();
    }

    @Override
    public void answerQuestion() {
        ((EnergiaApplication)getApplication()).persistSimulate();

        // Shows the stored count plus one, counting the question just answered; the field keeps
        // its old value.
        txtAnswered.setText(String.valueOf(answeredQuestions + 1) + " respondidas");

        // When that count equals totalQuestions the simulate is finished. Otherwise it advances
        // like the next arrow, which does nothing on the last question.
        if (answeredQuestions + 1 == totalQuestions)
            finishSimulate();
        else
            nextQuestion();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Tracker t = ((EnergiaApplication)getApplication()).getTracker();
        t.setScreenName("Simulado");
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
