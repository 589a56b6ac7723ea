package testsupport;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The application's crash handler (com.dalmeren.ui.DalmerenUI) ends the process on any uncaught
 * exception. Work that a finished test left running in the background must not end the whole test
 * run, so after each test the default handler only prints the exception; the next test's
 * application installs its own handler again.
 */
public class CrashHandlerReset extends RunListener {

    @Override
    public void testFinished(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }
}
