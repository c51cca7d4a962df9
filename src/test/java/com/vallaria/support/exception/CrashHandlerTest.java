/*
 * Checks that an exception nobody catches is written to mclog.log and then ends the process, using
 * a second JVM so the test runner survives. The parent builds a java command with the same class
 * path and every robolectric.* system property, passes a fresh temp directory as a property, and
 * runs JUnitCore on Child. Child points external storage at that directory and throws from a
 * background thread. The parent then reads the child's output and the log from the directory and
 * checks the header, device fields, exception and cause.
 */
package com.vallaria.support.exception;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The crash ends the process, so it happens in a child JVM that runs {@link Child}. */
public class CrashHandlerTest {
    /**
     * Property name that carries the temp directory path from parent to child.
     */
    private static final String DIR = "crashhandlertest.dir";

    @Test
    public void uncaughtExceptionIsWrittenToMclogThenProcessExits() throws Exception {
        File dir = Files.createTempDirectory("crash").toFile();
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        // Copying the robolectric.* properties gives Robolectric in the child the same
        // configuration as in the parent.
        for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
            if (e.getKey().toString().startsWith("robolectric.")) {
                cmd.add("-D" + e.getKey() + "=" + e.getValue());
            }
        }
        cmd.add("-D" + DIR + "=" + dir);
        cmd.add("org.junit.runner.JUnitCore");
        // getName gives the binary name with '$' (CrashHandlerTest$Child), which JUnitCore needs
        // to load the nested class.
        cmd.add(Child.class.getName());
        File out = new File(dir, "child.txt");
        // stderr is merged into child.txt so the child's whole output can be shown if an assertion
        // fails.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
        // If the handler never ended the child, it would finish its 60 s sleep and exit on its own
        // well inside this 180 s limit, so the checks below still run.
        assertTrue("child still running", p.waitFor(180, TimeUnit.SECONDS));
        String childOut = read(out);
        // The child's output is the assertion message, so a wrong exit code shows what the child
        // printed.
        assertEquals(childOut, 1, p.exitValue());
        String log = read(new File(dir, "mclog.log"));
        // (?s) lets ".*" run across lines, and matches needs the whole text: optional space, a
        // dashed header holding a yyyy-MM-dd HH:mm:ss stamp and one non-space token, then a
        // "verison: " line.
        assertTrue(log, log.matches("(?s)\\s*-+ \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\S+ -+\\s*verison: .*"));
        assertTrue(log, log.contains("\n cup: ") && log.contains("\n product:") && log.contains("\n model:"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom-crash"));
        // Frames from the lambda in Child start with Child's binary name, so this shows the stack
        // trace was written.
        assertTrue(log, log.contains("at " + Child.class.getName()));
        assertTrue(log, log.contains("java.io.IOException: root-cause"));
    }

    /**
     * Reads the whole file as UTF-8; a missing file throws, so a log that was never written fails
     * the test.
     */
    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs only in the child JVM (surefire leaves nested classes out; without the property it does nothing). */
    @RunWith(RobolectricTestRunner.class)
    public static class Child {
        @Test
        public void crash() throws Exception {
            String dir = System.getProperty(DIR);
            if (dir == null) {
                return;
            }
            // The parent looks for mclog.log in this directory, so external storage is pointed
            // there.
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(dir));
            // MyApplication's start has installed the crash handler.
            new Thread(() -> {
                // An exception thrown on a separate thread is not caught by JUnit and goes to the
                // thread's uncaught-exception handler.
                throw new IllegalStateException("boom-crash", new IOException("root-cause"));
            }).start();
            // Keeps the test method, and so JUnitCore, from finishing before the handler ends the
            // process; otherwise the child would exit on its own.
            Thread.sleep(60000);
        }
    }
}
