/*
 * Contract that PlayContainer drives: lifecycle and mute calls, layout through setLocation and
 * setFrame, and content supplied as a DispatchBase, a queue, single slot items or whole item
 * arrays.
 */
package com.evvato.playdispatch;

import android.util.SparseArray;

public interface PlayerControl {
    void setListener(PlayerBinder listener);

    void mute(boolean mute);

    void stop();

    void start();

    void release();

    void setFrame(int layerIndex);

    void setLocation(String name, String mediaType, int x, int y, int width, int height);

    void prepare();

    void setQueue(SparseQueue<PlayItem2> queue);

    void putItem(int location, PlayItem2 item);


    void setPlaylist(DispatchBase base);

    void setEnabled(Boolean enabled);

    void replaceItems(SparseArray<PlayItem2> items);

    void setItems(SparseArray<PlayItem2> items);

    void enterDemand();

    void exitDemand();

    void pause();
}
