/*
 * Turns face-detection results into framing guidance for a camera preview. A FaceDetector built in
 * the constructor receives preview frames through updateFrame and calls back the inner listener.
 * That listener compares the faces with the targets set by one of the three start modes and sends
 * instructions such as tilt, move closer or fixed to a PortraitNaviListener. setPreviewSize must
 * run before a start method, because the start logic and the guide rectangles read the stored
 * preview size. Face coordinates are treated as fractions of the preview and are scaled by the
 * default preview size before every comparison.
 */
package com.draratro.nui.portraitnavi;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.draratro.sba.FaceData;

import java.util.ArrayList;

public class PortraitNaviEngine {
	
	protected static final String TAG = "PORTRAIT_ENGINE";

	/**
	 * Size of the guide rectangle arrays; setFaceRect only fills index 0.
	 */
	public static final int MAX_FACE_NUM = 2;
	
	/**
	 * Milliseconds without any face before onNotFind is sent.
	 */
	private static final long DUR_NO_PERSON = 6000;
	
	/**
	 * Results of isPointInside: inside the band, or which limit the point has passed.
	 */
	private static final int IS_INSIDE = 0;
	private static final int IS_LEFT = 1;
	private static final int IS_RIGHT = 2;
	private static final int IS_UPPER = 3;
	private static final int IS_LOWER = 4;
	
	
	private int mDefPreviewWidth = 0;
	private int mDefPreviewHeight = 0;
	/**
	 * start swaps width and height here in portrait, so isPointInside measures its limits along
	 * the rotated axes; the default size keeps the frame orientation and is used to scale face
	 * coordinates.
	 */
	private int mCurPreviewWidth = 0;
	private int mCurPreviewHeight = 0;
	
	/**
	 * Number of faces the current mode waits for: 1 in single mode, 2 in duet and couple mode.
	 */
	private int mFaceNumSettled = 0 ;
	
	/**
	 * Copy of the last result that had enough faces; while it is non-empty, the next null result
	 * restarts the no-face timer.
	 */
	private ArrayList<FaceData> mLastFaceArray = new ArrayList<FaceData>();
	
	/**
	 * Guide rectangles in default-preview pixels: min and max bound the allowed face size, and
	 * center is the area the face center must fall in.
	 */
	private Rect[] mFaceRectMin = new Rect[MAX_FACE_NUM];
	private Rect[] mFaceRectMax = new Rect[MAX_FACE_NUM];
	private Rect[] mFaceRectCenter = new Rect[MAX_FACE_NUM];
	
	/**
	 * Holds br_non_portrait from start and selects which axis counts as horizontal in every check.
	 */
	private boolean mIsLandscape = false;
	/**
	 * Start of the current no-face interval in milliseconds, or 0 when no interval is being timed.
	 */
	private long mFaceDetectionStartTimestamp = 0;
	/**
	 * When false, onFixed is sent as soon as enough faces are seen, with no position checks.
	 */
	private boolean mFrameFlg = false;
	
	/**
	 * Couple-mode band widths as fractions of the preview, used for the pair center and for each
	 * face's position.
	 */
	private float mWidthRatio = 0;
	private float mHeightRatio = 0;
	private float mClosingRatio = 0;
	
    private PortraitNaviListener mListener;
    
	public PortraitNaviEngine(Context context) {
		// mFaceDetectionListener is assigned by its field initializer, which runs before this
		// body, so it is already non-null here.
		mFaceDetector = new FaceDetector(context);
		mFaceDetector.setListener(mFaceDetectionListener);
		
		// All entries are created so that none is null, even though only index 0 is written later.
		for (int i = 0; i < MAX_FACE_NUM; ++i) {
			mFaceRectMin[i] = new Rect();
			mFaceRectMax[i] = new Rect();
			mFaceRectCenter[i] = new Rect();
		}
	}
	
	public void setListener(PortraitNaviListener listener) {
		mListener = listener;
	}
	
	public void setPreviewSize(int w, int h) {
		
		if(mFaceDetector != null) {
			mFaceDetector.initSBA(w, h);
		}
		
		// Both sizes start out equal; start swaps the current size for portrait.
		mCurPreviewWidth = mDefPreviewWidth = w;
		mCurPreviewHeight = mDefPreviewHeight = h;
	}

    // １人の顔を枠に合わせるナビ
    public void startSingleMode(float min_w_ratio, float min_h_ratio, float max_w_ratio, float max_h_ratio, boolean br_non_portrait) {
    	start(1, br_non_portrait);
    	mFrameFlg = true;
    	// The rectangles are built from the default preview size, so with a size of zero every
    	// rectangle collapses to zero.
    	setFaceRect(min_w_ratio, min_h_ratio, max_w_ratio, max_h_ratio);
    }

    // ２人の顔が揃えばすぐに確定するナビ
    public void startDuetMode(boolean br_non_portrait) {
    	start(2, br_non_portrait);
    	// With no frame check, the detection callback sends onFixed once two or more faces are
    	// seen.
    	mFrameFlg = false;
    }
    
    // ２人の位置と近さをナビするナビ
    public void startCoupleMode(float width_ratio, float height_ratio, float closing_ratio, boolean br_non_portrait) {
    	mWidthRatio = width_ratio;
    	mHeightRatio = height_ratio;
    	mClosingRatio = closing_ratio;
    	start(2, br_non_portrait);
    	mFrameFlg = true;
    }
    
    private void start(int num, boolean br_non_portrait) {
    	
    	mFaceNumSettled = num;
    	mIsLandscape = br_non_portrait;
    	
    	if(br_non_portrait) {
    		mCurPreviewWidth = mDefPreviewWidth;
    		mCurPreviewHeight = mDefPreviewHeight;
    	}else{
    		// In portrait the current size is the default size rotated, so 640x480 becomes
    		// 480x640.
    		mCurPreviewWidth = mDefPreviewHeight;
    		mCurPreviewHeight = mDefPreviewWidth;
    	}
    	
		// Clearing the cache stops a later null result from restarting the timer until a settled
		// result is seen again.
		mLastFaceArray.clear();
		if(mFaceDetector != null) {
			mFaceDetector.startSBA(mCurPreviewWidth, mCurPreviewHeight, mIsLandscape);
			// Starts the 6-second window after which onNotFind is sent if no face turns up.
			mFaceDetectionStartTimestamp = System.currentTimeMillis();
		} 
    }
    
	public void updateFrame(byte[] applicationData) {
		
		if (mFaceDetector != null) {
			// The detector receives both the frame's own size and the rotated size.
			mFaceDetector.updateImage(applicationData, mDefPreviewWidth, mDefPreviewHeight, mCurPreviewWidth, mCurPreviewHeight);
		}
	}
	
	public void stop() {
		// Zero stops the no-face timer, so no onNotFind follows from time spent before stop.
		mFaceDetectionStartTimestamp = 0;
		if(mFaceDetector != null) {
			mFaceDetector.stopSBA();
		}
	}

	public FaceDetector.DebugView getDebugView() {
		
		return (mFaceDetector != null)? mFaceDetector.getDebugView():null;
	}
	
	/*
	 * @params float min_w_ratio, float min_h_ratio, float max_w_ratio, float max_h_ratio
	 *  画面サイズに対する比率で指定
	 * 
	 * */
	private void setFaceRect(float min_w_ratio, float min_h_ratio, float max_w_ratio, float max_h_ratio) {
		
		// min_w_ratio and min_h_ratio give the left and top edges of the min rectangle, and
		// max_w_ratio and max_h_ratio its right and bottom edges. Example at 640x480 with 0.25 and
		// 0.75 on both axes: min is (160,120)-(480,360).
		int min_w_ratio_int = (int)((max_w_ratio - min_w_ratio) * mDefPreviewWidth); 
		int min_h_ratio_int = (int)((max_h_ratio - min_h_ratio) * mDefPreviewHeight);
		int min_w_ratio_l = (int)(min_w_ratio * mDefPreviewWidth);
		int min_h_ratio_t = (int)(min_h_ratio * mDefPreviewHeight);
		
		int i = 0;
		mFaceRectMin[i].left = min_w_ratio_l;
		mFaceRectMin[i].top = min_h_ratio_t;
		mFaceRectMin[i].right = mFaceRectMin[i].left + min_w_ratio_int;
		mFaceRectMin[i].bottom = mFaceRectMin[i].top + min_h_ratio_int;
		
		Log.d(TAG, "mFaceRectMin:" + mFaceRectMin[i].left + " " + mFaceRectMin[i].top + " " + mFaceRectMin[i].right + " " + mFaceRectMin[i].bottom + " ");
		
		// The max rectangle is 1.2 times the min size and grows equally around the same center; in
		// the example it is 384x288 at (128,96)-(512,384).
		int max_w_ratio_i = (int)(min_w_ratio_int * 1.2f);
		int max_h_ratio_i = (int)(min_h_ratio_int * 1.2f);
		int max_w_ratio_l = min_w_ratio_l - (max_w_ratio_i - min_w_ratio_int) / 2;
		int max_h_ratio_t = min_h_ratio_t - (max_h_ratio_i - min_h_ratio_int) / 2;
		
		mFaceRectMax[i].left = max_w_ratio_l;
		mFaceRectMax[i].top = max_h_ratio_t;
		mFaceRectMax[i].right = mFaceRectMax[i].left + max_w_ratio_i;
		mFaceRectMax[i].bottom = mFaceRectMax[i].top + max_h_ratio_i;
		
		// The center rectangle is half the min size around the same center. In the example it is
		// (240,180)-(400,300), because subtracting a negative half-difference moves the left edge
		// right.
		int w = (int)(min_w_ratio_int * 0.5f);
		int h = (int)(min_h_ratio_int * 0.5f);
		int l = min_w_ratio_l - (w - min_w_ratio_int) / 2;
		int t = min_h_ratio_t - (h - min_h_ratio_int) / 2;
		
		mFaceRectCenter[i].left = l;
		mFaceRectCenter[i].top = t;
		mFaceRectCenter[i].right = mFaceRectCenter[i].left + w;
		mFaceRectCenter[i].bottom = mFaceRectCenter[i].top + h;
	}

	// 画面内に２人の中心を合わせる
	private boolean naviPairFacesToCenter(FaceData face_l, FaceData face_r, float ratio_w, float ratio_h) {
		
		boolean result = false;
		//２人の顔認識の矩形を囲う矩形を求める。
		// 矩形の中心
		int out_rect_cx = (int)((face_l.areaInfo.x + (face_r.areaInfo.x + face_r.areaInfo.width)) / 2.0f * mDefPreviewWidth);
		// 矩形の上
		float out_rect_t = face_l.areaInfo.y;
		if(out_rect_t > face_r.areaInfo.y) out_rect_t = face_r.areaInfo.y;
		// 矩形の下
		float out_rect_b = face_l.areaInfo.y + face_l.areaInfo.height;
		if(out_rect_b < face_r.areaInfo.y + face_r.areaInfo.height) out_rect_b = face_r.areaInfo.y + face_r.areaInfo.height;
		//矩形の中心
		int out_rect_cy = (int)((out_rect_t + out_rect_b) / 2.0f *mDefPreviewHeight);
		
		Log.d(TAG, " out_rect_cx:" + out_rect_cx + " out_rect_cy:" + out_rect_cy + " ratio_w:" + ratio_w + " ratio_h:" + ratio_h);
		
		// A point left of the band asks the user to tilt right, and so on for each side; only the
		// first limit crossed is reported, and true means inside.
		int rtn = isPointInside(out_rect_cx, out_rect_cy, ratio_w, ratio_h);
		if(rtn == IS_LEFT) {
			mListener.onTiltRight();	
		}
		else if(rtn == IS_RIGHT) {
			mListener.onTiltLeft();	
		}
		else if(rtn == IS_UPPER) {
			mListener.onTiltUp();	
		}
		else if(rtn == IS_LOWER) {
			mListener.onTiltDown();	
		}else { 
			result = true;
		}
		
		return result;
	}

	// 画面内に１人されているか確認
	// 画面の中心からのずれ具合だけを見る
	private boolean isOneFaceToCenter(FaceData face, float center_ratio) {
		
		boolean result = true;
		// Passing 0 as the other ratio turns that axis off in isPointInside, so only x is checked
		// in landscape and only y in portrait.
		int face_cx = (int)((face.areaInfo.x + face.areaInfo.width / 2.0f) * mDefPreviewWidth);
		int face_cy = (int)((face.areaInfo.y + face.areaInfo.height / 2.0f) * mDefPreviewHeight);
		
		// With center_ratio 0.5 and a 640-wide landscape preview, face_cx must lie in 160..480.
		if(mIsLandscape) {
			if(isPointInside(face_cx, 0, center_ratio, 0) != IS_INSIDE){
				result = false;
			}
		}else {
			if(isPointInside(0, face_cy, center_ratio, 0) != IS_INSIDE){
				result = false;
			}
		}

		return result;
	}

	// ユーザーが画面内にいるかを判定する
	// ratio_wが-1の場合左右のナビを行わない
	// ratio_hが-1の場合上下のナビを行わない
	private int isPointInside(int x, int y, float ratio_w, float ratio_h) {
		int direction = IS_LEFT;
		
		// Each limit pair is a band of the given fraction centered on the current preview: a ratio
		// of 0.5 on a width of 640 gives 160..480. An axis is checked only when its ratio is above
		// 0, so -1 or 0 turns it off.
		int limit_l = (int)(mCurPreviewWidth * (0.5f - ratio_w / 2f));
		int limit_r = (int)(mCurPreviewWidth * (ratio_w / 2f + 0.5f));
		int limit_t = (int)(mCurPreviewHeight * (0.5f - ratio_h / 2f));
		int limit_b = (int)(mCurPreviewHeight * (ratio_h / 2f + 0.5f));
	
		if(mIsLandscape == false) {
			// In portrait the width limits are swapped and compared with y, and the height limits
			// are compared with x: y above limit_l gives IS_LEFT, and y below limit_r gives
			// IS_RIGHT.
			limit_l = (int)(mCurPreviewWidth * (ratio_w / 2f + 0.5f));
			limit_r = (int)(mCurPreviewWidth * (0.5f - ratio_w / 2f));
			limit_t = (int)(mCurPreviewHeight * (0.5f - ratio_h / 2f));
			limit_b = (int)(mCurPreviewHeight * (ratio_h / 2f + 0.5f));
		}
		
		if(mIsLandscape) {
			// Horizontal limits are tested first, so a point outside on both axes reports only
			// left or right.
			if(ratio_w > 0 && x < limit_l) {
				direction = IS_LEFT;	
				Log.d(TAG, "IS_LEFT | limit_l:"+ limit_l + " limit_r:" + limit_r +" x:" + x + " y:" + y);
			}
			else if(ratio_w > 0 && x > limit_r) {
				direction = IS_RIGHT;
				Log.d(TAG, "IS_RIGHT | limit_l:"+ limit_l + " limit_r:" + limit_r +" x:" + x + " y:" + y);
			}
			else if(ratio_h > 0 && y < limit_t) {
				direction = IS_UPPER;
			}
			else if(ratio_h > 0 && y > limit_b) {
				direction = IS_LOWER;
			}else direction = IS_INSIDE;
		}
		else {
			if(ratio_w > 0 && y > limit_l) {
				direction = IS_LEFT;	
			}
			else if(ratio_w > 0 && y < limit_r) {
				direction = IS_RIGHT;
			}
			else if(ratio_h > 0 && x < limit_t) {
				direction = IS_UPPER;
			}
			else if(ratio_h > 0 && x > limit_b) {
				direction = IS_LOWER;
			}
			else direction = IS_INSIDE;
		}

		return direction;
	}
	
	// 画面内に１人されているか確認
	private boolean isInside(FaceData face, Rect guide_center, Rect guide_min, Rect guide_max) {
		
		boolean result = false;
		
		if(face != null &&  guide_min != null && guide_max != null) {

			// At most one instruction is sent: the first failing check, position first and then
			// size.
			int face_cx = (int)((face.areaInfo.x + face.areaInfo.width / 2.0f) * mDefPreviewWidth);
			int face_cy = (int)((face.areaInfo.y + face.areaInfo.height / 2.0f) * mDefPreviewHeight);
			
			// Face size is measured by its height in landscape and by its width in portrait.
			int face_h =  (int)(face.areaInfo.height * mDefPreviewHeight);
			
			int gap = 0;

			// With the setFaceRect example, a face centered at (300,200) passes the position
			// checks, but a height of 144 is below the min height of 240, so onBringCloser is
			// sent.
			if(mIsLandscape) {
				if(face_cx < guide_center.left) {
					mListener.onTiltRight();	
					gap = Math.abs(face_cx - guide_center.left);
				}
				else if(face_cx > guide_center.right) {
					mListener.onTiltLeft();	
					gap = Math.abs(face_cx - guide_center.right);
				}
				else if(face_cy < guide_center.top) {
					mListener.onTiltUp();	
					gap = Math.abs(face_cy - guide_center.top);
				}
				else if(face_cy > guide_center.bottom) {
					mListener.onTiltDown();	
					gap = Math.abs(face_cy - guide_center.bottom);
				}
				else if(face_h > guide_max.height()) {
					mListener.onPutFurther();	
					gap = Math.abs(face_h - guide_max.height());
				}
				else if(face_h < guide_min.height()) {
					mListener.onBringCloser();	
					gap = Math.abs(face_h - guide_min.height());
				}
			}else {
				
				face_h =  (int)(face.areaInfo.width * mDefPreviewWidth);
				
				//縦
				if(face_cy > guide_center.bottom) {
					mListener.onTiltRight();	
					gap = Math.abs(face_cy - guide_center.bottom);
				}
				else if(face_cy < guide_center.top) {
					mListener.onTiltLeft();	
					gap = Math.abs(face_cy - guide_center.top);
				}
				else if(face_cx < guide_center.left) {
					mListener.onTiltUp();	
					gap = Math.abs(face_cx - guide_center.left);
				}
				else if(face_cx > guide_center.right) {
					mListener.onTiltDown();	
					gap = Math.abs(face_cx - guide_center.right);
				}
				else if(face_h > guide_max.height()) {
					mListener.onPutFurther();	
					gap = Math.abs(face_h - guide_max.height());
				}
				else if(face_h < guide_min.height()) {
					mListener.onBringCloser();	
					gap = Math.abs(face_h - guide_min.height());
				}
			}
			
			// Every comparison above is strict, so any failed check leaves gap positive; gap stays
			// 0 only when all checks pass.
			if(gap <= 0) result = true;
		}
		
		return result;
	}
	
	//２人の間隔を合わせる
	private boolean naviPairDistance(FaceData face_l, FaceData face_r, Rect guide_l, Rect guide_r) {
		boolean result = false;

		if(face_l != null && face_r != null && guide_l != null && guide_r != null) {

			//guide
			float guide_dis = Math.abs((float)(guide_r.left - guide_l.left)) / guide_l.width();
			float face_dis = Math.abs(face_r.areaInfo.x - face_l.areaInfo.x) / face_l.areaInfo.width;
			
			if(mIsLandscape == false) {
				guide_dis = Math.abs((float)(guide_r.top - guide_l.top)) / guide_l.height();
				face_dis = Math.abs(face_r.areaInfo.y - face_l.areaInfo.y) / face_l.areaInfo.height;
			}

			if(face_dis - guide_dis > 0.1f) {
				mListener.onGetCloser();
			}else result = true;
		}
		
		return result;
	}
	
	private FaceDetector mFaceDetector; 
	private FaceDetector.Listener mFaceDetectionListener = new FaceDetector.Listener() {

		@Override
		public void onFaceDetection(FaceData[] faceArray) {
			
			// Without a registered PortraitNaviListener, results are dropped, including timer
			// updates.
			if(mListener != null) {
				
				if(faceArray == null) {
					// 計測開始から6秒たったらnon detectionイベントを送る
					 if(mFaceDetectionStartTimestamp > 0)
					 {
						 // onNotFind is sent once per absence, because the timestamp is reset to 0
						 // right after it.
						 if(System.currentTimeMillis() - mFaceDetectionStartTimestamp > DUR_NO_PERSON) {
							 mListener.onNotFind();
							 mFaceDetectionStartTimestamp = 0;
						 }
					 }
					 
					 // 一度でもはまっていたら最後のポジションをキャッシュしている。
					 if(mFaceDetectionStartTimestamp == 0 && mLastFaceArray.size() > 0) {
						 // 顔がなくなってからの時間を図り始める
						 mFaceDetectionStartTimestamp = System.currentTimeMillis();
						 // After a settled result, the first null result starts the no-face timer;
						 // clearing the cache makes this happen only once.
						 mLastFaceArray.clear();
					 }
			
				}else{
					
					// Every non-null result is forwarded, whether or not enough faces are present.
					mListener.onUpdateFace(faceArray);
					
					// Extra faces also count, but the pair checks use only the first two.
					if(faceArray.length >= mFaceNumSettled) {
						
						mLastFaceArray.clear();
						for(int i = 0; i < faceArray.length; i++) {
								mLastFaceArray.add(faceArray[i]);
						}
						// The no-face timer restarts from the first result without them.
						mFaceDetectionStartTimestamp = 0;

						if(mFrameFlg == false) {
							mListener.onFixed();
							return;
						}

						if(mFaceNumSettled == 1) {
							if(isInside(faceArray[0], mFaceRectCenter[0], mFaceRectMin[0], mFaceRectMax[0])) {
								mListener.onFixed();
					         }
						}
						else if(mFaceNumSettled == 2) {
							
							FaceData face_l = faceArray[0];
							FaceData face_r = faceArray[1];

							// face_l is the face with the smaller x in landscape and the larger y
							// in portrait, matching the rotated axes in isPointInside.
							if(mIsLandscape) {
								if(faceArray[0].areaInfo.x > faceArray[1].areaInfo.x) {
									face_l = faceArray[1];
									face_r = faceArray[0];
								}
							}else {
								
								if(faceArray[0].areaInfo.y < faceArray[1].areaInfo.y) {
									face_l = faceArray[1];
									face_r = faceArray[0];
								}
							}
							
							// 画面中央に２人を合わせる
							if(naviPairFacesToCenter(face_l, face_r, mWidthRatio, mHeightRatio)) {
								// ２人を近さを合わせる
								if(isOneFaceToCenter(face_l, mClosingRatio) && isOneFaceToCenter(face_r, mClosingRatio)) {
									// Reached when the pair's center is inside the band and both
									// faces lie within mClosingRatio along the axis they are
									// spread on; otherwise they are asked to get closer.
									mListener.onFixed();
								}else {
									mListener.onGetCloser();
								}
							}
						}
					}
					else {
						// Too few faces is reported only in two-face modes: one missing gives
						// onNotFindOneOfYou and none gives onNotFind. Single mode sends nothing
						// here, and this branch leaves the no-face timer untouched.
						if(mFaceNumSettled == 2) {
							if(mFaceNumSettled - faceArray.length == 1) {
								mListener.onNotFindOneOfYou();	
							}
							else {
								mListener.onNotFind();	
							}
						}
					}
				}
			}
		}
	};
}
