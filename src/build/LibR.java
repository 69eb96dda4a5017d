/*
 * Generates R.java sources for library packages from an app's symbol table. main first loads every
 * line of the app's R.txt into a map keyed by resource type and name. It then walks only those
 * unpacked directories whose names match an .aar in the main-AAR directory, reads each one's
 * manifest package and R.txt, and keeps the symbols the app table also defines. Last, it writes
 * one R class per package, with a nested class per type, taking each field's Java type and value
 * from the app table.
 */
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Writes one R class per library package, as the Android build does: the symbols each AAR's R.txt lists,
 * with the values of the app's single aapt run (target/aapt/R.txt).
 * Usage: java LibR.java <app R.txt> <unpacked aars dir> <R source dir> <app package> <dir of main AARs>
 */
public class LibR {
    public static void main(String[] args) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            String[] p = line.split(" ", 4);
            // Each line is split into at most four fields, so "int string title 7" gives key
            // "string/title" and value "int 7"; lines with fewer fields are skipped.
            if (p.length == 4) values.put(p[1] + "/" + p[2], p[0] + " " + p[3]);
        }
        Set<String> main = Files.list(Paths.get(args[4])).map(f -> f.getFileName().toString().replaceAll("\\.aar$", "")).collect(Collectors.toSet());
        Map<String, TreeMap<String, TreeSet<String>>> packages = new TreeMap<>();
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(Paths.get(args[1]))) {
            for (Path dir : dirs) {
                if (!main.contains(dir.getFileName().toString())) continue;
                Path manifest = dir.resolve("AndroidManifest.xml"), rtxt = dir.resolve("R.txt");
                if (!Files.exists(manifest) || !Files.exists(rtxt)) continue;
                Matcher m = pkg.matcher(Files.readString(manifest));
                if (!m.find() || m.group(1).equals(args[3])) continue;
                TreeMap<String, TreeSet<String>> types = packages.computeIfAbsent(m.group(1), k -> new TreeMap<>());
                for (String line : Files.readAllLines(rtxt)) {
                    String[] p = line.split(" ", 4);
                    // Only symbols present in the app table are kept, so the lookup when writing
                    // never misses; the sorted maps keep the output order stable from run to run.
                    if (p.length == 4 && values.containsKey(p[1] + "/" + p[2])) types.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[2]);
                }
            }
        }
        for (Map.Entry<String, TreeMap<String, TreeSet<String>>> e : packages.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> t : e.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String name : t.getValue()) {
                    // For an int[] value such as "{ 1, 2 }" the initializer becomes "new int[]{ 1,
                    // 2 }"; scalar values are written as they stand.
                    String[] v = values.get(t.getKey() + "/" + name).split(" ", 2);
                    sb.append("    public static final ").append(v[0]).append(' ').append(name).append(" = ")
                      .append(v[0].equals("int[]") ? "new int[]" + v[1] : v[1]).append(";\n");
                }
                sb.append("  }\n");
            }
            sb.append("}\n");
            Path out = Paths.get(args[2], e.getKey().replace('.', '/'), "R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
        }
    }
}
