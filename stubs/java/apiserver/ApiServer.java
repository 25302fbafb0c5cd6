// Stand-in for the app's backend API: a small JDK HTTP server on the loopback address that keeps
// users, attendance, connections, invitations, linked accounts and chat conversations in memory,
// seeded from stubs/data/seed.json (or the folder named by the system property "stubs.data").
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> guideNames = new HashMap<>();
    private final Map<String, Set<String>> attendees = new HashMap<>();
    // Stored with user and guide ids: {"id","inviter","invitee","guide"} / {"id","user1","user2","guide"}.
    private final Map<String, JsonObject> invitations = new LinkedHashMap<>();
    private final Map<String, JsonObject> connections = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> linkedAccounts = new HashMap<>();
    // Conversations carry an extra "deleted_by" array that is never sent.
    private final Map<String, JsonObject> conversations = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> messages = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private int nextId = 1;

    /** An answer other than 200, with body {"error": message}. */
    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ApiServer(int port) throws IOException {
        loadSeed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in listening on " + apiServer.getUrl());
    }

    private void loadSeed() throws IOException {
        String dir = System.getProperty("stubs.data");
        Path path = dir != null ? Paths.get(dir, "seed.json") : Paths.get("stubs/data/seed.json");
        JsonObject seed = json(Files.readAllBytes(path));
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            for (String key : new String[]{"gender", "avatar", "cover", "phone_number"}) {
                if (!user.has(key)) {
                    user.addProperty(key, "");
                }
            }
            users.put(user.get("id").getAsString(), user);
        }
        for (JsonElement e : seed.getAsJsonArray("guides")) {
            JsonObject guide = e.getAsJsonObject();
            String id = guide.get("id").getAsString();
            guideNames.put(id, guide.get("name").getAsString());
            attendees.put(id, idSet(guide.getAsJsonArray("attendees")));
        }
        for (JsonElement e : seed.getAsJsonArray("connections")) {
            JsonObject c = e.getAsJsonObject();
            addConnection(c.get("user1").getAsString(), c.get("user2").getAsString(), c.get("guide").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("invitations")) {
            JsonObject i = e.getAsJsonObject();
            addInvitation(i.get("inviter").getAsString(), i.get("invitee").getAsString(), i.get("guide").getAsString());
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonElement answer;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/avatars/") && avatars.containsKey(path)) {
                send(exchange, 200, "image/jpeg", avatars.get(path));
                return;
            }
            if (!path.startsWith("/api/")) {
                throw new ApiError(404, "not_found");
            }
            String[] p = path.substring(5).replaceAll("/+$", "").split("/");
            answer = route(exchange, exchange.getRequestMethod(), p, query(exchange.getRequestURI().getRawQuery()), body);
        } catch (ApiError e) {
            code = e.code;
            answer = error(e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            answer = error("bad_request");
        }
        send(exchange, code, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement route(HttpExchange exchange, String method, String[] p, Map<String, String> query, byte[] body)
            throws ApiError {
        String resource = p[0];
        int n = p.length;
        if (resource.equals("sign-in") && method.equals("POST")) {
            return signIn(json(body));
        }
        if (resource.equals("guides") && n == 3 && p[2].equals("attendees") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (String id : attendees.getOrDefault(p[1], new HashSet<>())) {
                list.add(profile(id));
            }
            return list;
        }
        String me = authorize(exchange.getRequestHeaders().getFirst("Authorization"));
        String route = method + " " + resource + (n > 1 ? " {id}" : "") + (n > 2 ? " " + p[2] : "");
        String id = n > 1 ? p[1] : null;
        switch (route) {
            case "POST profile":
                return saveProfile(me, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            case "POST change-password":
                return changePassword(me, json(body));
            case "GET attendance":
                return attendance(me, query.get("guide"));
            case "POST attendance": {
                JsonObject request = json(body);
                String guide = request.get("guide").getAsString();
                Set<String> ids = attendees.computeIfAbsent(guide, key -> new LinkedHashSet<>());
                if (request.get("attending").getAsBoolean()) {
                    ids.add(me);
                } else {
                    ids.remove(me);
                }
                return attendance(me, guide);
            }
            case "GET connection-invitations":
                return list(invitations, me, "inviter", "invitee", query.get("guide"));
            case "POST connection-invitations": {
                JsonObject request = json(body);
                return renderPair(addInvitation(me, request.get("invitee").getAsString(), request.get("guide").getAsString()),
                        "inviter", "invitee");
            }
            case "POST connection-invitations {id} accept": {
                JsonObject invitation = find(invitations, id);
                invitations.remove(id);
                JsonObject connection = addConnection(invitation.get("inviter").getAsString(),
                        invitation.get("invitee").getAsString(), invitation.get("guide").getAsString());
                return renderPair(connection, "user1", "user2");
            }
            case "DELETE connection-invitations {id}":
                invitations.remove(find(invitations, id).get("id").getAsString());
                return new JsonObject();
            case "GET user-connections":
                return list(connections, me, "user1", "user2", query.get("guide"));
            case "DELETE user-connections {id}":
                connections.remove(find(connections, id).get("id").getAsString());
                return new JsonObject();
            case "POST linked-accounts":
                return linkAccount(me, json(body));
            case "DELETE linked-accounts {id}":
                linkedAccounts.getOrDefault(me, new ArrayList<>()).removeIf(a -> a.get("provider").getAsString().equals(id));
                return new JsonObject();
            default:
                return chat(route, me, id, body);
        }
    }

    private JsonElement chat(String route, String me, String id, byte[] body) throws ApiError {
        switch (route) {
            case "GET conversations": {
                JsonArray list = new JsonArray();
                for (JsonObject c : conversations.values()) {
                    if (contains(c.getAsJsonArray("participants"), me) && !contains(c.getAsJsonArray("deleted_by"), me)) {
                        list.add(renderConversation(c));
                    }
                }
                return list;
            }
            case "POST conversations": {
                Set<String> participants = new LinkedHashSet<>();
                participants.add(me);
                for (JsonElement e : json(body).getAsJsonArray("participants")) {
                    participants.add(e.getAsString());
                }
                for (JsonObject c : conversations.values()) {
                    if (idSet(c.getAsJsonArray("participants")).equals(participants)) {
                        c.getAsJsonArray("deleted_by").remove(new JsonPrimitive(me));
                        return renderConversation(c);
                    }
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", "c" + nextId++);
                c.add("participants", GSON.toJsonTree(participants));
                c.add("metadata", new JsonObject());
                c.addProperty("created_at", System.currentTimeMillis());
                c.add("deleted_by", new JsonArray());
                conversations.put(c.get("id").getAsString(), c);
                messages.put(c.get("id").getAsString(), new ArrayList<>());
                return renderConversation(c);
            }
            case "DELETE conversations {id}": {
                JsonArray deletedBy = conversation(me, id).getAsJsonArray("deleted_by");
                if (!contains(deletedBy, me)) {
                    deletedBy.add(me);
                }
                return new JsonObject();
            }
            case "PUT conversations {id} metadata": {
                JsonObject c = conversation(me, id);
                for (Map.Entry<String, JsonElement> entry : json(body).entrySet()) {
                    c.getAsJsonObject("metadata").add(entry.getKey(), entry.getValue());
                }
                return renderConversation(c);
            }
            case "GET conversations {id} messages":
                conversation(me, id);
                return GSON.toJsonTree(messages.get(id));
            case "POST conversations {id} messages": {
                JsonObject c = conversation(me, id);
                JsonObject message = new JsonObject();
                message.addProperty("id", "m" + nextId++);
                message.addProperty("conversation", id);
                message.addProperty("sender", me);
                message.addProperty("sent_at", System.currentTimeMillis());
                message.add("parts", json(body).getAsJsonArray("parts"));
                JsonArray readBy = new JsonArray();
                readBy.add(me);
                message.add("read_by", readBy);
                messages.get(id).add(message);
                // A new message brings a deleted conversation back for everyone.
                c.add("deleted_by", new JsonArray());
                return message;
            }
            case "POST conversations {id} read":
                conversation(me, id);
                for (JsonObject message : messages.get(id)) {
                    if (!contains(message.getAsJsonArray("read_by"), me)) {
                        message.getAsJsonArray("read_by").add(me);
                    }
                }
                return new JsonObject();
            default:
                throw new ApiError(404, "not_found");
        }
    }

    private JsonObject signIn(JsonObject request) throws ApiError {
        for (JsonObject user : users.values()) {
            if (user.get("email").getAsString().equalsIgnoreCase(request.get("email").getAsString())
                    && user.get("password").getAsString().equals(request.get("password").getAsString())) {
                String token = UUID.randomUUID().toString();
                String id = user.get("id").getAsString();
                tokens.put(token, id);
                JsonObject out = new JsonObject();
                out.addProperty("user_id", id);
                out.addProperty("status", "");
                String[] keys = {"firstName", "first_name", "lastName", "last_name", "gender", "gender",
                        "avatar", "avatar", "cover", "cover", "phone_number", "phone_number"};
                for (int i = 0; i < keys.length; i += 2) {
                    out.add(keys[i], user.get(keys[i + 1]));
                }
                JsonArray accounts = new JsonArray();
                accounts.add(account("guidebook", user.get("email").getAsString()));
                for (JsonObject linked : linkedAccounts.getOrDefault(id, new ArrayList<>())) {
                    accounts.add(account(linked.get("provider").getAsString(), linked.get("name").getAsString()));
                }
                out.add("accounts", accounts);
                JsonObject answer = new JsonObject();
                answer.addProperty("gbst", token);
                answer.add("user", out);
                return answer;
            }
        }
        throw new ApiError(401, "invalid_credentials");
    }

    private JsonObject saveProfile(String me, String contentType, byte[] body) {
        JsonObject user = users.get(me);
        Map<String, byte[]> parts = multipart(contentType, body);
        for (String key : new String[]{"first_name", "last_name", "phone_number", "gender"}) {
            if (parts.containsKey(key)) {
                user.addProperty(key, new String(parts.get(key), StandardCharsets.UTF_8));
            }
        }
        if (parts.containsKey("avatar")) {
            String path = "/avatars/" + me + "-" + nextId++ + ".jpg";
            avatars.put(path, parts.get("avatar"));
            user.addProperty("avatar", getUrl() + path.substring(1));
        }
        JsonObject answer = profile(me);
        answer.add("phone_number", user.get("phone_number"));
        return answer;
    }

    private JsonObject changePassword(String me, JsonObject request) throws ApiError {
        JsonObject user = users.get(me);
        if (!user.get("password").getAsString().equals(request.get("old_password").getAsString())) {
            throw new ApiError(400, "wrong_password");
        }
        user.add("password", request.get("new_password"));
        return new JsonObject();
    }

    private JsonObject attendance(String me, String guide) {
        JsonObject answer = new JsonObject();
        answer.addProperty("guide", Long.parseLong(guide));
        answer.addProperty("attending", attendees.getOrDefault(guide, new HashSet<>()).contains(me));
        return answer;
    }

    /** Links (provider, token) to the caller, unless another user linked it already. */
    private JsonObject linkAccount(String me, JsonObject request) throws ApiError {
        String provider = request.get("provider").getAsString();
        String token = request.get("token").getAsString();
        for (Map.Entry<String, List<JsonObject>> entry : linkedAccounts.entrySet()) {
            for (JsonObject linked : entry.getValue()) {
                if (!entry.getKey().equals(me) && linked.get("provider").getAsString().equals(provider)
                        && linked.get("token").getAsString().equals(token)) {
                    throw new ApiError(409, "CONFLICT");
                }
            }
        }
        JsonObject user = users.get(me);
        JsonObject linked = account(provider, user.get("first_name").getAsString() + " " + user.get("last_name").getAsString());
        linked.addProperty("token", token);
        List<JsonObject> mine = linkedAccounts.computeIfAbsent(me, key -> new ArrayList<>());
        mine.removeIf(a -> a.get("provider").getAsString().equals(provider));
        mine.add(linked);
        JsonObject answer = new JsonObject();
        answer.add("data", account(provider, linked.get("name").getAsString()));
        return answer;
    }

    private JsonObject addInvitation(String inviter, String invitee, String guide) {
        return addPair(invitations, "inviter", inviter, "invitee", invitee, guide);
    }

    private JsonObject addConnection(String user1, String user2, String guide) {
        return addPair(connections, "user1", user1, "user2", user2, guide);
    }

    private JsonObject addPair(Map<String, JsonObject> items, String side1, String id1, String side2, String id2, String guide) {
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(nextId++));
        item.addProperty(side1, id1);
        item.addProperty(side2, id2);
        item.addProperty("guide", guide);
        items.put(item.get("id").getAsString(), item);
        return item;
    }

    /** The invitations or connections the caller takes part in, optionally of one guide. */
    private JsonArray list(Map<String, JsonObject> items, String me, String side1, String side2, String guide) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items.values()) {
            boolean mine = item.get(side1).getAsString().equals(me) || item.get(side2).getAsString().equals(me);
            if (mine && (guide == null || item.get("guide").getAsString().equals(guide))) {
                list.add(renderPair(item, side1, side2));
            }
        }
        return list;
    }

    private JsonObject renderPair(JsonObject item, String side1, String side2) {
        JsonObject out = new JsonObject();
        out.add("id", item.get("id"));
        out.add(side1, profile(item.get(side1).getAsString()));
        out.add(side2, profile(item.get(side2).getAsString()));
        String guide = item.get("guide").getAsString();
        if (guideNames.containsKey(guide)) {
            JsonObject g = new JsonObject();
            g.addProperty("id", guide);
            g.addProperty("name", guideNames.get(guide));
            out.add("guide", g);
        } else {
            out.add("guide", JsonNull.INSTANCE);
        }
        return out;
    }

    /** UserProfile JSON of a user; empty strings where nothing is known. */
    private JsonObject profile(String id) {
        JsonObject user = users.getOrDefault(id, new JsonObject());
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("guideuser_userId", id);
        for (String key : new String[]{"first_name", "last_name", "gender", "avatar", "cover", "email"}) {
            out.addProperty(key, user.has(key) ? user.get(key).getAsString() : "");
        }
        return out;
    }

    private JsonObject renderConversation(JsonObject c) {
        JsonObject out = c.deepCopy();
        out.remove("deleted_by");
        JsonArray profiles = new JsonArray();
        for (String id : idSet(c.getAsJsonArray("participants"))) {
            profiles.add(profile(id));
        }
        out.add("participant_profiles", profiles);
        return out;
    }

    private JsonObject conversation(String me, String id) throws ApiError {
        JsonObject c = conversations.get(id);
        if (c == null || !contains(c.getAsJsonArray("participants"), me)) {
            throw new ApiError(404, "not_found");
        }
        return c;
    }

    private static JsonObject find(Map<String, JsonObject> items, String id) throws ApiError {
        JsonObject item = items.get(id);
        if (item == null) {
            throw new ApiError(404, "not_found");
        }
        return item;
    }

    private String authorize(String header) throws ApiError {
        String token = header != null && header.startsWith("GBST ") ? header.substring(5) : null;
        String me = token != null ? tokens.get(token) : null;
        if (me == null) {
            throw new ApiError(401, "not_authorized");
        }
        return me;
    }

    private static JsonObject account(String provider, String name) {
        JsonObject account = new JsonObject();
        account.addProperty("provider", provider);
        account.addProperty("name", name);
        return account;
    }

    private static Set<String> idSet(JsonArray array) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : array) {
            ids.add(e.getAsString());
        }
        return ids;
    }

    private static boolean contains(JsonArray array, String id) {
        return array.contains(new JsonPrimitive(id));
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return query;
    }

    /** The parts of a multipart/form-data body by name; text parts are UTF-8 bytes. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            return parts;
        }
        // ISO-8859-1 maps each byte to one char, so file bytes survive the round trip.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find()) {
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
