package com.ixranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;

/** The restart broadcast sets an alarm that relaunches the app, then ends the process. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReStartPlayerReceiverTest {
    @SuppressWarnings("removal")
    @Test
    public void schedulesRelaunchAndExits() {
        Application app = RuntimeEnvironment.getApplication();
        SecurityManager before = System.getSecurityManager();
        // the receiver calls System.exit(0): the test keeps its JVM by refusing that one call
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            new ReStartPlayerReceiver().onReceive(app, new Intent("com.customs.broadcast.restart"));
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("exit 0", exit);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 500);
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), relaunch.getComponent());
    }
}
