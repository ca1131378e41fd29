package com.zhanting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MulticastClientTest {
	@Test
	public void controlBeansOfTheLanControllerReachTheCallbackOnTheMainThread() throws Exception {
		List<MulticastBean> beans = new ArrayList<>();
		MulticastClient client = new MulticastClient(RuntimeEnvironment.getApplication());
		client.startReceive(bean -> {
			assertTrue(Looper.getMainLooper().isCurrentThread());
			beans.add(bean);
		});
		try {
			LanControllerStandIn controller = new LanControllerStandIn();
			long end = System.currentTimeMillis() + 10000;
			while (beans.isEmpty() && System.currentTimeMillis() < end) {
				// the client joins the group on its own thread: send until it listens
				controller.send("T00000001", "Volume", "1");
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			client.stopReceive();
		}
		assertEquals("T00000001", beans.get(0).getTerm_ID());
		assertEquals("Volume", beans.get(0).getCtrl_type());
		assertEquals("1", beans.get(0).getData());
	}
}
