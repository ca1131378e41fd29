/*
 * Every request built with this class is marked as JSON and gets a fresh random and content pair
 * from a new VerifyData, so each request carries its own timestamp.
 */
package com.meltevan.uploadlogstatistics.utils;

import android.util.Log;

import org.xutils.http.RequestParams;

public class JsonRequestParams extends RequestParams {
    // 添加公共参数
    public JsonRequestParams(String url) {
        super(url);
        VerifyData verifyData = new VerifyData();
        setAsJsonContent(true);
        this.addParameter(Parameter.RANDOM, verifyData.getRandom());
        this.addParameter(Parameter.CONTENT, verifyData.getContent());
        Log.i("nimab RANDOM",verifyData.getRandom());
        Log.i("nimab CONTENT",verifyData.getContent());
    }
}
