// Stand-in for the app's API server (api.field-service.example), which can't be had here. It
// serves the eight paths the app calls over HTTPS on 127.0.0.1 port 443, with the key that
// build/android.sh makes in target/api-key.p12, from the seed data in stubs/seed.json, keeps
// what it is sent in memory and prints one line for each write.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    private static HttpsServer server;
    private static JSONObject seed;
    private static int attendance = 100;
    /** Live token to user id. */
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Set<String> surveyed = new HashSet<>();
    public static final List<JSONObject> positions = new ArrayList<>();
    public static final List<JSONObject> submissions = new ArrayList<>();
    public static final List<JSONObject> reports = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("API stand-in listening on 127.0.0.1:443");
    }

    public static synchronized void start() throws IOException, JSONException, GeneralSecurityException {
        if (server != null) {
            return;
        }
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        char[] password = "apistub".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("target/api-key.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/v1/", ApiServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/v1/".length());
            String body = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JSONObject in = type != null && type.startsWith("application/json") ? new JSONObject(body) : form(body);
            answer = answer(path, in).toString();
        } catch (JSONException e) {
            answer = "{\"code\":-1,\"message\":" + JSONObject.quote("Bad request: " + e.getMessage()) + "}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static synchronized JSONObject answer(String path, JSONObject in) throws JSONException {
        if (path.equals("user/login")) {
            return login(in.optString("email"), in.optString("password"));
        }
        String user = in.has("userID") ? in.optString("userID") : in.optString("user_id");
        if (!user.equals(tokens.get(in.optString("apiAuthToken")))) {
            return reply(-1, "Invalid user or token");
        }
        switch (path) {
            case "user/logout":
                tokens.remove(in.getString("apiAuthToken"));
                System.out.println("logout user " + user + " attendance " + in.optString("attendance_id"));
                return reply(1, "Logged out");
            case "client/get":
            case "client/list":
                JSONArray clients = new JSONArray();
                JSONArray all = seed.getJSONArray("clients");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject client = all.getJSONObject(i);
                    if (client.getString("user_id").equals(user)
                            && (path.equals("client/list") || !surveyed.contains(client.getString("client_location_id")))) {
                        clients.put(client);
                    }
                }
                return list("Clients", clients);
            case "user/livetracking":
                positions.add(in);
                System.out.println("position user " + user + " " + in.optString("latitude") + "," + in.optString("longitude"));
                return reply(1, "Position stored");
            case "locationtask/get":
                return list("Tasks", seed.getJSONObject("tasks").optJSONArray(in.optString("clientLocationID")));
            case "tasksubmission/submission":
                surveyed.add(in.getString("clientLocationID"));
                submissions.add(in);
                System.out.println("submission user " + user + " site " + in.getString("clientLocationID") + " tasks " + in.optJSONArray("tasks"));
                return reply(1, "Tasks submitted");
            case "locationtaskreport/submission":
                return report(user, in);
            default:
                return reply(-1, "No such path: " + path);
        }
    }

    private static JSONObject login(String email, String password) throws JSONException {
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("email").equals(email) && u.getString("password").equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, u.getString("user_id"));
                JSONObject data = new JSONObject().put("user_id", u.getString("user_id")).put("apiAuthToken", token)
                        .put("name", u.getString("name")).put("email", email).put("attendance_id", String.valueOf(++attendance));
                System.out.println("login user " + u.getString("user_id") + " attendance " + attendance);
                return reply(1, "Login successful").put("data", data);
            }
        }
        return reply(-1, "Invalid email or password");
    }

    private static JSONObject report(String user, JSONObject in) throws JSONException {
        String text = in.optString("locationTaskReport").trim();
        if (text.isEmpty()) {
            return reply(-1, "Please describe the problem");
        }
        byte[] png = Base64.getMimeDecoder().decode(in.optString("reportImage"));
        int width = 0, height = 0;
        if (png.length > 0) {
            // A PNG starts with its 8-byte signature, then the IHDR chunk: width and height at 16 and 20.
            if (png.length < 24 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
                return reply(-1, "Report image is not a PNG");
            }
            width = ((png[16] & 0xff) << 24) | ((png[17] & 0xff) << 16) | ((png[18] & 0xff) << 8) | (png[19] & 0xff);
            height = ((png[20] & 0xff) << 24) | ((png[21] & 0xff) << 16) | ((png[22] & 0xff) << 8) | (png[23] & 0xff);
        }
        reports.add(new JSONObject().put("user_id", user).put("clientLocationID", in.optString("clientLocationID"))
                .put("text", text).put("width", width).put("height", height));
        System.out.println("report user " + user + " site " + in.optString("clientLocationID") + " image " + width + "x" + height);
        return reply(1, "Report submitted");
    }

    private static JSONObject list(String name, JSONArray items) throws JSONException {
        if (items == null || items.length() == 0) {
            return reply(-5, "No data found");
        }
        return reply(1, "Success").put("data", new JSONObject().put(name, items));
    }

    private static JSONObject reply(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static JSONObject form(String body) throws JSONException {
        JSONObject in = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    in.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new JSONException(e.getMessage());
                }
            }
        }
        return in;
    }

    private static String read(InputStream stream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = stream.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
