package com.renranex.dbeaver.ent.product;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Writes {@code configuration/config.ini} of the program: every bundle of {@code plugins/}, the ones
 * the platform needs started, the product and its application.
 */
public final class ProgramConfig {

    /**
     * PRODUCT without its last segment is also the file name, plus ".jar", of the plugins/ bundle
     * that main() takes the splash from.
     */
    public static final String PRODUCT = "com.renranex.dbeaver.ent.application.product";
    public static final String APPLICATION = "com.renranex.dbeaver.ent.application.application";

    /**
     * Bundles started at program start, with their start level (0: the default level). The host
     * starts after the default level and so stops before it: its plug-in services run while the
     * plug-ins are active.
     */
    private static final Map<String, Integer> START = Map.of(
        "org.apache.felix.scr", 2,
        "org.eclipse.equinox.common", 2,
        "org.eclipse.equinox.event", 2,
        "org.eclipse.core.runtime", 0,
        "org.renranex.dbeaver.host", 5);

    private ProgramConfig() {
    }

    /**
     * Writes config.ini into {@code configDir} for the bundles of {@code programDir/plugins} and the
     * given extra bundle jars, which are started.
     */
    public static void writeConfig(Path programDir, Path configDir, List<Path> extraBundles) throws IOException {
        // Absolute, so the splash path written below is absolute too.
        Path plugins = programDir.toAbsolutePath().resolve("plugins");
        List<Path> jars;
        try (Stream<Path> s = Files.list(plugins)) {
            // Sorted so config.ini lists the plugins/ bundles in the same order on every run.
            // Extra bundles follow them in the order given.
            jars = s.filter(p -> p.toString().endsWith(".jar")).sorted().collect(Collectors.toList());
        }
        jars.addAll(extraBundles);
        List<String> entries = new ArrayList<>();
        for (Path jar : jars) {
            String bsn = null;
            boolean fragment = false;
            try (JarFile jf = new JarFile(jar.toFile())) {
                Manifest mf = jf.getManifest();
                if (mf != null) {
                    Attributes a = mf.getMainAttributes();
                    String v = a.getValue("Bundle-SymbolicName");
                    // The header may carry directives after ';'; "a.b;singleton:=true" gives
                    // "a.b".
                    bsn = v == null ? null : v.split(";")[0].trim();
                    // Fragments never get a start marker, even when listed in START.
                    fragment = a.getValue("Fragment-Host") != null;
                }
            }
            // not bundles, the framework itself and the launcher
            if (bsn == null || bsn.equals("org.eclipse.osgi") || bsn.equals("org.eclipse.equinox.launcher") || bsn.equals("osgi.annotation")) {
                continue;
            }
            // relative entries are resolved against the folder of the framework jar, plugins/
            boolean extra = extraBundles.contains(jar);
            // Extra bundles can lie outside plugins/, so they need their absolute path. plugins/
            // bundles go by file name.
            String name = extra ? jar.toAbsolutePath().toString() : jar.getFileName().toString();
            StringBuilder e = new StringBuilder("reference:file:").append(name);
            // Extra bundles always start at the default level. plugins/ bundles start only when
            // START lists them.
            Integer level = extra ? Integer.valueOf(0) : START.get(bsn);
            if (level != null && !fragment) {
                // Level 0 gives "@start" and level 2 gives "@2:start".
                e.append(level == 0 ? "@start" : "@" + level + ":start");
            }
            entries.add(e.toString());
        }
        Files.createDirectories(configDir);
        try (Writer w = Files.newBufferedWriter(configDir.resolve("config.ini"))) {
            // Backslash-newline continues the property, so each bundle stands on its own line.
            w.write("osgi.bundles=" + String.join(",\\\n  ", entries) + "\n");
            // Level 4 falls between the early bundles of START (2) and the host (5).
            w.write("osgi.bundles.defaultStartLevel=4\n");
            w.write("eclipse.product=" + PRODUCT + "\n");
            w.write("eclipse.application=" + APPLICATION + "\n");
            w.write("osgi.instance.area.default=@user.home/renranex-workspace\n");
            w.write("eclipse.ignoreApp=false\n");
            w.write("osgi.noShutdown=false\n");
            // the product's splash image, taken out of its bundle by main()
            Path splash = programDir.toAbsolutePath().resolve("splash.bmp");
            if (Files.exists(splash)) {
                w.write("osgi.splashLocation=" + splash + "\n");
            }
            // caches of the program's own configuration folder stay out of any other one
            w.write("osgi.configuration.cascaded=false\n");
        }
    }

    /**
     * Writes the program's config.ini, dropping what earlier runs cached in its configuration folder
     * (the extension registry of the bundles as they were then).
     */
    public static void main(String[] args) throws IOException {
        // args[0] is the program folder. Without it, main fails before touching anything.
        Path configDir = Paths.get(args[0]).resolve("configuration");
        if (Files.isDirectory(configDir)) {
            try (Stream<Path> s = Files.walk(configDir)) {
                // Reverse order deletes children before their folder, so each folder is empty when
                // deleted. The configuration folder itself goes last.
                for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(p);
                }
            }
        }
        try (JarFile application = new JarFile(Paths.get(args[0]).resolve("plugins").resolve(PRODUCT.substring(0, PRODUCT.lastIndexOf('.')) + ".jar").toFile())) {
            // The copy replaces any splash left by an earlier run.
            Files.copy(application.getInputStream(application.getEntry("splash.bmp")), Paths.get(args[0]).resolve("splash.bmp"), StandardCopyOption.REPLACE_EXISTING);
        }
        // The program itself starts no extra bundles.
        writeConfig(Paths.get(args[0]), configDir, List.of());
    }
}
