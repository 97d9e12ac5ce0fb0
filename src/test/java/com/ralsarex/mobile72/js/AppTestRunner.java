package com.ralsarex.mobile72.js;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

import stubserver.StubServer;

/**
 * The runner of every Robolectric test: httpcore, not android-all's old copies, serves
 * org.apache.http; the app talks to the stand-in server, one per test run, unless the setting
 * mobile72.server already names a server: over HTTP, and its chat over WebSocket (mobile72.chat).
 * The XMPP server is looked for on this machine (mobile72.xmpp.host) unless a setting names one.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /**
     * JUnit builds one runner per test class, but the properties are JVM-wide. After the first
     * class, only the unset ones are filled.
     */
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // A server named with -Dmobile72.server is kept as is, and then mobile72.chat and
        // mobile72.events are left as the caller set them.
        if (System.getProperty("mobile72.server") == null) {
            try {
                System.setProperty("mobile72.server", StubServer.shared().url);
                System.setProperty("mobile72.chat", StubServer.shared().chatUrl);
                System.setProperty("mobile72.events", StubServer.shared().url);
            } catch (IOException e) {
                throw new InitializationError(e);
            }
        }
        if (System.getProperty("mobile72.xmpp.host") == null) {
            // Only a default. A host given on the command line, or set later by a test, wins.
            System.setProperty("mobile72.xmpp.host", "127.0.0.1");
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // These packages load from the runner's own class loader, not the sandbox. The app and
        // this runner then share one StubServer class and its shared instance.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubserver.")
                .build();
    }
}
