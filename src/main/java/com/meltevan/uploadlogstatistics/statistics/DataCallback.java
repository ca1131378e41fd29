/*
 * Turns the xUtils string callback into two hooks. A JSON reply whose status field equals 200
 * calls the no-argument onSuccess. Any other status, an unparseable body or a transport error
 * calls onException with a code and a message instead.
 */
package com.meltevan.uploadlogstatistics.statistics;

import com.meltevan.uploadlogstatistics.utils.Parameter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public abstract class DataCallback implements Callback.CommonCallback<String> {

    @Override
    public void onCancelled(Callback.CancelledException cancelledException) {}

    @Override
    public void onError(Throwable throwable, boolean isOnCallback) {
        // Transport failures are reported with the same code and text as a parse failure, so
        // subclasses cannot tell the two apart.
        onException(404, "404");
        throwable.printStackTrace();
    }

    protected abstract void onException(int code, String message);

    @Override
    public void onFinished() {}

    protected abstract void onSuccess();

    // 解析结果
    @Override
    public void onSuccess(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            int code = obj.getInt(Parameter.STATUS);
            if (code == 200) {
                onSuccess();
            } else {
                onException(code, obj.getString(Parameter.MESSAGE));
            }
        } catch (JSONException e) {
            onException(404, "404");
        }
    }
}
