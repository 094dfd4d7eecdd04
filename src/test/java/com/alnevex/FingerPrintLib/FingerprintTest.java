/*
 * Robolectric tests of the fingerprint flow. The first part covers the page's useFingerprint
 * action, answered through UseFingerprintDialog and driven through ShadowFingerprintManager. The
 * second covers BiometricPromptManager, which stores a secret encrypted with a key from
 * "AndroidKeyStore" and reads it back. finger() makes a device report a sensor with enrolled
 * fingers, and prompt() finds the dialog shown. For the keystore path, a test registers
 * TestKeyStore's provider, whose AES KeyGenerator puts each key in a static map that the KeyStore
 * serves by alias. Without that provider, enable and update report "error" and store nothing.
 */
package com.alnevex.FingerPrintLib;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;

import com.alnevex.FingerPrintLib.manager.BiometricPromptManager;
import com.alnevex.FingerPrintLib.util.SPUtils;
import com.alnevex.fingerprintlib.R;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.WithBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** useFingerprint through the page, and BiometricPromptManager's enable / verify / update through AndroidKeyStoreHelper. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest extends WithBackend {

    private static ShadowFingerprintManager finger(Activity activity) {
        // The shadow behind this activity's FingerprintManager. Both flags are set so the code
        // under test sees a sensor with enrolled fingers.
        ShadowFingerprintManager finger = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setHasEnrolledFingerprints(true);
        return finger;
    }

    /** The fingerprint prompt shown last (other dialogs may show meanwhile). */
    private static UseFingerprintDialog prompt() {
        UseFingerprintDialog prompt = null;
        // Keeps the last matching dialog, or null if no fingerprint prompt was shown.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UseFingerprintDialog) prompt = (UseFingerprintDialog) dialog;
        }
        return prompt;
    }

    @Test
    public void useFingerprintAnswersRecognisedThreeFailuresAndCancel() throws Exception {
        // Each row gives: successes (0 or 1), number of failures, cancel mode (0 none, 1 cancel
        // button, 2 back), expected status, and expected message.
        Object[][] cases = {
                {1, 0, 0, PluginResult.Status.OK, "{\"message\":\"验证成功\"}"},
                {0, 3, 0, PluginResult.Status.ERROR, "{\"code\":-1,\"message\":\"指纹验证失败\"}"},
                {0, 0, 1, PluginResult.Status.ERROR, "\"取消指纹验证\""},
                {0, 0, 2, PluginResult.Status.ERROR, "\"取消指纹验证\""},
        };
        for (Object[] c : cases) {
            // A new page for each case, so answers from one case never count for the next.
            Page page = Page.start();
            ShadowFingerprintManager finger = finger(page.main);
            Page.Answers answers = page.call("elbeMexCommon", "useFingerprint", "指纹登录");
            for (int i = 0; i < (int) c[1]; i++) {
                // Each of the first failures must leave the answers empty; only after the third is
                // the failure answered.
                assertTrue("no answer before the third failure", answers.results.isEmpty());
                finger.authenticationFails();
            }
            if ((int) c[0] == 1) {
                finger.authenticationSucceeds();
            }
            if ((int) c[2] == 1) {
                prompt().findViewById(R.id.cancelBtn).performClick();
            }
            if ((int) c[2] == 2) {
                prompt().onBackPressed();
            }
            Page.idle();
            // Each case gets exactly one answer: a success, the third failure or a cancel.
            assertEquals(1, answers.results.size());
            // The label names the failing row. For example, "0/3/0" is the three-failures case.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], ((PluginResult.Status) c[3]).ordinal(), answers.first().getStatus());
            assertEquals(c[4], answers.first().getMessage());
            // In every case the prompt has closed by the time the answer is given.
            assertFalse("the prompt closes", prompt().isShowing());
        }
    }

    @Test
    public void useFingerprintAnswersAPlatformErrorAndAPhoneWithoutTheService() throws Exception {
        // a phone without the fingerprint service first: once fetched, the manager is kept
        for (boolean service : new boolean[]{false, true}) {
            // When the service is unavailable, useFingerprint answers at once, and no platform
            // callback is driven.
            ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, service);
            Page page = Page.start();
            Page.Answers answers = page.call("elbeMexCommon", "useFingerprint", "指纹登录");
            if (service) {
                // Reflection reads the callback that the shadow holds from the app's authenticate
                // call, so the test can raise a platform error on it.
                FingerprintManager.AuthenticationCallback platform = ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
                // A lockout error gets the same failure answer as three failed attempts.
                platform.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts.");
                Page.idle();
            }
            assertEquals("service " + service, 1, answers.results.size());
            assertEquals("{\"code\":-1,\"message\":\"指纹验证失败\"}", answers.first().getMessage());
            assertFalse("the prompt closes", prompt().isShowing());
        }
    }

    /** What a manager's request answered: "ok:" + the text, or "error". */
    private static class Outcome implements BiometricPromptManager.OnBiometricIdentifyCallback {
        /**
         * Keeps the callbacks in the order they came, so the joined string would show any extra or
         * out-of-order call, such as "failed,ok:x".
         */
        final List<String> got = new ArrayList<>();
        public void onUsePassword() { got.add("password"); }
        public void onSucceeded(String psw) { got.add("ok:" + psw); }
        public void onFailed() { got.add("failed"); }
        public void onError(int code, String reason) { got.add("error"); }
        public void onCancel() { got.add("cancel"); }
    }

    private static String enable(BiometricPromptManager manager, ShadowFingerprintManager finger, String text) {
        Outcome outcome = new Outcome();
        // The same user and key name are used by enable, verify and update, so verify reads back
        // what enable or update stored.
        manager.enableFingerPrint(null, outcome, "user", text, "fingerKey");
        // Enabling only completes once a finger is recognised.
        finger.authenticationSucceeds();
        Page.idle();
        // A successful enable answers "ok:" with empty text, as the test asserts.
        return String.join(",", outcome.got);
    }

    private static String verify(BiometricPromptManager manager, ShadowFingerprintManager finger) {
        Outcome outcome = new Outcome();
        manager.authenticateFingerPrint(null, outcome, "user", "fingerKey");
        finger.authenticationSucceeds();
        Page.idle();
        return String.join(",", outcome.got);
    }

    private static String update(BiometricPromptManager manager, String text) {
        Outcome outcome = new Outcome();
        // Update has no fingerprint step and answers directly.
        manager.updateFingerPrint(outcome, "user", text, "fingerKey");
        return String.join(",", outcome.got);
    }

    @Test
    public void enableAndUpdateStoreWhatVerifyReadsBackWhereTheKeystoreAllows() {
        // Registered only for this test and removed in finally, so the no-keystore test below
        // finds no "AndroidKeyStore".
        Security.addProvider(TestKeyStore.PROVIDER);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ShadowFingerprintManager finger = finger(activity);
            BiometricPromptManager manager = BiometricPromptManager.from(activity);

            assertEquals("ok:", enable(manager, finger, "pin-2468"));
            // Enabling for user "user" leaves the stored value under "encryuser".
            String stored = SPUtils.getString(activity, "encryuser", "");
            assertFalse(stored.isEmpty());
            // The stored value is not the plain text.
            assertNotEquals("pin-2468", stored);
            assertEquals("ok:pin-2468", verify(manager, finger));

            // Update replaces the secret without a fingerprint, and verify then reads the new one.
            assertEquals("ok:", update(manager, "pin-1357"));
            assertEquals("ok:pin-1357", verify(manager, finger));
        } finally {
            Security.removeProvider(TestKeyStore.PROVIDER.getName());
        }
    }

    @Test
    public void enableAndUpdateReportAnErrorWithoutAKeystore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowFingerprintManager finger = finger(activity);
        BiometricPromptManager manager = BiometricPromptManager.from(activity);

        // Without the provider both enable and update report "error".
        assertEquals("error", enable(manager, finger, "pin-2468"));
        assertEquals("error", update(manager, "pin-1357"));
        // Nothing was stored under "encryuser".
        assertEquals("", SPUtils.getString(activity, "encryuser", ""));
    }

    /** The device's "AndroidKeyStore" (Robolectric has none): AES keys that its KeyGenerator makes for a KeyGenParameterSpec's alias. */
    public static class TestKeyStore extends KeyStoreSpi {
        /**
         * Static, because the provider creates new KeyStoreSpi and KeyGeneratorSpi instances from
         * class names, and this map is the only state they share.
         */
        static final Map<String, Key> KEYS = new HashMap<>();
        /**
         * The provider is named "AndroidKeyStore" and maps the KeyStore type and the AES
         * KeyGenerator to the classes below by name.
         */
        static final Provider PROVIDER = new Provider("AndroidKeyStore", "1", "test") {
            {
                put("KeyStore.AndroidKeyStore", TestKeyStore.class.getName());
                put("KeyGenerator.AES", TestKeyGenerator.class.getName());
            }
        };

        /**
         * The password is ignored; a key is returned only if the generator or engineSetKeyEntry
         * put one under the alias.
         */
        public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Certificate engineGetCertificate(String alias) { return null; }
        public Date engineGetCreationDate(String alias) { return null; }
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        /**
         * Raw key bytes and certificate entries are not kept. Load and store do nothing, so the
         * map is the keystore's whole content.
         */
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
        public void engineSetCertificateEntry(String alias, Certificate cert) { }
        public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        public int engineSize() { return KEYS.size(); }
        public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        public void engineStore(OutputStream stream, char[] password) { }
        public void engineLoad(InputStream stream, char[] password) { }
    }

    public static class TestKeyGenerator extends KeyGeneratorSpi {
        private String alias;

        protected void engineInit(SecureRandom random) { }
        /**
         * Only the spec's alias is used; its other settings are ignored. A spec that is not a
         * KeyGenParameterSpec fails the cast.
         */
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) { alias = ((KeyGenParameterSpec) spec).getKeystoreAlias(); }
        protected void engineInit(int keysize, SecureRandom random) { }

        protected SecretKey engineGenerateKey() {
            // 16 random bytes make a 128-bit AES key.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Stored under the alias from the last spec given, so the KeyStore can return it. If
            // the generator was not set up with a spec, the key is stored under null.
            TestKeyStore.KEYS.put(alias, key);
            return key;
        }
    }
}
