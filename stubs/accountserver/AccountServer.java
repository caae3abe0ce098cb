// Plain stand-in for the account server of the larger program: api/doRegister, api/dologin and api/getPrivacy,
// with the users kept in memory. The password is read under the form key that the app sends it with.
package accountserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountServer {
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Account server on http://localhost:" + server.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", -1);
            form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                    pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        String username = form.get("username");
        String password = form.get("");
        Map<String, Object> answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/api/doRegister":
                answer = username != null && password != null && passwords.putIfAbsent(username, password) == null
                        ? answer(200, "注册成功", Map.of("username", username, "isVip", 0)) : answer(1, "账号已存在", null);
                break;
            case "/api/dologin":
                answer = password != null && password.equals(passwords.get(username))
                        ? answer(200, "登录成功", Map.of("username", username, "isVip", 0)) : answer(0, "账号或密码错误", null);
                break;
            case "/api/getPrivacy":
                answer = answer(200, "", Map.of("privContent", "1".equals(form.get("type"))
                        ? "用户协议：本应用的使用条款。" : "隐私政策：文件只在本机处理。"));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> answer(int code, String msg, Object obj) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("obj", obj);
        return answer;
    }
}
