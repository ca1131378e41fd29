/*
 * Schedules periodic uploads of archived play statistics. The constructor points SyncModel at the
 * server and archives play_log once. start() creates a Timer whose task first runs after 5 seconds
 * and then every inteval milliseconds. Each run archives again and then calls doTask, which
 * uploads one batch. A successful upload deletes that batch and calls doTask again, so batches
 * chain until nothing is left. A failed upload schedules a one-shot retry on the same timer after
 * a growing delay. The timer task and the upload callbacks share timer, waitTimes and
 * isFirstUpLoad.
 */
package com.meltevan.uploadlogstatistics.statistics;

import android.util.Log;

import com.meltevan.uploadlogstatistics.playlog.PlayLogManager;
import com.meltevan.uploadlogstatistics.playlog.StBean;
import com.meltevan.uploadlogstatistics.utils.DataUtil;
import com.meltevan.uploadlogstatistics.utils.StatisticsMsg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SyncHandler {
    private static final int success = 200;//服务器返回的 成功标识
    private static final int exception = 400;//服务器返回的 失败标识
    private String player;
    private Timer timer;
    /**
     * getData reads this for every batch, so setLimitSize takes effect on the next batch.
     */
    private int limitSize = 20;//每次上传的数据条数
    /**
     * 12 * 3600 * 1000 = 43,200,000 ms, which is 12 hours and fits in an int. It is read only when
     * start() schedules the timer, so setInteval applies from the next start().
     */
    private int inteval = 12 * 3600 * 1000;//上传的时间间隔
    private int waitTime = 3000;//上传失败后的基础等待时间
    private int maxWaitTime = 60 * 1000;//最大等待时间 1分钟
    /**
     * This is set once per instance. Only the first timer run after construction skips archiving;
     * runs after a stop() and start() archive as usual.
     */
    private boolean isFirstUpLoad = true;//是启动上传 app第一次
    /**
     * Counts consecutive upload failures to lengthen the retry delay. It is reset to 0 after a
     * success.
     */
    private int waitTimes;//上传失败的 次数
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");

    public SyncHandler(String player, String url, int mode) {
        Log.i("Acme===>", "SyncHandler--->SyncHandler()--->playerId: " + player + ", baseUrl: " + url + ", type: " + mode);
        init(player, url, mode);
    }

    /**
     * id is the id of the last row in the batch just uploaded; it is passed to deleteBeforeId for
     * statis_log.
     */
    private void deleData(int id) {
        Log.i("Acme===>", "SyncHandler--->deleData()--->id: " + id);
        PlayLogManager.getInstance().deleteBeforeId("statis_log", id);
        Log.i("Acme===>", "SyncHandler--->deleData()--->删除已上传成功的数据 id: " + id);
    }

    /**
     * Uploads one batch. A null or empty read ends the chain until the next timer run. The last
     * bean's id travels with the upload so the success callback knows which rows to delete.
     */
    private void doTask() {
        Log.i("Acme===>", "SyncHandler--->doTask()");
        List<StBean> beanList = getData();
        if (beanList == null || beanList.size() == 0) {
            Log.i("Acme===>log_upload", "数据为空,上传完毕");
            return;
        }
        List<StatisticsMsg> dataList = DataUtil.listAdapter(beanList);
        syncData(dataList, beanList.get(beanList.size() - 1).getId());
    }

    private List<StBean> getData() {
        Log.i("Acme===>", "SyncHandler--->getData()");
        List<StBean> stBeanList = PlayLogManager.getInstance().selectByLimit(limitSize);
        Log.i("Acme===>", "log_upload--->获取原始数据 " + stBeanList);
        return stBeanList;
    }

    /**
     * SyncModel.init must run before any upload so that syncUrl is built. The archive done here is
     * why the first timer run skips its own archive.
     */
    private void init(String player, String url, int mode) {
        Log.i("Acme===>", "SyncHandler--->init");
        this.player = player;
        SyncModel.init(url, mode);
        //初始化时开启 归档功能
        StatisticsLogHandler.statisticsLog();
    }

    /**
     * This is static and uses whatever modifyUrl the most recent SyncModel.init set.
     */
    public static void modifyID(String oldId, String newId, DataCallback callback) {
        Log.i("Acme===>", "SyncHandler--->modifyID()--->oldId: " + oldId + ", newId: " + newId);
        SyncModel.modifyID(oldId, newId, callback);
    }

    /**
     * This overwrites the timer field without cancelling the old one. start() calls stop() first
     * so that only one timer runs.
     */
    private void syncData() {
        Log.i("Acme===>", "SyncHandler--->syncData()");
        timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               Log.i("Acme===>log_upload", "开始上传播放统计记录 isFirstUpload = " + isFirstUpLoad);
                               Log.i("Acme===>log_upload", "run: 当前上传数据的时间是 = " + sdf.format(new Date(System.currentTimeMillis())));

                               //每次执行 都重新归档一次 play_log 表
                               if (!isFirstUpLoad) {
                                   StatisticsLogHandler.statisticsLog();
                               } else {
                                   isFirstUpLoad = false;//第一次执行过后置为false
                               }
                               doTask();

                           }
                       }
                , 5000L, inteval);//同步数据的 时间间隔
    }

    /**
     * id is the deletion cutoff for the success path. The anonymous DataCallback carries both the
     * backoff and the continuation.
     */
    private void syncData(List<StatisticsMsg> msg, final int id) {
        Log.i("Acme===>", "SyncHandler--->syncData(): " + msg.size());
        if (msg == null || msg.size() <= 0) return;
        SyncModel.uploadLog(player, msg, new DataCallback() {
            @Override
            protected void onException(int code, String message) {
                Log.i("Acme===>", "SyncHandler--->onException()--->上传 失败  等下次再 上传400 status " + code + ", 失败原因：" + message);
                // A null timer means stop() has run, so no retry is queued. The retry goes on the
                // same timer, so a later stop() cancels it.
                if (timer != null) {
                    //在服务未返回正确的code时，下次在上报，并记录该次的上报时间 --- 用于延迟上报
                    int waitTime1 = waitTime + waitTimes * 2000;
                    if (waitTime1 > maxWaitTime) {
                        waitTime1 = maxWaitTime;
                    }
                    Log.i("Acme===>log_upload", "日志 上传 失败 等待" + waitTime1 / 1000 + "秒后上传");
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            doTask();
                        }
                    }, waitTime1);
                }
                // This is incremented even when no retry was scheduled, so the next delay grows
                // after a stop and restart too.
                waitTimes++;//当失败了,在设置 等待的 次数 ，用于等待时间
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            // The order matters: rows up to id are deleted before doTask reads the next batch, and
            // the failure count is cleared so the next failure starts again at 3 seconds.
            @Override
            protected void onSuccess() {
                Log.i("Acme===>", "SyncHandler--->onSuccess()--->上传 成功 继续上传");
                //根据 id 删除 已经 上传成功的 数据
                deleData(id);
                //初始化上传的 次数为 0
                waitTimes = 0;
                //每次成功的 回调中,在再次执行操作,知道数据全部上传
                doTask();
            }
        });
    }

    public int getInteval() {
        return inteval;
    }

    public int getLimitSize() {
        return limitSize;
    }

    public String getPlayer() {
        return player;
    }

    public void setInteval(int inteval) {
        this.inteval = inteval;
    }

    public void setLimitSize(int limitSize) {
        this.limitSize = limitSize;
    }

    public void setPlayer(String player) {
        Log.i("Acme===>", "SyncHandler--->setPlayer(): " + player);
        this.player = player;
    }

    /**
     * Stopping first cancels any running timer and its pending retries, so that repeated start()
     * calls never stack timers.
     */
    public void start() {
        Log.i("Acme===>", "SyncHandler--->start()");
        stop();
        syncData();
    }

    /**
     * cancel drops every scheduled task, including a pending retry. Setting timer to null is what
     * stops onException from scheduling new ones.
     */
    public void stop() {
        Log.i("Acme===>log_upload", "stop");
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

}
