/*
 * Binds the PlayerContext hooks to one BasePlayer: each do-method updates the player's
 * CountdownTimer, handler or fields and then calls the matching subclass handle method, except
 * doPrepare and doStart, which hand work to the thread pool and the handler.
 */
package com.m.player;

import android.content.Context;

import com.m.g.state.PlayerContext;
import com.m.g.timer.CountdownTimer;

class PlayerState extends PlayerContext {

	final BasePlayer basePlayer;

	PlayerState(BasePlayer basePlayer) {
		super();
		this.basePlayer = basePlayer;
	}

	@Override
	protected void doLoad(Context act, String s) {
		basePlayer.context = act;
		basePlayer.path = s;
		// Handler and timer are created before handleInit, so the subclass can already use
		// getHandler and playerTimer there.
		basePlayer.playerHandler = new PlayerEventHandler(this);
		basePlayer.playerTimer = new CountdownTimer();
		basePlayer.playerTimer.setFinishCallback(new TimerFinishCallback(this));
		basePlayer.playerTimer.setProgressListener(new TimerTickCallback(this));
		
		basePlayer.handleInit(act, s);
	}

	@Override
	protected void doPause() {
		basePlayer.playerTimer.start();
		basePlayer.handleStart();
	}

	@Override
	protected void doPrepare() {
		BasePlayer.cachedThreadPool.execute(new PrepareTask(this));
	}

	@Override
	protected void doResume() {
		basePlayer.playerTimer.pauseAt(0);
		basePlayer.handlePause();
	}

	@Override
	protected void doRelease() {
		basePlayer.playerTimer.reset();
		basePlayer.handleStop();
	}

	@Override
	protected void doStart() {
		basePlayer.playerHandler.sendPrepare();
	}

	@Override
	protected void doStop() {
		basePlayer.playerTimer.setElapsed(0);
		basePlayer.playerTimer.setDuration(0);
		basePlayer.playerTimer.destroy();
		// Nulled here; doLoad creates a new one on the next init.
		basePlayer.playerTimer = null;
		basePlayer.handleRelease();
		basePlayer.context = null;
		basePlayer.path = null;
	}
}
