/*
 * Fixed-length list of UserFaceImage slots; each call logs under one fixed tag.
 */
package com.draratro.sba;

import android.util.Log;

// ユーザ顔画像リスト
public class UserFaceImageList
{
	public UserFaceImage[] faceImageList = null;		//!< ユーザ登録の最大数、顔画像リスト
		
	public void setSize(int size){
		Log.i("SBAContAnalysisTest","UserFaceImageList::setSize() invoked.");
		// If the length is unchanged, the method returns early and keeps the existing slots and
		// their images; any other length discards them all.
		if( (faceImageList != null) && (faceImageList.length == size)){
			return;
		}
		
		faceImageList = null;
		faceImageList = new UserFaceImage[size];
		for(int i=0;i<size;i++){
			faceImageList[i] = new UserFaceImage();
		}
		Log.i("SBAContAnalysisTest","UserFaceImageList::setSize() new faceImageList -> "+faceImageList.length);
	}

	public UserFaceImage getUserFaceImage(int idx)
	{
		Log.i("SBAContAnalysisTest","UserFaceImageList::getUserFaceImage() invoked.");
		Log.i("SBAContAnalysisTest","UserFaceImageList::getUserFaceImage() tgt:"+idx+" len:"+faceImageList.length);

		// An index at or past the end returns null instead of throwing; setSize must run first so
		// that faceImageList exists.
		if(idx >= faceImageList.length){
			return null;
		}
		
		// setSize fills every slot, so this logs only if an entry was later replaced with null.
		if(faceImageList[idx] == null){
			Log.i("SBAContAnalysisTest","UserFaceImageList::getUserFaceImage() faceImageList["+idx+"] is null.");
		}
		
		return faceImageList[idx];
	}
}
