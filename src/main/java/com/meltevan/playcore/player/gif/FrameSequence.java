/*
 * Holds decoded frames in insertion order and hands them out cyclically, wrapping back to the
 * first after the last.
 */
package com.meltevan.playcore.player.gif;

import java.util.ArrayList;
import java.util.List;

public class FrameSequence {
	private int index = 0;
	private int count = 0;

	private List<Frame> frames = new ArrayList<Frame>();

	public void reset() {
		index = 0;
	}

	public void addFrame(Frame frame) {
		frames.add(frame);
	}

	public int getFrameCount() {
		count = frames.size();
		return count;
	}

	/**
	 * Needs at least one frame.
	 */
	public Frame nextFrame() {
		Frame frame = frames.get(index);

		index++;
		if (index >= getFrameCount()) {
			index = 0;
		}

		return frame;
	}
}
