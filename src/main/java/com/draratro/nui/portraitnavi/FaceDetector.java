/*
 * Runs face detection and user identification on camera preview frames with a JSBehaviorAnalyzer
 * engine and draws the results in a debug view. updateImage copies the grey Y plane of a frame
 * into a direct buffer, rotating it when not in landscape, and starts a FaceThread only if none is
 * busy. That thread feeds the buffer to the engine, refreshes the registered-user thumbnails and
 * posts back to mFaceHandler, which clears the busy flag and redraws DebugView. Engine callbacks
 * copy the latest result into the shared mSBAResult, rotate its coordinates for portrait and pass
 * the faces to the Listener. initSBA must run before the first updateImage, startSBA configures
 * and restarts the engine, and stopSBA waits for the worker before stopping.
 */
package com.draratro.nui.portraitnavi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.draratro.colorconv.ColorConv;
import com.draratro.sba.AnalysisMode;
import com.draratro.sba.Config;
import com.draratro.sba.FaceData;
import com.draratro.sba.JSBAListener;
import com.draratro.sba.JSBehaviorAnalyzer;
import com.draratro.sba.Result;
import com.draratro.sba.UserData;
import com.draratro.sba.UserList;
import com.draratro.sfaceplus.AreaInfo;
import com.draratro.sfaceplus.AttributeScores;

import java.nio.ByteBuffer;

// --- 検出クラス ---
public class FaceDetector implements JSBAListener {

	/**
	 * リスナー
	 * 顔検出のイベントを受け取る。
	 */
	protected interface Listener {
		/**
		 * Receives the face array from the shared mSBAResult after portrait rotation, the same
		 * data DebugView draws; it is passed on without a null check.
		 */
		public void onFaceDetection(FaceData[] faceData);
	};
	
	/// イベントリスナ
	private Listener mListener;

	/// フェイス追従用スレッド
	private FaceThread mFaceThread;		// 顔追従スレッド
	/**
	 * Set in updateImage and cleared only by the Runnable that FaceThread posts to mFaceHandler,
	 * so frames that arrive while it is true are counted in mFrame but dropped.
	 */
	private boolean mIsFaceThreadWorking = false;		// 顔追従スレッド稼働フラグ

	/// フェイス追従完了時のコールバックを受け取るハンドラ
	private Handler mFaceHandler;
	
	/// 顔追従機能
	private JSBehaviorAnalyzer mSBA;
	private Config mSBAConfig;
	/**
	 * Shared between the engine callbacks, which overwrite and rotate it in place, and
	 * DebugView.onDraw, which reads it.
	 */
	private Result mSBAResult;
	private boolean mSBADicMode = false;
	/**
	 * Replaced by a new list every fifth processed frame and compared slot by slot with the
	 * previous list to detect registrations and deletions.
	 */
	private UserList mUserList;
	
	/**
	 * Counts every frame given to updateImage, dropped ones included, and is passed to putImage as
	 * the frame number.
	 */
	private int mFrame;
	/**
	 * Counts frames actually handled by FaceThread and sets the five-frame user-list refresh.
	 */
	private int mProcessedFrame;
	
	/**
	 * Byte count of the Y plane, one byte per pixel: preview width times height from initSBA.
	 */
	private int m_graySize;
	
	/**
	 * Engine input: in landscape it is replaced by each new frame copy; in portrait the rotated
	 * image is written into it.
	 */
	private ByteBuffer m_grayByteBuffer;
	private boolean mIsLandscape = true;
	
	private long mFPSTime;
	private int mFPSFrame;
	/**
	 * Frames per second averaged over 16 started workers.
	 */
	private float mFPS;
	private long mSBAProcessTime;
	
	/// 顔認識デバッグ用
	private Bitmap[] mUserFaceList;
	
	// --- デバッグ用 描画View ---
	private DebugView mDebugView;
	/**
	 * The same view instance that FaceThread invalidates after each processed frame.
	 */
	protected DebugView getDebugView() {
		return mDebugView;
	}
	
	/**
	 * Last orientation passed to startSBA; true until then.
	 */
	protected boolean isLandscape() {
		return mIsLandscape;
	}
	

	// =========================================================================
	/**
	 * コンストラクタ
	 */
	protected FaceDetector( Context context ) {
		/// 描画用Viewを作成
		mDebugView = new DebugView( context );
		
		/// 顔認識機能の初期化
		mFaceHandler = new Handler();
		// mFaceHandler above binds to the looper of the thread running this constructor, so
		// FaceThread completion callbacks run on that thread. The engine, config, result and user
		// list are created once and reused across start and stop cycles.
		mSBA = new JSBehaviorAnalyzer();
		mSBAConfig = new Config();
		mSBAResult = new Result();
		mUserList = new UserList( );

		mFrame = 0;
	}
	
	
	// =========================================================================
	/**
	 * リスナーを設定
	 * 解析結果が得られるとにコールバックで通知してもらうリスナーを登録
	 * @param listener
	 */
	protected void setListener(Listener listener) {
		// Replaces any earlier listener; null turns off notifications because onUpdateFace checks
		// for it.
		mListener = listener;
	}


	// =========================================================================
	// SBA機能の初期化
	protected void initSBA( int preview_width, int preview_height) {
		//// 顔追従のモード設定
		int analysisMode = mSBA.getAnalysisMode( );
		// The OR adds user identification while keeping any mode bits the engine already had set.
		analysisMode |= AnalysisMode.SBA_ANALYSIS_MODE_USER_IDENTIFY;
		mSBA.setAnalysisMode( analysisMode, true );

		/// Y画像  初期化
		m_graySize = preview_width*preview_height;
		// Sized for the Y plane only; portrait frames are rotated into this buffer, so it must
		// exist before the first updateImage call.
		m_grayByteBuffer = ByteBuffer.allocateDirect( m_graySize );
		// The default size scales part markers and attribute bars in onDraw, while the current
		// size scales the 3D box.
		mDebugView.mDefPreviewWidth = preview_width;
		mDebugView.mDefPreviewHeight = preview_height;
	}


	// =========================================================================
	// SBA機能の開始
	protected void startSBA( int preview_width, int preview_height, boolean isLandscape) {
		// A zero dimension returns before anything changes, so the engine keeps running with its
		// old settings; configSBA also divides by preview_height.
		if (0 == preview_width || 0 == preview_height ) {
			return;
		}
		
		mIsLandscape = isLandscape;
		mDebugView.mCurPreviewWidth = preview_width;
		mDebugView.mCurPreviewHeight = preview_height;
		
		/// 待ち合わせで参照している顔追局スレッドを待機
		waitForFaceThreadComplete();
		mSBA.stop( );
		configSBA( preview_width, preview_height );
		mSBA.start( );
	}


	// =========================================================================
	// SBA機能の停止
	protected void stopSBA( ) {
		// Same join as in startSBA, so no worker is still inside putImage when the engine stops.
		waitForFaceThreadComplete( );
		mSBA.stop( );
	}


	/**
	 * SBA処理を開始する
	 * 画像データを独自のbufferにコピーして、顔認識処理を別Threadで実行する。
	 * 処理完了はハンドラ経由で通知される。
	 */
	protected void updateImage(byte[] yuvData, int default_preview_width, int default_preview_height, int current_preview_width, int current_preview_height) {
		mFrame++;
			
		/// スレッドが実行中でなければ処理する
		if ( mIsFaceThreadWorking == false ) {
			mIsFaceThreadWorking = true;
			
			/// カメラから取り出した画像のY（グレイ）部分を安全なバッファにコピー
			ByteBuffer byteWrap = ByteBuffer.wrap( yuvData );
			// Only the leading width*height bytes, the Y plane, are copied; yuvData shorter than
			// m_graySize makes limit throw.
			byteWrap.limit(m_graySize);

			// A new direct buffer per accepted frame; put copies exactly the m_graySize remaining
			// bytes of the wrapped array.
			ByteBuffer grayDirect = ByteBuffer.allocateDirect( m_graySize );
			grayDirect.position(0);

			grayDirect.put( byteWrap );
			
			if (mIsLandscape) {
				m_grayByteBuffer = grayDirect;
			} else {
				// Portrait frames are rotated from the default size into the current size, for
				// example a 640x480 source into 480x640, inside the buffer initSBA allocated.
				ColorConv.rotateR_GRAY( grayDirect.array(), default_preview_width, default_preview_height, m_grayByteBuffer.array(), current_preview_width, current_preview_height );
			}


			/// FPS計測
			mFPSFrame ++;
			// The mask is zero on every 16th worker start, so FPS = 16000 / elapsed ms; 16 frames
			// in 800 ms give 20. With 0 ms the float division yields Infinity instead of throwing.
			if ( (mFPSFrame&0x0F) == 0 ) {
				long new_time = SystemClock.uptimeMillis();
				long dom_time = new_time-mFPSTime;
				mFPSFrame = 0;
				mFPSTime = new_time;
				mFPS = 1000.f*16.f/(dom_time);				
			}
			
			/// 追従処理関数を非同期実行
			mFaceThread = new FaceThread(mFaceHandler);
			mFaceThread.setPriority(Thread.MAX_PRIORITY);
			mFaceThread.start();

		}
	}


	// =========================================================================
	/// 顔追従エンジンの設定を行う
	private void configSBA( int preview_width, int preview_height ) {
		// Starts from the engine's current config, so fields not set here keep the engine's
		// values, including magStep read below.
		mSBA.getConfig( mSBAConfig );
		
		/// 【0.Common設定】画像のフレーム情報（必須）
		mSBAConfig.frmConf.width = preview_width;
		mSBAConfig.frmConf.height = preview_height;
		// Frame size in pixels matches the one-byte-per-pixel Y buffer fed to putImage.
		mSBAConfig.frmConf.size = preview_width * preview_height;

		/// 【1.Facedetection設定】
		mSBAConfig.faceConf.fullSearchParam.dictionary	= 7;
		mSBAConfig.faceConf.fullSearchParam.step		= 4;
		mSBAConfig.faceConf.localSearchParam.dictionary = 9;
		mSBAConfig.faceConf.fullSearchInterval			= 10;
		mSBAConfig.procEveryFrame						= true;

		mSBAConfig.useImgBuf	= false;

		/// 【1-2.空間探索範囲設定(optional設定)】
		/// 探索範囲を画面中央付近に限定する
		mSBAConfig.faceConf.spatialArea.enable				= true;
		
		/// bottomArea
		mSBAConfig.faceConf.spatialArea.bottomArea.left		= 0.f;
		mSBAConfig.faceConf.spatialArea.bottomArea.right		= 1.f;
		// Limits the search to a normalised band from 200 px above to 150 px below the vertical
		// centre, clamped to 0..1. At height 480: top 0.0833 and bottom 0.8125. At height 240: top
		// clamps to 0 and bottom to 1.
		mSBAConfig.faceConf.spatialArea.bottomArea.top		= Math.max(0.5f - 200.f / preview_height	, 0.f);
		mSBAConfig.faceConf.spatialArea.bottomArea.bottom	= Math.min(0.5f + 150.f / preview_height	, 1.f);

		/// secondBottomArea
		mSBAConfig.faceConf.spatialArea.secondBottomArea.left	= 0.f;
		mSBAConfig.faceConf.spatialArea.secondBottomArea.right			= 1.f;
		// Same band with the pixel offsets divided by height times magStep; with magStep 2 at
		// height 480: top 0.2917 and bottom 0.6563.
		mSBAConfig.faceConf.spatialArea.secondBottomArea.top			= Math.max(0.5f - 200.f / ((float) preview_height * (float) mSBAConfig.faceConf.fullSearchParam.magStep)	, 0.f);
		mSBAConfig.faceConf.spatialArea.secondBottomArea.bottom	= Math.min(0.5f + 150.f / ((float) preview_height * (float) mSBAConfig.faceConf.fullSearchParam.magStep)	, 1.f);

		/// 【3.User IDセンシング設定】
		mSBAConfig.userIdentConf.isEnable           = true;	
		// Two registered users, matching the two-slot mUserFaceList that FaceThread indexes by
		// userID.
		mSBAConfig.userIdentConf.maxNumOfRegUsers   = 2;

		/// 設定を反映
		mSBA.setConfig( mSBAConfig );

		/// 【5.イベントの通知設定】
		/// 結果更新を受け取るためのリスナー
		mSBA.setListener( this );		

	}


	// =========================================================================
	/// 待ち合わせで参照している顔追局スレッドを待機
	private void waitForFaceThreadComplete() {
		// Joins only a live worker. An interrupted join is printed and the method returns without
		// waiting further.
		if ( mFaceThread != null && mFaceThread.isAlive() ) {
			try {
				mFaceThread.join();
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			}
		}
	}


	// =========================================================================
	private void rotateFaceRect() {
		// Only portrait results with face data are rotated; landscape coordinates already match
		// the screen.
		if (mIsLandscape||(mSBAResult.faceResult.data == null))
			return;
		
		float x,y,w,h,le_x,le_y,re_x,re_y,n_x,n_y,m_x,m_y;
		for(int i=0;i<mSBAResult.faceResult.data.length;i++) {
			x = mSBAResult.faceResult.data[i].areaInfo.x;
			y = mSBAResult.faceResult.data[i].areaInfo.y;
			w = mSBAResult.faceResult.data[i].areaInfo.width;
			h = mSBAResult.faceResult.data[i].areaInfo.height;
			le_x = mSBAResult.faceResult.data[i].areaInfo.getLeye().x;
			le_y = mSBAResult.faceResult.data[i].areaInfo.getLeye().y;
			re_x = mSBAResult.faceResult.data[i].areaInfo.getReye().x;
			re_y = mSBAResult.faceResult.data[i].areaInfo.getReye().y;
			n_x = mSBAResult.faceResult.data[i].areaInfo.getNose().x;
			n_y = mSBAResult.faceResult.data[i].areaInfo.getNose().y;
			m_x = mSBAResult.faceResult.data[i].areaInfo.getCmouth().x;
			m_y = mSBAResult.faceResult.data[i].areaInfo.getCmouth().y;

			//回転させます
			mSBAResult.faceResult.data[i].areaInfo.x= y;
			mSBAResult.faceResult.data[i].areaInfo.y= 1.f - x - w;
			mSBAResult.faceResult.data[i].areaInfo.width= h;
			mSBAResult.faceResult.data[i].areaInfo.height= w;				

			// Part points are relative to the face box, as onDraw uses them, so the same (x, y) to
			// (y, 1 - x) map turns them inside the turned box.
			mSBAResult.faceResult.data[i].areaInfo.getLeye().x= le_y;
			mSBAResult.faceResult.data[i].areaInfo.getLeye().y= 1.f - le_x;

			mSBAResult.faceResult.data[i].areaInfo.getReye().x= re_y;
			mSBAResult.faceResult.data[i].areaInfo.getReye().y= 1.f - re_x;

			mSBAResult.faceResult.data[i].areaInfo.getNose().x= n_y;
			mSBAResult.faceResult.data[i].areaInfo.getNose().y= 1.f - n_x;

			mSBAResult.faceResult.data[i].areaInfo.getCmouth().x= m_y;
			mSBAResult.faceResult.data[i].areaInfo.getCmouth().y= 1.f - m_x;
		}		
	}

	
	// =========================================================================
	/// SBA　結果更新用リスナー
	@Override
	public void onUpdateFace() {
		// The result is fetched again before rotating, so in-place rotation is never applied twice
		// to the same data.
		mSBA.getLatestResult( mSBAResult );
		rotateFaceRect();
		FaceData[] faceData = mSBAResult.faceResult.data;
		
		if ( mListener != null ) {
			mListener.onFaceDetection( faceData );
		}
	}

	// =========================================================================
	@Override
	public void onUpdateMovObj() {
		// Refreshes and rotates the shared result for DebugView without notifying the listener.
		mSBA.getLatestResult( mSBAResult );
		rotateFaceRect();
	}


	
	/****************************************************
	 * 
	 * 顔検出結果の描画クラス
	 * 顔の枠・パーツ位置・属性スコアと、登録ユーザーの顔画像を描画する。
	 */
	protected class DebugView extends View {
		
		/**
		 * Colour and style are changed while drawing and never reset, so each label takes the
		 * colour left by the previous face's last bar.
		 */
		private Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint paint_gray_ = new Paint(Paint.ANTI_ALIAS_FLAG);

		/**
		 * Default sizes come from initSBA and current sizes from startSBA.
		 */
		private int mDefPreviewWidth = 0;
		private int mDefPreviewHeight = 0;
		private int mCurPreviewWidth = 0;
		private int mCurPreviewHeight = 0;

		/**
		 * 顔向きに合わせて回転させた３次元の枠を描画する
		 */
		public void drawFaceRect(Canvas canvas, AreaInfo areaInfo) {
			// Builds an 8-corner box in a local frame where X is depth, Y is screen x and Z is
			// negated screen y. It rotates the box by the face angles about the rectangle centre
			// and projects it by dropping X.
			Paint ln = new Paint();
			ln.setStyle(Paint.Style.STROKE);
			int prevW = mCurPreviewWidth;
			int prevH = mCurPreviewHeight;
			
			float x1 = areaInfo.x * prevW;
			float y1 = areaInfo.y * prevH;
			float x2 = (areaInfo.x+areaInfo.width) * prevW;
			float y2 = (areaInfo.y+areaInfo.height) * prevH;
			
			/// ローカル座標系へ移動
			float originX = 0.0f;
			// Rotation centre: the rectangle centre, with Z negated to match the flipped vertical
			// axis.
			float originY = (x1+x2)*0.5f;
			float originZ = -(y1+y2)*0.5f;	//Z軸反転
			
			float fx[] = new float[8];
			float fy[] = new float[8];
			float fz[] = new float[8];
			
			float depth = 0.3f;
			// The front face sits 0.3 box widths in front of the centre and the back face 0.7
			// behind; width 0.25 at 640 px gives 48 and -112.
			fx[0] = fx[1] = fx[2] = fx[3] = areaInfo.width * mCurPreviewWidth * depth;
			fx[4] = fx[5] = fx[6] = fx[7] = -areaInfo.width * mCurPreviewWidth * (1.0f - depth);
	
			float per = 0.95f;
			float perInv = 1.0f - per;
			//Y,Z は (x1,y1)と(x2,y2)を対角とする矩形のコーナー座標を表す
			//コーナー座標の順番は以下とする
			//0 ------ 1
			//|        |
			//|        |
			//3 ------ 2
			fy[0] = fy[3] = x1;
			fy[1] = fy[2] = x2;
			// Back corners are inset 5% from each side; x1 100 and x2 200 give 105 and 195.
			fy[4] = fy[7] = per*x1 + perInv*x2;
			fy[5] = fy[6] = perInv*x1 + per*x2;
				
			fz[0] = fz[1] = -y1;
			fz[2] = fz[3] = -y2;
			fz[4] = fz[5] = -y1*per + (-y2)*perInv;
			fz[6] = fz[7] = -y1*perInv + (-y2)*per;
					
			/// 顔向きを取得して、回転行列を作成する
			float cosRoll = (float) Math.cos(areaInfo.angle.roll);
			float sinRoll = (float) Math.sin(areaInfo.angle.roll);
					
			float cosPitch = (float) Math.cos(areaInfo.angle.pitch);
			float sinPitch = (float) Math.sin(areaInfo.angle.pitch);
					
			float cosYaw = (float) Math.cos(areaInfo.angle.yaw);
			float sinYaw = (float) Math.sin(areaInfo.angle.yaw);
					
			// Only two rows are built, giving new screen x and new Z; the depth row is not needed
			// because projection discards it.
			float Rot00 = cosYaw*cosRoll + sinYaw*sinPitch*sinRoll;
			float Rot01 = -cosYaw*sinRoll + sinYaw*sinPitch*cosRoll;
			float Rot02 = sinYaw*cosPitch;
	
			float Rot10 = cosPitch*sinRoll;
			float Rot11 = cosPitch*cosRoll;
			float Rot12 = -sinPitch;			
			
			
			int fx2[] = new int[8];
			int fy2[] = new int[8];
			for(int i=0;i<8;i++) {
				/// 顔向きで原点を基準に回転させる
				float rotatePointX = fx[i]-originX;
				float rotatePointY = fy[i]-originY;
				float rotatePointZ = fz[i]-originZ;
				
				float rotateLocalCoord = Rot02*rotatePointX + Rot00*rotatePointY + Rot01*rotatePointZ;
				float rotateFront = Rot12*rotatePointX + Rot10*rotatePointY + Rot11*rotatePointZ;
				
				fy[i] = rotateLocalCoord + originY;
				fz[i] = rotateFront + originZ;				

				/// 2D座標系へ射影する
				fx2[i] = (int) fy[i];
				fy2[i] = (int) -fz[i];//Z軸反転
			}		
			
			ln.setColor(Color.DKGRAY);		
			// Back edges are drawn dark grey only on the sides the signs of pitch and yaw expose,
			// connecting edges yellow likewise, and the front rectangle always green.
			if(0.0f<=areaInfo.angle.pitch) canvas.drawLine(fx2[4], fy2[4], fx2[5], fy2[5], ln);
			if(areaInfo.angle.yaw<0.0f) canvas.drawLine(fx2[5], fy2[5], fx2[6], fy2[6], ln);
			if(areaInfo.angle.pitch<0.0f) canvas.drawLine(fx2[6], fy2[6], fx2[7], fy2[7], ln);
			if(0.0f<=areaInfo.angle.yaw) canvas.drawLine(fx2[7], fy2[7], fx2[4], fy2[4], ln);	
			ln.setColor(Color.YELLOW);		
			if(0.0f<=areaInfo.angle.yaw || 0.0f<=areaInfo.angle.pitch) canvas.drawLine(fx2[0], fy2[0], fx2[4], fy2[4], ln);
			if(areaInfo.angle.yaw<0.0f || 0.0f<=areaInfo.angle.pitch) canvas.drawLine(fx2[1], fy2[1], fx2[5], fy2[5], ln);
			if(areaInfo.angle.yaw<0.0f || areaInfo.angle.pitch<0.0f) canvas.drawLine(fx2[2], fy2[2], fx2[6], fy2[6], ln);
			if(0.0f<=areaInfo.angle.yaw || areaInfo.angle.pitch<0.0f) canvas.drawLine(fx2[3], fy2[3], fx2[7], fy2[7], ln);
			ln.setColor(Color.GREEN);
			canvas.drawLine(fx2[0], fy2[0], fx2[1], fy2[1], ln);
			canvas.drawLine(fx2[1], fy2[1], fx2[2], fy2[2], ln);
			canvas.drawLine(fx2[2], fy2[2], fx2[3], fy2[3], ln);
			canvas.drawLine(fx2[3], fy2[3], fx2[0], fy2[0], ln);							
		}
	
		/**
		 * Also fills the outer two-slot thumbnail array with nulls; the FaceDetector constructor
		 * creates this view first, so the array exists before any worker runs.
		 */
		public DebugView( Context context ) {
			super( context );
			paint_gray_.setColor(Color.LTGRAY);
			paint_gray_.setStyle(Paint.Style.FILL);	

			mUserFaceList = new Bitmap[2];
			for (int i=0;i<2;i++) {
				mUserFaceList[i] = null;
			}
		}


		//=========================================
		@Override
		protected void onDraw( Canvas canvas ) {			
			super.onDraw( canvas );

			// Nothing is drawn until the engine has produced face data.
			if ( mSBAResult.faceResult.data == null ) return;
			
			for (int i=0;i<mSBAResult.faceResult.data.length;i++) {
				AreaInfo areaInfo = mSBAResult.faceResult.data[i].areaInfo;
				float x1 = areaInfo.x * mDefPreviewWidth;
				float y1 = areaInfo.y * mDefPreviewHeight;
				// x2 and y2 are face width and height in default-preview pixels, not corners; each
				// part is marked as a 6 px cross at x1 + part.x*x2.
				float x2 = areaInfo.width * mDefPreviewWidth;
				float y2 = areaInfo.height * mDefPreviewHeight;
				
				drawFaceRect(canvas, areaInfo);
				
				canvas.drawText("id:"+mSBAResult.faceResult.data[i].identData.userID + " score:"+mSBAResult.faceResult.data[i].identData.similarityScore, x1, y1-10, paint_);
				
				// Parts and attribute bars are drawn only when the engine located the face parts.
				if (areaInfo.parts.isPartsLocated!=0) {
					paint_.setColor(Color.CYAN);
					canvas.drawLine(x1+areaInfo.getReye().x*x2-3,y1+areaInfo.getReye().y*y2,
							x1+areaInfo.getReye().x*x2+3,y1+areaInfo.getReye().y*y2, paint_);
					canvas.drawLine(x1+areaInfo.getReye().x*x2,y1+areaInfo.getReye().y*y2-3,
							x1+areaInfo.getReye().x*x2,y1+areaInfo.getReye().y*y2+3, paint_);
					canvas.drawLine(x1+areaInfo.getLeye().x*x2-3,y1+areaInfo.getLeye().y*y2,
							x1+areaInfo.getLeye().x*x2+3,y1+areaInfo.getLeye().y*y2, paint_);
					canvas.drawLine(x1+areaInfo.getLeye().x*x2,y1+areaInfo.getLeye().y*y2-3,
							x1+areaInfo.getLeye().x*x2,y1+areaInfo.getLeye().y*y2+3, paint_);
					canvas.drawLine(x1+areaInfo.getNose().x*x2-3,y1+areaInfo.getNose().y*y2,
							x1+areaInfo.getNose().x*x2+3,y1+areaInfo.getNose().y*y2, paint_);
					canvas.drawLine(x1+areaInfo.getNose().x*x2,y1+areaInfo.getNose().y*y2-3,
							x1+areaInfo.getNose().x*x2,y1+areaInfo.getNose().y*y2+3, paint_);
					canvas.drawLine(x1+areaInfo.getCmouth().x*x2-3,y1+areaInfo.getCmouth().y*y2,
							x1+areaInfo.getCmouth().x*x2+3,y1+areaInfo.getCmouth().y*y2, paint_);
					canvas.drawLine(x1+areaInfo.getCmouth().x*x2,y1+areaInfo.getCmouth().y*y2-3,
							x1+areaInfo.getCmouth().x*x2,y1+areaInfo.getCmouth().y*y2+3, paint_);			

					paint_.setStyle(Paint.Style.FILL);
					// Bars start 3 px below the box, each 8 px tall and 10 px apart, with labels
					// 50 px left of the box and avx at the box's horizontal centre.
					float avx = x1 + x2*0.5f;
					float avy = y1+y2 + 3;
					float xm = x1 - 50;
					float ym = avy+8;
					float width = 8;
					
					AttributeScores a = areaInfo.getAttribute();
					
					paint_.setColor(Color.MAGENTA);
					// Scores are multiplied by 0.01, so 100 fills the full face-width bar; smile
					// 80 on a 100 px face fills 80 px.
					float smiley = (float)a.smile*0.01f;
					canvas.drawText("Smile:", xm, ym, paint_);
					canvas.drawRect(x1, avy, x1+x2, avy+width, paint_gray_);
					canvas.drawRect(x1, avy, x1+x2*smiley, avy+width, paint_);
					avy+=10;
					ym+=10;

					paint_.setColor(Color.YELLOW);
					// Centred bars: the score minus 50 grows right of centre when positive and
					// left when negative; gender 30 on 100 px spans avx-20 to avx.
					float gender = (float)a.gender*0.01f-0.5f;
					canvas.drawText("Gender:", xm, ym, paint_);
					canvas.drawRect(x1, avy, x1+x2, avy+width, paint_gray_);
					if (gender>0) {
						canvas.drawRect(avx, avy, avx+x2*gender, avy+width, paint_);
					} else {
						canvas.drawRect(avx+x2*gender, avy, avx, avy+width, paint_);
					}
					avy+=10;
					ym+=10;
					
					paint_.setColor(Color.BLUE);
					float baby = (float)a.baby*0.01f-0.5f;
					canvas.drawText("Baby:", xm, ym, paint_);
					canvas.drawRect(x1, avy, x1+x2, avy+width, paint_gray_);
					if (baby>0) {
						canvas.drawRect(avx, avy, avx+x2*baby, avy+width, paint_);
					} else {
						canvas.drawRect(avx+x2*baby, avy, avx, avy+width, paint_);
					}
					avy+=10;
					ym+=10;

					paint_.setColor(Color.BLUE);
					float adult = (float)a.adult*0.01f-0.5f;
					canvas.drawText("Adult:", xm, ym, paint_);
					canvas.drawRect(x1, avy, x1+x2, avy+width, paint_gray_);
					if (adult>0) {
						canvas.drawRect(avx, avy, avx+x2*adult, avy+width, paint_);
					} else {
						canvas.drawRect(avx+x2*adult, avy, avx, avy+width, paint_);
					}
					avy+=10;
					ym+=10;

					paint_.setColor(Color.BLUE);
					float elder = (float)a.elder*0.01f-0.5f;
					canvas.drawText("Elder:", xm, ym, paint_);
					canvas.drawRect(x1, avy, x1+x2, avy+width, paint_gray_);
					if (elder>0) {
						canvas.drawRect(avx, avy, avx+x2*elder, avy+width, paint_);
					} else {
						canvas.drawRect(avx+x2*elder, avy, avx, avy+width, paint_);
					}
					avy+=10;
					ym+=10;

					
					paint_.setColor(Color.GREEN);
					float leye = (float)a.leyeopen*0.01f;
					canvas.drawText("LEyeOp:", xm, ym, paint_);
					canvas.drawRect(x1, avy, x1+x2, avy+width, paint_gray_);
					canvas.drawRect(x1, avy, x1+x2*leye, avy+width, paint_);
					avy+=10;
					ym+=10;
					
					paint_.setColor(Color.GREEN);
					float reye = (float)a.reyeopen*0.01f;
					canvas.drawText("REyeOp:", xm, ym, paint_);
					canvas.drawRect(x1, avy, x1+x2, avy+width, paint_gray_);
					canvas.drawRect(x1, avy, x1+x2*reye, avy+width, paint_);
					avy+=10;
					ym+=10;
					
					paint_.setColor(Color.CYAN);
					float cglasses = (float)a.glasses*0.01f;
					canvas.drawText("Glasses:", xm, ym, paint_);
					canvas.drawRect(x1, avy, x1+x2, avy+width, paint_gray_);
					canvas.drawRect(x1, avy, x1+x2*cglasses, avy+width, paint_);	

				}
			}
			
			// Draws up to two thumbnails, one per user slot, 200 px apart at y = 500.
			for (int i=0;i<2;i++) {
				if (mUserFaceList[i] != null) {
					canvas.drawBitmap(mUserFaceList[i], i*50*4, 500, paint_);
				}
			}
		}

	};


	/****************************************************
	 * 
	 * 非同期顔認識スレッド
	 * 
	 * グレイ画像を顔認識エンジンに処理させる
	 * 
	 * 処理完了後はハンドラに処理完了を送る。
	 *
	 */
	private class FaceThread extends Thread {
		private Handler handler_;
		public FaceThread( Handler handler ) {
			handler_ = handler;
		}


		@Override
		public void run() {
			/// SBA実行
			long time1 = SystemClock.uptimeMillis();	// 実行開始時刻
			
			try {
				Result result = new Result( );
				// Reads the buffer filled by updateImage before this thread started. Exceptions
				// are printed and the thread goes on, so the busy flag is still cleared.
				mSBA.putImage( m_grayByteBuffer, mFrame, result );
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			long time2 = SystemClock.uptimeMillis();	// 実行終了時刻
			mSBAProcessTime = time2-time1;
			/// 処理時間を出力
			Log.d("SBA", "Java Process Time:"+mSBAProcessTime);

			/// 5フレーム毎に登録ユーザー一覧を更新
			if ( (mProcessedFrame%5 == 0) ) {
				// Refresh runs on processed frames 0, 5, 10 and so on; the old list is kept for
				// comparison.
				UserList preUserList = mUserList;
				mUserList = new UserList( );
				mSBA.getUserList( mUserList );

				//顔認識データを登録・削除
				for (int i=0; (i<mUserList.size)&&(i<preUserList.size);i++) {
					UserData userData = mUserList.data[i];
					// Slots are compared only up to the shorter list. A changed registration time
					// marks a change: a negative userID clears the previous user's thumbnail,
					// otherwise a square greyscale bitmap is built from pFaceImage.
					if (preUserList.data[i].regSystemtime != userData.regSystemtime) {
						if (userData.userID<0) {
							mUserFaceList[preUserList.data[i].userID] = null;
						} else {
							int whLn =userData.faceImagePixLen;
							int z = 0;
							mUserFaceList[userData.userID] = Bitmap.createBitmap(whLn,whLn, Bitmap.Config.RGB_565);
							for(int y=0;y<whLn;y++) {
								for(int x=0;x<whLn;x++) {
									// Java bytes are signed, so adding 256 maps -128..-1 to
									// 128..255; -1 becomes 255.
									int p=userData.pFaceImage[z++]; if ( p<0 ) p+=256;
									mUserFaceList[userData.userID].setPixel(x,y,Color.rgb(p,p,p));
								}
							}
						}
					}
				}
			}
			// Incremented after the check, so the first processed frame always refreshes the list.
			mProcessedFrame++;


			handler_.post( new Runnable() {

				@Override
				public void run() {
					// Runs on the handler's thread; clearing the flag lets the next updateImage
					// start a worker, and invalidate redraws with the latest result.
					mIsFaceThreadWorking = false;
					mDebugView.invalidate();
				}
			} );
		}
	}

}
