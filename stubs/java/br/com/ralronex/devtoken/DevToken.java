// Stand-in for the sign-in server's token endpoint, which is not rebuilt: mints RS256 access tokens
// signed with the dev realm key in stubs/keycloak, which the service verifies offline.
package br.com.ralronex.devtoken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.util.Base64;
import java.util.UUID;

/**
 * Usage: {@code java -cp target/classes br.com.ralronex.devtoken.DevToken [sub] [preferred_username] [usuario_aise]}.
 * The issuer is {@code KEYCLOAK_URL} (default http://localhost:8180) + /realms/OxyRalronex, as the
 * service's settings expect.
 */
public final class DevToken {

    public static final String KEY_FILE = "stubs/keycloak/dev-realm-key.pem";

    private DevToken() {
    }

    public static void main(String[] args) throws Exception {
        String sub = args.length > 0 ? args[0] : UUID.randomUUID().toString();
        String username = args.length > 1 ? args[1] : "dev";
        String usuarioAise = args.length > 2 ? args[2] : "1";
        System.out.println(mint(sub, username, usuarioAise));
    }

    public static String mint(String sub, String username, String usuarioAise) throws Exception {
        String authServer = System.getenv().getOrDefault("KEYCLOAK_URL", "http://localhost:8180");
        long now = Instant.now().getEpochSecond();
        // The header has no kid, unlike the access tokens Keycloak issues, whose header names the
        // signing key by its kid.
        String header = "{\"alg\":\"RS256\",\"typ\":\"JWT\"}";
        // The token lives an hour (exp is iat plus 3600 seconds), whereas a Keycloak realm's
        // default access token lifespan is five minutes.
        String payload = String.format("{\"iss\":\"%s/realms/OxyRalronex\",\"sub\":\"%s\",\"typ\":\"Bearer\","
                + "\"azp\":\"tributos-frontend\",\"iat\":%d,\"exp\":%d,\"preferred_username\":\"%s\",\"name\":\"%s\","
                + "\"usuario_aise\":\"%s\"}", authServer, sub, now, now + 3600, username, username, usuarioAise);
        String signingInput = encode(header.getBytes(StandardCharsets.UTF_8)) + "." + encode(payload.getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey());
        signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
        return signingInput + "." + encode(signature.sign());
    }

    private static PrivateKey privateKey() throws Exception {
        String pem = Files.readString(Path.of(KEY_FILE)).replaceAll("-----[A-Z ]+-----|\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
