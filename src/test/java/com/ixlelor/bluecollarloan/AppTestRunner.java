/*
 * Runs each test in Robolectric with the app's endpoints pointed at StandInServer. beforeTest
 * reaches the server and UrlConfig through the sandbox's class loader, because classes loaded
 * outside it would be separate copies from the ones the app sees. It writes the server's URLs into
 * UrlConfig's static fields before the superclass sets up the test.
 */
package com.ixlelor.bluecollarloan;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric, the app's host here, with the stand-in server: before the Application is created, the
 * server is started (once per sandbox, on 127.0.0.1) and the endpoint settings of base/UrlConfig point at it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        // Reflection is used throughout, so that every class involved is the sandbox's own copy.
        Object server = loader.loadClass("standin.StandInServer").getMethod("shared").invoke(null);
        Class<?> urls = loader.loadClass("com.ixlelor.bluecollarloan.base.UrlConfig");
        urls.getField("controllerUrl").set(null, server.getClass().getMethod("controllerUrl").invoke(server));
        urls.getField("uploadUrl").set(null, server.getClass().getMethod("uploadUrl").invoke(server));
        // The superclass call comes last: it creates the Application, which already uses these
        // URLs when it starts.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
