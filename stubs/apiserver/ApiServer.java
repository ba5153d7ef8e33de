/*
 * Stand-in for the app's API server and for Pinpoint's endpoint service, neither of which can be
 * had here. A small HTTP server on loopback with in-memory state: it serves the event of
 * event.json, keeps each caller's user (known from the id token of the sign-in stand-in), and
 * answers every call that the app makes, as the real services would.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static JsonObject event;
    /**
     * All state: users by sub, share tokens, uploads, postcards, Pinpoint endpoints and the requests
     * recorded.
     */
    private static JsonObject state = new JsonObject();

    /**
     * Starts the server once per process; a port already taken by it is left as it is.
     */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        try (InputStream in = ApiServer.class.getResourceAsStream("event.json")) {
            event = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
    }

    /**
     * For tests: a copy of the whole state.
     */
    public static synchronized JsonObject state() {
        return state.deepCopy();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Answer answer;
        synchronized (ApiServer.class) {
            try {
                answer = route(exchange, exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), body);
            } catch (RuntimeException e) {
                answer = new Answer(400, message(e.toString()));
            }
        }
        byte[] bytes = answer.body == null ? new byte[0] : GSON.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Answer route(HttpExchange exchange, String call, byte[] body) {
        Matcher m;
        if ((m = match("GET /event/(\\d+)", call)) != null) {
            return event.get("uid").getAsString().equals(m.group(1)) ? new Answer(200, event) : new Answer(404, message("No event " + m.group(1)));
        }
        // Unlike Pinpoint, which rejects requests that are not signed with SigV4 credentials, this
        // stub checks no signature or Authorization header here. It stores the request body as the
        // endpoint under its endpoint id, replacing any earlier one, with ApplicationId added.
        if ((m = match("PUT /v1/apps/([^/]+)/endpoints/([^/]+)", call)) != null) {
            JsonObject endpoint = json(body).getAsJsonObject();
            endpoint.addProperty("ApplicationId", m.group(1));
            table("endpoints").add(m.group(2), endpoint);
            JsonObject accepted = message("Accepted");
            accepted.addProperty("RequestID", UUID.randomUUID().toString());
            return new Answer(202, accepted);
        }
        if ((m = match("PUT /upload/([\\w-]+)", call)) != null) {
            table("uploads").addProperty(m.group(1), Base64.getEncoder().encodeToString(body));
            return new Answer(200, null);
        }
        JsonObject user = caller(exchange);
        if (user == null) {
            return new Answer(401, message("Not signed in"));
        }
        String uid = user.get("uid").getAsString();
        if ((m = match("GET /user", call)) != null) {
            return new Answer(200, user);
        }
        if ((m = match("POST /user/check-number-availability", call)) != null) {
            String phone = json(body).getAsJsonObject().get("phoneNumber").getAsString();
            for (String other : table("users").keySet()) {
                if (!other.equals(uid) && phone.equals(string(table("users").getAsJsonObject(other), "phoneNumber"))) {
                    return new Answer(409, message("Number in use"));
                }
            }
            user.addProperty("phoneNumber", phone);
            return new Answer(200, null);
        }
        if ((m = match("(POST|DELETE) /user/event/(\\d+)", call)) != null) {
            JsonArray attending = user.getAsJsonArray("attending");
            remove(attending, m.group(2));
            if (m.group(1).equals("POST")) {
                JsonObject attended = body.length > 0 ? json(body).getAsJsonObject() : new JsonObject();
                attended.addProperty("uid", Long.valueOf(m.group(2)));
                attending.add(attended);
            }
            return new Answer(200, null);
        }
        if ((m = match("(POST|DELETE) /user/event/(\\d+)/lineup/(\\d+)", call)) != null) {
            JsonArray flagged = user.getAsJsonArray("flaggedAsAttending");
            remove(flagged, m.group(3));
            if (m.group(1).equals("POST")) {
                flagged.add(lineup(m.group(3)));
            }
            return new Answer(200, null);
        }
        if ((m = match("POST /user/(platinum|programme|delete-account-request)/(\\d+)", call)) != null) {
            record(m.group(1), uid, m.group(2));
            return new Answer(200, null);
        }
        if (match("GET /user/getSocialToken", call) != null) {
            if (!user.has("getSocialToken")) {
                user.addProperty("getSocialToken", UUID.randomUUID().toString());
            }
            JsonObject token = new JsonObject();
            token.addProperty("token", user.get("getSocialToken").getAsString());
            return new Answer(200, token);
        }
        if ((m = match("GET /user/upload-gridimage-url/(\\d+)", call)) != null) {
            JsonObject upload = new JsonObject();
            upload.addProperty("uploadImageUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/upload/" + UUID.randomUUID());
            return new Answer(200, upload);
        }
        if ((m = match("POST /user/update-delegate-image/(\\d+)", call)) != null) {
            String key = json(body).getAsJsonObject().get("uploadImageUrl").getAsString().replaceAll(".*/", "");
            if (!table("uploads").has(key)) {
                return new Answer(404, message("Nothing was uploaded"));
            }
            record("delegateImages", uid, key);
            return new Answer(200, null);
        }
        if (match("GET /user/share-schedule", call) != null) {
            if (!user.has("shareToken")) {
                user.addProperty("shareToken", UUID.randomUUID().toString());
                table("shareTokens").addProperty(user.get("shareToken").getAsString(), uid);
            }
            JsonObject token = new JsonObject();
            token.addProperty("token", user.get("shareToken").getAsString());
            return new Answer(200, token);
        }
        if ((m = match("POST /user/share-schedule/([\\w-]+)", call)) != null) {
            if (!table("shareTokens").has(m.group(1))) {
                return new Answer(404, message("Unknown share token"));
            }
            JsonArray activated = user.getAsJsonArray("activatedSchedules");
            remove(activated, table("shareTokens").get(m.group(1)).getAsString());
            activated.add(table("shareTokens").get(m.group(1)));
            return new Answer(200, schedules(user));
        }
        if (match("GET /user/get-activated-schedules", call) != null) {
            return new Answer(200, schedules(user));
        }
        if (match("POST /user/clear-shared-schedules", call) != null) {
            user.add("activatedSchedules", new JsonArray());
            return new Answer(200, null);
        }
        if (match("POST /user/stop-sharing-schedule", call) != null) {
            if (user.has("shareToken")) {
                table("shareTokens").remove(user.remove("shareToken").getAsString());
            }
            return new Answer(200, null);
        }
        if ((m = match("POST /user/event/(\\d+)/sayhi", call)) != null) {
            table("sayHi").add(m.group(1) + "/" + uid, json(body).getAsJsonObject().get("myLocation"));
            return new Answer(200, null);
        }
        if ((m = match("POST /user/event/(\\d+)/locate", call)) != null) {
            String phone = lastSix(json(body).getAsJsonObject().get("phoneNumber").getAsString());
            for (String other : table("users").keySet()) {
                JsonElement location = table("sayHi").get(m.group(1) + "/" + other);
                String otherPhone = string(table("users").getAsJsonObject(other), "phoneNumber");
                if (location != null && otherPhone != null && phone.equals(lastSix(otherPhone))) {
                    JsonObject found = new JsonObject();
                    found.add("location", location);
                    return new Answer(200, found);
                }
            }
            return new Answer(404, message("Nobody with that number said hi here"));
        }
        if (match("POST /user/checkins", call) != null) {
            list("checkins").addAll(json(body).getAsJsonArray());
            return new Answer(200, null);
        }
        if (match("POST /user/beacon", call) != null) {
            list("beacons").add(json(body));
            return new Answer(200, null);
        }
        if (match("POST /user/postcard/binary", call) != null) {
            String code = UUID.randomUUID().toString().substring(0, 8);
            table("postcards").addProperty(code, new String(body, StandardCharsets.ISO_8859_1));
            JsonObject answer = new JsonObject();
            answer.addProperty("code", code);
            return new Answer(200, answer);
        }
        if (match("POST /user/blockGetSocialUser", call) != null) {
            user.getAsJsonArray("blockedGetSocialUsers").add(json(body).getAsJsonObject().get("getSocialUserId"));
            return new Answer(200, null);
        }
        if (match("POST /user/removeAllBlockedUsers", call) != null) {
            user.add("blockedGetSocialUsers", new JsonArray());
            return new Answer(200, null);
        }
        if ((m = match("GET /user/notifications/(\\d+)", call)) != null) {
            if (!event.get("uid").getAsString().equals(m.group(1))) {
                return new Answer(404, message("No event " + m.group(1)));
            }
            JsonObject notifications = new JsonObject();
            notifications.add("notifications", event.get("notifications"));
            return new Answer(200, notifications);
        }
        return new Answer(404, message("No such call: " + call));
    }

    /**
     * The user named by the id token's payload, created on first sight.
     */
    private static JsonObject caller(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || token.split("\\.").length != 3) {
            return null;
        }
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        String sub = claims.get("sub").getAsString();
        if (!table("users").has(sub)) {
            JsonObject user = new JsonObject();
            user.addProperty("uid", sub);
            for (String list : new String[]{"attending", "flaggedAsAttending", "blockedGetSocialUsers", "activatedSchedules"}) {
                user.add(list, new JsonArray());
            }
            table("users").add(sub, user);
        }
        JsonObject user = table("users").getAsJsonObject(sub);
        user.add("emailAddress", claims.get("email"));
        user.add("username", claims.get("preferred_username"));
        return user;
    }

    private static JsonObject schedules(JsonObject user) {
        JsonObject schedules = new JsonObject();
        for (JsonElement owner : user.getAsJsonArray("activatedSchedules")) {
            JsonObject friend = table("users").getAsJsonObject(owner.getAsString());
            schedules.add(string(friend, "username"), friend.get("flaggedAsAttending"));
        }
        JsonObject response = new JsonObject();
        response.add("schedules", schedules);
        return response;
    }

    private static JsonObject lineup(String lineupUid) {
        for (JsonElement area : event.getAsJsonArray("areas")) {
            for (JsonElement lineup : area.getAsJsonObject().getAsJsonArray("lineups")) {
                if (lineup.getAsJsonObject().get("uid").getAsString().equals(lineupUid)) {
                    return lineup.getAsJsonObject();
                }
            }
        }
        throw new IllegalArgumentException("No lineup " + lineupUid);
    }

    private static void remove(JsonArray array, String uid) {
        for (int i = array.size() - 1; i >= 0; i--) {
            JsonElement element = array.get(i);
            if ((element.isJsonObject() ? element.getAsJsonObject().get("uid") : element).getAsString().equals(uid)) {
                array.remove(i);
            }
        }
    }

    private static void record(String kind, String uid, String id) {
        JsonObject entry = new JsonObject();
        entry.addProperty("user", uid);
        entry.addProperty("id", id);
        list(kind).add(entry);
    }

    private static JsonObject table(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonObject());
        }
        return state.getAsJsonObject(name);
    }

    private static JsonArray list(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    /**
     * Numbers are told apart by their last six digits, as the app stores them.
     */
    private static String lastSix(String phone) {
        String digits = phone.replaceAll("\\D", "");
        return digits.substring(Math.max(0, digits.length() - 6));
    }

    private static JsonElement json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("Message", text);
        return message;
    }

    private static Matcher match(String pattern, String call) {
        Matcher m = Pattern.compile(pattern).matcher(call);
        return m.matches() ? m : null;
    }

    private static class Answer {
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }
}
