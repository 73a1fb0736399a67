/*
 * Checks that the default uncaught-exception handler set up at application start is a
 * CrashHandler, and that on a crash it uploads a report and leaves no crash log file. NoExit
 * vetoes only exit, so the handler's final System.exit becomes a SecurityException that the test
 * can catch and check. The manager is removed in finally so that later code can exit normally.
 */
package com.quararex.wifilocating.ui.activity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.Permission;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CoreServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /** Lets everything but the handler's final System.exit, which would end the test run. */
    private static final class NoExit extends SecurityManager {
        /**
         * The empty override lets every other permission through, so installing this manager
         * changes nothing but exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The status goes into the message so the test can check which exit code the handler
            // used, here 10.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void aCrashIsStoredAndItsReportSent() throws Exception {
        StandInServer.start();
        // registered by the application's start
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        System.setSecurityManager(new NoExit());
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("the list broke"));
            // This line is reached only if the handler returns without exiting.
            fail("the handler ends the app");
        } catch (SecurityException e) {
            assertEquals("exit 10", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The last recorded request on the upload path is taken, since requests made earlier to
        // the same path stay recorded.
        List<Map<String, String>> got = CoreServer.received("/app2/upcrash.php");
        String report = got.get(got.size() - 1).get("body");
        // The body carries the message under the key EXEPTION, and the exception's class name
        // starts STACK_TRACE.
        assertTrue(report.contains("EXEPTION=the list broke"));
        assertTrue(report.contains("STACK_TRACE=java.lang.IllegalStateException"));
        // Zero files accepted by CrashLogFilter(null) means no crash log is left in the files
        // directory after the send.
        assertEquals(0, RuntimeEnvironment.getApplication().getFilesDir().list(new CrashLogFilter(null)).length);
    }
}
