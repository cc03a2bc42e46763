package com.velnenor.android.addoncamera.selfportrait.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.cameracommon.activity.BaseExtendedActivity;
import com.sonyericsson.cameracommon.rotatableview.RotatableDialog;

/**
 * ReviewMenuButton is the abstract base of the REVIEW menu buttons. Each subclass gives its own
 * action in select(), and the selection is reported to the registered listener.
 */
public abstract class ReviewMenuButton extends ImageView {
    protected ReviewScreen mReviewScreen;

    private static final String TAG = ReviewMenuButton.class.getSimpleName();

    private OnSelectedReviewMenuButtonListener mOnSelectedListener;

    /**
     * Clicks run the subclass action first and then report it, so select() runs even when no
     * listener is set.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // this method is called, when user executes 'one click'.
            // executes select method with the role of each subClass.
            RotatableDialog dialog = select();
            // A dialog from select() goes to the two-argument onSelected so the listener gets the
            // dialog; otherwise the one-argument form is used.
            if (dialog != null) {
                notifySelected(dialog);
            } else {
                notifySelected();
            }
        }
    };

    public ReviewMenuButton(Context context) {
        super(context);
    }

    public ReviewMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReviewMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        // The click listener is set here and removed on detach, so the button reacts to clicks
        // only while attached.
        setOnClickListener(mOnClickListener);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        setOnClickListener(null);
        super.onDetachedFromWindow();
    }

    /**
     * In order to use this class, sets ReviewScreen object.
     * 
     * @param reviewScreen This is the ReviewScreen object that holds this button.
     */
    public void setReviewScreen(final ReviewScreen reviewScreen) {
        mReviewScreen = reviewScreen;
    }

    /**
     * Sets OnSelectedReviewMenuButtonListener object.
     * 
     * @param listener This is an OnSelectedReviewMenuButtonListener object.
     */
    public void setOnSelectedListener(final OnSelectedReviewMenuButtonListener listener) {
        mOnSelectedListener = listener;
    }

    /**
     * Get the context that this object has.
     * 
     * @return context This is a BaseExtendedActivity object. The object is made by the method
     *         'getContext'
     */
    protected BaseExtendedActivity getActivity() {
        // This works only when the button's context is a BaseExtendedActivity; any other context
        // throws ClassCastException.
        return (BaseExtendedActivity) getContext();
    }

    private void notifySelected() {
        // Without a listener the selection is silently dropped.
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onSelected(this);
        }
    }

    private void notifySelected(final RotatableDialog dialog) {
        if (mOnSelectedListener != null) {
            mOnSelectedListener.onSelected(this, dialog);
        }
    }

    /**
     * Executes the selected method of its subclasses and return result.
     * 
     * @return the RotatableDialog opened by the button, or null if no dialog was opened.
     */
    protected abstract RotatableDialog select();

}
