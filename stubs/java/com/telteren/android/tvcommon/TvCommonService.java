/*
 * Stand-in for the MStar-type TV service's common interface (system service "tv" of the board
 * firmware). Only the calls TvCommonManager2 makes.
 */
package com.telteren.android.tvcommon;

import android.os.RemoteException;

public interface TvCommonService {
    void setInputSource(int source) throws RemoteException;

    /** Signal state of each input source, by source number. */
    boolean[] getSourceStates() throws RemoteException;

    int getCurrentInputSource() throws RemoteException;

    int getPowerOnSource() throws RemoteException;

    void addClient(String name, TvEventClient.MessageReceiver client) throws RemoteException;
}
