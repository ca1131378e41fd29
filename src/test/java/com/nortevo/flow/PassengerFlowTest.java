package com.nortevo.flow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.nortevo.CameraTemperature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import quavovik.utils.SharedPrefUtils;

/** The visitor count is kept across starts and starts again from 0 in a new month. */
@RunWith(RobolectricTestRunner.class)
public class PassengerFlowTest {

    @Test
    public void countFromAnEarlierMonthStartsAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        SharedPrefUtils.putInt(activity, "passenger_month_key", month % 12 + 1);
        SharedPrefUtils.putInt(activity, "passenger_flow_number", 41);

        PassengerFlow flow = new PassengerFlow(new CameraTemperature(activity));
        ShadowLooper.idleMainLooper();
        flow.addFlow();

        assertEquals(1, SharedPrefUtils.getInt(activity, "passenger_flow_number", -1));
        assertEquals(month, SharedPrefUtils.getInt(activity, "passenger_month_key", -1));
    }
}
