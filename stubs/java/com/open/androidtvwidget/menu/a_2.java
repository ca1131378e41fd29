/*
 * Stand-in for the open-source Android TV widget library (com.open.androidtvwidget) that the
 * tree holds part of; only the members its in-tree parts call.
 */
package com.open.androidtvwidget.menu;

/** A menu item view. */
public interface a_2 {
}
