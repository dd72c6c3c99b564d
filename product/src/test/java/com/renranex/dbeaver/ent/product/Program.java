package com.renranex.dbeaver.ent.product;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the assembled program as a child process, as the README's start command does, and returns what it printed. */
final class Program {

    /**
     * The default is relative to the working directory. It is made absolute because the child
     * process gets it as -install and plugin paths are resolved from it.
     */
    static final Path DIR = Paths.get(System.getProperty("program.dir", "target/program")).toAbsolutePath();

    private Program() {
    }

    /** Runs the program on a fresh workspace folder. */
    static String run(String... args) throws Exception {
        return run(Files.createTempDirectory("workspace"), List.of(), args);
    }

    /** Runs the program on the given workspace folder, with extra bundles added to its configuration. */
    static String run(Path workspace, List<Path> extraBundles, String... args) throws Exception {
        // Each run gets a new configuration folder, and -clean is passed too, so framework state
        // cached by one run is never picked up by the next.
        Path config = Files.createTempDirectory("configuration");
        ProgramConfig.writeConfig(DIR, config, extraBundles);
        Path plugins = DIR.resolve("plugins");
        List<String> cmd = new ArrayList<>(List.of(
            Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-Dosgi.framework=" + plugins.resolve("org.eclipse.osgi.jar").toUri(),
            "-jar", plugins.resolve("org.eclipse.equinox.launcher.jar").toString(),
            "-install", DIR.toString(), "-configuration", config.toString(), "-data", workspace.toString(),
            "-consoleLog", "-clean", "-nosplash"));
        cmd.addAll(Arrays.asList(args));
        Path log = Files.createTempFile("program", ".log");
        // Both output streams go to one file rather than a pipe, so the child can never block on a
        // full buffer while this thread only waits.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // On timeout the child is killed and the test fails with whatever it had logged.
        if (!p.waitFor(180, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("the program did not end in 180 s:\n" + read(log));
        }
        // Callers rely on this "exit N" first line, for example with startsWith("exit 0").
        return "exit " + p.exitValue() + "\n" + read(log);
    }

    private static String read(Path log) throws IOException {
        return Files.readString(log, StandardCharsets.UTF_8);
    }
}
