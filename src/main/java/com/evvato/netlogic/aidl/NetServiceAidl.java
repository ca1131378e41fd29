/*
 * Callback that receives a parsed response header and its parameter byte arrays.
 */
package com.evvato.netlogic.aidl;

import com.pelrenia.protocol.pack.ControlPackHead2;

import java.util.List;

public interface NetServiceAidl {
    public void onResult(ControlPackHead2 pack, List<byte[]> data);
}
