import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Build helper run by the pom (exec-maven-plugin, JDK single-file launcher, no dependencies).
 *
 *   java AarPrep.java classes  <aar-list-file> <unpack-dir> <classes-dir>
 *       Unpacks each AAR listed (Maven path list, as written by dependency:build-classpath) into
 *       <unpack-dir>/<file-name-without-.aar>/ and extracts its classes.jar and libs/*.jar into <classes-dir>.
 *
 *   java AarPrep.java aapt <aar-list-file> <unpack-dir> <classes-dir> <aapt> <framework-res.apk>
 *                          <AndroidManifest.xml> <app-res-dir> <gen-dir> <resources-apk> [extra aapt args...]
 *       Same as "classes", then runs
 *         aapt package -f -m --auto-add-overlay -M manifest -I framework-res.apk
 *              -S app-res -S aar1/res -S aar2/res ... --extra-packages pkg1:pkg2:... -J gen-dir -F resources-apk
 *       (first -S wins; AARs keep Maven's resolution order).
 */
public class AarPrep {
    public static void main(String[] args) throws Exception {
        String mode = args[0];
        List<Path> aars = readList(Paths.get(args[1]));
        Path unpackDir = Paths.get(args[2]);
        Path classesDir = Paths.get(args[3]);
        Files.createDirectories(classesDir);
        List<Path> resDirs = new ArrayList<>();
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = unpackDir.resolve(name);
            Path stamp = dir.resolve(".unpacked");
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                unzip(aar, dir, null);
                patchValues(dir.resolve("res"));
                Files.write(stamp, new byte[0]);
            }
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) { for (Path j : ds) jars.add(j); }
            }
            for (Path j : jars) unzip(j, classesDir, e -> !(e.equals("META-INF/MANIFEST.MF") || e.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                resDirs.add(res);
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        System.out.println("[AarPrep] " + aars.size() + " AARs -> " + classesDir + ", " + resDirs.size() + " with res/");
        if (!mode.equals("aapt")) return;

        String aapt = args[4], frameworkRes = args[5], manifest = args[6], appRes = args[7], genDir = args[8], apk = args[9];
        Files.createDirectories(Paths.get(genDir));
        Files.createDirectories(Paths.get(apk).toAbsolutePath().getParent());
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", manifest, "-I", frameworkRes, "-S", appRes));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        packages.remove(manifestPackage(Paths.get(manifest)));
        // the app's own code imports its R under these packages too
        for (String extra : System.getProperty("app.extra.packages", "").split(":")) if (!extra.isEmpty()) packages.add(extra);
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        cmd.addAll(List.of("-J", genDir, "-F", apk));
        cmd.addAll(Arrays.asList(args).subList(10, args.length));
        System.out.println("[AarPrep] " + String.join(" ", cmd));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);
    }

    static List<Path> readList(Path f) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(f)) return out;
        for (String s : new String(Files.readAllBytes(f), "UTF-8").split("[" + File.pathSeparator + "\\r\\n]+")) {
            s = s.trim();
            if (s.endsWith(".aar")) out.add(Paths.get(s));
        }
        return out;
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static String manifestPackage(Path manifest) throws Exception {
        var dbf = DocumentBuilderFactory.newInstance();
        return dbf.newDocumentBuilder().parse(manifest.toFile()).getDocumentElement().getAttribute("package");
    }

    /**
     * aapt v1 compatibility rewrites of AAR values XML (written for aapt2):
     *  - {@code <id name="x"/>} (aapt2 shorthand) becomes {@code <item type="id" name="x"/>};
     *  - {@code <attr name="android:foo" format="..."/>} inside a styleable: the format is dropped
     *    (aapt v1 reads it as a re-definition of the framework attribute);
     *  - in layout/menu/xml files, {@code "@id/x"} becomes {@code "@+id/x"} (aapt2 accepts forward references).
     */
    static void patchValues(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> files;
        try (var s = Files.walk(res)) {
            files = s.filter(f -> f.toString().endsWith(".xml")).toList();
        }
        for (Path f : files) {
            String t = new String(Files.readAllBytes(f), "UTF-8");
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            String u = !values ? t.replace("=\"@id/", "=\"@+id/") : t.replaceAll("<id(\\s+name=\"[^\"]+\")\\s*/>", "<item type=\"id\"$1/>")
                        .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                        .replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
            if (!u.equals(t)) {
                Files.write(f, u.getBytes("UTF-8"));
                System.out.println("[AarPrep] aapt1-compat rewrite: " + res.getParent().getFileName() + "/" + res.relativize(f));
            }
        }
    }

    interface Filter { boolean keep(String entry); }

    static void unzip(Path zip, Path dest, Filter filter) throws IOException {
        Path root = dest.toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (filter != null && !filter.keep(e.getName())) continue;
                Path out = root.resolve(e.getName()).normalize();
                if (!out.startsWith(root)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
