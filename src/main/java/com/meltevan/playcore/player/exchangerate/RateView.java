/*
 * Inflates LayoutRes.rate as its only child; ExchangeRatePlayer finds its RecyclerView by
 * IdRes.recycleview inside this layout.
 */
package com.meltevan.playcore.player.exchangerate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.m.player.LayoutRes;

public class RateView extends LinearLayout {
    public RateView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(LayoutRes.rate, null);
        addView(view);
    }
}
