/*
 * Base of the app tests. A class-level setup writes the server data once for the whole run and
 * starts StubServer. Helpers drive activities through Robolectric and keep each activity's
 * controller, so later steps can pause, stop or destroy it. The app reaches the server only
 * through the energia.server property, which serverFails moves to a dead path and an @After
 * resets. waitFor lets background threads and the main looper run so server answers reach the
 * screens, and enter, simulates and openSimulate chain the helpers from the login screen onward.
 */
package net.zalbeto.android.energia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import net.zalbeto.android.energia.services.SyncService;
import net.zalbeto.android.energia.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the stub server once, on a free port, with data written here, and points the app at it
 * before the application starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    /**
     * Question type names as the server sends them; RulesTest shows the app numbering sum options
     * differently from multiple-choice ones.
     */
    static final String MC = "Multipla Escolha";
    static final String SUM = "Somatória";

    /**
     * Shared by every test class in the run; non-null means the server is already up.
     */
    static File data;
    static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        // @BeforeClass runs for every test class, and this return skips the setup when an earlier
        // class has already done it.
        if (data != null) {
            return;
        }
        data = Files.createTempDirectory("energia").toFile();
        JSONArray open = new JSONArray();
        // Open gets 10 questions: 5 Física multiple-choice questions with an image, ids 11 to 15,
        // and 5 Química sum questions, ids 21 to 25.
        for (int i = 1; i <= 5; i++) {
            open.put(question("1" + i, "Física", MC, "figura.png", "*Certa", "Errada", "Outra"));
            open.put(question("2" + i, "Química", SUM, "", "*Um", "*Dois", "Três", "Quatro"));
        }
        // Small gets 1 Biologia and 9 História questions, so a guest's fifth, 2 questions, keeps
        // all of Biologia and one of História.
        JSONArray small = new JSONArray().put(question("31", "Biologia", MC, "", "*Sim", "Não"));
        for (int i = 2; i <= 10; i++) {
            small.put(question("3" + i, "História", MC, "", "*Sim", "Não"));
        }
        // Two simulates lie inside their window and two outside it, one ended and one not yet
        // begun, so the list must show only the first and third. Start and end values are written
        // both with and without a time.
        write("simulados.json", new JSONArray()
                .put(simulate("1", "Simulado Aberto", "1/01/2000", "31/12/2099 23:59:59", open))
                .put(simulate("2", "Simulado Encerrado", "1/01/2000", "31/12/2000", open))
                .put(simulate("3", "Simulado Curto", "1/01/2000 0:0:0", "31/12/2099", small))
                .put(simulate("4", "Simulado Futuro", "1/01/2099", "31/12/2099", open)));
        write("notificacoes.json", new JSONArray().put(new JSONObject().put("mensagem", "Aula extra").put("data", "5/03/2026 9:7:0")));
        write("usuarios.json", new JSONArray().put(new JSONObject().put("login", "maria").put("senha", "segredo").put("id", "42").put("nome", "MARIA DA SILVA")));
        new File(data, "imagens").mkdirs();
        // A real image from the app's resources, so Picasso in the popup has a file to fetch.
        Files.copy(Paths.get("src/main/res/drawable/simulator_bg_left.png"), new File(data, "imagens/figura.png").toPath());

        // Port 0 leaves the port choice to the server; getUrl reports the address actually in use.
        StubServer server = new StubServer(0, data);
        server.start();
        url = server.getUrl();
        // Set before any app code runs a request, since getServerUrl reads this property on every
        // call.
        System.setProperty("energia.server", url);
    }

    /**
     * Points the app at a path that the server doesn't serve, so every request fails until the test
     * ends.
     */
    static void serverFails() {
        System.setProperty("energia.server", url + "/fora");
    }

    @After
    public void serverWorks() {
        System.setProperty("energia.server", url);
    }

    static JSONObject simulate(String id, String name, String start, String end, JSONArray questions) throws Exception {
        return new JSONObject().put("id", id).put("nome", name).put("dataInicial", start).put("dataFinal", end).put("questoes", questions);
    }

    /**
     * Options starting with "*" are correct; option i of question q has the id q + i.
     */
    static JSONObject question(String id, String subject, String type, String image, String... options) throws Exception {
        JSONArray answers = new JSONArray();
        for (int i = 0; i < options.length; i++) {
            // Ids are joined as strings, so option 2 of question 11 gets 112. Option images are
            // always empty, and the correct flag is derived from the leading "*".
            answers.put(new JSONObject().put("id", id + i).put("texto", options[i].replace("*", "")).put("imagem", "")
                    .put("correta", options[i].startsWith("*") ? "Sim" : "Não"));
        }
        return new JSONObject().put("id", id).put("enunciado", "Questão " + id).put("imagem", image).put("tipo", type)
                .put("materia", subject).put("respostas", answers);
    }

    static void write(String name, Object json) throws Exception {
        Files.write(new File(data, name).toPath(), json.toString().getBytes("UTF-8"));
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(data, name).toPath()), "UTF-8");
    }

    EnergiaApplication app() {
        return (EnergiaApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of a 20 ms sleep plus a looper idle give about ten seconds. Idling after each
        // sleep runs results posted to the main looper, such as AsyncTask callbacks and
        // broadcasts.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // When time runs out, this final check fails the test with a plain assertion.
        assertTrue(condition.call());
    }

    /**
     * Starts the activity that the given one started, checking its class; the given one is then
     * stopped, as when a new screen covers it.
     */
    <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is compared by name, so a wrong next screen fails here before anything is
        // started.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T started = start(expected, intent);
        // from must have been created by start or next; otherwise controllers has no entry for it
        // and this line throws.
        controllers.get(from).pause().stop();
        return started;
    }

    /**
     * Keyed by the activity object. Entries are never removed, so the map holds every activity
     * started in the current test.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // ready as if shown.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Stops the activity, as when the user leaves the app from it.
     */
    void leave(Activity activity) {
        controllers.get(activity).pause().stop();
    }

    /**
     * Destroys the stopped list screen; a load that ends later must leave its loader footer alone.
     */
    void assertDestroyedListIgnoresLoads(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        // The last adapter row is the loader footer.
        View footer = row(activity, listId, list.getAdapter().getCount() - 1);
        controllers.get(activity).destroy();
        // Made visible by hand, so a receiver that still ran would be caught hiding it.
        footer.setVisibility(View.VISIBLE);
        // sendBroadcastSync delivers at once, so the check below runs after any receiver still
        // registered has run.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent(SyncService.SyncServiceDataLoadedNotification));
        assertEquals(View.VISIBLE, footer.getVisibility());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper, such as an activity start or a
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String alertMessage() {
        // Reads the latest dialog shown anywhere, so an older alert still matches if no new one
        // has opened.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void confirmAlert() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Row i of the list's adapter, as the list would show it.
     */
    static View row(Activity activity, int listId, int i) {
        ListView list = (ListView) activity.findViewById(listId);
        // getView with no recycled view builds a fresh row rather than returning the one on
        // screen.
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * From the login screen, as a guest or with the test student, to the first question of the
     * listed simulate at position.
     */
    SimulateActivity openSimulate(boolean student, int position) throws Exception {
        SimulatesActivity list = simulates(enter(student));
        ((ListView) list.findViewById(R.id.list_simulates)).performItemClick(null, position, 0);
        PreSimulateActivity start = next(list, PreSimulateActivity.class);
        // The start button on PreSimulateActivity opens the first question.
        click(start, R.id.lay_start);
        return next(start, SimulateActivity.class);
    }

    /**
     * The simulates list opened from the menu, once the two simulates in their window are loaded.
     */
    SimulatesActivity simulates(MenuActivity menu) throws Exception {
        click(menu, R.id.lay_simulates);
        SimulatesActivity list = next(menu, SimulatesActivity.class);
        final ListView listView = (ListView) list.findViewById(R.id.list_simulates);
        // Three rows: the two simulates inside their window plus the loader footer.
        waitFor(() -> listView.getAdapter().getCount() == 3);
        return list;
    }

    MenuActivity enter(boolean student) throws Exception {
        final LoginActivity login = start(LoginActivity.class, null);
        // A guest enters without any request, while a student must wait for the login task to
        // answer.
        if (!student) {
            click(login, R.id.txtGuest);
            return next(login, MenuActivity.class);
        }
        ((EditText) login.findViewById(R.id.editLogin)).setText("maria");
        ((EditText) login.findViewById(R.id.editPassword)).setText("segredo");
        click(login, R.id.txtLogin);
        // peekNextStartedActivity leaves the intent in place for next to take;
        // getNextStartedActivity here would consume it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MenuActivity.class);
    }
}
