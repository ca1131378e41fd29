/*
 * Builds and submits the HTTP requests for uploading statistics and for changing a player id. init
 * picks old or new endpoint paths, and both request methods hand a JsonRequestParams and the
 * caller's callback to DownloadDispatcher.
 */
package com.meltevan.uploadlogstatistics.statistics;

import android.util.Log;

import com.example.download.DownloadDispatcher;
import com.google.gson.Gson;
import com.meltevan.uploadlogstatistics.utils.JsonRequestParams;
import com.meltevan.uploadlogstatistics.utils.Parameter;
import com.meltevan.uploadlogstatistics.utils.StatisticsMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback;

import java.util.List;

public class SyncModel {
    private static final String UPLOAD_LOG_URL = "mtllog/add";
    private static final String MODIFY_URL = "mtllog/update";

    private static final String OLD_UPLOAD_LOG_URL = "logservice/mtlstatis/mtlstatis.do";
    private static final String OLD_MODIFY_URL = "logservice/player/player.do";

    /**
     * These hold bare relative paths until init prefixes them with the base url.
     */
    private static String syncUrl = OLD_UPLOAD_LOG_URL;

    private static String modifyUrl = OLD_MODIFY_URL;

    /**
     * The base url is concatenated as-is, so it must end with its own separator. For example, base
     * B with mode 1 gives Bmtllog/add, and any mode other than 0 selects the new paths.
     */
    public static void init(String url, int mode) {
        Log.i("Acme===>", "SyncModel--->init()");
        if (mode == 0) {
            syncUrl = url + OLD_UPLOAD_LOG_URL;
            modifyUrl = url + OLD_MODIFY_URL;
        } else {
            syncUrl = url + UPLOAD_LOG_URL;
            modifyUrl = url + MODIFY_URL;
        }
        Log.i("Acme===>", "type = " + mode);
        Log.i("Acme===>", "syncUrl = " + syncUrl);
    }

    /**
     * The body carries old and new next to the random and content pair that JsonRequestParams
     * always adds.
     */
    public static void modifyID(String oldid, String newid, Callback.CommonCallback<String> dataCallback) {
        Log.i("Acme===>", "SyncModel--->modifyID()");
        JsonRequestParams queryParams;
        queryParams = new JsonRequestParams(modifyUrl);
        queryParams.addBodyParameter(Parameter.OLD, oldid);
        queryParams.addBodyParameter(Parameter.NEWID, newid);
        DownloadDispatcher.submit(queryParams, dataCallback);
    }

    public static void uploadLog(String player, List<StatisticsMsg> list, Callback.CommonCallback<String> dataCallback) {
        Log.i("Acme===>", "SyncModel--->uploadLog()");
        JsonRequestParams queryParams;
        queryParams = new JsonRequestParams(syncUrl);
        queryParams.addParameter(Parameter.PLAYER, player);
        Log.i("nimab PLAYER", player);
        // The list goes through Gson to text and back into a JSONArray so that logs is added as an
        // array value. If parsing fails, a null array is added.
        String logsString = new Gson().toJson(list);
        JSONArray array = null;
        try {
            array = new JSONArray(logsString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        queryParams.addParameter(Parameter.LOGS, array);
        try {
            Log.i("log_upload", "上传 前 数据 验证    toJSONString " + queryParams.toJSONString());
            queryParams.setAsJsonContent(true);
            // The body is set to the JSON of every parameter added so far, so all parameters must
            // be added before this call.
            queryParams.setBodyContent(queryParams.toJSONString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DownloadDispatcher.submit(queryParams, dataCallback);
    }
}
