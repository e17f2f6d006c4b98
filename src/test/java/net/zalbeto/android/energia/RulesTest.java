/*
 * Checks scoring, the numbering of sum options, the finish trigger and the subject order after a
 * resume. Each test builds a simulate in memory and sets it as the application's current one, so
 * no list screen or server load takes part. Answers are added straight to the questions' answer
 * lists as option ids.
 */
package net.zalbeto.android.energia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;

import net.zalbeto.android.energia.model.Question;
import net.zalbeto.android.energia.model.Simulate;
import net.zalbeto.android.energia.model.Subject;

import org.json.JSONArray;
import org.junit.Test;

public class RulesTest extends ServerTestCase {

    private Simulate current(JSONArray questions) throws Exception {
        // The id, name and wide date window are fixed; only the questions vary between tests.
        app().setCurrentSimulate(Simulate.parse(simulate("9", "Regras", "1/01/2000", "31/12/2099", questions)));
        return app().getCurrentSimulate();
    }

    private Question question(int subject, int question) {
        return app().getCurrentSimulate().getSubjects().get(subject).getQuestions().get(question);
    }

    @Test
    public void scoreGivesPartialCreditOnlyWhenRightPicksOutnumberWrongOnes() throws Exception {
        current(new JSONArray()
                .put(question("1", "A", MC, "", "Errada", "*Certa"))
                .put(question("2", "A", SUM, "", "*Um", "*Dois", "Três", "Quatro"))
                .put(question("3", "A", SUM, "", "*Um", "*Dois", "Três", "Quatro"))
                .put(question("4", "A", SUM, "", "*Um", "*Dois", "Três", "Quatro")));
        // An option id is the question id followed by the option index, so 11 is the second option
        // of question 1, the correct one.
        question(0, 0).getAnswered().add("11");
        // Question 2: one of its two right picks.
        question(0, 1).getAnswered().add("20");
        // Question 3: both right picks, which earns full credit.
        question(0, 2).getAnswered().add("30");
        question(0, 2).getAnswered().add("31");
        // Question 4: one right pick and one wrong pick; rights don't outnumber wrongs, so it
        // earns no credit.
        question(0, 3).getAnswered().add("40");
        question(0, 3).getAnswered().add("42");

        // 1 + (4 - (2 - 1)) / 4 + 1 + 0 = 2.75 over 4 questions
        FinishSimulateActivity finish = start(FinishSimulateActivity.class, null);
        // 2.75 / 4 × 10 = 6.875, shown rounded to two decimals as 6.88.
        assertEquals("6.88", ((TextView) finish.findViewById(R.id.txtScore)).getText().toString());
        // Questions 1 and 3 count as right, question 2 is the one partial, and question 4 counts
        // for nothing.
        assertEquals("Você acertou 2 de 4 questões\n+ 1 parcial", ((TextView) finish.findViewById(R.id.txtAnswers)).getText().toString());
    }

    @Test
    public void sumOptionsAreNumberedByPowersOfTwo() throws Exception {
        current(new JSONArray().put(question("1", "A", SUM, "", "*Um", "*Dois", "Três", "Quatro")));
        SimulateActivity simulate = start(SimulateActivity.class, null);
        String labels = "";
        for (int i = 1; i <= 4; i++) {
            labels += ((TextView) row(simulate, R.id.list_simulate, i).findViewById(R.id.txtOption)).getText() + " ";
        }
        // Rows 1 to 4 are the options, labelled 1, 2, 4 and 8, so every set of picks adds up to a
        // different total.
        assertEquals("1 2 4 8 ", labels);
    }

    @Test
    public void answeringTheLastUnansweredQuestionOpensTheFinishScreen() throws Exception {
        current(new JSONArray().put(question("1", "A", MC, "", "*Sim", "Não")).put(question("2", "A", MC, "", "*Sim", "Não")));
        // Question 1 is already answered, which leaves question 2 as the only open one.
        question(0, 0).getAnswered().add("10");
        // The question extra opens the question at index 1 directly.
        SimulateActivity simulate = start(SimulateActivity.class, new Intent().putExtra("question", 1));
        row(simulate, R.id.list_simulate, 1).performClick();
        row(simulate, R.id.list_simulate, 3).findViewById(R.id.txtAnswer).performClick();
        confirmAlert();
        // Answering the last open question leads straight to FinishSimulateActivity.
        next(simulate, FinishSimulateActivity.class);
    }

    @Test
    public void aResumedSimulateKeepsTheSubjectOrderThatWasSaved() throws Exception {
        JSONArray questions = new JSONArray();
        // Six subjects with one question each, ids 1 to 6.
        for (String subject : new String[] {"Física", "Química", "Biologia", "História", "Geografia", "Inglês"}) {
            questions.put(question(String.valueOf(questions.length() + 1), subject, MC, "", "*Sim", "Não"));
        }
        current(questions);
        PreSimulateActivity start = start(PreSimulateActivity.class, null);
        // Starting saves the simulate in the order it is shown, and that order is what the reload
        // must keep.
        click(start, R.id.lay_start);
        ArrayList<Subject> saved = app().getCurrentSimulate().getSubjects();

        app().setCurrentSimulate(null);
        // Reads the saved file back, as a new process would.
        app().loadSimulate();
        for (int i = 0; i < saved.size(); i++) {
            assertEquals(saved.get(i).getSubject(), app().getCurrentSimulate().getSubjects().get(i).getSubject());
        }
    }
}
