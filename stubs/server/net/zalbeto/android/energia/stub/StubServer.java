/*
 * Stub server: a small stand-in for the app's server, which can't be had here. It works on the
 * files of one data folder:
 *   GET  /simulados                  simulados.json; an "imagem" that is a plain file name is
 *                                    answered as this server's /imagens/ URL for it
 *   GET  /notificacoes               notificacoes.json
 *   GET  /imagens/{file}             the file in imagens/
 *   POST /login                      {"login","senha"} checked against usuarios.json: the user's
 *                                    {"id","nome"}, or 401
 *   POST /simulados/resultado        the result, stored in resultados/{n}.json
 *   POST /simulados/email            {"email","simulado"}: the message it would send, written to
 *                                    outbox/{n}.txt
 *   GET  /AndroidNotification/{id}/{package}/Register   appends "id package" to registros.txt
 * Start: StubServer PORT DATA_FOLDER (port 0 picks a free one).
 */
package net.zalbeto.android.energia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

    private final HttpServer server;
    /**
     * Every route reads its file from this folder on each request, so edits to the files take
     * effect without a restart.
     */
    private final File data;

    public StubServer(int port, File data) throws IOException {
        this.data = data;
        // The server listens on loopback only. A backlog of 0 leaves the system default, and with
        // port 0 the chosen port is read back through getUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context on "/" catches every path, and route dispatches by the path alone. No
        // executor is set, so requests run one at a time on the server's own thread.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Stub server on " + server.getUrl() + " with data from " + args[1]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        // The address is read from the bound socket, so this shows the real port even when the
        // server was started with port 0.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        // The leading slash gives an empty first element. For example, "/imagens/a.png" splits
        // into "", "imagens" and "a.png", so parts[2] is the file name.
        String[] parts = path.split("/");
        // The body is read for every request before routing, even for a GET. The HTTP method is
        // never checked.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

        if (path.equals("/simulados")) {
            // Image URLs are built from the Host header the client sent, so they point at
            // whichever address the client used to reach this server.
            answer(exchange, 200, simulates("http://" + exchange.getRequestHeaders().getFirst("Host") + "/imagens/"));
        } else if (path.equals("/notificacoes")) {
            answer(exchange, 200, Files.readAllBytes(new File(data, "notificacoes.json").toPath()));
        } else if (path.startsWith("/imagens/")) {
            // Only the segment right after /imagens/ is used, so a deeper path serves just that
            // first name.
            answer(exchange, 200, Files.readAllBytes(new File(new File(data, "imagens"), parts[2]).toPath()));
        } else if (path.equals("/login")) {
            JSONObject user = user(new JSONObject(body));
            // A login that matches no user gets a 401 with "{}" as the body.
            answer(exchange, user == null ? 401 : 200, (user == null ? "{}" : user.toString()).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/simulados/resultado")) {
            // The body is parsed and re-indented before it is stored, so the body must be valid
            // JSON or the request gets a 500.
            write("resultados", ".json", new JSONObject(body).toString(2));
            answer(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/simulados/email")) {
            JSONObject json = new JSONObject(body);
            JSONObject simulate = json.getJSONObject("simulado");
            write("outbox", ".txt", "Para: " + json.getString("email") + "\nAssunto: Resultado do simulado "
                    + simulate.getString("nome") + "\n\n" + simulate.toString(2) + "\n");
            answer(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        } else if (parts.length == 5 && parts[1].equals("AndroidNotification") && parts[4].equals("Register")) {
            // Opening with true appends, so each registration adds one line and earlier ones are
            // kept.
            try (FileOutputStream out = new FileOutputStream(new File(data, "registros.txt"), true)) {
                out.write((parts[2] + " " + parts[3] + "\n").getBytes(StandardCharsets.UTF_8));
            }
            answer(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 404, "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * simulados.json, with each image given as a file name turned into a URL under imagesUrl.
     */
    private byte[] simulates(String imagesUrl) throws Exception {
        // Every simulate must have "questoes", and every question must have "respostas" and
        // "imagem". If any of these is missing, getString or getJSONArray throws and the client
        // gets a 500.
        JSONArray simulates = readArray("simulados.json");
        for (int i = 0; i < simulates.length(); i++) {
            JSONArray questions = simulates.getJSONObject(i).getJSONArray("questoes");
            for (int j = 0; j < questions.length(); j++) {
                JSONObject question = questions.getJSONObject(j);
                imageUrl(question, imagesUrl);
                JSONArray answers = question.getJSONArray("respostas");
                for (int k = 0; k < answers.length(); k++) {
                    imageUrl(answers.getJSONObject(k), imagesUrl);
                }
            }
        }
        return simulates.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void imageUrl(JSONObject item, String imagesUrl) throws Exception {
        String image = item.getString("imagem");
        if (image.trim().length() > 0 && !image.contains("://")) {
            item.put("imagem", imagesUrl + image);
        }
    }

    private JSONObject user(JSONObject login) throws Exception {
        JSONArray users = readArray("usuarios.json");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            // The match is exact and case-sensitive on both the login and the password.
            if (user.getString("login").equals(login.getString("login")) && user.getString("senha").equals(login.getString("senha"))) {
                // Only the id and the name are returned, never the stored password.
                return new JSONObject().put("id", user.getString("id")).put("nome", user.getString("nome"));
            }
        }
        return null;
    }

    private JSONArray readArray(String name) throws Exception {
        return new JSONArray(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Writes text to the next free file {n}{suffix} in the folder, numbered from 1.
     */
    private void write(String folder, String suffix, String text) throws IOException {
        File dir = new File(data, folder);
        dir.mkdirs();
        int n = 1;
        // For example, if 1.json and 2.json exist, this writes 3.json. A gap left by a deleted
        // file is filled first. Because requests run one at a time, two writes can't pick the same
        // number.
        while (new File(dir, n + suffix).exists()) {
            n++;
        }
        Files.write(new File(dir, n + suffix).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A body of length 0, such as an empty file, is sent with chunked encoding, because for
        // HttpExchange 0 means the length is unknown.
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        // Closing the response stream ends the exchange.
        out.close();
    }
}
