package com.melvarix.fallame.fallameandroid;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * RobolectricTestRunner that creates the manifest's content providers before
 * Application.onCreate(), as Android does (Robolectric 4.18.1 has the code but nothing turns it
 * on), so Firebase, Ads and Facebook start from theirs. The backend stand-in (package backend) and
 * Gson, whose types it hands to tests, are loaded outside the sandbox, so one server and its
 * state serve every test class.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Both packages must stay outside the sandbox together, or the Gson objects from the
        // backend would be of other classes than the sandbox's Gson.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object env = ((AndroidSandbox) sandbox).getTestEnvironment();
        // The setter is reached by reflection on the environment's class. It must be set before
        // super.beforeTest starts the application.
        env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
