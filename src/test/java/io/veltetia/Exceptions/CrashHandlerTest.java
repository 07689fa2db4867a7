/*
 * Starts CrashChild in a separate JVM with the same java binary and class path. It reads the
 * child's combined stdout and stderr, then checks the tagged lines the child printed. Those lines
 * must show exit code 10, LoginActivity started after the crash, a crash file holding the stack
 * trace, user and work order 5001, and an error report posted to the backend.
 */
package io.veltetia.Exceptions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrashHandlerTest {

    /**
     * Returns the text after the first line that starts with prefix. If no line matches, the
     * AssertionError carries the whole output.
     */
    private static String line(String output, String prefix) {
        for (String l : output.split("\n")) {
            if (l.startsWith(prefix)) {
                return l.substring(prefix.length());
            }
        }
        throw new AssertionError("no " + prefix + "in:\n" + output);
    }

    @Test
    public void uncaughtExceptionIsSavedSentAndRestartsAtLogin() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process child = new ProcessBuilder(java, "-Drobolectric.usePreinstrumentedJars=false",
                "-cp", System.getProperty("java.class.path"), CrashChild.class.getName())
                .redirectErrorStream(true).start();
        // The output is read to the end before waitFor. Draining the pipe first keeps the child
        // from blocking on a full buffer.
        String output = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(child.waitFor(120, TimeUnit.SECONDS));

        // CrashChild's main exits with 1 after its tests return, so exit code 10 shows the process
        // ended before that point.
        assertEquals(output, 10, child.exitValue());
        assertEquals("io.veltetia.Activity.LoginActivity", line(output, "STARTED ").trim());
        JSONObject crash = new JSONObject(line(output, "CRASHFILE "));
        assertTrue(crash.getString("StackTrace").contains("NullPointerException"));
        assertEquals("Ali Yılmaz", crash.getJSONObject("User").getString("namesurname"));
        assertEquals(5001, crash.getJSONArray("Workorders").getJSONObject(0).getLong("id"));
        assertTrue(new JSONObject(line(output, "ERRORREPORT ")).getString("error_cause").contains("NullPointerException"));
    }
}
