// Stands in for the web server's protocol gateway: system/gateway/access-url.action?identity=<id>
// answers "0`<base URL>`<path>`<name>=<version>" from stubs/server/world/agreement.properties; the
// protocol files themselves are served from stubs/server/files/<path>.
package stub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

final class Agreement {
    static void register(StubServer server) {
        final Properties world = server.world("agreement");
        final String baseUrl = baseUrl();
        server.http("system/gateway/access-url.action", query -> {
            String identity = StubServer.param(query, "identity");
            String entry = identity == null ? null : world.getProperty(identity);
            return entry == null ? null : "0`" + baseUrl + "`" + entry;
        });
    }

    private static String baseUrl() {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/config.properties")) {
            config.load(in);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return config.getProperty("http.base").trim();
    }
}
