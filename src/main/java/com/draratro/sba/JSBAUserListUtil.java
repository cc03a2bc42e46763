/*
 * Reads and writes a UserList as flat binary through one shared BinaryIO. The file starts with
 * capacity and registered count as ints. Each registered user follows in a fixed order: state, ID,
 * image side, row stride, registration time, face width and height, track ID, last identified
 * time, three angles, vector dimension, average count, vector bytes and square image bytes.
 * loadUserList must read in exactly the order saveUserList writes, so any new field must be added
 * to both methods at the same position. Both methods use mBinaryIO, so calls on one instance must
 * not overlap.
 */
package com.draratro.sba;

import android.content.Context;

import com.draratro.sfaceplus.AngleRadian;
import com.draratro.sfaceplus.FaceVectorData;

//User データ 入出力ユーティリティー
public class JSBAUserListUtil
{
	private BinaryIO mBinaryIO = new BinaryIO();
	
	 /**
	  * Returns null if the file cannot be opened, if the capacity is negative, if the registered
	  * count lies outside 0..capacity, or if an image side squared exceeds the int range. Only the
	  * first userNum slots are filled; the rest keep their defaults.
	  */
	 public UserList loadUserList(Context context, String filepath) {
		 UserList userList = new UserList();
	  if(!mBinaryIO.openInputFile(context, filepath)) {
	   userList = null;
	   return userList;
	  }
	  
	  int size = mBinaryIO.readInt();
	  if(size < 0) {
	   mBinaryIO.close();
	   return null;
	  }
	  userList.setSize(size);
	  
	  userList.userNum = mBinaryIO.readInt();
	  // Rejecting userNum above size keeps every data[i] inside the array that setSize allocated.
	  if(userList.userNum < 0 || userList.userNum > size) {
	   mBinaryIO.close();
	   return null;
	  }
	  
	  for(int i=0; i<userList.userNum; i++) { //登録ユーザ数
		  userList.data[i].regState = mBinaryIO.readInt();
		  userList.data[i].userID = mBinaryIO.readInt();
		  userList.data[i].faceImagePixLen = mBinaryIO.readInt();
		  userList.data[i].faceImageRowStride = mBinaryIO.readInt();
		  userList.data[i].regSystemtime = mBinaryIO.readLong();
		  userList.data[i].regFaceWidth = mBinaryIO.readFloat();
		  userList.data[i].regFaceHeight = mBinaryIO.readFloat();
		  userList.data[i].regFaceTrkID = mBinaryIO.readInt();
		  userList.data[i].lastIdentified = mBinaryIO.readLong();
		  
		  userList.data[i].faceVectorData.angle.roll = mBinaryIO.readFloat();
		  userList.data[i].faceVectorData.angle.pitch = mBinaryIO.readFloat();
		  userList.data[i].faceVectorData.angle.yaw = mBinaryIO.readFloat();
		  
		  userList.data[i].faceVectorData.vecDim = mBinaryIO.readInt();
		  userList.data[i].faceVectorData.averageCount = mBinaryIO.readInt();
		  
		  // A dimension of 0 or below leaves vector unallocated and reads no vector bytes.
		  if(userList.data[i].faceVectorData.vecDim > 0){
			  userList.data[i].faceVectorData.vector = new byte[userList.data[i].faceVectorData.vecDim];
			  for(int j=0; j<userList.data[i].faceVectorData.vecDim; j++) { //特徴ベクトル次元数
		    	  userList.data[i].faceVectorData.vector[j] = mBinaryIO.readByte();//u_char;
		      }
		  }
		  
		  if(userList.data[i].faceImagePixLen > 0){
			  long pixLen = userList.data[i].faceImagePixLen;
			  // Squaring in long catches sides whose int product would overflow: 50000 squared is
			  // 2.5e9, which is above Integer.MAX_VALUE (2147483647).
			  if(pixLen * pixLen > Integer.MAX_VALUE) {
				  mBinaryIO.close();
				  return null;
			  }
			  // The image holds side times side bytes; for example, a side of 80 gives 6400 bytes.
			  int imgLen = userList.data[i].faceImagePixLen * userList.data[i].faceImagePixLen;
			  userList.data[i].pFaceImage = new byte[imgLen];//u_char*;	顔画像
			for(int j=0; j<imgLen; j++) { //ImageLen
			userList.data[i].pFaceImage[j] = mBinaryIO.readByte();//u_char;
			}
		  }
	  }
	  
	  mBinaryIO.close();
	  return userList; 
	 }
	 
	 public boolean saveUserList(Context context, String filepath, UserList userList) {
	  if(!mBinaryIO.openOutputFile(context, filepath)) {
	   return false; 
	  }
	  
	  // Writes size rather than data.length, so loading rebuilds the same capacity.
	  mBinaryIO.write(userList.size);
	  mBinaryIO.write(userList.userNum);
	  
	  for(int i=0; i<userList.userNum; i++) { //登録ユーザ数
		  
		  UserData userData = userList.data[i];
		  mBinaryIO.write(userData.regState);
		  mBinaryIO.write(userData.userID);
		  mBinaryIO.write(userData.faceImagePixLen);
		  mBinaryIO.write(userData.faceImageRowStride);
		  mBinaryIO.write(userData.regSystemtime);
		  mBinaryIO.write(userData.regFaceWidth);
		  mBinaryIO.write(userData.regFaceHeight);
		  mBinaryIO.write(userData.regFaceTrkID);
		  mBinaryIO.write(userData.lastIdentified);
		  
		  FaceVectorData faceVecData = userData.faceVectorData;
		  AngleRadian angle = faceVecData.angle;
		  mBinaryIO.write(angle.roll);
		  mBinaryIO.write(angle.pitch);
		  mBinaryIO.write(angle.yaw);
		  
		  mBinaryIO.write(faceVecData.vecDim);
		  mBinaryIO.write(faceVecData.averageCount);
		  
		  for(int j=0; j<faceVecData.vecDim; j++) { //特徴ベクトル次元数
			  mBinaryIO.write(faceVecData.vector[j]);//u_char;
	      }
		  
		  // Mirrors the load side: the image length is side squared, and a side of 0 writes no
		  // image bytes.
		  int imgLen = userData.faceImagePixLen * userData.faceImagePixLen;
		for(int j=0; j<imgLen; j++) { //ImageLen
			mBinaryIO.write(userData.pFaceImage[j]);//u_char;
			}
	  }
	  mBinaryIO.close();
	  return true; 
	 }
	 
	}
