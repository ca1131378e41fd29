package com.meltevan.playcore.player.two_dimension_code;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.m.g.player.XmlNode;
import com.meltevan.playcore.player.PlayerTestSupport;
import com.meltevan.preference.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TDCPlayerTest {
	@Test
	public void showsQrCodeOfTerminalIdAndTime() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceStore.setValue(context, "niis_ID", "T-0042");
		TDCPlayer player = new TDCPlayer();
		player.init(context, ".tdc");
		player.setLocation("", "", 240, 240, 0, 0);
		player.setFinishTime(1000);
		player.setArguments(new XmlNode());
		assertTrue(PlayerTestSupport.prepare(player));
		String before = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ").format(new Date());
		player.start();

		ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) player.getView()).getChildAt(0)).getChildAt(0);
		assertTrue(PlayerTestSupport.idleUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null, 2000));
		Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		String after = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ").format(new Date());
		assertTrue(text, text.equals("T-0042" + before) || text.equals("T-0042" + after)
				|| (text.startsWith("T-0042") && text.compareTo("T-0042" + before) > 0 && text.compareTo("T-0042" + after) < 0));
	}
}
