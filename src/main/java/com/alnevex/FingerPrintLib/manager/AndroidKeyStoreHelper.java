/*
 * Encrypts a string with an AES key held in the Android key store, saves the result in SPUtils
 * preferences, and decrypts it again later. Encryption needs these calls in order: generateKey
 * creates the key under keyName, getFingerprintCipher in ENCRYPT_MODE returns a cipher set up with
 * that key, and encryDataByKeyStore saves the Base64 ciphertext and IV under keys derived from
 * localSaveKey. Decryption reads that saved IV back, so it works only after an encryption with the
 * same keyName and localSaveKey. Most failures are caught and come back as null, false or an empty
 * string instead of an exception.
 */
package com.alnevex.FingerPrintLib.manager;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.alnevex.FingerPrintLib.util.SPUtils;

import java.security.KeyStore;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class AndroidKeyStoreHelper {

    /**
     * Loaded in the constructor and reloaded before each key lookup. If getInstance fails it stays
     * null, and the catch blocks of later methods turn the resulting exception into a failed
     * result.
     */
    private KeyStore mStore;
    static final String KEYSTORE_NAME="AndroidKeyStore";
    /**
     * Preference keys are the prefix plus localSaveKey; for example "pwd" gives "ivpwd" for the IV
     * and "encrypwd" for the ciphertext.
     */
    static final String IV_PREFIX="iv";
    static final String ENCRY_PREFIX="encry";
    static final String KEY_ALGORITHM=KeyProperties.KEY_ALGORITHM_AES;
    static final String BLOCK_MODE=KeyProperties.BLOCK_MODE_CBC;
    static final String ENCRYPTION_PADDING=KeyProperties.ENCRYPTION_PADDING_PKCS7;
    /**
     * Resolves to "AES/CBC/PKCS7Padding". It must match the block mode and padding that
     * generateKey puts in the key spec, or cipher init rejects the key.
     */
    static final String TRANSFORMATION=KEY_ALGORITHM+
            "/"+BLOCK_MODE+
            "/"+ENCRYPTION_PADDING;
    AndroidKeyStoreHelper(){
        initKeyStore();
    }

    private void initKeyStore() {
        try {
            mStore=KeyStore.getInstance(KEYSTORE_NAME);
            mStore.load(null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 获取Cipher对象
     * @param context 上下文
     * @param keyName 保存key值
     * @param localSaveKey 存储加密数据的key
     * @param opMode Cipher.ENCRYPT_MODE, DECRYPT_MODE
     * @return 返回结果
     * */
    Cipher getFingerprintCipher(Context context,String keyName,String localSaveKey,int opMode){
        if (opMode==Cipher.ENCRYPT_MODE){//获取加密Cipher
            return getEncryChiper(keyName);
        }else{//解密
            // Takes the IV saved at encryption time under "iv"+localSaveKey. If none was saved,
            // the init in getDecryptChiper fails and its catch returns null.
            byte[] iv=Base64.decode(SPUtils.getString(context,getIVKey(localSaveKey),""),Base64.URL_SAFE);
            return getDecryptChiper(keyName,iv);
        }

    }
    /**
     * 获取加密对象
     * @param keyName 保存key值
     * @return 返回 Cipher 结果
     * */
    private Cipher getEncryChiper(String keyName){
        try{
            // Reloading picks up a key that generateKey added after this helper was built.
            mStore.load(null);
            SecretKey key= (SecretKey) mStore.getKey(keyName,null);
            // No key under this name means generateKey has not created one, so the caller gets
            // null instead of an exception.
            if (key==null){
                return null;
            }
            Cipher cipher=Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so the cipher creates one itself; encryDataByKeyStore reads it with
            // getIV and saves it for decryption.
            cipher.init(Cipher.ENCRYPT_MODE,key);
            return cipher;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 获取解密对象
     * @param keyName 保存key值
     * @param iv 初始向量
     * @return 返回 Cipher 结果
     * */
    private Cipher getDecryptChiper(String keyName,byte[] iv){
        try {
            mStore.load(null);
            SecretKey key= (SecretKey) mStore.getKey(keyName,null);
            if (key==null){
                return null;
            }
            Cipher cipher=Cipher.getInstance(TRANSFORMATION);
            // CBC decryption only succeeds with the exact IV used to encrypt, which is why it is
            // loaded from preferences.
            cipher.init(Cipher.DECRYPT_MODE,key,new IvParameterSpec(iv));
            return cipher;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 使用keyStore加密数据,并本地持久化
     * @return 加密是否成功
     * @param context 上下文
     * @param cipher 加密对象
     * @param localSaveKey 存储加密数据的key
     * @param plainText 待加密数据
     * */
    boolean encryDataByKeyStore(Context context,Cipher cipher,String localSaveKey,String plainText){
        try{
            // Works only if the cipher was set up by getEncryChiper; a null cipher throws, the
            // catch handles it, and the method returns false.
            byte[] encryBytes=cipher.doFinal(plainText.getBytes("UTF-8"));
            byte[] iv=cipher.getIV();
            // Ciphertext and IV are written as a pair under the same localSaveKey; true is
            // returned only after both writes.
            SPUtils.put(context,getEncryKey(localSaveKey),Base64.encodeToString(encryBytes,Base64.URL_SAFE));
            SPUtils.put(context,getIVKey(localSaveKey),Base64.encodeToString(iv,Base64.URL_SAFE));
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 使用keyStore解密数据
     * @return 解密数据
     * @param context 上下文
     * @param cipher 解密对象
     * @param localSaveKey  存储加密数据的key
     * */
    String dencryDataByKeyStore(Context context,Cipher cipher,String localSaveKey){
        String encryString=SPUtils.getString(context,getEncryKey(localSaveKey),"");
        byte[] encryArray=Base64.decode(encryString,Base64.URL_SAFE);
        String result="";
        // Only padding and block-size errors are swallowed here, and they, like a null cipher,
        // leave result as the empty string.
        try {
            if (cipher!=null) {
                byte[] rltArrays = cipher.doFinal(encryArray);
                result = new String(rltArrays);
            }
        }catch (BadPaddingException badPaddingException){
        }catch (IllegalBlockSizeException illegalBlockSizeException){
        }
        return result;
    }
    /**
     * 创建一个秘钥
     * @param keyName key值
     * @return 返回key
     * */
    SecretKey generateKey(String keyName){
        try {
            KeyGenerator keyGenerator=KeyGenerator.getInstance(KEY_ALGORITHM,KEYSTORE_NAME);
            mStore.load(null);
            // On API 23 and above the spec limits the key to encrypt and decrypt with CBC and
            // PKCS7, matching TRANSFORMATION.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                KeyGenParameterSpec spec = (new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT))
                        .setBlockModes(BLOCK_MODE)
                        .setEncryptionPaddings(ENCRYPTION_PADDING)
                        .build();
                keyGenerator.init(spec);
            }
            return keyGenerator.generateKey();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    private String getIVKey(String localSaveKey){
        return IV_PREFIX+localSaveKey;
    }
    private String getEncryKey(String localSaveKey){
        return  ENCRY_PREFIX+localSaveKey;
    }
}
