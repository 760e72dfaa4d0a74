// Stand-in for the app's backend (the real one is not to be had here). It answers each endpoint by
// the last segment of the URL's path, whatever host or folder the URL names, over https on
// 127.0.0.1:443 (cleartext is not served), and keeps accounts, task counts, balances and redeem
// requests in memory while it runs. Ad unit ids, credit rates and notifications come from its
// settings (stubs/backend/backend.properties).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {
    /** The https key that build/resources.sh makes, and its password. */
    private static final String KEYSTORE = "target/stubs.p12";
    private static final char[] KEYSTORE_PASSWORD = "stubpass".toCharArray();

    private static final class Account {
        String userid = "", name = "", mob = "", email = "", pass = "", upline = "", deviceid = "";
        double amount, de, cr;
        final Map<String, int[]> tasks = new HashMap<>();
        final List<JSONObject> requests = new ArrayList<>();
    }

    private final Properties settings;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Random random = new Random();
    private HttpsServer https;

    public Backend(Properties settings) {
        this.settings = settings;
    }

    public static Properties settings(String path) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            settings.load(in);
        }
        return settings;
    }

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();
    }

    public void stop() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String reply;
        try {
            synchronized (this) {
                reply = answer(path.substring(path.lastIndexOf('/') + 1), form);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = (reply == null ? "Not Found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String endpoint, Map<String, String> form) throws JSONException {
        Account account = accounts.get(field(form, "userid"));
        String deviceid = field(form, "deviceid");
        switch (endpoint) {
            case "welcome.php": {
                Account a = byDevice(deviceid);
                if (a == null) {
                    a = new Account();
                }
                return result(row("deviceid", a.deviceid, "userid", a.userid, "mob", a.mob,
                        "email", a.email, "name", a.name));
            }
            case "code.php":
                return result(row("banner", settings.getProperty("banner", ""),
                        "inter", settings.getProperty("inter", "")));
            case "register.php": {
                if (byDevice(deviceid) != null) {
                    return "already registered";
                }
                Account a = new Account();
                do {
                    a.userid = String.valueOf(100000 + random.nextInt(900000));
                } while (accounts.containsKey(a.userid));
                a.name = field(form, "name");
                a.mob = field(form, "mob");
                a.email = field(form, "email");
                a.pass = field(form, "pass");
                a.upline = field(form, "upline");
                a.deviceid = deviceid;
                accounts.put(a.userid, a);
                return "success";
            }
            case "login.php": {
                // the password is checked here and never sent back
                Account a = new Account();
                for (Account each : accounts.values()) {
                    if (each.email.equals(field(form, "email")) && each.pass.equals(field(form, "pass"))) {
                        a = each;
                    }
                }
                return result(row("userid", a.userid, "email", a.email, "name", a.name, "mob", a.mob));
            }
            case "upline_id.php": {
                String[] ids = {"", "", ""};
                Account a = account;
                for (int level = 0; level < 3 && a != null; level++) {
                    a = accounts.get(a.upline);
                    ids[level] = a == null ? "" : a.userid;
                }
                return result(row("one", ids[0], "two", ids[1], "three", ids[2]));
            }
            case "myteam.php": {
                int[] counts = new int[3];
                List<String> level = new ArrayList<>();
                level.add(field(form, "userid"));
                for (int depth = 0; depth < 3; depth++) {
                    List<String> below = new ArrayList<>();
                    for (Account each : accounts.values()) {
                        if (level.contains(each.upline)) {
                            below.add(each.userid);
                        }
                    }
                    counts[depth] = below.size();
                    level = below;
                }
                return result(row("levelone", counts[0], "leveltwo", counts[1], "levelthree", counts[2]));
            }
            case "noti.php": {
                JSONArray rows = new JSONArray();
                for (int n = 1; settings.containsKey("noti." + n); n++) {
                    String[] parts = settings.getProperty("noti." + n).split("\\|", 3);
                    rows.put(row("date", parts[0], "title", parts[1], "message", parts[2]));
                }
                return new JSONObject().put("result", rows).toString();
            }
            case "taskdetails.php": {
                int[] counts = account == null ? new int[2] : counts(account, field(form, "task"));
                return result(row("click", String.valueOf(counts[1]), "imp", String.valueOf(counts[0])));
            }
            case "task.php": {
                if (account == null || !account.deviceid.equals(deviceid)) {
                    return "no verify";
                }
                String type = field(form, "type");
                if (!type.equals("impression") && !type.equals("click")) {
                    return "Task not Add";
                }
                counts(account, field(form, "task"))[type.equals("impression") ? 0 : 1]++;
                double credit = Double.parseDouble(settings.getProperty(type, "0"));
                account.amount += credit;
                account.cr += credit;
                return "Task Add Successfully";
            }
            case "amount.php": {
                Account a = account == null ? new Account() : account;
                return result(row("amount", money(a.amount), "de", money(a.de), "cr", money(a.cr)));
            }
            case "request.php": {
                if (account == null || !account.deviceid.equals(deviceid)) {
                    return "no verify";
                }
                for (JSONObject request : account.requests) {
                    if (request.getString("status").equals("pending")) {
                        return "already pending";
                    }
                }
                double amount = Double.parseDouble(field(form, "amount"));
                if (account.amount < amount) {
                    return "Request not sent";
                }
                account.amount -= amount;
                account.de += amount;
                Date now = new Date();
                account.requests.add(row("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now),
                        "time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(now),
                        "amount", field(form, "amount"), "status", "pending",
                        "mobile", field(form, "mobile")));
                return "Request sent";
            }
            case "requeststatus.php":
                return new JSONObject().put("result",
                        new JSONArray(account == null ? new ArrayList<>() : account.requests)).toString();
            default:
                return null;
        }
    }

    private Account byDevice(String deviceid) {
        for (Account each : accounts.values()) {
            if (each.deviceid.equals(deviceid)) {
                return each;
            }
        }
        return null;
    }

    private static int[] counts(Account account, String task) {
        return account.tasks.computeIfAbsent(task, key -> new int[2]);
    }

    private static String field(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static JSONObject row(Object... keysAndValues) throws JSONException {
        JSONObject row = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private static String result(JSONObject row) throws JSONException {
        return new JSONObject().put("result", new JSONArray().put(row)).toString();
    }
}
