/*
 * Keeps an int count that increment and decrement change by one, each returning the new value.
 */
package com.evvato.playtemplate;

public class Counter implements Marker<Integer> {
	private int count=0;
	public Integer increment(){
		return ++count;
	}
	public Integer decrement(){
		return --count;
	}

	@Override
	public String toString() {
		return ""+count;
	}
}
