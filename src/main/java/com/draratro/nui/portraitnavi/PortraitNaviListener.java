/*
 * Callbacks through which the engine reports detected faces, missing faces, framing instructions
 * and the moment the framing is fixed.
 */
package com.draratro.nui.portraitnavi;

import com.draratro.sba.FaceData;

public interface PortraitNaviListener {
	
	public void onNotFind();
	
	public void onUpdateFace(FaceData[] face_array);
	
	public void onNotFindOneOfYou();
	
	public void onStandFurtherAway();
	
	public void onFixed();
	
	public void onTiltLeft();
	
	public void onTiltRight();
	
	public void onTiltUp();
	
	public void onTiltDown();

	public void onBringCloser();

	public void onPutFurther();
	
	public void onGetCloser();
}
