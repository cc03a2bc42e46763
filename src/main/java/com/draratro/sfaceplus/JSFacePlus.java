/*
 * Wraps a native face engine behind one handle. A constructor loads the native library and creates
 * the engine, and finalize disposes the handle. Each public method checks its arguments, then
 * passes them with the handle to a static native method. Detection, landmark location and
 * feature-vector calls return results by filling caller-supplied objects such as FaceAreaArray and
 * FaceVectorData. Similarity, dimension and getFacialSubject return their results directly.
 */
package com.draratro.sfaceplus;

public class JSFacePlus {

	/**
	 * 0 means no engine was created. It stays 0 if the library fails to load.
	 */
	private long fHandle = 0;

	public JSFacePlus() {
		// A load failure is only printed to standard error. The constructor then returns normally
		// with fHandle still 0, so construction does not throw.
		try {
			System.loadLibrary("JSFacePlus");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
			return;
		}
		fHandle = create();
	}

    /**
     * Same as the no-argument constructor, but loads the library named by libname.
     */
    public JSFacePlus(String libname) {
		try {
			System.loadLibrary(libname);
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
            return;
		}
        fHandle = create();
    }


    @Override
	protected void finalize() {
		// Skips dispose when no engine was created, so a failed load never passes 0 to dispose.
		if (fHandle != 0)
			dispose(fHandle);
	}

	public int getFaceVectorDim() {
		return getFaceVectorDim(fHandle);
	}

    public void getEngineConfig( EngineConfig engineConfig ) {
		// Null is rejected before it reaches the native method. Each method below that takes
		// objects has a similar check.
		if (engineConfig == null)
			throw new IllegalArgumentException();
		getEngineConfig(engineConfig, fHandle);
    }
    
    public void setEngineConfig( EngineConfig engineConfig ) {
		if (engineConfig == null)
			throw new IllegalArgumentException();
		setEngineConfig(engineConfig, fHandle);
    }

	/**
	 * The int[] and byte[] overloads for detection, landmark location, feature vectors and local
	 * detection each map to their own native method. Width and height are not checked here.
	 */
	public void detectFace(int[] src, int src_w, int src_h, FaceAreaArray result) {
		if (src == null || result == null) {
			throw new IllegalArgumentException();
		}
		detectFace(src, src_w, src_h, result, fHandle);
	}

	public void allPartsLocate(int[] src, int src_w, int src_h, AreaInfo areaInfo, FaceAllParts allParts) {
		if (src == null || areaInfo == null || allParts == null) {
			throw new IllegalArgumentException();
		}
		allPartsLocate(src, src_w, src_h, areaInfo, allParts, fHandle);
	}

	/**
	 * 顔領域areaInfoの特徴ベクトルを計算してfvに格納します。
	 * fvの特徴ベクトル配列は必要に応じて次元数に合わせて確保し直します。
	 */
	public void makeFaceVector( int[] src, int src_w, int src_h, AreaInfo areaInfo, FaceVectorData fv ) {
		if ( src == null || areaInfo == null || fv == null ) {
			throw new IllegalArgumentException();
		}

		// Prepares fv before the native call. If the engine reports 256 and fv.vector has 128
		// bytes, a new 256-byte array replaces it and the old contents are dropped. A 256-byte
		// array is kept and reused.
		if ( fv.angle == null) {
			fv.angle = new AngleRadian();
		}
		int faceVectorDim = getFaceVectorDim(fHandle);
		if ( fv.vector == null || fv.vector.length != faceVectorDim ) {
			fv.vector = new byte[faceVectorDim];
		}

		makeFaceVector(src, src_w, src_h, areaInfo, fv, fHandle);
	}

	/**
	 * 二つの特徴ベクトルの類似度を計算します。
	 */
	public float calcSimilarity( FaceVectorData fv1, FaceVectorData fv2 ) {
		// Both vectors must match the engine's dimension exactly, so vectors of any other length
		// are rejected.
		int faceVectorDim = getFaceVectorDim(fHandle);

		if (fv1 == null || fv2 == null || fv1.angle == null || fv2.angle == null
				|| fv1.vector == null || fv2.vector == null
				|| fv1.vector.length != faceVectorDim || fv2.vector.length != faceVectorDim) {
			throw new IllegalArgumentException();
		}

		return calcSimilarity(fv1, fv2, fHandle);
	}
	
	public float calcSimilarity( FaceVectorArray fva1, FaceVectorArray fva2 ) {
		int faceVectorDim = getFaceVectorDim(fHandle);
		
		// Only the first element of each array is checked here; the remaining elements are passed
		// on unchecked.
		if (fva1 == null || fva2 == null 
				|| fva1.data == null || fva2.data == null 
				|| fva1.data[0].vector == null|| fva2.data[0].vector == null 
				|| fva1.data[0].vector.length != faceVectorDim || fva2.data[0].vector.length != faceVectorDim) {
			throw new IllegalArgumentException();
		}
		
		return calcSimilarity(fva1, fva2, fHandle);
	}

	/**
	 * Unlike detectFace, this also requires a reference FaceAreaArray, which is passed along with
	 * result.
	 */
	public void detectFaceLocal(int[] src, int src_w, int src_h, FaceAreaArray reference, FaceAreaArray result) {
		if (src == null || result == null || reference == null) {
			throw new IllegalArgumentException();
		}
		detectFaceLocal(src, src_w, src_h, reference, result, fHandle);
	}

	public void detectFace(byte[] src, int src_w, int src_h, FaceAreaArray result) {
		if (src == null || result == null) {
			throw new IllegalArgumentException();
		}
		detectFace(src, src_w, src_h, result, fHandle);
	}

	public void allPartsLocate(byte[] src, int src_w, int src_h, AreaInfo areaInfo, FaceAllParts allParts) {
		if (src == null || areaInfo == null || allParts == null) {
			throw new IllegalArgumentException();
		}
		allPartsLocate(src, src_w, src_h, areaInfo, allParts, fHandle);
	}

	public void makeFaceVector(byte[] src, int src_w, int src_h, AreaInfo areaInfo, FaceVectorData fv) {
		if (src == null || areaInfo == null || fv == null) {
			throw new IllegalArgumentException();
		}

		if ( fv.angle == null) {
			fv.angle = new AngleRadian();
		}
		int faceVectorDim = getFaceVectorDim(fHandle);
		if ( fv.vector == null || fv.vector.length != faceVectorDim ) {
			fv.vector = new byte[faceVectorDim];
		}

		makeFaceVector(src, src_w, src_h, areaInfo, fv, fHandle);
	}

	public void detectFaceLocal(byte[] src, int src_w, int src_h, FaceAreaArray reference, FaceAreaArray result) {
		if (src == null || result == null || reference == null) {
			throw new IllegalArgumentException();
		}
		detectFaceLocal(src, src_w, src_h, reference, result, fHandle);
	}
	
	/**
	 * Takes the width, height and a FaceAreaArray but no pixel buffer, and returns the
	 * JClemaFscCluster produced by the native call.
	 */
	public JClemaFscCluster getFacialSubject(int src_w, int src_h, FaceAreaArray reference) {
		if (reference == null) {
			throw new IllegalArgumentException();
		}
		return getFacialSubject(src_w, src_h, reference, fHandle);
	}

	/**
	 * All native methods are static and receive the handle explicitly, so fHandle is the only
	 * per-instance state.
	 */
	private static native long create();

	private static native void dispose(long handle);

	private static native int getFaceVectorDim(long handle);

	private static native void detectFace(int[] src, int src_w, int src_h, FaceAreaArray result, long handle);

	private static native void allPartsLocate(int[] src, int src_w, int src_h, AreaInfo areaInfo,
			FaceAllParts allParts, long handle);

	private static native void makeFaceVector(int[] src, int src_w, int src_h, AreaInfo areaInfo, FaceVectorData fv,
			long handle);

	 private static native float calcSimilarity(FaceVectorData fv1, FaceVectorData fv2, long handle);

	 private static native float calcSimilarity(FaceVectorArray fva1, FaceVectorArray fva2, long handle);	

    private static native void detectFaceLocal(byte[] src, int src_w, int src_h,
			FaceAreaArray reference, FaceAreaArray result, long handle);

	private static native void detectFace(byte[] src, int src_w, int src_h, FaceAreaArray result, long handle);

	private static native void allPartsLocate(byte[] src, int src_w, int src_h, AreaInfo areaInfo, FaceAllParts allParts, long handle);

	private static native void makeFaceVector(byte[] src, int src_w, int src_h, AreaInfo areaInfo, FaceVectorData fv, long handle);


    private static native void detectFaceLocal(int[] src, int src_w, int src_h, FaceAreaArray reference,
            FaceAreaArray result, long handle);

    private static native void getEngineConfig( EngineConfig engineConfig, long handle );

    private static native void setEngineConfig( EngineConfig engineConfig, long handle );	

    private static native JClemaFscCluster getFacialSubject(int src_w, int src_h, FaceAreaArray reference, long handle);
}
