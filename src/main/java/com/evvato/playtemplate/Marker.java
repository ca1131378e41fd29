/*
 * Empty generic interface that declares no members at all.
 */
package com.evvato.playtemplate;

public interface Marker<T> {
}
