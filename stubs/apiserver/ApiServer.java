/*
 * Stand-in for the SDK's API server (a game's server, not rebuilt here), with its data file
 * stubs/api_server_data.json. It listens on 127.0.0.1 at the port that the resources' server URLs
 * name and answers {status, msg, data} under /topone-webapi-sdk/api/:
 *   doCommonUserInfo       a user record per appUserId, made on the first request
 *   doMatchChannel         marks the user matched and answers its channel fields
 *   getPayOldClientConfig  the data file's clientConfig
 *   getPayPlanScene        the data file's planScene (ad entries by scene id)
 *   doDotAction            keeps the report
 *   getServerTime          data.serverTime = now
 * For a request whose param.linkFlag is 1, data is AES-encrypted under the data file's own key and
 * IV. The analytics events posted to /sa are kept too. Run main() to serve alone.
 */
package apiserver;

import com.alibaba.fastjson.JSONObject;
import com.evsara.utils.AESUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class ApiServer {
    /** The port of the server URLs in src/main/res/values/config.xml. */
    public static final int PORT = 18765;
    private static final String API = "/topone-webapi-sdk/api/";

    private static ApiServer running;

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final AtomicLong nextSysUserId = new AtomicLong(100001);
    /** Each doDotAction's param, in order of arrival. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /** Each analytics event or profile update, in order of arrival. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();

    private ApiServer(int port, String dataFile) throws IOException {
        data = JSONObject.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API, this::api);
        server.createContext("/sa", exchange -> {
            events.add(JSONObject.parseObject(read(exchange)));
            answer(exchange, "ok");
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server in this process, or hands back the one already running here. */
    public static synchronized ApiServer start() throws IOException {
        if (running == null) {
            running = new ApiServer(PORT, "stubs/api_server_data.json");
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT, args.length > 1 ? args[1] : "stubs/api_server_data.json");
        System.out.println("API server stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(API.length());
        String text = read(exchange);
        JSONObject request = text.isEmpty() ? new JSONObject() : JSONObject.parseObject(text);
        JSONObject param = request.containsKey("param") ? request.getJSONObject("param") : new JSONObject();
        JSONObject reply = new JSONObject();
        Object result;
        switch (name) {
            case "doCommonUserInfo":
                result = user(param);
                break;
            case "doMatchChannel":
                JSONObject user = user(param);
                user.put("isMatched", true);
                JSONObject channel = new JSONObject();
                for (String key : new String[]{"channel", "adChannel", "channelType", "isMatched", "adPlatform", "unionSite"}) {
                    channel.put(key, user.get(key));
                }
                result = channel;
                break;
            case "getPayOldClientConfig":
                result = data.getJSONObject("clientConfig");
                break;
            case "getPayPlanScene":
                result = data.getJSONObject("planScene");
                break;
            case "doDotAction":
                reports.add(param);
                result = new JSONObject();
                break;
            case "getServerTime":
                JSONObject time = new JSONObject();
                time.put("serverTime", System.currentTimeMillis());
                result = time;
                break;
            default:
                reply.put("status", 404);
                reply.put("msg", "unknown api: " + name);
                answer(exchange, reply.toJSONString());
                return;
        }
        reply.put("status", 200);
        reply.put("msg", "ok");
        if (param.getIntValue("linkFlag") == 1) {
            reply.put("data", AESUtils.encrypt(JSONObject.toJSONString(result), "utf-8", data.getString("aesKey"), data.getString("aesIv")));
        } else {
            reply.put("data", result);
        }
        answer(exchange, reply.toJSONString());
    }

    /** The record of param.appUserId, made from the data file's newUser on the first request. */
    private JSONObject user(JSONObject param) {
        return users.computeIfAbsent(String.valueOf(param.getString("appUserId")), appUserId -> {
            JSONObject user = new JSONObject();
            user.putAll(data.getJSONObject("newUser"));
            user.put("appUserId", appUserId);
            user.put("sysUserId", String.valueOf(nextSysUserId.getAndIncrement()));
            user.put("traceId", UUID.randomUUID().toString().replace("-", ""));
            user.put("channel", param.getString("channel"));
            user.put("country", param.getString("country"));
            user.put("isMatched", false);
            return user;
        });
    }
}
