/*
 * A player whose every override is empty: getView returns null so it supplies no view, handlePause
 * returns 0, and prepare, start, stop, release, message handling and argument parsing all do
 * nothing.
 */
package com.meltevan.playcore.player.txt;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

public class RotatableTextPlayer extends BasePlayer
{
	public RotatableTextPlayer()
	{
	}

	@Override
	public View getView()
	{
		return null;
	}

	@Override
	protected void handleInit(Context c, String path)
	{

	}

	@Override
	protected void handleOtherMsg(Message msg)
	{

	}

	@Override
	protected long handlePause()
	{
		return 0;
	}

	@Override
	protected void handlePrepare()
	{

	}

	@Override
	protected void handleRelease()
	{

	}

	@Override
	protected void handleStart()
	{

	}

	@Override
	protected void handleStop()
	{

	}

	@Override
	public void setArguments(XmlNode argument)
	{

	}

	@Override
	public void setLP(int lp)
	{

	}

}
