/*
 * Scheduler built with no listener, whose start and stop both throw NullPointerException rather
 * than scheduling anything.
 */
package com.evvato.playzone.download;

import com.evvato.playzone.ProgramScheduler;

public class ScheduleStub extends ProgramScheduler{

	@Override
	public void start() {
		throw new NullPointerException();
	}

	@Override
	public void stop() {
		throw new NullPointerException();
	}

	protected ScheduleStub() {
		super(null);
	}

}
