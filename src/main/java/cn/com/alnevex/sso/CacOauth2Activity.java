/*
 * Receives WeChat SDK callbacks. A subclass calls initWX to pass its launching intent to
 * IWXAPI.handleIntent, and the screen closes at once when that call returns false. Requests from
 * WeChat go to the two abstract handlers, with the SDK message converted to the ShareSDK type. An
 * authorization response completes the Cordova callback stored in elbeMexCommon with the code and
 * state, or with an error. Each request or response ends by finishing the screen.
 */
package cn.com.alnevex.sso;

import android.app.Activity;

import cn.com.alnevex.nev.entity.WXIDInfoEntry;
import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import com.elbemex.plugins.ichangancommon.elbeMexCommon;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat's callback screen: hands WeChat's messages on and answers the page's waiting WeChat sign-in.
 */
public abstract class CacOauth2Activity extends Activity implements IWXAPIEventHandler {
    protected IWXAPI api;

    protected void initWX() {
        // WX_APP_ID must already have been loaded by WXIDInfoEntry.getInfo; otherwise the API is
        // created with a null id.
        api = WXAPIFactory.createWXAPI(this, WXIDInfoEntry.WX_APP_ID, true);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    public abstract void onGetMessageFromWXReq(WXMediaMessage wxMediaMessage);

    public abstract void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage);

    @Override
    public void onReq(BaseReq req) {
        if (req instanceof GetMessageFromWX.Req) {
            // Get-message requests carry no message to convert, so that handler always receives
            // null.
            onGetMessageFromWXReq(null);
        } else if (req instanceof ShowMessageFromWX.Req) {
            onShowMessageFromWXReq(toMessage(((ShowMessageFromWX.Req) req).message));
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        CallbackContext callback = elbeMexCommon.mAllbackContext;
        // Other response types, and auth responses with no waiting page callback, are ignored
        // apart from closing the screen.
        if (resp instanceof SendAuth.Resp && callback != null) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            if (auth.errCode == BaseResp.ErrCode.ERR_OK) {
                try {
                    callback.success(new JSONObject().put("code", auth.code).put("state", auth.state));
                } catch (JSONException e) {
                    callback.error(e.getMessage());
                }
            } else {
                // With no error text, the page gets a message naming the numeric code; -2, for
                // example, gives "微信授权失败(-2)".
                callback.error(auth.errStr != null ? auth.errStr : "微信授权失败(" + auth.errCode + ")");
            }
        }
        finish();
    }

    private static WXMediaMessage toMessage(com.tencent.mm.opensdk.modelmsg.WXMediaMessage message) {
        if (message == null) {
            return null;
        }
        WXMediaMessage result = new WXMediaMessage();
        // Only an app-extend payload's extInfo is copied. Any other media type yields a message
        // with no media object.
        if (message.mediaObject instanceof com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) {
            WXAppExtendObject object = new WXAppExtendObject();
            object.extInfo = ((com.tencent.mm.opensdk.modelmsg.WXAppExtendObject) message.mediaObject).extInfo;
            result.mediaObject = object;
        }
        return result;
    }
}
