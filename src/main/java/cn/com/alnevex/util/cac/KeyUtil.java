/*
 * Makes 2048-bit RSA key pairs, turns keys into single-line Base64 text and back, and holds the
 * cipher transformation that CryptionUtil uses. initKey puts both keys in a map under PUBLIC_KEY
 * and PRIVATE_KEY, and the two getters read that map and encode each key's standard byte form.
 * publicKeyBase64ToKey reads a public key as X.509 and privateKeyBase64ToKey reads a private key
 * as PKCS#8, which matches what the getters write. Failed key generation or parsing returns null
 * instead of throwing.
 */
package cn.com.alnevex.util.cac;

import android.util.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

/**
 * RSA加密解密key
 */
public final class KeyUtil {

    /**
     * 加密算法RSA
     */
    public static final String KEY_ALGORITHM = "RSA/ECB/PKCS1Padding";
    /**
     * getPublicKeyBASE64 and getPrivateKeyBASE64 look keys up by exactly these strings.
     */
    public static final String PUBLIC_KEY = "RSAPublicKey";
    public static final String PRIVATE_KEY = "RSAPrivateKey";

    private KeyUtil() {
    }

    /**
     * 初始化密钥
     *
     * @return 含公钥和私钥的Map，算法不可用时为null
     */
    public static Map<String, Object> initKey() {
        KeyPairGenerator keyPairGen;
        try {
            // KeyPairGenerator and KeyFactory take the bare name "RSA". The mode and padding
            // string in KEY_ALGORITHM is only for Cipher.
            keyPairGen = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        SecureRandom secureRandom = new SecureRandom();
        // A 2048-bit modulus is 256 bytes, so PKCS1 padding allows at most 256 - 11 = 245 bytes of
        // UTF-8 plaintext in one doFinal.
        keyPairGen.initialize(2048, secureRandom);

        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

        Map<String, Object> keyMap = new HashMap<>();
        keyMap.put(PUBLIC_KEY, publicKey);
        keyMap.put(PRIVATE_KEY, privateKey);

        return keyMap;
    }

    /**
     * 获取公钥
     *
     * @param keyMap initKey生成的密钥Map
     * @return base64公钥
     */
    public static String getPublicKeyBASE64(Map<String, Object> keyMap) {
        // A null map, such as initKey's failure result, throws NullPointerException here.
        Key key = (Key) keyMap.get(PUBLIC_KEY);

        // A public key encodes as X.509, the form that publicKeyBase64ToKey reads back.
        return encryptBASE64(key.getEncoded());
    }

    /**
     * 获取私钥
     *
     * @param keyMap initKey生成的密钥Map
     * @return base64私钥
     */
    public static String getPrivateKeyBASE64(Map<String, Object> keyMap) {
        Key key = (Key) keyMap.get(PRIVATE_KEY);

        // A private key encodes as PKCS#8, the form that privateKeyBase64ToKey reads back.
        return encryptBASE64(key.getEncoded());
    }

    /**
     * 解码返回byte
     *
     * @param key base64字符串
     * @return 解码后的字节
     */
    public static byte[] decryptBASE64(String key) {
        // Bad Base64 throws IllegalArgumentException. The two ToKey methods catch it and return
        // null.
        return Base64.decode(key, Base64.DEFAULT);
    }

    /**
     * base64编码，去掉换行
     *
     * @return base64字符串
     */
    public static String encryptBASE64(byte[] bytes) {
        // DEFAULT breaks lines every 76 characters. A 294-byte public key gives 392 characters,
        // and stripping the breaks keeps them on one line.
        return Base64.encodeToString(bytes, Base64.DEFAULT).replaceAll("(\r\n|\n|\r)", "");
    }

    /**
     * base64公钥转Key
     *
     * @param publicKeyBase64 base64公钥
     * @return Key
     */
    public static Key publicKeyBase64ToKey(String publicKeyBase64) {
        try {
            // Any failure here yields null. CryptionUtil then passes null to cipher.init, which
            // throws, so those methods also return null.
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decryptBASE64(publicKeyBase64));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * base64私钥转Key
     *
     * @param privateKeyBase64 base64私钥
     * @return Key
     */
    public static Key privateKeyBase64ToKey(String privateKeyBase64) {
        try {
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(decryptBASE64(privateKeyBase64));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(pkcs8KeySpec);
        } catch (Exception e) {
            return null;
        }
    }

}
