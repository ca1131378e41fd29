/*
 * Test screen that plays a single zone. It points the static PlayLayouts.leftLayout at this
 * layout's viewMain, then builds a PlayZoneContainer from a fixed .tpl path and entry "B" of the
 * stored playlist's common section. The zone starts itself once prepared and logs every info
 * message it reports. onDestroy stops and releases the zone and clears the static layout if it
 * still refers to this screen's view.
 */
package com;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.RelativeLayout;

import com.example.playdispatch.R;
import com.m.g.player.OnPlayerInfoListener;
import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.Player2;
import com.meltevan.preference.StoragePaths;
import com.evvato.playzone.PlayLayouts;
import com.evvato.playzone.PlayZoneContainer;
import com.evvato.winallplayer.core.TplPlaylist;

public class TestMainActivity extends Activity {
    PlayZoneContainer zoneContainer;
	String resourcePath = Environment.getExternalStorageDirectory().getPath()
			+ "/acmeplay/resource/gdx/003.tpl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
		// The static is set before the zone is created, so the zone code that reads
		// PlayLayouts.leftLayout finds this view.
		PlayLayouts.leftLayout = (RelativeLayout) findViewById(R.id.viewMain);
		StoragePaths.initDirectories(this);
		TplPlaylist playlist = new TplPlaylist(StoragePaths.getPlaylistDir());
		zoneContainer = new PlayZoneContainer(new RelativeLayout(this));
		zoneContainer.init(this, resourcePath);
		// The zone configuration comes from the stored playlist, read from the playlist folder.
		zoneContainer.setInfo(playlist.getCommon().getEntry("B"));
		zoneContainer.setLocation(null, null, 1080, 1920, 0, 0);
		zoneContainer.setOnPlayerPrepareListener(new OnPlayerPrepareListener2() {
			
			@Override
			public void onPlayerPrepared(Player2 mp) {
				NiisLog.logWarn("onPlayerPrepared");
				// Starting from the prepare callback means playback begins as soon as preparation
				// completes, with no button press.
				mp.start();
			}
		});
		zoneContainer.setOnPlayerMessageListener(new OnPlayerInfoListener() {
			
			@Override
			public void onPlayerInfo(Player2 player, int code, String msg) {
				NiisLog.logWarn("code:"+code+"log:"+msg);
			}
		});
		zoneContainer.prepare();
    }

	@Override
	protected void onDestroy() {
		zoneContainer.stop();
		zoneContainer.release();
		// The static is cleared only if it still holds this screen's view, so a layout set by
		// another screen in the meantime is left in place.
		if (PlayLayouts.leftLayout == findViewById(R.id.viewMain)) {
			PlayLayouts.leftLayout = null;
		}
		super.onDestroy();
	}


}
