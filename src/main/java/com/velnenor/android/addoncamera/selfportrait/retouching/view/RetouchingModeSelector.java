package com.velnenor.android.addoncamera.selfportrait.retouching.view;

import com.velnenor.android.addoncamera.selfportrait.retouching.RetouchingMode;

/**
 *  Interface for Retouching Mode Selector UI component.
 */
public interface RetouchingModeSelector {

    /**
     * Interface definition for a callback to be invoked state changes of Retouching Dialog.
     */
    public interface StateListener {

        /**
         * Called when the Retouching Dialog is open.
         */
        void onOpened();

        /**
         * Called when the Retouching Dialog is close.
         */
        void onClosed();

        /**
         * Called when mode is selected.
         */
        void onModeSelected(RetouchingMode mode);
    }

    /**
     * Open Retouching Mode Selector Dialog.
     */
    void openDialog();

    /**
     * Close Retouching Mode Selector Dialog.
     */
    void closeDialog();

    /**
     * Set Current Retouching Mode.
     * @param mode the parameters for retouching.
     * @return true if succeeded setting RetouchingMode, otherwise false.
     */
    boolean setCurrentMode(RetouchingMode mode);

    /**
     * Set Listener.
     * @param listener for retouching mode dialog change state.
     * @see {@link StateListener}
     */
    void addStateListener(StateListener listener);

    /**
     * Remove Listener.
     * @param listener for retouching mode dialog change state.
     * @see {@link StateListener}
     */
    void removeStateListener(StateListener listener);

    /**
     * Pause.
     */
    void pause();

    /**
     * Resume.
     */
    void resume();

    /**
     * Clear resources.
     */
    void release();

    /**
     * Set Screen Orientation.
     * @param orientation The parameters for screen orientation.
     */
    void setSensorOrientation(int orientation);
}
