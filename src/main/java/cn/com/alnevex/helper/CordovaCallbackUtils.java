/*
 * Hands out one ResultBuilder for each CallbackContext, reusing the cached builder when one
 * exists. It also records the latest context and builder in public static fields so other code can
 * reach them without passing them along.
 */
package cn.com.alnevex.helper;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;

public class CordovaCallbackUtils {
    public static ResultBuilder currentBuilder;

    public static CallbackContext currentCallbackContext;

    private static Map<CallbackContext, ResultBuilder> cache = new HashMap<>();

    public static ResultBuilder create(CallbackContext callbackContext){
        currentCallbackContext = callbackContext;
        currentBuilder = cache.get(currentCallbackContext);
        if (currentBuilder == null){
            currentBuilder = new ResultBuilder(callbackContext);
            cache.put(callbackContext, currentBuilder);
        }
        // A reused builder still holds the pairs from its last use, so clearing it keeps old
        // values out of the new result.
        currentBuilder.clear();
        return currentBuilder;
    }

}
