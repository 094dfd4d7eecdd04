// Part of the backend stand-in (see BackendServer): the user's cars, their devices, PINs, PIN verify codes and control tasks.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static backend.BackendServer.ok;

final class CarRoutes {
    static void register(BackendServer server) {
        Map<String, JSONObject> cars = new ConcurrentHashMap<>();
        Map<String, JSONObject> owners = new ConcurrentHashMap<>();
        Map<String, String> pins = new ConcurrentHashMap<>();
        Map<String, String> verifyCodes = new ConcurrentHashMap<>();
        Map<String, JSONObject> tasks = new ConcurrentHashMap<>();
        AtomicInteger ids = new AtomicInteger();
        SecureRandom random = new SecureRandom();

        server.route("/api/car/create", params -> {
            JSONObject user = server.users.get(server.user(params));
            String vin = BackendServer.required(params, "vin")[0];
            for (JSONObject car : cars.values()) {
                if (car.getString("vin").equals(vin)) throw new IllegalArgumentException("该车辆已被绑定");
            }
            JSONObject car = new JSONObject().put("id", String.valueOf(ids.incrementAndGet())).put("vin", vin)
                    .put("devices", new JSONArray());
            owners.put(car.getString("id"), user);
            cars.put(car.getString("id"), car);
            return ok(car);
        });
        server.route("/api/device/addDevice", params -> {
            String[] v = BackendServer.required(params, "carId", "deviceNumber", "typeId", "authCode");
            JSONObject car = ownCar(server, cars, owners, params, v[0]);
            server.checkAuthCode(server.user(params), v[3]);
            JSONArray devices = car.getJSONArray("devices");
            if (indexOf(devices, v[1]) >= 0) throw new IllegalArgumentException("设备已绑定");
            devices.put(new JSONObject().put("tuid", v[1]).put("deviceNumber", v[1]).put("typeId", v[2]));
            return ok(car);
        });
        server.route("/api/device/unbind", params -> {
            String[] v = BackendServer.required(params, "tuid", "carId", "authCode");
            JSONObject car = ownCar(server, cars, owners, params, v[1]);
            server.checkAuthCode(server.user(params), v[2]);
            int i = indexOf(car.getJSONArray("devices"), v[0]);
            if (i < 0) throw new IllegalArgumentException("设备不存在");
            car.getJSONArray("devices").remove(i);
            return ok(car);
        });
        server.route("/appserver/api/user/unbindCar", params -> {
            JSONObject car = ownCar(server, cars, owners, params, BackendServer.required(params, "carId")[0]);
            cars.remove(car.getString("id"));
            owners.remove(car.getString("id"));
            pins.remove(car.getString("id"));
            return ok(car);
        });
        // pin and password come encrypted by the page (elbeMexCommon.encryptPinCode, InterfacePlugin.encryptContent)
        server.route("/appserver/api/car/setPinSecretNew", params -> {
            String[] v = BackendServer.required(params, "carId", "pin", "password", "authCode");
            JSONObject car = ownCar(server, cars, owners, params, v[0]);
            server.checkAuthCode(server.ownPassword(params, v[2]), v[3]);
            pins.put(v[0], server.decrypt("pin", v[1]));
            return ok(car);
        });
        server.route("/appserver/api/car/confirmFindPin", params -> {
            String[] v = BackendServer.required(params, "carId", "pin", "authCode");
            JSONObject car = ownCar(server, cars, owners, params, v[0]);
            server.checkAuthCode(server.user(params), v[2]);
            pins.put(v[0], server.decrypt("pin", v[1]));
            return ok(car);
        });
        server.route("/api/car/getControlStatus", params -> {
            JSONObject car = ownCar(server, cars, owners, params, BackendServer.required(params, "carId")[0]);
            return ok(new JSONObject().put("carId", car.getString("id"))
                    .put("hasDevice", car.getJSONArray("devices").length() > 0).put("hasPin", pins.containsKey(car.getString("id"))));
        });
        server.route("/api/car/createPinVerifyCode", params -> {
            server.user(params);
            String code = String.format("%06d", random.nextInt(1000000));
            verifyCodes.put(params.get("token"), code);
            return ok(code);
        });
        // One verify code per control; the PIN (pin key) must be the car's; a wifiPassword (password key) is the command's value.
        server.route("/api/car/secretControlByPinVerifyCode", params -> {
            String[] v = BackendServer.required(params, "carId", "pin", "pinVerifyCode", "type");
            JSONObject car = ownCar(server, cars, owners, params, v[0]);
            if (!v[2].equals(verifyCodes.remove(params.get("token")))) throw new IllegalArgumentException("核实码无效");
            if (car.getJSONArray("devices").length() == 0) throw new IllegalArgumentException("车辆未绑定设备");
            if (!server.decrypt("pin", v[1]).equals(pins.get(v[0]))) throw new IllegalArgumentException("PIN码错误");
            String id = String.valueOf(ids.incrementAndGet());
            JSONObject task = new JSONObject().put("id", id).put("taskId", "T" + v[0] + "-" + id)
                    .put("carId", v[0]).put("type", v[3]).put("status", "成功");
            String wifiPassword = params.get("wifiPassword");
            if (wifiPassword != null && !wifiPassword.isEmpty()) task.put("wifiPassword", server.decrypt("password", wifiPassword));
            tasks.put(id, task);
            return ok(task);
        });
        server.route("/api/car/getControlInfo", params -> {
            String[] v = BackendServer.required(params, "id", "carId");
            JSONObject car = ownCar(server, cars, owners, params, v[1]);
            JSONObject task = tasks.get(v[0]);
            if (task == null || !task.getString("carId").equals(car.getString("id"))) throw new IllegalArgumentException("控制记录不存在");
            return ok(task);
        });
        // id is the car's id here
        server.route("/api/car/getControlInfoByTaskId", params -> {
            String[] v = BackendServer.required(params, "id", "taskId");
            JSONObject car = ownCar(server, cars, owners, params, v[0]);
            for (JSONObject task : tasks.values()) {
                if (task.getString("taskId").equals(v[1]) && task.getString("carId").equals(car.getString("id"))) return ok(task);
            }
            throw new IllegalArgumentException("控制记录不存在");
        });
    }

    /** The car carId, which must be the signed-in user's (owners keeps the user, whose phone may change). */
    private static JSONObject ownCar(BackendServer server, Map<String, JSONObject> cars, Map<String, JSONObject> owners,
                                     Map<String, String> params, String carId) throws Exception {
        JSONObject user = server.users.get(server.user(params));
        JSONObject car = cars.get(carId);
        if (car == null || owners.get(carId) != user) throw new IllegalArgumentException("车辆不存在");
        return car;
    }

    private static int indexOf(JSONArray devices, String tuid) throws Exception {
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).getString("tuid").equals(tuid)) return i;
        }
        return -1;
    }
}
