import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Pins the ids of the COMMITTED R classes in aapt's resource table.
 *
 * Usage: java GenPublicXml.java OUT_RES_DIR (APP_RES_DIR | R.java)...   (directories = res dirs, files = R.java)
 * Writes OUT_RES_DIR/values/public.xml (one <public type name id> per R field, styleable skipped) and
 * OUT_RES_DIR/values/ids.xml (every R.id entry declared as <item type="id">: aapt v1 only accepts a public id
 * for an id that is declared in values, not one that only appears as @+id in a layout).
 * Java field names are mapped back to resource names ("AppTheme_NoActionBar" -> "AppTheme.NoActionBar")
 * by looking at the names actually defined under the given res dirs; R fields with no resource there are skipped.
 */
public class GenPublicXml {
    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[0]);
        List<Path> resDirs = new ArrayList<>(), rFiles = new ArrayList<>();
        // Arguments that are directories are res dirs; everything else is read as an R.java file,
        // in the order given.
        for (int i = 1; i < args.length; i++) (Files.isDirectory(Paths.get(args[i])) ? resDirs : rFiles).add(Paths.get(args[i]));
        Map<String, String> realNames = new HashMap<>();   // "type/java_name" -> "resource.name"
        // Captures the tag and the first name attribute of any tag, so "<style name=\"A.B\">"
        // yields ("style", "A.B"); the tag becomes the resource type.
        Pattern nameAttr = Pattern.compile("<(\\w+)[^>]*?\\sname=\"([^\"]+)\"");
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        for (Path appRes : resDirs) try (Stream<Path> files = Files.walk(appRes)) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String dir = f.getParent().getFileName().toString();
                // Drops configuration qualifiers: "values-fr" becomes "values" and "drawable-hdpi"
                // becomes "drawable".
                String type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
                if (type.equals("values")) {
                    Matcher m = nameAttr.matcher(Files.readString(f, StandardCharsets.UTF_8));
                    while (m.find()) {
                        String tag = m.group(1), name = m.group(2);
                        // Bare <item> is skipped because its type is in an attribute, and
                        // string-array and integer-array both become type "array".
                        String t = tag.equals("item") ? null : tag.equals("string-array") || tag.equals("integer-array") ? "array" : tag;
                        // putIfAbsent keeps the first definition seen, so an earlier res dir wins.
                        // "Theme.App" is keyed as "style/Theme_App", the form an R field uses.
                        if (t != null) realNames.putIfAbsent(t + "/" + name.replace('.', '_').replace(':', '_'), name);
                    }
                } else {
                    // Only XML files can hold @+id; other files give an empty text and add just
                    // their file name.
                    Matcher m = newId.matcher(f.toString().endsWith(".xml") ? Files.readString(f, StandardCharsets.UTF_8) : "");
                    while (m.find()) realNames.putIfAbsent("id/" + m.group(1), m.group(1));
                    String n = f.getFileName().toString();
                    // Cuts at the first dot, so "bg.9.png" gives "bg".
                    n = n.contains(".") ? n.substring(0, n.indexOf('.')) : n;
                    realNames.putIfAbsent(type + "/" + n, n);
                }
            }
        }
        Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{");
        Pattern field = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)\\s*;");
        TreeMap<String, String> byKey = new TreeMap<>();    // "type/name" -> id
        Map<String, String> byId = new HashMap<>();          // id -> "type/name"
        for (Path rFile : rFiles) {
            String type = null;
            for (String line : Files.readAllLines(rFile, StandardCharsets.UTF_8)) {
                Matcher c = cls.matcher(line);
                // The outer class R is ignored. Each nested class names the type for the fields
                // after it, until the next class line.
                if (c.find() && !c.group(1).equals("R")) type = c.group(1);
                Matcher f = field.matcher(line);
                // Fields before the first nested class are skipped, and so is styleable.
                if (type == null || type.equals("styleable") || !f.find()) continue;
                String name = realNames.get(type + "/" + f.group(1));
                if (name == null) continue;
                // Lower-casing makes "0x7F010000" and "0x7f010000" the same id.
                String key = type + "/" + name, id = "0x" + f.group(2).substring(2).toLowerCase();
                // The same resource from several R files must have one id, and one id must belong
                // to one resource; either conflict stops the run.
                String prevId = byKey.put(key, id), prevKey = byId.put(id, key);
                if (prevId != null && !prevId.equals(id)) throw new IllegalStateException(key + " has two ids: " + prevId + " " + id);
                if (prevKey != null && !prevKey.equals(key)) throw new IllegalStateException(id + " used by " + prevKey + " and " + key);
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated from the committed R classes -->\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // A TreeMap writes entries sorted by "type/name", so equal input gives identical files.
        byKey.forEach((k, id) -> {
            String type = k.substring(0, k.indexOf('/')), name = k.substring(k.indexOf('/') + 1);
            pub.append("    <public type=\"").append(type).append("\" name=\"").append(name).append("\" id=\"").append(id).append("\" />\n");
            // Every pinned id is also declared here, so aapt accepts a public id for names that
            // appear only as @+id.
            if (type.equals("id")) ids.append("    <item type=\"id\" name=\"").append(name).append("\" />\n");
        });
        Files.createDirectories(out.resolve("values"));
        Files.writeString(out.resolve("values/public.xml"), pub.append("</resources>\n"), StandardCharsets.UTF_8);
        Files.writeString(out.resolve("values/ids.xml"), ids.append("</resources>\n"), StandardCharsets.UTF_8);
        System.out.println("GenPublicXml: pinned " + byKey.size() + " resource ids");
    }
}
