package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the social networks' sign-in services (Facebook, Google, Twitter, VK, Huawei ID),
 * shared by their client stand-ins and the account server stand-in: a client stand-in signs in a
 * local account whose id it derives from what it is given, and gets a token that the account
 * server stand-in checks, as a real server checks a network's token with that network.
 */
public final class SignIn {

    private static final byte[] AUTHORITY_KEY = "local sign-in authority".getBytes(StandardCharsets.UTF_8);

    private SignIn() {
    }

    /** The local account id that a network gives for what it is given (an app id, a device...). */
    public static String userId(String network, String seed) {
        try {
            // The id is the first six bytes of SHA-256 over network:seed, so the same seed always
            // gives the same account; a real network assigns its own account ids and does not
            // derive them from what the client passes in.
            byte[] d = MessageDigest.getInstance("SHA-256").digest((network + ":" + seed).getBytes(StandardCharsets.UTF_8));
            long id = 0;
            for (int i = 0; i < 6; i++) {
                id = (id << 8) | (d[i] & 0xff);
            }
            return String.valueOf(id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A token for that account: network.userId.signature. */
    public static String token(String network, String userId) {
        // The signature is an HMAC under one fixed local key shared by every network here, whereas
        // a real network's token is issued and verified by that network itself.
        return network + "." + userId + "." + sign(network + "." + userId);
    }

    /** The account id a token was issued for, or null when the network didn't issue it. */
    public static String check(String network, String token) {
        if (token == null) {
            return null;
        }
        int last = token.lastIndexOf('.');
        if (last < 0 || !token.startsWith(network + ".")) {
            return null;
        }
        String body = token.substring(0, last);
        if (!sign(body).equals(token.substring(last + 1))) {
            return null;
        }
        return body.substring(network.length() + 1);
    }

    static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(AUTHORITY_KEY, "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
