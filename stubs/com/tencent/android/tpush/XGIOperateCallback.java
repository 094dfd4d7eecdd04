// Stand-in for Tencent XG push SDK (not served by any registry here): the answer of an account operation.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
