/*
 * Exercises InterfacePlugin's car, device, PIN and control actions through Page.answer. signIn
 * starts each test from a user and token written directly into the backend maps, not signed up
 * through the page. Every call goes through call, which demands an OK plugin status, and data,
 * which also demands success and unwraps data. sms plants codes in authCodes instead of requesting
 * them, so each device, PIN or unbind step gets a fresh code. Tests chain newCar, addDevice and
 * setPin in that order to reach the car state the status and control checks use.
 */
package cn.com.alnevex.packaging;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;
import java.util.UUID;

import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.WithBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The car, device, PIN and car-control jobs of InterfacePlugin, called as the page calls them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest extends WithBackend {
    /**
     * Unseeded, so phones, passwords, VINs and PINs differ on each run.
     */
    private final Random random = new Random();
    private Page page;
    private String phone, password, token;

    /** A signed-in user, put straight into the backend as the account routes keep one. */
    @Before
    public void signIn() throws Exception {
        page = Page.start();
        // 13 followed by a number from 100000000 to 999999999 gives an eleven-digit phone.
        phone = "13" + (100000000 + random.nextInt(900000000));
        password = "pw" + random.nextInt(100000);
        token = UUID.randomUUID().toString();
        // The plain password is kept so setPin can send it encrypted, as the page does.
        backend.users.put(phone, new JSONObject().put("password", password));
        backend.tokens.put(token, phone);
    }

    private JSONObject call(String action, Object... args) throws Exception {
        PluginResult result = page.answer("InterfacePlugin", action, args);
        // Any non-OK status fails here with the message shown, so callers only ever see rejections
        // as success false inside an OK result.
        assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        return new JSONObject(result.getMessage());
    }

    /** The data of a successful answer. */
    private JSONObject data(String action, Object... args) throws Exception {
        JSONObject answer = call(action, args);
        assertTrue(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("data");
    }

    /** An SMS code sent to the user's phone. */
    private String sms() {
        // Always six digits, from 100000 to 999999, and it replaces any earlier code for that
        // phone.
        String code = String.valueOf(100000 + random.nextInt(900000));
        backend.authCodes.put(phone, code);
        return code;
    }

    private String encrypted(String plugin, String action, String plain) throws Exception {
        return page.answer(plugin, action, plain).getStrMessage();
    }

    private String newCar() throws Exception {
        // Returns the id the backend assigned, which later calls use instead of the VIN.
        return data("carCreate", "LVX" + Math.abs(random.nextLong()), token).getString("id");
    }

    private void addDevice(String carId, String deviceNumber) throws Exception {
        // The third argument is the device type id; the addDevice test checks that it comes back
        // as typeId.
        data("addDevice", carId, deviceNumber, "1", sms(), token);
    }

    /** As the page does: PIN and password encrypted first, then setPin. */
    private void setPin(String carId, String pin) throws Exception {
        // Arguments go in the order car id, encrypted PIN, encrypted account password, SMS code,
        // token, then 0.
        data("setPin", carId, encrypted("elbeMexCommon", "encryptPinCode", pin),
                encrypted("InterfacePlugin", "encryptContent", password), sms(), token, "0");
    }

    private JSONObject control(JSONObject command) throws Exception {
        // Puts the token into the caller's command object itself, and uses call rather than data
        // so that rejected commands can be checked.
        return call("carControl", command.put("token", token));
    }

    private String pin() {
        // Zero-padded so every PIN has six digits; for example, 42 becomes 000042.
        return String.format("%06d", random.nextInt(1000000));
    }

    @Test
    public void carCreateBindsTheVinToTheSignedInUser() throws Exception {
        String vin = "LVX" + Math.abs(random.nextLong());

        JSONObject car = data("carCreate", vin, token);

        assertEquals(vin, car.getString("vin"));
        assertEquals(0, car.getJSONArray("devices").length());
        // getControlStatus must find the new car by its id and report that id as carId.
        assertEquals(car.getString("id"), data("getControlStatus", car.getString("id"), token).getString("carId"));
    }

    @Test
    public void addDeviceAndUnbindChangeTheCarsDevices() throws Exception {
        String carId = newCar();
        String deviceNumber = "TB" + random.nextInt(1000000);

        JSONArray added = data("addDevice", carId, deviceNumber, "2", sms(), token).getJSONArray("devices");
        assertEquals(1, added.length());
        assertEquals(deviceNumber, added.getJSONObject(0).getString("deviceNumber"));
        assertEquals("2", added.getJSONObject(0).getString("typeId"));

        String tuid = added.getJSONObject(0).getString("tuid");
        // Unbinding by the device's tuid empties the list again.
        assertEquals(0, data("unbind", tuid, carId, sms(), token).getJSONArray("devices").length());
    }

    @Test
    public void unbindCarForgetsTheCar() throws Exception {
        String carId = newCar();

        assertEquals(carId, data("unbindCar", new JSONObject().put("carId", carId).put("token", token)).getString("id"));

        JSONObject status = call("getControlStatus", carId, token);
        assertFalse(status.getBoolean("success"));
        // After unbindCar the id is unknown, so the answer is unsuccessful but still has an OK
        // status.
        assertEquals("车辆不存在", status.getString("message"));
    }

    @Test
    public void getControlStatusFollowsTheDeviceAndSetPin() throws Exception {
        String carId = newCar();
        // Steps are cumulative: the status is read after nothing, after adding a device, then
        // after setting a PIN, and each expected row pairs hasDevice with hasPin.
        Step[] steps = {() -> { }, () -> addDevice(carId, "TB1"), () -> setPin(carId, pin())};
        boolean[][] expected = {{false, false}, {true, false}, {true, true}};
        for (int i = 0; i < steps.length; i++) {
            steps[i].run();
            JSONObject status = data("getControlStatus", carId, token);
            assertEquals("step " + i, expected[i][0], status.getBoolean("hasDevice"));
            assertEquals("step " + i, expected[i][1], status.getBoolean("hasPin"));
        }
    }

    /** carControl: createPinVerifyCode, then secretControlByPinVerifyCode with that code and the encrypted PIN (and wifiPassword). */
    @Test
    public void carControlCommandsWithTheSetPinOnly() throws Exception {
        String carId = newCar(), pin = pin(), wifi = "wifi" + random.nextInt(1000);
        addDevice(carId, "TB1");
        setPin(carId, pin);
        // The wrong PIN is 000000, or 111111 when the real PIN happens to be 000000, so it always
        // differs from the set one.
        Object[][] rows = {{pin, true, null}, {pin.equals("000000") ? "111111" : "000000", false, "PIN码错误"}};
        for (Object[] row : rows) {
            JSONObject answer = control(new JSONObject().put("carId", carId).put("pin", row[0])
                    .put("type", "setWifi").put("wifiPassword", wifi));
            assertEquals(answer.toString(), row[1], answer.getBoolean("success"));
            // Only a successful answer has data; a rejected one carries its reason in message.
            if ((Boolean) row[1]) {
                JSONObject task = answer.getJSONObject("data");
                assertEquals(carId, task.getString("carId"));
                assertEquals("setWifi", task.getString("type"));
                assertEquals(wifi, task.getString("wifiPassword"));
            } else {
                assertEquals(row[2], answer.getString("message"));
            }
        }
    }

    @Test
    public void getCarControlInfoAndByTaskIdFindTheControl() throws Exception {
        String carId = newCar(), pin = pin();
        addDevice(carId, "TB1");
        setPin(carId, pin);
        String type = "lock" + random.nextInt(100);
        JSONObject task = control(new JSONObject().put("carId", carId).put("pin", pin).put("type", type)).getJSONObject("data");

        // getCarControlInfo looks the task up by its id and getControlInfoByTaskId by its taskId,
        // and both must yield the same control.
        JSONObject[] found = {data("getCarControlInfo", task.getString("id"), carId, token),
                data("getControlInfoByTaskId", carId, task.getString("taskId"), token)};
        for (JSONObject info : found) {
            assertEquals(task.getString("taskId"), info.getString("taskId"));
            assertEquals(type, info.getString("type"));
        }
    }

    @Test
    public void confirmFindPinSetsTheNewPin() throws Exception {
        String carId = newCar(), newPin = pin();
        addDevice(carId, "TB1");
        // The first PIN is chosen to differ from newPin, so the later command succeeds only if
        // confirmFindPin replaced it.
        setPin(carId, newPin.equals("000000") ? "111111" : "000000");

        data("confirmFindPin", new JSONObject().put("carId", carId).put("token", token).put("pin", newPin).put("authCode", sms()));

        JSONObject answer = control(new JSONObject().put("carId", carId).put("pin", newPin).put("type", "lock"));
        assertTrue(answer.toString(), answer.getBoolean("success"));
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, which addDevice and setPin declare.
     */
    private interface Step {
        void run() throws Exception;
    }
}
