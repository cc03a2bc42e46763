/*
 * A user's face image as an int array plus its width; a width of -1 and a null array mean no
 * image.
 */
package com.draratro.sba;

// ユーザ顔画像情報
public class UserFaceImage
{
	public int width;						//!< ユーザ顔画像の幅
	public int[] faceImage = null;							//!< ユーザ顔画像
	
	public UserFaceImage(){
		resetImage();
	}
	
	/**
	 * A size of 0 or below keeps the previous array but still updates width.
	 */
	public void setImageSize(int size,int w){
		if(size > 0){
			faceImage = new int[size];
		}
		width = w;
	}
	
	public int[] getFaceImage() {
		return faceImage;
	}
	
	public void resetImage()
	{
		width = -1;
		faceImage = null;
	}
};
