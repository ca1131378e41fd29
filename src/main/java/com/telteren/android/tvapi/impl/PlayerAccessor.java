/*
 * Lets callers reach the shared PlayerImpl by passing themselves to getInstance.
 */
package com.telteren.android.tvapi.impl;

public class PlayerAccessor
{
    protected static PlayerImpl getPlayer(Object obj)
    {
        return PlayerImpl.getInstance(obj);
    }
}
