/*
 * Builds a signature by appending the Base64 of the HMAC-SHA1 digest of a query-style plain text,
 * keyed with the secret, followed by that plain text's own bytes, to the caller's buffer. It
 * returns 0 on success, -1 when the secret id or secret key is empty, and -2 when the user id is
 * longer than 64 characters.
 */
package cn.com.alnevex.changancv.tools;

import java.util.Random;

public class YoutuSign {
    public static int appSign(String appid,String secretId,String secretKey,long expired,String userid,StringBuffer sign) {
        return appSignBase(appid,secretId,secretKey,expired,userid,null,sign);
    }

    private static int appSignBase(String appid,String secretId,String secretKey,long expired,String userid,String bucket,StringBuffer sign) {
        if(empty(secretId) || empty(secretKey)) {
            return -1;
        }

        String userId = "";
        if (!empty(userid)) {
            if(userid.length() > 64) {
                return -2;
            }
            userId = userid;
        }

        // The timestamp is in seconds and the random value is non-negative; both go into the
        // signed text so repeated calls give different signatures.
        long now = System.currentTimeMillis() / 1000;
        int rdm = Math.abs(new Random().nextInt());
        String plainText = "a=" + appid + "&k=" + secretId + "&e=" + expired + "&t=" + now + "&r=" + rdm + "&u=" + userId;

        byte[] bin = hashHmac(plainText, secretKey);
        // The buffer holds the digest first, then the plain text, so a reader can split the two at
        // the digest length.
        byte[] bin2 = new byte[bin.length + plainText.getBytes().length];
        System.arraycopy(bin,0,bin2,0,bin.length);
        System.arraycopy(plainText.getBytes(),0,bin2,bin.length,plainText.getBytes().length);
        sign.append(Base64Util.encode(bin2));

        return 0;
    }

    private static byte[] hashHmac(String plainText, String secretKey) {
        byte[] sig;
        try {
            sig = HMACSHA1.getSignature(plainText,secretKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return sig;
    }

    /**
     * Besides null and whitespace, the literal text "null" also counts as empty.
     */
    public static boolean empty(String str) {
        if (str == null || str.trim().equals("") || str.trim().equals("null")) {
            return true;
        }
        return false;
    }
}
