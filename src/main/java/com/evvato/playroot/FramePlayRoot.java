/*
 * Builds each player as a PlayFrameContainer and applies a whole DispatchBase playlist in one
 * call. The playlist's items, queues and insert effect go to the AbstractPlayRoot setters; any
 * spot or demand player is cleared and the scheduler restarted.
 */
package com.evvato.playroot;

import android.content.Context;
import android.util.SparseArray;

import com.m.g.player.Player2;
import com.evvato.playdispatch.DispatchBase;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playframe.PlayFrameContainer;

/** 播放根接口实现类 */
public class FramePlayRoot extends AbstractPlayRoot {
	public FramePlayRoot(Context context) {
		super(context);
	}

	@Override
	public Player2 newPlayer() {
		return new PlayFrameContainer();
	}

	@Override
	public Player2 buildPlayer(PlayItem2 playableItem) {
		// The item is cast to WrappedPlayItem. Its path is parsed as the integer container type,
		// and its PlaylistData source becomes the media config.
		PlayFrameContainer newPlayer = (PlayFrameContainer) super.buildPlayer(playableItem);
		newPlayer.setType(Integer.parseInt(playableItem.getPath()));
		newPlayer.setMediaConfig(((WrappedPlayItem)playableItem).getSource());
		return newPlayer;
	}

	@Override
	public void setPlaylist(DispatchBase playlist) {
		// Replaces spot items, schedule queue and queued items first; setItems posts a preload if
		// one was waiting.
		replaceItems(playlist.getItems());
		setQueue(playlist.getDispatchQueue());
		setItems((SparseArray<PlayItem2>) playlist.getQueue());
		try {
			setSpotEffect(playlist.getPlayer().getInsert().getPlaylist().getLayoutId());
		} catch (NullPointerException e) {
			// 未配置插播效果时保持原设置
		}
		// Removes any spot or demand player on screen and shows the regular player again, as
		// message 5 does, but schedules no new preload.
		if (fadingPlayer != null) {
			attachPlayer(currentPlayer);
			releasePlayer(fadingPlayer);
			fadingPlayer = null;
		}
		if (demandPlayer != null) {
			attachPlayer(currentPlayer);
			releasePlayer(demandPlayer);
			demandPlayer = null;
		}
		releasePlayer(pendingPlayer);
		pendingPlayer = null;
		releasePlayer(templatePlayer2);
		templatePlayer2 = null;
		// Restarts the scheduler so it works from the queue set above.
		if(timeHelper != null)
		timeHelper.start();
		// The running container receives the playlist's parent data.
		if (currentPlayer != null) {
			((PlayFrameContainer) currentPlayer).updatePlaylist(playlist.getParent());
		}
	}

	@Override
	public void setEnabled(Boolean enable) {
	}

	public void preload() {
		sendPreloadMessage();
	}

	@Override
	public void enterDemand() {
		super.enterDemand();
	}

	@Override
	public void exitDemand() {
		super.exitDemand();
	}

	public void replay() {
		rewindOrSwitch();
	}
	/**
	 * The empty body leaves both the stored mute state and every player unchanged for calls on
	 * this class.
	 */
	@Override
	public void mute(boolean muted) {
		
	}
}
