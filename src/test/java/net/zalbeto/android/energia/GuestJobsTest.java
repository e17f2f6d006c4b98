/*
 * End-to-end guest scenarios, driven through real activities against the stub server set up by
 * ServerTestCase. They cover menu limits, the simulates list and the guest's cut of questions,
 * answering and saving, finishing with a score and an e-mail, resuming after a restart, the
 * registration reaching the server, and the image popup. Each test starts from the login screen.
 * Helpers start each next activity by hand and wait on the main looper for server answers. All
 * tests share one server and its data folder, so files such as the outbox grow across tests.
 */
package net.zalbeto.android.energia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import net.zalbeto.android.energia.model.Question;
import net.zalbeto.android.energia.model.Simulate;
import net.zalbeto.android.energia.model.Subject;
import net.zalbeto.android.energia.services.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GuestJobsTest extends ServerTestCase {

    @Test
    public void guestMenuHasNoWelcomeBlocksNotificationsAndOpensInfo() throws Exception {
        MenuActivity menu = enter(false);
        // An empty welcome text marks the guest on the menu.
        assertEquals("", ((TextView) menu.findViewById(R.id.txtWelcome)).getText().toString());

        click(menu, R.id.lay_notifications);
        assertEquals("Esta área é exclusiva para alunos do Energia!", alertMessage());
        // The blocked area shows only the alert and starts no activity.
        assertNull(shadowOf(menu).getNextStartedActivity());

        click(menu, R.id.lay_info);
        next(menu, InfoActivity.class);

        // Logging out asks for confirmation first; confirming finishes the menu.
        click(menu, R.id.txtLogout);
        confirmAlert();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void listShowsSimulatesInTheirWindowAndGuestKeepsAFifth() throws Exception {
        SimulatesActivity list = simulates(enter(false));
        ListView listView = (ListView) list.findViewById(R.id.list_simulates);
        // Of the four simulates written by startServer, the one whose window has ended and the one
        // whose window has not begun are left out. The two inside their window appear in server
        // order.
        assertEquals("Simulado Aberto", ((Simulate) listView.getAdapter().getItem(0)).getName());
        assertEquals("Simulado Curto", ((Simulate) listView.getAdapter().getItem(1)).getName());

        // The loader footer holds no simulate
        listView.performItemClick(null, 2, 0);
        assertEquals("Não foi possível abrir o simulado", alertMessage());

        // 5 + 5 questions keep 2: the first subject is cut to 2 and the second dropped
        listView.performItemClick(null, 0, 0);
        next(list, PreSimulateActivity.class);
        Simulate current = app().getCurrentSimulate();
        assertEquals(1, current.getSubjects().size());
        assertEquals("Física", current.getSubjects().get(0).getSubject());
        assertEquals(2, current.getSubjects().get(0).getQuestions().size());
        // The start event is checked through the log tag Tracker, where the test expects an action
        // named Inicio.
        assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("action=Inicio"));

        // 1 + 9 questions keep 2: the first subject is kept whole and the second cut to 1
        listView.performItemClick(null, 1, 0);
        next(list, PreSimulateActivity.class);
        current = app().getCurrentSimulate();
        assertEquals(2, current.getSubjects().size());
        assertEquals(1, current.getSubjects().get(1).getQuestions().size());

        // Run last, because it destroys the list activity.
        assertDestroyedListIgnoresLoads(list, R.id.list_simulates);
    }

    @Test
    public void confirmingAnAnswerStoresAndSavesItAndOpensTheNextQuestion() throws Exception {
        SimulateActivity first = openSimulate(false, 0);
        // The guest's simulate holds 2 questions, a fifth of 10, and the counter shows position
        // over total.
        assertEquals("1/2", ((TextView) first.findViewById(R.id.txtQuestions)).getText().toString());
        // Opening a question marks it seen and saves the whole simulate right away, before any
        // answer is given.
        assertTrue(read(first, "currentSimulate.json").contains("\"visto\":true"));

        // The confirm row comes after the question row and its three options
        row(first, R.id.list_simulate, 4).findViewById(R.id.txtAnswer).performClick();
        // Confirming with no option picked only warns; nothing is stored.
        assertEquals("Nenhuma alternativa selecionada", alertMessage());

        Question question = app().getCurrentSimulate().getSubjects().get(0).getQuestions().get(0);
        // Row 2 is the second option, whose id is the question id followed by 1.
        row(first, R.id.list_simulate, 2).performClick();
        row(first, R.id.list_simulate, 4).findViewById(R.id.txtAnswer).performClick();
        confirmAlert();
        // The answer is stored as the option id. The saved file holds it under respondida as soon
        // as the answer is confirmed.
        assertEquals(question.getId() + "1", question.getAnswered().get(0));
        assertTrue(read(first, "currentSimulate.json").contains("\"respondida\":\"" + question.getId() + "1\""));

        // Confirming opens the next question, whose counter now shows one answered.
        SimulateActivity second = next(first, SimulateActivity.class);
        assertEquals("2/2", ((TextView) second.findViewById(R.id.txtQuestions)).getText().toString());
        assertEquals("1 respondidas", ((TextView) second.findViewById(R.id.txtAnswered)).getText().toString());

        // Back is refused with a hint; only the arrows move between questions.
        second.onBackPressed();
        assertEquals("Utilize as setas de navegação.", alertMessage());
        click(second, R.id.imgPrevious);
        assertEquals("1/2", ((TextView) next(second, SimulateActivity.class).findViewById(R.id.txtQuestions)).getText().toString());
    }

    @Test
    public void finishingShowsTheScoreAndMailsTheResult() throws Exception {
        SimulateActivity simulate = openSimulate(false, 0);
        // Row 1 picks the first option, which startServer marks correct for every Física question.
        row(simulate, R.id.list_simulate, 1).performClick();
        row(simulate, R.id.list_simulate, 4).findViewById(R.id.txtAnswer).performClick();
        confirmAlert();
        simulate = next(simulate, SimulateActivity.class);

        click(simulate, R.id.txtFinish);
        // The second question stays unanswered when finishing is confirmed.
        confirmAlert();
        FinishSimulateActivity finish = next(simulate, FinishSimulateActivity.class);
        // One right of two gives 10 × 1 / 2 = 5.0, so the score is on a scale of ten.
        assertEquals("5.0", ((TextView) finish.findViewById(R.id.txtScore)).getText().toString());
        assertEquals("Você acertou 1 de 2 questões", ((TextView) finish.findViewById(R.id.txtAnswers)).getText().toString());

        click(finish, R.id.txtSend);
        // An empty address is refused before any request is made.
        assertEquals("Preencha seu e-mail!", alertMessage());

        ((EditText) finish.findViewById(R.id.editEmail)).setText("aluno@example.org");
        // The send runs in the background, and its failure alert arrives through the main looper,
        // hence waitFor.
        serverFails();
        click(finish, R.id.txtSend);
        waitFor(() -> alertMessage().equals("Não foi possível enviar o e-mail!"));

        serverWorks();
        click(finish, R.id.txtSend);
        final File outbox = new File(data, "outbox");
        // Each e-mail lands as a file in the outbox folder under the data folder. The first file
        // is read; it must begin with a Para: line for the address and name the simulate.
        waitFor(() -> outbox.list() != null && outbox.list().length > 0);
        String mail = read("outbox/" + outbox.list()[0]);
        assertTrue(mail.startsWith("Para: aluno@example.org\n"));
        assertTrue(mail.contains("Simulado Aberto"));
    }

    @Test
    public void aSavedSimulateReopensAfterARestartAndLeavingMarksSeenQuestions() throws Exception {
        SimulateActivity simulate = openSimulate(false, 1);
        // Kept so that the same object can be checked after leaving and compared with what is
        // reopened later.
        Simulate saved = app().getCurrentSimulate();

        // The app is left: the seen question without an answer gets "-1"
        leave(simulate);
        assertEquals("-1", saved.getSubjects().get(0).getQuestions().get(0).getAnswered().get(0));

        // A new process has no simulate in memory; the menu reads the saved one and reopens it
        app().setCurrentSimulate(null);
        MenuActivity menu = start(MenuActivity.class, null);
        next(menu, SimulateActivity.class);
        Simulate resumed = app().getCurrentSimulate();
        // Only the subject order and each subject's first question id are compared, not the
        // answers.
        for (int i = 0; i < saved.getSubjects().size(); i++) {
            Subject subject = saved.getSubjects().get(i);
            assertEquals(subject.getSubject(), resumed.getSubjects().get(i).getSubject());
            assertEquals(subject.getQuestions().get(0).getId(), resumed.getSubjects().get(i).getQuestions().get(0).getId());
        }
    }

    @Test
    public void theRegistrationIdReachesTheServer() throws Exception {
        final File registrations = new File(data, "registros.txt");
        // The test does nothing but wait, for up to ten seconds, for the stub's registros.txt to
        // hold a line ending in the package name.
        waitFor(() -> registrations.exists() && read("registros.txt").contains(" net.zalbeto.android.energia\n"));
    }

    @Test
    public void tappingAQuestionImageOpensThePopup() throws Exception {
        SimulateActivity simulate = openSimulate(false, 0);
        // Row 0 is the question row. Física questions carry the image written by startServer, so
        // the image view is visible.
        View image = row(simulate, R.id.list_simulate, 0).findViewById(R.id.imgImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent popup = shadowOf(simulate).getNextStartedActivity();
        // The popup receives the image's full URL on the stub server as its url extra. Starting it
        // checks that PopupImageActivity opens with that intent.
        assertTrue(popup.getStringExtra("url").endsWith("/imagens/figura.png"));
        start(PopupImageActivity.class, popup);
    }

    /**
     * Reads from the app's private files, where the activities save. ServerTestCase.read, by
     * contrast, reads the stub's data folder.
     */
    static String read(SimulateActivity activity, String file) throws Exception {
        return FileUtils.readStringFromFile(activity, file);
    }
}
