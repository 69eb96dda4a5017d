// Stands in for the app's backend server, which can't be had here: small JSON helpers.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;

final class J {
    private J() {}

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A field by its snake_case name, or its camelCase name (the app sends both). */
    static JsonElement get(JsonObject o, String snake) {
        if (o == null) return null;
        JsonElement e = o.get(snake);
        if (e == null) e = o.get(camel(snake));
        return e == null || e.isJsonNull() ? null : e;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String key, int dflt) {
        JsonElement e = get(o, key);
        try {
            return e == null ? dflt : (int) Math.round(Double.parseDouble(e.getAsString()));
        } catch (RuntimeException ex) {
            throw StubServer.error(400, key + " must be a number");
        }
    }

    static Double number(JsonObject o, String key) {
        JsonElement e = get(o, key);
        try {
            return e == null || e.getAsString().isEmpty() ? null : Double.parseDouble(e.getAsString());
        } catch (RuntimeException ex) {
            throw StubServer.error(400, key + " must be a number");
        }
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    static String camel(String snake) {
        StringBuilder b = new StringBuilder();
        boolean up = false;
        for (char c : snake.toCharArray()) {
            if (c == '_') up = true;
            else { b.append(up ? Character.toUpperCase(c) : c); up = false; }
        }
        return b.toString();
    }

    /**
     * Copies e with every camelCase key also given as snake_case (both kept: the app's Gson reads
     * whichever its naming policy names and ignores the other), so stored records answer either way.
     */
    static JsonElement snake(JsonElement e) {
        if (e == null) return null;
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(snake(x));
            return a;
        }
        if (!e.isJsonObject()) return e.deepCopy();
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            String k = en.getKey().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
            JsonElement v = snake(en.getValue());
            out.add(en.getKey(), v);
            if (!k.equals(en.getKey()) && !e.getAsJsonObject().has(k)) out.add(k, v.deepCopy());
        }
        return out;
    }

    static boolean isDate(String s) {
        if (s == null || !s.matches("\\d{4}-\\d{2}-\\d{2}")) return false;
        try {
            LocalDate.parse(s);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static String date(JsonObject o, String key) {
        String d = str(o, key);
        if (!isDate(d)) throw StubServer.error(400, key + " must be yyyy-MM-dd");
        return d;
    }

    static boolean inRange(String date, String from, String to) {
        return date != null && date.compareTo(from) >= 0 && date.compareTo(to) <= 0;
    }

    static String now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }

    static String today() { return LocalDate.now().toString(); }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** A seed file: -Dstubserver.data=dir, else stubs/server/data/ under the working directory, else the class path. */
    static JsonElement seed(String name) {
        try {
            String dir = System.getProperty("stubserver.data", "stubs/server/data");
            Path p = Path.of(dir, name);
            if (Files.exists(p)) return JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8));
            try (InputStream in = J.class.getResourceAsStream("/stubserver/data/" + name)) {
                if (in == null) throw new IllegalStateException("seed file not found: " + p.toAbsolutePath());
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + name + ": " + e, e);
        }
    }
}
