/*
 * Stand-in for the LoadingDrawable library's LoadingView (app.dinus.com.loadingdrawable), a loading
 * spinner view, which is not served from Maven Central. Inflated from a layout; shows an
 * indeterminate spinner.
 */
package app.dinus.com.loadingdrawable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LoadingView extends ProgressBar {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
