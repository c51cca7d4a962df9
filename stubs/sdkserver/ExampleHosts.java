// Stand-in for the app's servers: sends the app's https://*.example requests to the local SdkServer.
package sdkserver;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Points https URLs whose host ends in ".example" at http://127.0.0.1:port on this machine; any
 * other https host fails with an IOException. The app's URLs stay as they are.
 */
public final class ExampleHosts {
    /**
     * The port lives in a system property so that copies of this class loaded by different class
     * loaders (one per Robolectric sandbox) all steer the one JVM-wide handler.
     */
    static final String PORT_PROPERTY = "sdkserver.example.port";
    private static final String INSTALLED_PROPERTY = "sdkserver.example.installed";
    private static volatile int port;

    private ExampleHosts() {
    }

    public static synchronized void install(int newPort) {
        port = newPort;
        System.setProperty(PORT_PROPERTY, Integer.toString(newPort));
        if (System.getProperty(INSTALLED_PROPERTY) != null) {
            return;
        }
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                return "https".equals(protocol) ? new Handler() : null;
            }
        });
        System.setProperty(INSTALLED_PROPERTY, "true");
    }

    /** The port requests currently go to. */
    public static int port() {
        return Integer.parseInt(System.getProperty(PORT_PROPERTY, Integer.toString(port)));
    }

    static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            String host = u.getHost() == null ? "" : u.getHost().toLowerCase();
            if (!host.endsWith(".example")) {
                throw new IOException("no network here: " + u.getHost());
            }
            return new URL("http", "127.0.0.1", port(), u.getFile()).openConnection();
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }
}
