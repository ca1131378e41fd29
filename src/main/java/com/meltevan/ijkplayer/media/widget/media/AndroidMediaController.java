/*
 * Extends the platform MediaController so that an optional support ActionBar follows it: show()
 * and hide() run the base behavior first, then show or hide the bar. hide() also sets each view in
 * hiddenViews to GONE and then empties the list.
 */
package com.meltevan.ijkplayer.media.widget.media;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

import java.util.ArrayList;

public class AndroidMediaController extends MediaController implements IMediaController {

    private ActionBar actionBar;

    private ArrayList<View> hiddenViews = new ArrayList<View>();

    public AndroidMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
    }


    @Override
    public void hide() {
        super.hide();
        if (actionBar != null) {
            actionBar.hide();
        }
        for (View view : hiddenViews) {
            view.setVisibility(View.GONE);
        }
        hiddenViews.clear();
    }

    /**
     * Syncs the new bar with the controller's current state at once, so a bar attached while the
     * controls are hidden starts hidden; passing null just detaches it.
     */
    public void setSupportActionBar(@Nullable ActionBar actionBar) {
        this.actionBar = actionBar;
        if (actionBar != null) {
            if (isShowing()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        if (actionBar != null) {
            actionBar.show();
        }
    }
}
