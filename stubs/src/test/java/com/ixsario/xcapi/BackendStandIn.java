package com.ixsario.xcapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the payment backend (a server that can't be had here): a small HTTP server on a
 * free localhost port answering the calls of XCAPI, XcServiceClient, LoginActivity and the 360
 * app-server tasks. It keeps orders by number, the pay types it offers, users with their tokens
 * and coin balances (0 unless a test sets one) and 360 codes and tokens, all in memory.
 * Run it alone with main(); it prints its base URL and a user's sign-in and token.
 */
public class BackendStandIn {
    public String payTypes = "3,5,8,19,20";

    private final HttpServer server;
    private final Map<String, Integer> orderAmounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> coins = new HashMap<>();
    private final Map<String, String> userByToken = new HashMap<>();
    private final Map<String, String> qihooTokens = new HashMap<>();
    private int recharges;

    public BackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a user with no coins and returns a token for it. */
    public synchronized String addUser(String name, String password) {
        passwords.put(name, password);
        coins.put(name, 0);
        return issueToken(name);
    }

    public synchronized void setCoins(String name, int balance) {
        coins.put(name, balance);
    }

    public synchronized int coins(String name) {
        return coins.get(name);
    }

    private String issueToken(String name) {
        String token = UUID.randomUUID().toString();
        userByToken.put(token, name);
        return token;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = form(exchange.getRequestBody());
        int code = 200;
        JSONObject answer = new JSONObject();
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/payment":
                    if (orderAmounts.containsKey(p.get("orderNo"))) {
                        answer.put("status", 500).put("message", "order number has exists");
                    } else {
                        orderAmounts.put(p.get("orderNo"), Integer.parseInt(p.get("amount")));
                        answer.put("status", 200).put("message", "ok")
                                .put("data", new JSONObject().put("payType", payTypes));
                    }
                    break;
                case "/payment/coins":
                    answer = payWithCoins(p.get("orderNo"), Integer.parseInt(p.get("userId")));
                    break;
                case "/payment/yeepay":
                case "/payment/charge":
                    answer = recharge(p.get("orderNo"));
                    break;
                case "/user/info": {
                    String name = userByToken.get(p.get("access_token"));
                    if (name == null) {
                        code = 401;
                    } else {
                        answer.put("id", userId(name)).put("username", name).put("coins", coins.get(name));
                    }
                    break;
                }
                case "/oauth/token": {
                    String name = p.get("username");
                    if (name == null || !passwords.containsKey(name) || !passwords.get(name).equals(p.get("password"))) {
                        code = 401;
                    } else {
                        answer.put("access_token", issueToken(name));
                    }
                    break;
                }
                case "/qihoo/token": {
                    String token = UUID.randomUUID().toString();
                    qihooTokens.put(token, "360-" + p.get("code"));
                    answer.put("access_token", token);
                    break;
                }
                case "/qihoo/user":
                    if (qihooTokens.containsKey(p.get("access_token"))) {
                        answer.put("id", qihooTokens.get(p.get("access_token")));
                    } else {
                        code = 401;
                    }
                    break;
                default:
                    code = 404;
            }
        } catch (JSONException | RuntimeException e) {
            code = 400;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject payWithCoins(String orderNo, int userId) throws JSONException {
        String name = null;
        for (String n : coins.keySet()) {
            if (userId(n) == userId) name = n;
        }
        Integer amount = orderAmounts.get(orderNo);
        if (name == null || amount == null) {
            return new JSONObject().put("status", 404);
        }
        if (coins.get(name) < amount) {
            return new JSONObject().put("status", 601);
        }
        coins.put(name, coins.get(name) - amount);
        return recharge(orderNo);
    }

    private JSONObject recharge(String orderNo) throws JSONException {
        Integer amount = orderAmounts.get(orderNo);
        if (amount == null) {
            return new JSONObject().put("status", 404);
        }
        return new JSONObject().put("status", 200).put("data", new JSONObject()
                .put("orderNumber", "XC" + (++recharges) + "-" + orderNo)
                .put("money", amount).put("notifyUrl", baseUrl() + "notify"));
    }

    private static int userId(String name) {
        return name.hashCode() & 0x7fffffff;
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> params = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static void main(String[] args) throws Exception {
        BackendStandIn backend = new BackendStandIn();
        String token = backend.addUser("demo", "demo123");
        backend.setCoins("demo", 1000);
        System.out.println("Backend stand-in at " + backend.baseUrl() + "; user demo/demo123, token " + token);
    }
}
