package com.sdk.server;

import com.sun.net.httpserver.*;

import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.*;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK backend, on loopback at the config's port over TLS (key stubs/sdk.p12): signed ad-report
 * callbacks, sign-in (userid from the name, a new token each time), billing (unpaid unless a test sets paid), role
 * info (kept in roles).
 */
public class SdkServer {

    public static volatile boolean paid;
    public static final List<Map<String, String>> roles = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> registered = new HashSet<>();
    private static HttpsServer server;

    public static synchronized void start(String host) throws Exception {
        if (server == null) {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.parseInt(host.split(":")[1])), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            server.createContext("/", SdkServer::handle);
            server.start();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new TreeMap<>();
        for (String kv : exchange.getRequestURI().getRawQuery().split("&")) {
            q.put(URLDecoder.decode(kv.split("=")[0], "UTF-8"), URLDecoder.decode(kv.split("=", 2)[1], "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        String name = q.getOrDefault("name", "");
        Map<String, Object> data = new HashMap<>();
        String msg = null;
        if (path.startsWith("/toutiao/") && !signed(q)) {
            msg = "签名错误";
        } else if (path.equals("/toutiao/rlogsCallbackCheck")) {
            data.put("is_callback", registered.add(q.get("uid")) ? 1 : 0);
        } else if (path.equals("/user/login") && name.isEmpty()) {
            msg = "账号不能为空";
        } else if (path.equals("/user/login")) {
            data.put("userid", "" + (name.hashCode() & 0xffffff));
            data.put("username", name);
            data.put("token", UUID.randomUUID().toString());
        } else if (path.equals("/pay/order")) {
            msg = paid ? null : "支付未开通";
        } else if (path.equals("/role/submit")) {
            roles.add(q);
        }
        String reply = String.format("{\"state\":%d,\"msg\":%s,\"data\":%s}", msg == null ? 1 : 0,
                JSONObject.quote(msg == null ? "成功" : msg), new JSONObject(data));
        // 非ASCII字符输出为 \\uXXXX
        StringBuilder body = new StringBuilder();
        for (char c : reply.toCharArray()) {
            body.append(c < 128 ? "" + c : String.format("\\u%04x", (int) c));
        }
        exchange.sendResponseHeaders(200, body.length());
        exchange.getResponseBody().write(body.toString().getBytes());
        exchange.close();
    }

    // md5(参数名排序后 k=v 拼接(除sign) + 签名key)
    private static boolean signed(Map<String, String> q) throws IOException {
        StringBuilder sb = new StringBuilder();
        q.forEach((k, v) -> sb.append(k.equals("sign") ? "" : k + "=" + v));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + "YOUR_SIGN_KEY").getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5)).equals(q.get("sign"));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
