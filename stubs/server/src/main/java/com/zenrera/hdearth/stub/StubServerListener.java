package com.zenrera.hdearth.stub;

import java.net.BindException;
import java.nio.file.Path;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Surefire listener: runs the stand-in in the test JVM, outside Robolectric's sandbox, from the start of the
 * run to its end (its TLS set up before Robolectric installs Conscrypt). Keystore: net.dir (target/net)
 * /server.p12; ports stub.httpsPort (443), stub.httpPort (80). Skipped with -Dnet.stub=external, and when
 * something (stub.sh) already listens there.
 */
public class StubServerListener extends RunListener {
    private static StubServer server;

    @Override
    public synchronized void testRunStarted(Description d) throws Exception {
        // failed name lookups are not cached: one on a thread that a test's teardown interrupts (Glide.tearDown)
        // fails reading the hosts file, and cached it would fail the next tests' requests to that host for 10 s
        java.security.Security.setProperty("networkaddress.cache.negative.ttl", "0");
        if (server != null || "external".equals(System.getProperty("net.stub"))) {
            return;
        }
        try {
            server = StubServer.start(Path.of(System.getProperty("net.dir", "target/net"), "server.p12"),
                    Integer.getInteger("stub.httpsPort", 443), Integer.getInteger("stub.httpPort", 80));
            System.out.println("stub: stand-in started in the test JVM");
        } catch (BindException e) {
            System.out.println("stub: ports taken (" + e.getMessage() + "); using the stand-in already there");
        }
    }

    @Override
    public synchronized void testRunFinished(Result r) {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
