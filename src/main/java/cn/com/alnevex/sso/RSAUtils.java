/*
 * Encrypts or decrypts with an RSA public key given as X.509-encoded bytes. The input is cut into
 * chunks that each fit one PKCS#1 block, and the results are joined.
 */
package cn.com.alnevex.sso;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with an X.509 public key, in blocks: (key bytes - 11) in, key bytes out.
 */
public class RSAUtils {

    public static byte[] encryptByPublicKey(byte[] data, byte[] key) throws Exception {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * Decrypts what the holder of the private key encrypted.
     */
    public static byte[] decryptByPublicKey(byte[] data, byte[] key) throws Exception {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] crypt(int mode, byte[] data, byte[] key) throws Exception {
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, publicKey);
        // Modulus length in bytes: a 1024-bit key gives 128. Encryption takes 117 plaintext bytes
        // per block because PKCS#1 padding needs 11, so 300 bytes become three blocks and 384
        // output bytes.
        int keyBytes = (publicKey.getModulus().bitLength() + 7) / 8;
        int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty input skips the loop and returns an empty array.
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
