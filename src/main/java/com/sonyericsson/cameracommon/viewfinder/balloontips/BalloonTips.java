package com.sonyericsson.cameracommon.viewfinder.balloontips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.cameracommon.R;
import com.sonyericsson.cameracommon.settings.CommonSettings;
import com.sonyericsson.cameracommon.utility.RotationUtil;

/**
 * A tip bubble that points at the capturing-mode (or style) selector button at the lower right.
 * It has a landscape and a portrait variant, and stays enabled until the user closes it.
 */
public class BalloonTips extends FrameLayout {

    private static final int PORTRAIT = 1;

    private View mLand;

    private View mPort;

    private TextView mTitleLand;

    private TextView mTitlePort;

    private TextView mContentsLand;

    private TextView mContentsPort;

    private boolean mIsEnabled = true;

    public BalloonTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.balloon_tips, this, true);
        mLand = findViewById(R.id.balloon_tips_land);
        mPort = findViewById(R.id.balloon_tips_port);
        mTitleLand = (TextView) findViewById(R.id.balloon_tips_title_land);
        mTitlePort = (TextView) findViewById(R.id.balloon_tips_title_port);
        mContentsLand = (TextView) findViewById(R.id.balloon_tips_contents_land);
        mContentsPort = (TextView) findViewById(R.id.balloon_tips_contents_port);
        mPort.setRotation(RotationUtil.getAngle(PORTRAIT));
    }

    public void setTitleText(int textId) {
        mTitleLand.setText(textId);
        mTitlePort.setText(textId);
    }

    public void setContentsText(int textId) {
        mContentsLand.setText(textId);
        mContentsPort.setText(textId);
    }

    /**
     * Places the bubble and makes it closable.
     *
     * @param settings The common settings; the tip keeps its own enabled flag and does not store
     *         it there.
     * @param distanceToModeSelector Pixels from the bottom of this view to the middle of the
     *         selector button the bubble points at.
     * @param closeOnTouch True to close the tip for good when the user taps it.
     */
    public void setupBalloonTips(CommonSettings settings, int distanceToModeSelector,
            boolean closeOnTouch) {
        ((LayoutParams) mLand.getLayoutParams()).bottomMargin = distanceToModeSelector;
        ((LayoutParams) mPort.getLayoutParams()).bottomMargin = distanceToModeSelector;
        if (closeOnTouch) {
            OnClickListener close = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsEnabled = false;
                    hide();
                }
            };
            mLand.setOnClickListener(close);
            mPort.setOnClickListener(close);
        }
        requestLayout();
    }

    /**
     * Shows the portrait (1) or landscape (2) variant.
     */
    public void setBalloonTipsOrientation(int orientation) {
        boolean portrait = orientation == PORTRAIT;
        mPort.setVisibility(portrait ? VISIBLE : GONE);
        mLand.setVisibility(portrait ? GONE : VISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * @return False once the user has closed the tip or it was released.
     */
    public boolean isBalloonTipsEnabled() {
        return mIsEnabled;
    }

    /**
     * Hides the tip and drops its views.
     */
    public void releaseBalloonTips() {
        hide();
        mLand.setOnClickListener(null);
        mPort.setOnClickListener(null);
        mIsEnabled = false;
        removeAllViews();
    }
}
