/*
 * Declares one callback whose flag asks the implementer to show or hide a menu.
 */
package com.artifex.mupdfdemo;

public
interface OnTapListener
{
	public void displayMenu(boolean show);
}
