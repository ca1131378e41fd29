/*
 * Copies pending play records from play_log into the statistics table through PlayLogManager, then
 * clears the copied rows from play_log. A null or empty read does nothing.
 */
package com.meltevan.uploadlogstatistics.statistics;

import android.util.Log;

import com.meltevan.uploadlogstatistics.playlog.PlayLogManager;
import com.meltevan.uploadlogstatistics.playlog.StBean;

import java.util.List;

public class StatisticsLogHandler {

    public static void statisticsLog() {
        //归档 play_log 到 statis_log
        List<StBean> stBeanList = PlayLogManager.getInstance().cursorToList();
        if (stBeanList != null && stBeanList.size() > 0) {
            PlayLogManager playLogManager = PlayLogManager.getInstance();
            for (StBean stBean : stBeanList) {
                long result = playLogManager.addToStat(stBean);
                int insertCount = 0;
                // A result of -1 marks a failed insert. With five retries, a row gets six
                // attempts; after that it is logged with a warning and the loop moves on to the
                // next row.
                while (result == -1 && insertCount < 5) {//当插入数据失败的 5次 重新插入
                    insertCount++;
                    result = playLogManager.addToStat(stBean);
                    if (insertCount == 5 && result == -1) {
                        Log.w("statisticsLog", "statisticsLog: 有一条播放统计信息插入5次都失败");
                    }
                }
            }
            //删除已归档的 play_log 数据
            playLogManager.deleteBeforeId("play_log", stBeanList.get(stBeanList.size() - 1).getId());
        }
    }
}
