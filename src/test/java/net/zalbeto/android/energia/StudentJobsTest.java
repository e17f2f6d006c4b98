/*
 * Robolectric tests that walk a student through the app: logging in, reading notifications,
 * answering and finishing a simulate, and opening the result's detail. Screens are opened and
 * checked through helpers inherited from ServerTestCase, such as enter, openSimulate, click, next
 * and row. Work that waits on the server, like the login check, the notification load and the
 * result upload, is awaited by polling with waitFor rather than asserted at once. The expected
 * texts, ids and file contents come from the server's data folder: for example, user 42 is Maria
 * Da Silva, and results appear under data/resultados.
 */
package net.zalbeto.android.energia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import net.zalbeto.android.energia.model.Question;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StudentJobsTest extends ServerTestCase {

    @Test
    public void aGoodLoginOpensTheMenuWithTheWelcome() throws Exception {
        MenuActivity menu = enter(true);
        assertEquals("Bem-vindo Maria Da Silva!", ((TextView) menu.findViewById(R.id.txtWelcome)).getText().toString());
        // The same id "42" is later expected as idUsuario in the uploaded result.
        assertEquals("42", app().getCurrentUser().getId());
    }

    @Test
    public void anEmptyFieldOrARefusedLoginAlerts() throws Exception {
        final LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editLogin)).setText("maria");
        // Only the login is filled and the password is still empty, so the alert is expected at
        // once, without waiting for the server.
        click(login, R.id.txtLogin);
        assertEquals("Preencha seu login e sua senha!", alertMessage());

        ((EditText) login.findViewById(R.id.editPassword)).setText("errada");
        click(login, R.id.txtLogin);
        // A refused login only shows after a round trip to the server, so this polls until the
        // alert with that text appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && alertMessage().equals("Login ou senha inválidos!"));
        // A refused login must not leave the screen or set a current user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(app().getCurrentUser());
    }

    @Test
    public void notificationsShowTheServersMessagesWithTheirDates() throws Exception {
        MenuActivity menu = enter(true);
        click(menu, R.id.lay_notifications);
        NotificationsActivity notifications = next(menu, NotificationsActivity.class);
        final ListView list = (ListView) notifications.findViewById(R.id.list_notifications);
        // The adapter fills in the background, so the rows are only read once both entries have
        // arrived.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = row(notifications, R.id.list_notifications, 0);
        assertEquals("Aula extra", ((TextView) row.findViewById(R.id.notification_text)).getText().toString());
        // The expected time has no leading zero on the day or the hour.
        assertEquals("5/03/2026 às 9:07", ((TextView) row.findViewById(R.id.notification_time)).getText().toString());

        // The activity must be destroyed before the check that its list ignores later loads.
        leave(notifications);
        assertDestroyedListIgnoresLoads(notifications, R.id.list_notifications);
    }

    @Test
    public void aStudentsFinishListsTheAnswersSendsTheResultAndShowsTheDetail() throws Exception {
        SimulateActivity simulate = openSimulate(true, 0);
        Question answered = app().getCurrentSimulate().getSubjects().get(0).getQuestions().get(0);
        // The first option is correct in both types; a sum also needs the second
        row(simulate, R.id.list_simulate, 1).performClick();
        if (answered.getType().equals(SUM)) {
            row(simulate, R.id.list_simulate, 2).performClick();
        }
        row(simulate, R.id.list_simulate, answered.getAnswers().size() + 1).findViewById(R.id.txtAnswer).performClick();
        confirmAlert();
        // Confirming the answer opens the next question as a new SimulateActivity, and the finish
        // is clicked there.
        simulate = next(simulate, SimulateActivity.class);
        click(simulate, R.id.txtFinish);
        confirmAlert();

        FinishSimulateActivity finish = next(simulate, FinishSimulateActivity.class);
        // Only the first of the ten questions was answered, and it was answered correctly.
        assertEquals("Você acertou 1 de 10 questões", ((TextView) finish.findViewById(R.id.txtAnswers)).getText().toString());
        // Row 0 (the right answer) and row 1 (a question left unanswered) must get different
        // background colours.
        assertEquals(0xff3d82d0, ((ColorDrawable) row(finish, R.id.list_answers, 0).getBackground()).getColor());
        assertEquals(0xffd0553d, ((ColorDrawable) row(finish, R.id.list_answers, 1).getBackground()).getColor());

        final File results = new File(data, "resultados");
        // The upload ends in the background, so this waits until the server has stored at least
        // one result file.
        waitFor(() -> results.list() != null && results.list().length > 0);
        JSONObject result = new JSONObject(read("resultados/" + results.list()[0]));
        assertEquals("42", result.getString("idUsuario"));
        // The result carries the name in capitals, while the welcome shows it in mixed case.
        assertEquals("MARIA DA SILVA", result.getString("nomeUsuario"));
        assertEquals("Simulado Aberto", result.getJSONObject("simulado").getString("nome"));

        ListView list = (ListView) finish.findViewById(R.id.list_answers);
        // Clicking position 0 opens the detail of the answered question.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        FinishDetailActivity detail = next(finish, FinishDetailActivity.class);
        int selected = answered.getAnswered().size();
        // The rows are row 0, the "Selecionada(s)" header in row 1, the selected options, one more
        // row, and then as many rows as there are selected options. For example, a sum with two
        // options selected gives 3 + 2 * 2 = 7 rows, with the selected options in rows 2 and 3 and
        // the second group starting at row 5.
        assertEquals(3 + 2 * selected, ((ListView) detail.findViewById(R.id.list_detail)).getAdapter().getCount());
        assertEquals("Selecionada(s)", ((TextView) row(detail, R.id.list_detail, 1)).getText().toString());
        String first = answered.getAnswers().get(0).getText();
        assertEquals(first, text(detail, 2));
        // The first option must show both among the selected ones, at row 2, and at the start of
        // the second group, at row 3 + selected.
        assertEquals(first, text(detail, 3 + selected));
    }

    @Test
    public void aResultThatCannotBeSentAlerts() throws Exception {
        SimulateActivity simulate = openSimulate(true, 0);
        click(simulate, R.id.txtFinish);
        // The server is made to fail before the finish is confirmed, so the upload that the
        // confirm starts gets an error.
        serverFails();
        confirmAlert();
        next(simulate, FinishSimulateActivity.class);
        // The alert only shows after the finish screen has opened and the upload has failed, so
        // this polls for it.
        waitFor(() -> alertMessage().equals("Não foi possível enviar o resultado!"));
    }

    /**
     * In the detail list each row is itself a TextView, so the row is cast directly instead of
     * being searched.
     */
    static String text(FinishDetailActivity detail, int i) {
        return ((TextView) row(detail, R.id.list_detail, i)).getText().toString();
    }
}
