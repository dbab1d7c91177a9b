package stubservers;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire listener: runs one TLS handshake of the JDK's own provider before any Robolectric
 * sandbox starts. Robolectric puts Conscrypt first among the providers; the JDK's TLS classes,
 * which the replacement servers use, would then fail to initialise on their first handshake.
 */
public class WarmUpJsse extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, null, null);
        SSLEngine engine = context.createSSLEngine();
        engine.setUseClientMode(true);
        engine.beginHandshake();
    }
}
