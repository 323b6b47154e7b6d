/*
 * Base for OkHttp-utils callbacks: parses a JSON body into the subclass's type argument with Gson,
 * and shows a toast on any network error.
 */
package app.callback;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import app.util.ToastUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @description: 自定义全局回调，一般的有了参数化的T出来，使用方便自如
 */
public abstract class JsonCallback<T> extends Callback<T> {

    @Override
    public void onError(Call call, Exception e, int id) {
        ToastUtils.showToast("网络连接异常！");
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        String json=response.body().string();
        Gson gson = new Gson();
        // Reads the type argument of the direct generic superclass, e.g. new
        // JsonCallback<VersionBean>(){...} parses into VersionBean, so subclasses must name a
        // concrete type.
        Type genType = getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        Type type = params[0];
        return gson.fromJson(json, type);
    }
}
