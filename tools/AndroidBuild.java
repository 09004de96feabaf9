/*
 * Build helper for Maven (run as a single-file program: java tools/AndroidBuild.java MODE ...).
 * It does the part of an Android build that Maven lacks:
 *   unpack AAR_DIR CLASSES_OUT RES_OUT
 *     puts every AAR's classes.jar and libs/*.jar into CLASSES_OUT, and its res/, R.txt and
 *     AndroidManifest.xml into RES_OUT/NAME.
 *   resources SRC_MAIN LIB_RES OUT R_JAVA_OUT TEST_CONFIG ANDROID_ALL_JAR
 *     compiles the app's and the libraries' resources with Debian's aapt into OUT/resources.ap_,
 *     writes the libraries' R classes with their final ids into R_JAVA_OUT, merges the libraries'
 *     manifests into OUT/AndroidManifest.xml and writes Robolectric's test_config.properties.
 * The app's own R stays the committed R.java: res/values/public.xml pins its ids.
 */

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Unpack writes RES_OUT/NAME with res/, R.txt and AndroidManifest.xml. The resources mode reads
 * exactly that layout as LIB_RES, so unpack has to run first. The two modes share nothing else but
 * the constants below.
 */
public class AndroidBuild {
    static final String AAPT = "/usr/bin/aapt";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Used for every getAttributeNS lookup of android:name in the manifests and as the namespace
     * of the extra android package's manifest.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        // Any mode other than "unpack" is taken as resources and reads six more arguments; if
        // fewer are given, the array index throws.
        if (args[0].equals("unpack")) unpack(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
        else resources(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]), Path.of(args[4]), Path.of(args[5]), args[6]);
    }

    // ---------------------------------------------------------------- unpack

    static void unpack(Path aarDir, Path classesOut, Path resOut) throws IOException {
        List<Path> aars;
        // Only .aar files directly in AAR_DIR are taken. Sorting fixes the order, so when two AARs
        // hold the same class file, the later name's copy is the one left in CLASSES_OUT.
        try (Stream<Path> s = Files.list(aarDir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList(); }
        for (Path aar : aars) {
            // Only a trailing ".aar" is cut, so "core-1.0.aar" becomes the directory name
            // "core-1.0".
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path libOut = resOut.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Every jar's contents go into one shared CLASSES_OUT tree. Entries that are
                    // neither jars nor res/, R.txt or the manifest are not extracted.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        extractJar(zip.getInputStream(e), classesOut);
                    } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        // Entries keep their path inside the AAR, so res/layout/x.xml lands at
                        // RES_OUT/NAME/res/layout/x.xml.
                        Path target = libOut.resolve(n);
                        Files.createDirectories(target.getParent());
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING); }
                    }
                }
            }
        }
    }

    static void extractJar(InputStream jar, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Per-jar manifests and signature files are dropped because the output mixes several
            // jars. Only .SF, .RSA and .DSA files directly under META-INF match the pattern.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            Path target = out.resolve(n);
            Files.createDirectories(target.getParent());
            byte[] data = zin.readAllBytes();
            // Service files of several jars are joined; any other duplicate keeps the last copy.
            if (n.startsWith("META-INF/services/") && Files.exists(target)) {
                // The leading newline keeps the previous file's last line apart from the next
                // file's first line: "a.Impl" and "b.Impl" stay two lines.
                Files.write(target, ("\n" + new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            } else {
                Files.write(target, data);
            }
        }
    }

    // ---------------------------------------------------------------- resources

    static void resources(Path srcMain, Path libRes, Path out, Path rJavaOut, Path testConfig, String androidAll) throws Exception {
        // Both outputs are removed first, so staged files and R classes from an earlier run cannot
        // linger.
        deleteTree(out);
        deleteTree(rJavaOut);
        Files.createDirectories(out);
        List<Path> libs;
        // Each directory is one library that unpack wrote. Sorting fixes the order of the -S
        // arguments and of the manifest merge.
        try (Stream<Path> s = Files.list(libRes)) { libs = s.filter(Files::isDirectory).sorted().toList(); }

        // 1. Stage the app's resources: aapt v1 knows no navigation type, so graphs become xml
        //    files and a navigation item points at each, keeping R.navigation's ids.
        Path appRes = out.resolve("res-app");
        copyTree(srcMain.resolve("res"), appRes);
        Path nav = appRes.resolve("navigation");
        if (Files.isDirectory(nav)) {
            StringBuilder items = new StringBuilder("<resources>\n");
            for (Path f : listFiles(nav)) {
                // The extension is dropped, so nav_graph.xml becomes the item nav_graph pointing
                // at @xml/nav_graph.
                String n = f.getFileName().toString().replace(".xml", "");
                Files.createDirectories(appRes.resolve("xml"));
                Files.move(f, appRes.resolve("xml").resolve(f.getFileName()));
                items.append("  <item type=\"navigation\" name=\"").append(n).append("\">@xml/").append(n).append("</item>\n");
            }
            // Files.delete needs an empty directory, and the loop above moves only the files
            // listed directly in navigation.
            Files.delete(nav);
            write(appRes.resolve("values/navigation_items.xml"), items + "</resources>\n");
        }

        // 2. Stage the libraries' resources, rewriting what aapt v1 rejects.
        List<Path> stagedLibs = new ArrayList<>();
        // Macros from all libraries are collected before any rewriting, so a @macro reference can
        // resolve to a definition in another library, whichever order they come in.
        Map<String, String> macros = new HashMap<>();
        for (Path lib : libs) {
            if (!Files.isDirectory(lib.resolve("res"))) continue;
            Path staged = out.resolve("res-lib").resolve(lib.getFileName());
            copyTree(lib.resolve("res"), staged);
            stagedLibs.add(staged);
            for (Path f : xmlFiles(staged)) {
                // Macro definitions are looked for only in values* directories.
                if (!f.getParent().getFileName().toString().startsWith("values")) continue;
                String text = Files.readString(f);
                Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(text);
                while (m.find()) macros.put(m.group(1), m.group(2));
            }
        }
        Set<String> declaredIds = new HashSet<>();
        Set<String> usedIds = new TreeSet<>();
        List<Path> allStaged = new ArrayList<>(stagedLibs);
        // The app goes first in the -S order. The check on the rewrite below compares by identity
        // against this same appRes object.
        allStaged.add(0, appRes);
        for (Path dir : allStaged) {
            for (Path f : xmlFiles(dir)) {
                String text = Files.readString(f);
                String fixed = text;
                // Only library XML is rewritten; the app's files are compiled as they are.
                if (dir != appRes) fixed = fixLibraryXml(fixed, macros);
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    // There are two alternatives because type and name can come in either order,
                    // so exactly one of group 1 or group 2 is set.
                    Matcher m = Pattern.compile("<item[^>]*type=\"id\"[^>]*name=\"([^\"]+)\"|<item[^>]*name=\"([^\"]+)\"[^>]*type=\"id\"").matcher(fixed);
                    while (m.find()) declaredIds.add(m.group(1) != null ? m.group(1) : m.group(2));
                } else {
                    // Any @+id/ outside values directories counts as a use, including the
                    // navigation graphs now moved into xml.
                    Matcher m = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)").matcher(fixed);
                    while (m.find()) usedIds.add(m.group(1));
                }
                // Files are written back only when the rewrite changed them.
                if (!fixed.equals(text)) write(f, fixed);
            }
        }
        // Layouts may refer to an id before the layout that creates it: declare them all once.
        usedIds.removeAll(declaredIds);
        // For example, used {a, b} minus declared {b} yields only a. With nothing left, the file
        // is an empty resources element. It gets its own directory, passed as the last -S.
        Path idRes = out.resolve("res-ids");
        write(idRes.resolve("values/ids.xml"), usedIds.stream().map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n")
            .collect(Collectors.joining("", "<resources>\n", "</resources>\n")));

        // 3. Framework names newer than framework-res.apk (API 29) go into a small second android
        //    package, at the ids that android-all's android.R gives them.
        Path extraApk = buildFrameworkExtra(allStaged, out, androidAll);

        // 4. Merge the manifests and compile everything.
        Path manifest = out.resolve("AndroidManifest.xml");
        // The merge must come before aapt, because -M reads the merged file.
        mergeManifests(srcMain.resolve("AndroidManifest.xml"), libs, manifest);
        // --auto-add-overlay lets later -S directories add resources that earlier ones lack. The
        // second -I makes the newer framework names resolvable.
        List<String> cmd = new ArrayList<>(List.of(AAPT, "package", "-f", "--auto-add-overlay", "-M",
            manifest.toString(), "-I", FRAMEWORK, "-I", extraApk.toString()));
        for (Path dir : allStaged) { cmd.add("-S"); cmd.add(dir.toString()); }
        Path rDir = out.resolve("r");
        Files.createDirectories(rDir);
        // --output-text-symbols writes R.txt into rDir, which step 5 reads.
        cmd.addAll(List.of("-S", idRes.toString(), "-J", rDir.toString(), "--output-text-symbols", rDir.toString(),
            "-F", out.resolve("resources.ap_").toString()));
        run(cmd);

        // 5. The libraries' R classes, with the final ids of the app's symbol table.
        Map<String, String> finalIds = new HashMap<>();
        for (String line : Files.readAllLines(rDir.resolve("R.txt"))) {
            // A line such as "int id foo 0x7f0b0001" is split with a limit of 4, so an int[] value
            // like "{ 0x1, 0x2 }" stays whole in p[3]. The key "id/foo" maps to the full line.
            String[] p = line.split(" ", 4);
            if (p.length == 4) finalIds.put(p[1] + "/" + p[2], line);
        }
        Map<String, Set<String>> symbolsByPackage = new TreeMap<>();
        for (Path lib : libs) {
            Path rTxt = lib.resolve("R.txt");
            // Libraries with no R.txt, or an empty one, get no R class.
            if (!Files.exists(rTxt) || Files.size(rTxt) == 0) continue;
            String pkg = packageOf(lib.resolve("AndroidManifest.xml"));
            // Libraries sharing a package merge into one TreeSet, so identical symbol lines
            // collapse and one R class is written for that package.
            symbolsByPackage.computeIfAbsent(pkg, k -> new TreeSet<>()).addAll(Files.readAllLines(rTxt));
        }
        for (Map.Entry<String, Set<String>> e : symbolsByPackage.entrySet()) {
            writeRClass(e.getKey(), e.getValue(), finalIds, rJavaOut);
        }

        // 6. What Robolectric reads.
        write(testConfig, "android_merged_manifest=" + manifest.toAbsolutePath() + "\nandroid_resource_apk=" + out.resolve("resources.ap_").toAbsolutePath()
            + "\nandroid_custom_package=" + packageOf(srcMain.resolve("AndroidManifest.xml")) + "\n");
    }

    static String fixLibraryXml(String text, Map<String, String> macros) {
        String t = text;
        t = t.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>\\s*", "");
        Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        m.appendTail(sb);
        t = sb.toString();
        // Both forms of <id> become <item type="id">, which the declared-id scan in resources also
        // recognises.
        t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        t = t.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // For example, <dimen name="w">50%</dimen> becomes a fraction item holding 50%.
        t = t.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        // The format is removed from redeclared android: attrs, whichever side of the name it
        // stands on.
        t = t.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        t = t.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
        return t;
    }

    static Path buildFrameworkExtra(List<Path> dirs, Path out, String androidAll) throws Exception {
        Set<String> referenced = new TreeSet<>();
        // "@android:color/accent" yields "color/accent"; "?android:foo", which has no type, yields
        // "attr/foo".
        Pattern ref = Pattern.compile("[@?]android:(?:(attr|color|dimen|string|style|integer|bool|id)/)?([A-Za-z0-9_.]+)");
        // This also catches android:xxx used as an XML attribute after whitespace, so '
        // android:layout_width=' adds attr/layout_width.
        Pattern attrName = Pattern.compile("(?:\\s|<attr name=\"|<item name=\")android:([A-Za-z0-9_]+)");
        for (Path dir : dirs) {
            for (Path f : xmlFiles(dir)) {
                String text = Files.readString(f);
                Matcher m = ref.matcher(text);
                while (m.find()) referenced.add((m.group(1) == null ? "attr" : m.group(1)) + "/" + m.group(2));
                m = attrName.matcher(text);
                while (m.find()) referenced.add("attr/" + m.group(1));
            }
        }
        Set<String> existing = new HashSet<>();
        Process p = new ProcessBuilder(AAPT, "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // One matcher is reused through reset for each line of the dump. Each spec line
        // contributes "type/name".
        Matcher spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/(\\S+):").matcher("");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (spec.reset(line).find()) existing.add(spec.group(1) + "/" + spec.group(2));
            }
        }
        // The wait comes after the whole output is read, so the pipe cannot fill and block aapt.
        // The exit code is not checked.
        p.waitFor();
        StringBuilder values = new StringBuilder("<resources>\n");
        // A null parent keeps only the android-all jar's classes visible, so android.R is read
        // from that jar.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{Path.of(androidAll).toUri().toURL()}, null)) {
            for (String r : referenced) {
                if (existing.contains(r)) continue;
                String type = r.substring(0, r.indexOf('/')), name = r.substring(r.indexOf('/') + 1);
                int id;
                try {
                    // Dots become underscores to match the Java field, so style Theme.Foo is read
                    // from Theme_Foo. A missing class or field skips the name.
                    id = loader.loadClass("android.R$" + type).getField(name.replace('.', '_')).getInt(null);
                } catch (ReflectiveOperationException e) {
                    continue;
                }
                // Staged ids (0x01b7....) are not final yet and are left out.
                if ((id & 0x00ff0000) >= 0x00b00000) continue;
                values.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id));
                // Each public id needs a definition, so a placeholder value is emitted by type.
                // The attr allows every format so that any use type-checks, and unknown types fall
                // back to an empty string.
                values.append(switch (type) {
                    case "attr" -> "  <attr name=\"" + name + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n";
                    case "color" -> "  <color name=\"" + name + "\">#ff000000</color>\n";
                    case "dimen" -> "  <dimen name=\"" + name + "\">0dp</dimen>\n";
                    case "style" -> "  <style name=\"" + name + "\"/>\n";
                    case "integer" -> "  <integer name=\"" + name + "\">0</integer>\n";
                    case "bool" -> "  <bool name=\"" + name + "\">false</bool>\n";
                    case "id" -> "  <item type=\"id\" name=\"" + name + "\"/>\n";
                    default -> "  <string name=\"" + name + "\"></string>\n";
                });
            }
        }
        Path dir = out.resolve("android-extra");
        write(dir.resolve("res/values/public.xml"), values + "</resources>\n");
        // Naming the package "android" makes @android: references resolve into this second package
        // alongside framework-res.apk.
        write(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"" + ANDROID_NS + "\" package=\"android\"/>\n");
        Path apk = out.resolve("android-extra.apk");
        run(List.of(AAPT, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
            "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    /** One R class per library package: its own symbols, the app's final ids, fields not final. */
    static void writeRClass(String pkg, Set<String> symbols, Map<String, String> finalIds, Path outDir) throws IOException {
        // A TreeMap keeps the nested type classes in sorted order.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : symbols) {
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            String type = p[1], name = p[2];
            String fin = finalIds.get(type + "/" + name);
            String value;
            // Symbols missing from the app's table become "{ }" or 0. Otherwise "int attr foo
            // 0x7f040001" gives 0x7f040001, and an int[] line gives its text from "{" on.
            if (p[0].equals("int[]")) {
                value = fin == null ? "{ }" : fin.substring(fin.indexOf('{'));
            } else {
                value = fin == null ? "0" : fin.split(" ", 4)[3];
            }
            types.computeIfAbsent(type, k -> new StringBuilder())
                .append("    public static ").append(p[0]).append(' ').append(name).append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        }
        // For example, com.example.lib is written to com/example/lib/R.java.
        write(outDir.resolve(pkg.replace('.', '/')).resolve("R.java"), src + "}\n");
    }

    /**
     * The app's manifest with the libraries' permissions and components added; a component that
     * several libraries declare gets the union of their meta-data.
     */
    static void mergeManifests(Path appManifest, List<Path> libs, Path out) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(appManifest.toFile());
        Element root = doc.getDocumentElement();
        // This value replaces ${applicationId} in every library manifest before parsing.
        String appId = root.getAttribute("package");
        // Only the first application element is used; all library components are appended to it.
        Element app = (Element) root.getElementsByTagName("application").item(0);
        for (Path lib : libs) {
            Path m = lib.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            String text = Files.readString(m).replace("${applicationId}", appId);
            Document libDoc = f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            Element libRoot = libDoc.getDocumentElement();
            for (Element perm : children(libRoot, "uses-permission")) {
                if (findByName(root, "uses-permission", perm.getAttributeNS(ANDROID_NS, "name")) == null) {
                    // Permissions are inserted before application, so they stay ahead of it in the
                    // output.
                    root.insertBefore(doc.importNode(perm, true), app);
                }
            }
            NodeList libApps = libRoot.getElementsByTagName("application");
            // A library with no application element contributes only its permissions.
            if (libApps.getLength() == 0) continue;
            for (Node n = libApps.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                // Text and comment nodes between components are skipped.
                if (!(n instanceof Element component)) continue;
                // A component matches by tag and android:name, so activity X and service X stay
                // separate.
                Element existing = findByName(app, component.getTagName(), component.getAttributeNS(ANDROID_NS, "name"));
                if (existing == null) {
                    app.appendChild(doc.importNode(component, true));
                    continue;
                }
                // For a component declared twice, only meta-data missing by name is added; the
                // later declaration's other attributes and children are dropped.
                for (Element meta : children(component, "meta-data")) {
                    if (findByName(existing, "meta-data", meta.getAttributeNS(ANDROID_NS, "name")) == null) {
                        existing.appendChild(doc.importNode(meta, true));
                    }
                }
            }
        }
        Files.createDirectories(out.getParent());
        // The default transformer serialises the DOM unchanged into the output file.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out.toFile()));
    }

    /**
     * Only direct children are returned, unlike getElementsByTagName, which searches all
     * descendants.
     */
    static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && e.getTagName().equals(tag)) list.add(e);
        }
        return list;
    }

    static Element findByName(Element parent, String tag, String name) {
        // getAttributeNS returns "" for an absent attribute, so elements without android:name
        // match a search for "".
        for (Element e : children(parent, tag)) if (e.getAttributeNS(ANDROID_NS, "name").equals(name)) return e;
        return null;
    }

    // ---------------------------------------------------------------- files and processes

    static String packageOf(Path manifest) throws IOException {
        // The first package="..." anywhere in the text is taken, found by regex rather than by XML
        // parsing.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    /** Runs aapt; its warnings about the second android package's entries are left out. */
    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                // Every line except the filtered aapt warnings is passed through to standard
                // output.
                if (!line.matches(".*(ResourceType W .*(entry|Entry|entry count)|Package not found for resource #01).*")) System.out.println(line);
            }
        }
        // A non-zero exit throws, naming the first three arguments, for example "aapt package -f".
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", cmd.subList(0, 3)) + " ...");
    }

    /**
     * Not recursive; sorted for a stable order.
     */
    static List<Path> listFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().toList(); }
    }

    /**
     * Recursive; sorted so that rewriting and scanning follow a fixed order.
     */
    static List<Path> xmlFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.filter(p -> p.toString().endsWith(".xml")).sorted().toList(); }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.toList()) {
                // The relative path is resolved as a string, so the two trees may lie on different
                // file systems. Files.walk yields each directory before its contents, so
                // directories exist before copies into them.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their directory, so each directory is empty when
            // it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    /**
     * Parent directories are created as needed, and an existing file is overwritten.
     */
    static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
