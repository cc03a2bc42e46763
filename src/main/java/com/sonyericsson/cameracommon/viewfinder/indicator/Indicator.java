package com.sonyericsson.cameracommon.viewfinder.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A notification icon of the view finder (geotag, low memory).
 * <p>
 * Two things decide whether it is on screen: the layout pattern ({@link #show()} /
 * {@link #hide()}) and whether there is something to indicate ({@link #setIndicated(boolean)}).
 */
public class Indicator extends ImageView {

    private boolean mIsShown = false;

    private boolean mIsIndicated = true;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the icon, if there is something to indicate.
     */
    public void show() {
        mIsShown = true;
        update();
    }

    public void hide() {
        mIsShown = false;
        update();
    }

    /**
     * Sets whether there is something to indicate; an icon with nothing to indicate stays hidden
     * whatever the pattern says.
     *
     * @param indicated True while the condition holds.
     */
    public void setIndicated(boolean indicated) {
        mIsIndicated = indicated;
        update();
    }

    private void update() {
        setVisibility(mIsShown && mIsIndicated ? VISIBLE : GONE);
    }
}
