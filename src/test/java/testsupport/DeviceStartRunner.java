package testsupport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric whose application start installs the content providers that the manifest declares
 * before Application.onCreate, as a device's start does (Robolectric's own installation, which its
 * runner leaves off): libraries that start through their provider (ML Kit's MlKitInitProvider) are
 * then initialised by the application's start. The tests share one Robolectric sandbox, where a
 * device would start a new process: ML Kit's context from the previous start is dropped first.
 */
public class DeviceStartRunner extends RobolectricTestRunner {

    public DeviceStartRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        startAsOnADevice(sandbox, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** The sandbox is shared with the other test classes: it is left as Robolectric's runner keeps it. */
    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        super.finallyAfterTest(method);
        try {
            startAsOnADevice(getSandbox(method), false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void startAsOnADevice(Sandbox sandbox, boolean install) throws ReflectiveOperationException {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, install);
        Class<?> mlKit = Class.forName("com.google.mlkit.common.sdkinternal.MlKitContext", true, sandbox.getRobolectricClassLoader());
        for (Field field : mlKit.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == mlKit) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
