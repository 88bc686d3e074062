// Stands in for the game's charge server: asset/charge/ucordersign.action?dataBySign=SOURCE answers
// the sign of a UC SDK order, the hex MD5 of the source followed by the UC API key of
// stubs/server/world/charge.properties (how UC signs a pay's parameters). No payment is credited.
package stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Charge {
    static void register(StubServer server) {
        final String apiKey = server.world("charge").getProperty("uc.apiKey");
        server.http("asset/charge/ucordersign.action", query -> {
            String source = StubServer.param(query, "dataBySign");
            return source == null ? null : md5Hex(source + apiKey);
        });
    }

    static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
