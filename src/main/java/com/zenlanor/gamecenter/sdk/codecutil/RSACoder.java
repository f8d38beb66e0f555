/*
 * RSA helpers that take keys as Base64 text: private keys in PKCS#8 form and public keys in X.509
 * form, which is what getPrivateKey and getPublicKey produce from the map initKey builds. Every
 * call decodes the key text, rebuilds the key through a KeyFactory and uses a new Signature or
 * Cipher, so calls share no state. Signing and verifying use MD5withRSA over the raw bytes and
 * carry signatures as Base64 text. The four cipher methods take and return raw bytes, and each
 * handles exactly one PKCS#1-padded block, with nothing that splits longer data.
 */
package com.zenlanor.gamecenter.sdk.codecutil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 
 *         RSA签名,验证,加密,解密组件
 */
public abstract class RSACoder  extends Coder{
    
    /**
     * 签名算法
     */
    public static final String SIGNATURE_ALGORITHM = "MD5withRSA";

    /**
     * 加密算法RSA
     */
    public static final String KEY_ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * 私钥在密钥map中的键
     */
    private static final String PRIVATE_KEY = "RSAPrivateKey";

    /**
     * 公钥在密钥map中的键
     */
    private static final String PUBLIC_KEY = "RSAPublicKey";

    /**
     * 用私钥对信息生成数字签名
     * 
     * @param data 加密数据
     * @param privateKey 私钥
     * 
     * @return base64编码的签名
     */
    public static String sign(byte[] data, String privateKey) throws IOException,InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // 解密由base64编码的私钥
        byte[] keyBytes = decryptBASE64(privateKey);

        // 构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);

        // RSA密钥工厂
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        // 取私钥匙对象
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);

        // 用私钥对信息生成数字签名
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        // initSign must come before update; sign() then hashes every byte fed so far, giving 128
        // bytes for a 1024-bit key from initKey, which is 172 Base64 characters (43 groups of 4).
        signature.initSign(priKey);
        signature.update(data);
        return encryptBASE64(signature.sign());
    }

    /**
     * 校验数字签名
     * 
     * @param data 加密数据
     * @param publicKey 公钥
     * @param sign 数字签名
     * 
     * @return 校验成功返回true 失败返回false
     * 
     */
    public static boolean verify(byte[] data, String publicKey, String sign)
            throws IOException,InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {

        // 解密由base64编码的公钥
        byte[] keyBytes = decryptBASE64(publicKey);

        // 构造X509EncodedKeySpec对象
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);

        // RSA密钥工厂
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        // 取公钥匙对象
        PublicKey pubKey = keyFactory.generatePublic(keySpec);

        // A wrong but well-formed signature gives false, while bad Base64 in publicKey or sign
        // throws IOException from decryptBASE64 instead of returning false.
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(pubKey);
        signature.update(data);

        // 验证签名是否正常
        return signature.verify(decryptBASE64(sign));
    }

    /**
     * 解密<br>
     * 用私钥解密
     * 
     * @param data 解密数据
     * @param key 私钥
     * 
     * @throws BadPaddingException 
     * @throws InvalidKeySpecException 
     * @throws NoSuchAlgorithmException 
     * @throws InvalidKeyException 
     * @throws IOException 
     * @throws NoSuchPaddingException 
     * @throws IllegalBlockSizeException 
     */
    public static byte[] decryptByPrivateKey(byte[] data, String key)
            throws IOException,InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException { 
        // 对密钥解密
        byte[] keyBytes = decryptBASE64(key);

        // 取得私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        // The key factory takes the bare algorithm name; KEY_ALGORITHM holds the full
        // transformation and is passed only to Cipher.getInstance.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        // 对数据解密
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        // data must be one whole block of modulus length, 128 bytes for a 1024-bit key; a wrong
        // key or a damaged block fails with BadPaddingException.
        return cipher.doFinal(data);
    }

    /**
     * 解密<br>
     * 用公钥解密
     * 
     * @param data 解密数据
     * @param key 公钥
     * 
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] decryptByPublicKey(byte[] data, String key)
            throws IOException,InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // 对密钥解密
        byte[] keyBytes = decryptBASE64(key);

        // 取得公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Key publicKey = keyFactory.generatePublic(x509KeySpec);

        // 对数据解密
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        // This pairs with encryptByPrivateKey: a block made with the private key is opened here
        // with the matching public key.
        cipher.init(Cipher.DECRYPT_MODE, publicKey);

        return cipher.doFinal(data);
    }

    /**
     * 加密<br>
     * 用公钥加密
     * 
     * @param data 源数据
     * @param key 公钥
     * 
     * @throws InvalidKeySpecException 
     * @throws NoSuchAlgorithmException 
     * @throws InvalidKeyException 
     * @throws IOException 
     * @throws NoSuchPaddingException 
     * @throws IllegalBlockSizeException 
     * @throws BadPaddingException 
     */
    public static byte[] encryptByPublicKey(byte[] data, String key)
            throws IOException,InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException { 

        // 对公钥解密
        byte[] keyBytes = decryptBASE64(key);

        // 取得公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Key publicKey = keyFactory.generatePublic(x509KeySpec);

        // 对数据加密
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // PKCS#1 padding takes 11 bytes, so data may be at most the modulus length minus 11, which
        // is 117 bytes for a 1024-bit key; longer data makes doFinal fail.
        return cipher.doFinal(data);
    }

    /**
     * 加密<br>
     * 用私钥加密
     * 
     * @param data 源数据
     * @param key 私钥
     * 
     * @throws NoSuchAlgorithmException 
     * @throws InvalidKeySpecException 
     * @throws NoSuchPaddingException 
     * @throws BadPaddingException 
     * @throws InvalidKeyException 
     * @throws IllegalBlockSizeException 
     * @throws IOException 
     */
    public static byte[] encryptByPrivateKey(byte[] data, String key)
            throws IOException,InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        // 对密钥解密
        byte[] keyBytes = decryptBASE64(key);

        // 取得私钥
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Key privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        // 对数据加密
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);

        // The same size limit holds as in encryptByPublicKey, and the result is one modulus-length
        // block that decryptByPublicKey opens.
        return cipher.doFinal(data);
    }

    /**
     * 取得私钥
     * 
     * @param keyMap
     * 
     * @return base64编码的私钥
     */
    public static String getPrivateKey(Map keyMap) { 
        // keyMap must come from initKey; without this entry key is null and getEncoded throws
        // NullPointerException. The Base64 of the PKCS#8 encoding is what sign and the private-key
        // cipher methods read back.
        Key key = (Key) keyMap.get(PRIVATE_KEY);

        return encryptBASE64(key.getEncoded());
    }

    /**
     * 取得公钥
     * 
     * @param keyMap
     * 
     * @return base64编码的公钥
     */
    public static String getPublicKey(Map keyMap) {
        // getEncoded on a public key yields the X.509 form that verify and the public-key cipher
        // methods parse.
        Key key = (Key) keyMap.get(PUBLIC_KEY);

        return encryptBASE64(key.getEncoded());
    }

    /**
     * 初始化密钥
     * 
     * @return 含公钥和私钥的map
     */
    public static Map initKey() throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit modulus makes signatures and cipher blocks 128 bytes and limits plaintext to
        // 117 bytes.
        keyPairGen.initialize(1024);

        KeyPair keyPair = keyPairGen.generateKeyPair();

        // 公钥
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();

        // 私钥
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

        // 将密钥存储在map中
        Map keyMap = new HashMap(2);
        // The entries are stored under the same private constants that getPublicKey and
        // getPrivateKey read, so the raw map is meant to pass only between these methods.
        keyMap.put(PUBLIC_KEY, publicKey);
        keyMap.put(PRIVATE_KEY, privateKey);

        return keyMap;
    }

}
