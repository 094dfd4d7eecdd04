package cn.com.alnevex.sso;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Answer of a sign-in (CAC) request; called on OkHttp's worker thread.
 */
public interface SsoCallback {
    void onResponse(Call call, Response response);

    void onFailed(Call call, IOException e);
}
