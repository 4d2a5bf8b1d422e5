/*
 * Prepares Android library code for a plain JVM test build. Each AAR under target/aar-files is
 * unpacked once into target/aar, the classes of its jars are merged into the main or test class
 * directory, and its res is copied with XML rewrites into target/aar-res. The rewritten res
 * directories of the main AARs are then sorted and passed as extra -S directories to aapt, which
 * writes the R sources and the resource apk. Last, a properties file points the test runner at the
 * manifest, the apk and the assets directory. The order matters: explode must fill resDirs before
 * aapt runs, and aapt must succeed before the properties are written.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by maven-antrun: puts the classes of every AAR dependency on the class path
 * (target/classes for main, target/test-classes for test), links the app's and the libraries'
 * resources with Debian's aapt into the resource apk that Robolectric reads, generates the R
 * classes (com.obterex.sdk.crash_test.R and the libraries' own), and writes test_config.properties.
 *
 * Usage: java AarTool.java BASEDIR TARGETDIR
 */
public class AarTool {
    /**
     * Colon-joined list for aapt's --extra-packages, which makes aapt also generate an R class
     * under each of these package names.
     */
    static final String EXTRA_PACKAGES = String.join(":",
            "androidx.appcompat", "androidx.appcompat.resources", "androidx.constraintlayout.widget", "androidx.core",
            "androidx.fragment", "androidx.lifecycle.runtime", "androidx.lifecycle.viewmodel", "androidx.recyclerview",
            "androidx.savedstate", "androidx.startup", "androidx.viewpager2", "com.google.android.gms.base",
            "com.google.android.gms.common", "com.luck.picture.lib");

    public static void main(String[] args) throws Exception {
        // Both paths are made absolute, so every path given to aapt or written into the properties
        // file does not depend on the working directory.
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = Path.of(args[1]).toAbsolutePath();
        List<Path> resDirs = new ArrayList<>();
        // Only the main AARs fill resDirs. The test call passes null, so test-only libraries add
        // classes to test-classes but no resources to the apk.
        explode(target.resolve("aar-files/main"), target, target.resolve("classes"), resDirs);
        explode(target.resolve("aar-files/test"), target, target.resolve("test-classes"), null);

        // The app's res first, then pictureselector, then the other libraries: the first -S wins.
        resDirs.sort((a, b) -> {
            boolean pa = a.getFileName().toString().contains("pictureselector");
            boolean pb = b.getFileName().toString().contains("pictureselector");
            // Ties fall back to path order. Since all these directories share the aar-res parent,
            // names appcompat, pictureselector-v3 and core end up as pictureselector-v3,
            // appcompat, core.
            return pa == pb ? a.compareTo(b) : (pa ? -1 : 1);
        });
        Path gen = target.resolve("generated-sources/aapt");
        Path apk = target.resolve("aapt/resources.ap_");
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        // The assets directory is created empty because the properties file names it as the merged
        // assets, and no step here fills it.
        Files.createDirectories(target.resolve("aapt/assets"));
        // -f overwrites an existing apk, -m writes R sources into package subdirectories of gen,
        // and --auto-add-overlay lets a later -S directory add resources the earlier ones lack
        // instead of failing.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", apk.toString(),
                "--custom-package", "com.obterex.sdk.crash_test",
                "--extra-packages", EXTRA_PACKAGES,
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // inheritIO sends aapt's output to this build's console. A non-zero exit stops the build
        // before the properties file is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Each value is an absolute path built from base or target, one key per line.
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_merged_assets=" + target.resolve("aapt/assets") + "\n"
                + "android_custom_package=com.obterex.mc\n");
    }

    /** Unpacks each AAR once, copies its jars' classes into classesDir and a fixed copy of its res. */
    static void explode(Path aarDir, Path target, Path classesDir, List<Path> resDirs) throws IOException {
        // A missing directory means there are no AARs of that scope, which is not an error.
        if (!Files.isDirectory(aarDir)) {
            return;
        }
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorted so the unpack order is stable between runs. That matters because a later
            // jar's entry replaces an earlier one with the same name.
            aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            // Strips only a trailing .aar, so core-1.9.0.aar becomes core-1.9.0, which names both
            // the unpack directory and the res directory.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = target.resolve("aar").resolve(name);
            Path done = out.resolve(".done");
            // The .done marker is written last, so an interrupted unpack leaves no marker and is
            // redone in full on the next run. When the marker exists, nothing is copied again, and
            // the classes already in classesDir are relied on.
            if (!Files.exists(done)) {
                unzip(Files.newInputStream(aar), out, false);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(out.resolve("classes.jar"))) {
                    jars.add(out.resolve("classes.jar"));
                }
                if (Files.isDirectory(out.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(out.resolve("libs"))) {
                        s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                for (Path jar : jars) {
                    // The manifest of each jar is skipped, so classes from all AARs share one tree
                    // with the project's own classes without a clashing META-INF/MANIFEST.MF.
                    unzip(Files.newInputStream(jar), classesDir, true);
                }
                Path res = out.resolve("res");
                if (Files.isDirectory(res)) {
                    copyFixedRes(res, target.resolve("aar-res").resolve(name));
                }
                Files.writeString(done, "");
            }
            // Checked outside the marker test so that an AAR unpacked on an earlier run still
            // contributes its res. An AAR without res has no such directory and is left out.
            Path fixed = target.resolve("aar-res").resolve(name);
            if (resDirs != null && Files.isDirectory(fixed)) {
                resDirs.add(fixed);
            }
        }
    }

    /**
     * Streams each file entry to dest, replacing existing files. Directory entries are skipped
     * because createDirectories makes parents as needed.
     */
    static void unzip(InputStream in, Path dest, boolean classesOnly) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                if (e.isDirectory() || (classesOnly && e.getName().equals("META-INF/MANIFEST.MF"))) {
                    continue;
                }
                Path f = dest.resolve(e.getName()).normalize();
                // An entry name with .. that normalizes to a path outside dest is skipped rather
                // than written.
                if (!f.startsWith(dest)) {
                    continue;
                }
                Files.createDirectories(f.getParent());
                // Files.copy reads only the current entry from the ZipInputStream and does not
                // close it, so the loop goes on with the next entry.
                Files.copy(zip, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Copies a library's res with the rewrites that Debian's aapt 10 needs (aapt2-only syntax). */
    static void copyFixedRes(Path res, Path dest) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(Files::isRegularFile).toList();
        }
        for (Path f : files) {
            // Keeps the layout, so res/values-v21/values.xml lands at dest/values-v21/values.xml.
            Path d = dest.resolve(res.relativize(f).toString());
            Files.createDirectories(d.getParent());
            // Non-XML files such as images are copied unchanged.
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, d, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String text = Files.readString(f, StandardCharsets.UTF_8);
            // Directories named values, values-v21 or values-night get the value rewrites. Any
            // other directory, such as layout or drawable, only has its id references turned into
            // declarations.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // Replaces this android: attribute declaration with a new local float attribute
                // under another name, so the framework apk given with -I need not define it.
                text = text.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                // A self-closing id element becomes an item of type id, e.g. <id name="tag" />
                // turns into <item type="id" name="tag"/>.
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // This line and the next drop the format from android: attribute declarations,
                // whether the format comes after the name or before it, e.g. <attr
                // name="android:alpha" format="float"/> becomes <attr name="android:alpha"/>.
                text = text.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1");
                text = text.replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
            } else {
                // Every "@id/ reference becomes "@+id/, so an id used without its own declaration
                // is created rather than reported missing.
                text = text.replace("\"@id/", "\"@+id/");
            }
            Files.writeString(d, text, StandardCharsets.UTF_8);
        }
    }
}
