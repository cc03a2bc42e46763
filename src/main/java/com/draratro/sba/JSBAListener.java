/*
 * Callback interface to which JSBehaviorAnalyzer forwards face and moving-object update
 * notifications.
 */
package com.draratro.sba;

public interface JSBAListener {
	public void onUpdateFace();
    public void onUpdateMovObj();
};
