/*
 * Marker interface without methods, implemented by ControlPackHead2 and ReturnPack.
 */
package com.pelrenia.protocol.pack;

public interface Packable {
}
