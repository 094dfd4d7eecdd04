/*
 * Cordova plugin whose execute returns true for every action, without reading the arguments or
 * using the callback context.
 */
package cn.com.alnevex.database;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MessageCenterPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return true;
    }

}
