/*
 * Collects key/value pairs for one Cordova callback and sends them as a JSON object through
 * success or error. The map is emptied after each send, so the same builder can be filled again
 * for the next result.
 */
package cn.com.alnevex.helper;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class ResultBuilder {
    private CallbackContext context;
    private Map<String,Object> params = new HashMap<>();

    public ResultBuilder(CallbackContext context){
        this.context = context;
    }

    public void clear(){
        params.clear();
    }

    /**
     * The builder keeps the caller's map itself rather than a copy. Later calls to oneParams and
     * the clear after sending therefore change that map.
     */
    public ResultBuilder params(Map<String,Object> params){
        this.params = params;
        return this;
    }


    public ResultBuilder oneParams(String key, Object value){
        params.put(key, value);
        return this;
    }

    public void success(){
        context.success(getTheResult());
        clear();
    }
    public void fail(){
        context.error(getTheResult());
        clear();
    }

    /**
     * For a Map, JSONObject.wrap returns a JSONObject built from its entries.
     */
    private JSONObject getTheResult(){
        return (JSONObject)JSONObject.wrap(params);
    }

}
