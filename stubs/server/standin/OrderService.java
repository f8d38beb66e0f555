/*
 * Stand-in for the game-center order service: /order/create, /prepare/secret and /notify/receive. Its own RSA key
 * pair, generated at start, encrypts and signs each secret (the client checks them with Constants.PUBLIC_KEY, which
 * takes publicKey()). A second pair stands for the store's key: /prepare/secret hands out its public half, and
 * /notify/receive accepts only purchases signed with it. Orders stay UNPAID until a verified purchase is notified.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

public class OrderService {
    private static final KeyPair KEYS = generate(2048);
    private static final KeyPair STORE_KEYS = generate(1024);

    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final AtomicLong nextOrder = new AtomicLong(1);

    public static void register(StandInServer server) {
        OrderService service = new OrderService();
        server.handle("/order/create", service::create);
        server.handle("/prepare/secret", service::prepareSecret);
        server.handle("/notify/receive", service::notifyReceive);
        server.handle("/order/publicKey", exchange -> StandInServer.respond(exchange, 200, "text/plain",
                publicKey().getBytes(StandardCharsets.UTF_8)));
    }

    /** Base64 X.509 public half of the service's key pair (the value of Constants.PUBLIC_KEY). */
    public static String publicKey() {
        return base64(KEYS.getPublic().getEncoded());
    }

    /** Base64 X.509 public half of the store key that /prepare/secret hands out. */
    public static String storePublicKey() {
        return base64(STORE_KEYS.getPublic().getEncoded());
    }

    /** The store's signature (SHA1withRSA, base64) of purchase data, as a paying store gives it; for a test's own call. */
    public static String storeSign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(STORE_KEYS.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return base64(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void create(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        String sign = md5(p.get("appKey") + p.get("amount") + p.get("access_token") + p.get("appId") + p.get("appChannelId")
                + p.get("appOrderId") + p.get("payChannel") + p.get("currency"));
        if (!sign.equals(p.get("sign"))) {
            StandInServer.json(exchange, "{\"result\":\"INVALID_PARAM\"}");
            return;
        }
        String orderSn = "SN" + nextOrder.getAndIncrement();
        p.put("status", "UNPAID");
        orders.put(orderSn, p);
        StandInServer.json(exchange, "{\"result\":\"SUCCESS\",\"orderSn\":\"" + orderSn + "\"," + secret(UUID.randomUUID().toString()) + "}");
    }

    private void prepareSecret(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        if (!md5(p.get("appKey") + p.get("payChannel") + "direct_in_app").equals(p.get("sign"))) {
            StandInServer.json(exchange, "{\"result\":\"INVALID_PARAM\"}");
            return;
        }
        StandInServer.json(exchange, "{\"result\":\"SUCCESS\"," + secret(storePublicKey()) + "}");
    }

    private void notifyReceive(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        Map<String, String> order = orders.get(String.valueOf(p.get("orderId")));
        String sign = md5(p.get("orderId") + p.get("settleOrderId") + p.get("amount") + p.get("status") + p.get("currency")
                + p.get("channel") + storePublicKey());
        boolean paid = order != null && sign.equals(p.get("signature")) && "0".equals(p.get("status"))
                && verifyStore(p.get("purchaseData"), p.get("purchaseSignature"));
        if (paid) {
            order.put("status", "PAID");
        }
        StandInServer.respond(exchange, 200, "text/plain", (paid ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
    }

    /** "secret" (the text encrypted with the private key) and "secretSign" (MD5withRSA of those bytes), base64. */
    private static String secret(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEYS.getPrivate());
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initSign(KEYS.getPrivate());
            signature.update(encrypted);
            return "\"secret\":\"" + base64(encrypted) + "\",\"secretSign\":\"" + base64(signature.sign()) + "\"";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean verifyStore(String data, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(STORE_KEYS.getPublic());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (RuntimeException | GeneralSecurityException e) {
            return false;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static KeyPair generate(int bits) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
