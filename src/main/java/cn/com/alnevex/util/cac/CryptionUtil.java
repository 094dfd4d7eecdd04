package cn.com.alnevex.util.cac;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;

/**
 * 加密工具<br>
 * <p/>
 * RSA加解密及摘要计算
 */
public final class CryptionUtil {

    /** MD5加密 */
    private static final String ALGORITHM_MD5 = "MD5";

    private static final String UTF8 = "utf-8";

    private CryptionUtil() {

    }

    /**
     * RSA加密
     *
     * @param plainText 要加密的信息
     * @param key       公钥或者私钥
     * @return 加密后的密文
     */
    public static String encrypt(String plainText, Key key) {
        try {
            // 获取Cipher实例
            Cipher cipher = Cipher.getInstance(KeyUtil.KEY_ALGORITHM);
            // 初始化Cipher
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // 执行加密操作
            return KeyUtil.encryptBASE64(cipher.doFinal(plainText.getBytes(UTF8)));
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * RSA解密
     *
     * @param cipherText 要解密的信息
     * @param key        公钥或者私钥
     * @return 解密后的明文
     */
    public static String decrypt(String cipherText, Key key) {
        try {
            // 获取Cipher实例
            Cipher cipher = Cipher.getInstance(KeyUtil.KEY_ALGORITHM);
            // 初始化Cipher
            cipher.init(Cipher.DECRYPT_MODE, key);
            // 执行解密操作
            byte[] cipherByte = cipher.doFinal(KeyUtil.decryptBASE64(cipherText));
            return new String(cipherByte, UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * RSA公钥 加密
     *
     * @param plainText       要加密的信息
     * @param publicKeyBASE64 客户端公钥
     * @return 加密后的密文
     */
    public static String publicKeyEncrypt(String plainText, String publicKeyBASE64) {

        // 获取公钥Key
        Key key = KeyUtil.publicKeyBase64ToKey(publicKeyBASE64);

        try {
            // 获取Cipher实例
            Cipher cipher = Cipher.getInstance(KeyUtil.KEY_ALGORITHM);
            // 初始化Cipher
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // 执行加密操作
            return KeyUtil.encryptBASE64(cipher.doFinal(plainText.getBytes(UTF8)));
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * RSA公钥 解密
     *
     * @param cipherText      要解密的信息
     * @param publicKeyBASE64 客户端公钥
     * @return 解密后的明文
     */
    public static String publicKeyDecrypt(String cipherText, String publicKeyBASE64) {

        // 获取公钥Key
        Key key = KeyUtil.publicKeyBase64ToKey(publicKeyBASE64);

        try {
            // 获取Cipher实例
            Cipher cipher = Cipher.getInstance(KeyUtil.KEY_ALGORITHM);
            // 初始化Cipher
            cipher.init(Cipher.DECRYPT_MODE, key);
            // 执行解密操作
            byte[] cipherByte = cipher.doFinal(KeyUtil.decryptBASE64(cipherText));
            return new String(cipherByte, UTF8);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * RSA私钥 加密
     *
     * @param plainText       要加密的信息
     * @param privateKeyBASE64 服务器私钥
     * @return 加密后的密文
     */
    public static String privateKeyEncrypt(String plainText, String privateKeyBASE64) {

        // 获取私钥Key
        Key key = KeyUtil.privateKeyBase64ToKey(privateKeyBASE64);

        try {
            // 获取Cipher实例
            Cipher cipher = Cipher.getInstance(KeyUtil.KEY_ALGORITHM);
            // 初始化Cipher
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // 执行加密操作
            return KeyUtil.encryptBASE64(cipher.doFinal(plainText.getBytes(UTF8)));
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * RSA私钥 解密
     *
     * @param cipherText        要解密的信息
     * @param privateKeyBASE64 服务器私钥
     * @return 解密后的明文
     */
    public static String privateKeyDecrypt(String cipherText, String privateKeyBASE64) {

        // 获取私钥Key
        Key key = KeyUtil.privateKeyBase64ToKey(privateKeyBASE64);

        try {
            // 获取Cipher实例
            Cipher cipher = Cipher.getInstance(KeyUtil.KEY_ALGORITHM);
            // 初始化Cipher
            cipher.init(Cipher.DECRYPT_MODE, key);
            // 执行解密操作
            byte[] cipherByte = cipher.doFinal(KeyUtil.decryptBASE64(cipherText));
            return new String(cipherByte, UTF8);
        } catch (Exception e) {
            return null;
        }

    }



    /**
     * 计算摘要
     *
     * @param text 要计算摘要的信息
     * @param algorithm 摘要算法
     * @return 十六进制摘要字符串
     */
    private static String digest(String text, String algorithm) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm); // e.g,MD5。
            messageDigest.reset();
            messageDigest.update(text.getBytes(UTF8));

            StringBuffer buffer = new StringBuffer();
            byte[] bs = messageDigest.digest();
            for (int i = 0; i < bs.length; i++) {
                if ((bs[i] & 0xff) < 0x10) {
                    buffer.append("0");
                }
                buffer.append(Long.toString(bs[i] & 0xff, 16));
            }
            return buffer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     *  加密密码
     * @param password 用户密码
     * @param salt 随机串
     * @param type  0：MD5（password+salt）
     *              1：MD5（MD5（password）+salt）
     * @return 加密密码的结果，type无效时返回空串
     */
    public static String encryptPassword(String password, String salt, int type) {

        switch (type) {
            case 0:
                return digest(password.concat(salt), ALGORITHM_MD5);
            case 1:
                return digest(((digest(password,ALGORITHM_MD5)).concat(salt)),ALGORITHM_MD5);
            default:
                return "";
        }
    }
}
