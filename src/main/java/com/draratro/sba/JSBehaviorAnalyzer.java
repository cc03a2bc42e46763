/*
 * Java wrapper around a native analyzer. The constructor loads the JSBA library and stores the
 * native object's address in fHandle, and each public method forwards its arguments plus that
 * handle to a static native method. Settings and results travel through caller-owned Config,
 * Result and UserList objects. Native code calls back onUpdateFace and onUpdateMovObj, which relay
 * to the registered JSBAListener. finalize disposes of the native object when the wrapper is
 * collected.
 */
package com.draratro.sba;

import java.nio.ByteBuffer;

/**
 * JSBehaviorAnalyzer
 * SBA解析ライブラリ定義  
 *
 */
public class JSBehaviorAnalyzer {
	
	private long fHandle = 0; // ネイティブ側オブジェクトのアドレス
	private JSBAListener mListener = null;
	
	//コンストラクタ
	public JSBehaviorAnalyzer()
    {
		// The library must load before create runs, because create is a native method.
		System.loadLibrary("JSBA");
		fHandle = create();
    }
	
	// ネイティブ側のコンストラクタ（ポインタを作成する）
	static private native long create();
	

	 public void start()
	 {
		 start(fHandle);
	 }

	 public void stop()
	 {
		 stop(fHandle);
	 }
	 
	 static private native void start(long handle);
	 static private native void stop(long handle);
	
	 public void putImage(byte [] image,int nFrame,Result rslt)
	 {
		 putImage(image, nFrame, rslt,fHandle);
	 }
	 
	 public void putImage(ByteBuffer image,int nFrame,Result rslt)
	 {
		 putImage(image, nFrame, rslt,fHandle);
	 }
	 
	 
	 static private native void putImage(byte [] image,int nFrame,Result rslt,long fHandle);
	 static private native void putImage(ByteBuffer image,int nFrame,Result rslt,long fHandle);
	  
	 public void getConfig(Config conf)
	 {
		 getConfig(conf,fHandle);
	 }

	 
	 public void setConfig(Config conf)
	 {
		 setConfig(conf,fHandle);
	 }
	 

	 static private native void setConfig(Config conf,long fHandle);
	 static private native void getConfig(Config conf,long fHandle);

	 
	 public int getAnalysisMode()
	 {
		 return getAnalysisMode(fHandle);
	 }

	 public void setAnalysisMode(int mode,boolean isReset)
	 {
		 setAnalysisMode(mode, isReset,fHandle);
	 }

	 static private native void setAnalysisMode(int mode,boolean isReset,long handle);
	 static private native int getAnalysisMode(long handle);

	 public void getLatestResult(Result rslt)
	 {
		 getLatestResult(rslt,fHandle);
	 }

	 static private native void getLatestResult(Result rslt,long fHandle);

	 public void setListener(JSBAListener l)
	 {
		 mListener = l;
		 // The listener is assigned before this object is registered with native code. Calling
		 // again with another listener only swaps mListener.
		 setCallbackObject(this,fHandle);
	 }
	 static private native void setCallbackObject(JSBehaviorAnalyzer thiz,long fHandle);

	 public void getUserList(UserList outUserList)
	 {
		 getUserList(outUserList,fHandle);
	 }

	 public void setUserList(UserList userList)
	 {
		 setUserList(userList,fHandle);
	 }
	 


	 public void deleteUser(int userID)
	 {
		 deleteUser(userID ,fHandle);
	 }

	 
	 public void deleteAllUsers()
	 {
		 deleteAllUsers(fHandle);
	 }

	 static private native void deleteUser(int userID,long fHandle);
	 static private native void deleteAllUsers(long fHandle);
	 
	 static private native void getUserList(UserList outUserList,long fHandle);
	 static private native void setUserList(UserList userList,long fHandle);
	 
	 @Override
	 protected void finalize()
	 {
	   // A zero handle means there is no native object, so dispose is skipped.
	   if (fHandle != 0) {
	     dispose(fHandle);
	   }
	 }
	 
	 // ネイティブ側のデストラクタ	 
	 static private native void dispose(final long h);
	
	 // ネイティブ側から呼ばれるコールバック
	 public void onUpdateFace()
	 {
		 // Callbacks that arrive before setListener, or while the listener is null, are dropped.
		 if (mListener!=null)
		 {
			 mListener.onUpdateFace();
		 }
	 }
	 public void onUpdateMovObj()
	 {
		 if (mListener!=null)
		 {
			 mListener.onUpdateMovObj();
		 }
	 }

 
}
