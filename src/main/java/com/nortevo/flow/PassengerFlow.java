/*
 * Keeps a running passenger count that is stored in shared preferences and shown in a lazily built
 * text view, and resets the count when the calendar month changes. A Handler posts a message at
 * each coming midnight; its callback schedules the next one and compares the stored month with the
 * current one. initTextLayoutParams must be called before the view can exist, and show makes the
 * view visible.
 */
package com.nortevo.flow;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.playdispatch.R;
import com.nortevo.CameraTemperature;
import com.evvato.playdispatch.LayoutBounds;

import java.util.Calendar;

import quavovik.utils.SharedPrefUtils;

public class PassengerFlow {
    private static final String FLOW_NUMBER_KEY = "passenger_flow_number";
    private static final String FLOW_MONTH_KEY = "passenger_month_key";
    /**
     * Loaded from preferences in the constructor; it is 0 when nothing is stored.
     */
    int totalNumber = 0;
    /**
     * Month 1–12 of the last reset. The default 0 never matches, so the first run resets the count
     * and stores the month.
     */
    int updateMonth = 0;
    private TextView flowTextView = null;
    private FrameLayout.LayoutParams textLayoutParams = null;
    private CameraTemperature cameraTemperature;
    /**
     * Created without an explicit Looper, so the constructor must run on a thread that has one.
     */
    Handler timeHandler;


    public PassengerFlow(CameraTemperature temperatures) {
        cameraTemperature = temperatures;

        totalNumber = SharedPrefUtils.getInt(cameraTemperature.mContext, FLOW_NUMBER_KEY, 0);
        updateMonth = SharedPrefUtils.getInt(cameraTemperature.mContext, FLOW_MONTH_KEY, 0);

        timeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Schedules the next midnight check first, so the check repeats daily.
                PassengerFlow.this.overMonthCheck();
                // MONTH is zero-based, so March gives 2 + 1 = 3.
                int nowMonth = Calendar.getInstance().get(Calendar.MONTH) + 1; // 0-11
                if (updateMonth != nowMonth) {
                    updateMonth = nowMonth;
                    SharedPrefUtils.putInt(cameraTemperature.mContext, FLOW_MONTH_KEY, updateMonth);
                    totalNumber = 0;
                    SharedPrefUtils.putInt(cameraTemperature.mContext, FLOW_NUMBER_KEY, totalNumber);
                }
                // Returning false leaves the message to the Handler's own handleMessage as well.
                return false;
            }
        });
        // A zero-delay message runs the month check right away at startup.
        timeHandler.sendEmptyMessageDelayed(0, 0);
        overMonthCheck();
    }

    public void addFlow(){
        // Each call stores the new total at once, so a restart keeps it. The text is updated only
        // once the view exists.
        totalNumber++;
        if (flowTextView != null)
            flowTextView.setText("客流量：" + totalNumber);
        SharedPrefUtils.putInt(cameraTemperature.mContext, FLOW_NUMBER_KEY, totalNumber);
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 18dp at density 2.0 gives 36.5, which truncates to 36.
        return (int) (dpValue * scale + 0.5f);
    }

    public View getContainerView() {
        // The view is built once and only after the layout params exist; before that the method
        // returns null.
        if (textLayoutParams != null && flowTextView == null) {
            flowTextView = new TextView(cameraTemperature.mContext);
            flowTextView.setTextColor(Color.parseColor("#FFFFFF"));

            flowTextView.setBackgroundResource(R.drawable.radius_bg_padding0);
            flowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(cameraTemperature.mContext, 18));

            flowTextView.setText("客流量：" + totalNumber);
            flowTextView.setGravity(Gravity.CENTER);
            flowTextView.setLayoutParams(textLayoutParams);
        }
        // Runs on every call, including for an already built view.
        cameraTemperature.removeParentView(flowTextView);
        return flowTextView;
    }

    /**
     * Returns milliseconds, not seconds, until the next 00:00: at 23:00 it gives 3,600,000. Adding
     * to DAY_OF_YEAR on Dec 31 rolls into the next year.
     */
    public Long getSecondsNextEarlyMorning() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() - System.currentTimeMillis();
    }

    public void initTextLayoutParams(LayoutBounds layoutBounds) {
        // Computed before textLayoutParams is assigned, so it is true only on the first call while
        // the root layout exists. Later calls replace the field, but a built view keeps the params
        // it was created with.
        final boolean flag = cameraTemperature.rootFrameLayout != null && textLayoutParams == null;

        textLayoutParams = new FrameLayout.LayoutParams(layoutBounds.getWidth(), layoutBounds.getHeight());
        textLayoutParams.leftMargin = layoutBounds.getLeft();
        textLayoutParams.topMargin = layoutBounds.getTop();

        if (flag && getContainerView() != null) {
            cameraTemperature.rootFrameLayout.addView(getContainerView());
            // The view is added hidden, and show reveals it.
            flowTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void overMonthCheck() {
        // The delay is the millisecond count until the next midnight.
        timeHandler.sendEmptyMessageDelayed(0, getSecondsNextEarlyMorning());
    }

    public void show() {
        if (flowTextView != null)
            flowTextView.setVisibility(View.VISIBLE);
    }


}
