// A Robolectric runner that starts the app as a phone does: the content providers the manifest declares
// (Firebase's init provider, the lifecycle initializer, the FileProvider) are installed before the
// Application's onCreate. Robolectric 4.18 can do it but leaves it off by default. The device's step "restart"
// gives the app a new process: the test runs on in a new sandbox.
package device;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import javax.net.ssl.SSLContext;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

public class PhoneTestRunner extends RobolectricTestRunner {

    static {
        // The JDK builds its TLS tables once per JVM, from the security providers of that moment. Built after a
        // sandbox put Conscrypt first (whose EC parameters lack the binary curves the tables name), they fail, and
        // with them every https call of the JVM (NoClassDefFoundError: SSLSessionImpl); built now, they hold.
        try {
            SSLContext.getDefault().createSSLEngine();
        } catch (NoSuchAlgorithmException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public PhoneTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = sandbox.getClass().getMethod("getTestEnvironment").invoke(sandbox);
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        newProcessLifecycle(sandbox.getRobolectricClassLoader());
        newFileProviderRoots(sandbox.getRobolectricClassLoader());
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * When the device's step "restart" ended the app's process, the test runs again in a new sandbox (new classes,
     * so the app's memory is fresh), where the device finds the phone's storage it kept and the steps left.
     */
    @Override
    protected Statement methodBlock(FrameworkMethod method) {
        Statement test = super.methodBlock(method);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                test.evaluate();
                boolean restarted = false;
                for (String kept; (kept = System.clearProperty(Device.RESTART)) != null; restarted = true) {
                    System.setProperty(Device.RESTORE, kept);
                    newSandboxes();
                    test.evaluate();
                }
                // Later tests get sandboxes of their own: one set up after a restart failed ("The main Looper has already
                // been prepared"), and so did the next class's in the one this class's later tests had.
                if (restarted) newSandboxes();
                restartedInClass |= restarted;
            }
        };
    }

    private boolean restartedInClass;

    @Override
    protected Statement classBlock(RunNotifier notifier) {
        Statement tests = super.classBlock(notifier);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                tests.evaluate();
                if (restartedInClass) newSandboxes();
            }
        };
    }

    /** Robolectric keeps a sandbox for each configuration: forgotten, the next test gets a new one. */
    private void newSandboxes() throws ReflectiveOperationException {
        Field manager = RobolectricTestRunner.class.getDeclaredField("sandboxManager");
        manager.setAccessible(true);
        Object sandboxes = manager.get(this);
        Field byKey = sandboxes.getClass().getDeclaredField("sandboxesByKey");
        byKey.setAccessible(true);
        ((java.util.Map<?, ?>) byKey.get(sandboxes)).clear();
    }

    /**
     * FileProvider keeps the roots it was installed with in a static cache; in a new process it has none, and it
     * would otherwise serve the files directory of an earlier test of the sandbox.
     */
    private static void newFileProviderRoots(ClassLoader loader) throws Exception {
        try {
            Field cache = loader.loadClass("androidx.core.content.FileProvider").getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ClassNotFoundException none) {
            // an app without FileProvider
        }
    }

    /**
     * Each test is a new process on a phone, but the sandbox keeps androidx's ProcessLifecycleOwner from the
     * tests before: its counts of started and resumed activities, and a lifecycle the next app's start moves
     * back to CREATED only, so ON_START (the app's "in the foreground") never came again. Back to a new one.
     */
    private static void newProcessLifecycle(ClassLoader loader) throws Exception {
        Class<?> owner;
        try {
            owner = loader.loadClass("androidx.lifecycle.ProcessLifecycleOwner");
        } catch (ClassNotFoundException none) {
            return;
        }
        Object instance = owner.getMethod("get").invoke(null);
        for (String[] f : new String[][] {{"mStartedCounter", "0"}, {"mResumedCounter", "0"}, {"mPauseSent", "true"}, {"mStopSent", "true"}}) {
            Field field = owner.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(instance, field.getType() == int.class ? (Object) Integer.valueOf(f[1]) : (Object) Boolean.valueOf(f[1]));
        }
        Class<?> registry = loader.loadClass("androidx.lifecycle.LifecycleRegistry");
        Field field = owner.getDeclaredField("mRegistry");
        field.setAccessible(true);
        field.set(instance, registry.getConstructor(loader.loadClass("androidx.lifecycle.LifecycleOwner")).newInstance(instance));
    }
}
