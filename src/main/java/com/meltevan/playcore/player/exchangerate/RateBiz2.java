/*
 * Loads exchange rates for ExchangeRatePlayer. startLoading reads the local copy on a new thread,
 * then posts it as a RateListEvent or, when it is null or empty, starts a network fetch. Results
 * go out through EventBus. Refetch requests go to the player's handler as message 106; that
 * handler is taken from the static uiHandler when the object is built.
 */
package com.meltevan.playcore.player.exchangerate;

import android.os.Handler;
import android.util.Log;

import com.meltevan.playcore.player.exchangerate.model.ExchangeRate;
import com.meltevan.playcore.player.exchangerate.model.RateSettingInfo2;
import com.meltevan.playcore.player.exchangerate.services.RateManager2;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RateBiz2 {

    private RateManager2 rateService;
    Handler handler;//拿ui层的handler
    boolean pending;
    List<ExchangeRate> rates;

    /**
     * Delay in ms before the first refetch message when local rates were found.
     */
    private int refreshInterval = 5 * 1000; //汇率拉取间隔

    private String lastUpdateTime = "1971-01-01 00:00:00";

    public RateBiz2(RateSettingInfo2 settings) {

        handler = ExchangeRatePlayer.uiHandler;
        rateService = new RateManager2(settings);
        settings.getRefreshInterval();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Construction time, passed to every network fetch.
        lastUpdateTime = format.format(new Date());
        rates = new ArrayList<>();
    }

    private void postRates(List<ExchangeRate> list) {
        EventBus.getDefault().post(new RateListEvent(list));
    }

    private void loadRates() {
        rates = RateManager2.loadRatesFromLocal();
        dispatchRates();
    }

    private void dispatchRates() {

        if (rates == null || rates.isEmpty()) {
            // With no local rates it fetches now and also sends 106 at once, so the player's
            // handler starts another fetch.
            fetchRates();
            handler.sendEmptyMessage(106);
        } else {
            handler.sendEmptyMessageDelayed(106, refreshInterval);
            postRates(rates);
        }
    }

    public void fetchRates() {
        Log.i("RateBiz", " -------net work start----------");
        rateService.setListener(new RateManager2.RateListener() {
            @Override
            public void onRatesEmpty() {
                // An empty result asks for 106 at once, so fetching repeats with no delay until
                // rates arrive.
                handler.sendEmptyMessage(106);
            }

            @Override
            public void onRatesLoaded(List<ExchangeRate> newRates) {
                if (newRates == null || newRates.isEmpty()) {
                    handler.sendEmptyMessage(106);
                } else {
                    pending = false;
                    rates = newRates;
                    postRates(rates);
                }
            }
        });
        rateService.fetchRatesFromNet(lastUpdateTime);
    }

    public void startLoading(boolean fromLocal) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadRates();
            }
        }).start();
    }

}
