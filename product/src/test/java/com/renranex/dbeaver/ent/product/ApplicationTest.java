package com.renranex.dbeaver.ent.product;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The program with the test-only probe bundle, which prints what the main window shows. */
class ApplicationTest {

    static String out;

    @BeforeAll
    static void start() throws Exception {
        // The test.bundles property must name the folder holding startup-probe.jar. A fresh
        // temporary folder is passed first.
        out = Program.run(Files.createTempDirectory("workspace"),
            List.of(Paths.get(System.getProperty("test.bundles"), "startup-probe.jar")));
    }

    /** The main window opens with the enterprise action bars, and Window > Open Perspective switches perspectives, in a second window too. */
    @Test
    void startsWithOpenPerspectiveMenu() {
        assertTrue(out.startsWith("exit 0"), out);
        // The three entries must be consecutive lines in this order.
        assertTrue(out.contains("PROBE window-menu Open Perspective\nPROBE window-menu ---\nPROBE window-menu Reset Perspective..."), out);
        assertTrue(out.contains("PROBE active-perspective Database\n"), out);
        assertTrue(out.contains("PROBE perspective-menu Probe\n"), out);
        assertTrue(out.contains("PROBE active-perspective Probe\n"), out);
        assertTrue(out.contains("PROBE second-window-perspective Probe\n"), out);
    }

    /** The product's splash handler is the enterprise one, on the base splash with its progress bar. */
    @Test
    void productSplashHandler() {
        assertTrue(out.contains("PROBE splash com.renranex.dbeaver.ent.application.DBeaverEnterpriseSplashHandler"
            + " extends org.eclipse.ui.splash.BasicSplashHandler progress AbsolutePositionProgressMonitorPart"), out);
    }
}
