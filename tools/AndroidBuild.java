import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build, in place of the Android Gradle plugin (JDK only, run as a
 * single-file program by antrun in the initialize phase).
 * args: <basedir> <build dir> <framework-res.apk>
 * 1. Unpacks each AAR of target/aar-files (main) and target/aar-files-test (test only) into
 *    target/aar/<name>/ and explodes its classes into target/classes (main) or target/test-classes.
 * 2. Packages src/main/res with the resources of the main AARs by Debian's aapt into target/app.ap_,
 *    after rewriting the few constructs of recent AARs that aapt 1 rejects (target/aar-res/). Its
 *    manifest is the app's plus the plain activities that test AARs declare (Robolectric reads the
 *    activities from the package, and Compose's test rule starts ComponentActivity).
 * 3. Writes each library's R class from aapt's R.txt, with the ids of that resource table, into
 *    target/classes. The app's own R classes are the committed ones (res/values/public.xml pins them).
 * 4. Writes Robolectric's test_config.properties, which points at that package.
 */
public class AndroidBuild {
    static final Set<String> OWN_PACKAGES = Set.of("com.ixdaria.alpharupee", "io.lorlavex.digiboost");

    public static void main(String[] a) throws Exception {
        Path base = Paths.get(a[0]), target = Paths.get(a[1]), framework = Paths.get(a[2]);
        Path out = target.resolve("aar"), classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        List<Path> main = aars(target.resolve("aar-files")), test = new ArrayList<>();
        Set<String> mainNames = new HashSet<>();
        for (Path p : main) mainNames.add(p.getFileName().toString());
        for (Path p : aars(target.resolve("aar-files-test")))
            if (!mainNames.contains(p.getFileName().toString())) test.add(p);
        int n = 0;
        for (Path p : main) n += unpack(p, out, classes) ? 1 : 0;
        for (Path p : test) n += unpack(p, out, testClasses) ? 1 : 0;
        System.out.println("AndroidBuild: " + n + " AARs unpacked");

        List<Path> mainDirs = new ArrayList<>();
        for (Path p : main) mainDirs.add(out.resolve(name(p)));
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), res = base.resolve("src/main/res");
        Path testManifest = writeTestManifest(manifest, test, out, target);
        Path apk = target.resolve("app.ap_"), rDir = target.resolve("generated-r");
        if (n > 0 || !Files.exists(apk) || newer(manifest, apk) || newer(res, apk)) {
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                    "-M", testManifest.toString(), "-I", framework.toString(), "-F", apk.toString(),
                    "-J", rDir.toString(), "--output-text-symbols", rDir.toString(), "-S", res.toString()));
            for (Path d : mainDirs)
                if (Files.isDirectory(d.resolve("res"))) cmd.addAll(List.of("-S", fixRes(d, target.resolve("aar-res")).toString()));
            Files.createDirectories(rDir);
            Process pr = new ProcessBuilder(cmd).inheritIO().start();
            if (pr.waitFor() != 0) throw new IOException("aapt failed");
            writeLibraryR(mainDirs, rDir.resolve("R.txt"), target.resolve("library-r"), classes);
            System.out.println("AndroidBuild: resources packaged into " + apk);
        }
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_manifest=" + testManifest.toAbsolutePath() + "\n"
                + "android_custom_package=com.ixdaria.alpharupee\n");
    }

    static List<Path> aars(Path dir) throws IOException {
        List<Path> files = new ArrayList<>();
        if (Files.isDirectory(dir))
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.aar")) { ds.forEach(files::add); }
        Collections.sort(files);
        return files;
    }

    static String name(Path aar) { return aar.getFileName().toString().replaceAll("\\.aar$", ""); }

    static boolean newer(Path src, Path than) throws IOException {
        long t = Files.getLastModifiedTime(than).toMillis();
        try (var s = Files.walk(src)) { return s.anyMatch(p -> p.toFile().lastModified() > t); }
    }

    /** Unpacks one AAR unless its stamp is newer; returns whether it did. */
    static boolean unpack(Path aar, Path out, Path classes) throws IOException {
        Path dir = out.resolve(name(aar)), stamp = dir.resolve(".unpacked");
        if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0
                && Files.exists(classes.resolve(".aar-" + name(aar)))) return false;
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String en = e.getName();
                boolean keep = en.equals("classes.jar") || (en.startsWith("libs/") && en.endsWith(".jar"))
                        || en.startsWith("res/") || en.equals("AndroidManifest.xml") || en.equals("R.txt");
                Path t = dir.resolve(en).normalize();
                if (e.isDirectory() || !keep || !t.startsWith(dir)) continue;
                Files.createDirectories(t.getParent());
                Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { ds.forEach(jars::add); }
        for (Path jar : jars)
            try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    String en = e.getName();
                    Path t = classes.resolve(en).normalize();
                    if (e.isDirectory() || en.equals("META-INF/MANIFEST.MF") || en.endsWith("module-info.class") || !t.startsWith(classes)) continue;
                    Files.createDirectories(t.getParent());
                    Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        Files.write(stamp, new byte[0]);
        Files.createDirectories(classes);
        Files.write(classes.resolve(".aar-" + name(aar)), new byte[0]);
        return true;
    }

    /**
     * Copies an AAR's res/ with what aapt 1 rejects rewritten: {@code <id name=.../>} as an id item,
     * {@code <macro>} references replaced by their values, an attribute declared twice in one styleable kept once, and
     * framework attributes and resource folders newer than aapt's framework-res.apk left out, a format
     * given to a framework attribute dropped, a fraction dimension written as an item, and forward {@code @id/} references in layouts made {@code @+id/}.
     */
    static Path fixRes(Path aarDir, Path fixedRoot) throws IOException {
        Path src = aarDir.resolve("res"), dst = fixedRoot.resolve(aarDir.getFileName()).resolve("res");
        Map<String, String> macros = new HashMap<>();
        try (var walk = Files.walk(src)) {
            for (Path p : (Iterable<Path>) walk::iterator)
                if (p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml")) {
                    Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(p));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                }
        }
        try (var walk = Files.walk(src)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path t = dst.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) { Files.createDirectories(t); continue; }
                if (NEW_API.matcher(p.getParent().getFileName().toString()).find()) continue;
                if (!p.toString().endsWith(".xml")) { Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING); continue; }
                String x = Files.readString(p);
                x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                     .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                     .replaceAll("(?s)<macro [^>]*>.*?</macro>", "")
                     .replaceAll("<attr name=\"android:(lStar|fontVariationSettings|windowSplashScreen\\w*)\"[^>]*/>", "")
                     .replaceAll("\\s*android:lStar=\"[^\"]*\"", "")
                     .replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>")
                     .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
                if (p.getParent().getFileName().toString().startsWith("layout")) x = x.replace("\"@id/", "\"@+id/");
                Matcher mm = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(x);
                StringBuilder sm = new StringBuilder();
                while (mm.find()) mm.appendReplacement(sm, Matcher.quoteReplacement(macros.getOrDefault(mm.group(1), mm.group())));
                x = mm.appendTail(sm).toString();
                Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(x);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    Set<String> seen = new HashSet<>();
                    StringBuilder st = new StringBuilder();
                    Matcher am = Pattern.compile("(?s)\\s*<attr name=\"([^\"]+)\"(\\s*/>|[^/]*?>.*?</attr>)").matcher(m.group());
                    while (am.find()) am.appendReplacement(st, Matcher.quoteReplacement(seen.add(am.group(1)) ? am.group() : ""));
                    am.appendTail(st);
                    m.appendReplacement(sb, Matcher.quoteReplacement(st.toString()));
                }
                m.appendTail(sb);
                Files.writeString(t, sb.toString());
            }
        }
        return dst;
    }

    /** Qualifiers of API levels above that of aapt's framework-res.apk (29). */
    static final Pattern NEW_API = Pattern.compile("-v(3\\d|[4-9]\\d)\\b");

    static String pkg(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** One R class per library package, with the symbols of its R.txt and the values of aapt's R.txt. */
    static void writeLibraryR(List<Path> aarDirs, Path merged, Path srcDir, Path classes) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String l : Files.readAllLines(merged)) {
            String[] f = l.split(" ", 4);
            if (f.length == 4) values.put(f[1] + " " + f[2], f[3]);
        }
        Map<String, Set<String>> symbols = new TreeMap<>();
        for (Path d : aarDirs) {
            if (!Files.exists(d.resolve("R.txt")) || !Files.exists(d.resolve("AndroidManifest.xml"))) continue;
            String p = pkg(d.resolve("AndroidManifest.xml"));
            if (p == null || OWN_PACKAGES.contains(p)) continue;
            Set<String> s = symbols.computeIfAbsent(p, k -> new TreeSet<>());
            for (String l : Files.readAllLines(d.resolve("R.txt"))) {
                String[] f = l.split(" ", 4);
                if (f.length == 4) s.add(f[0] + " " + f[1] + " " + f[2]);
            }
        }
        List<File> sources = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : symbols.entrySet()) {
            Map<String, StringBuilder> byType = new TreeMap<>();
            for (String sym : e.getValue()) {
                String[] f = sym.split(" ");
                String v = values.get(f[1] + " " + f[2]);
                boolean array = f[0].equals("int[]");
                if (v == null) v = array ? "{ }" : "0";
                byType.computeIfAbsent(f[1], k -> new StringBuilder()).append("    public static ").append(f[0])
                        .append(' ').append(f[2]).append(" = ").append(v).append(";\n");
            }
            StringBuilder j = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : byType.entrySet())
                j.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            Path f = srcDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, j.append("}\n"));
            sources.add(f.toFile());
        }
        javax.tools.JavaCompiler jc = javax.tools.ToolProvider.getSystemJavaCompiler();
        try (javax.tools.StandardJavaFileManager fm = jc.getStandardFileManager(null, null, null)) {
            if (!jc.getTask(null, fm, null, List.of("-d", classes.toString(), "-nowarn", "--release", "8", "-Xlint:-options"),
                    null, fm.getJavaFileObjectsFromFiles(sources)).call()) throw new IOException("library R classes did not compile");
        }
    }

    /** The app's manifest plus the plain activities that test AARs declare (Compose's ComponentActivity). */
    static Path writeTestManifest(Path manifest, List<Path> test, Path out, Path target) throws IOException {
        StringBuilder extra = new StringBuilder();
        for (Path p : test) {
            Path m = out.resolve(name(p)).resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            Matcher am = Pattern.compile("<activity[^>]*/>").matcher(Files.readString(m));
            while (am.find()) if (!am.group().contains("@style/")) extra.append("        ").append(am.group()).append('\n');
        }
        Path testManifest = target.resolve("test-manifest/AndroidManifest.xml");
        Files.createDirectories(testManifest.getParent());
        Files.writeString(testManifest, Files.readString(manifest).replace("</application>", extra + "    </application>"));
        return testManifest;
    }
}
