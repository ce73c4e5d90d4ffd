/*
 * Wraps a native library: static native methods initialise, start, stop and feed sample data to
 * it, and six listener slots pass its results on through static forwarding methods. The library is
 * loaded once, when the class initialises. Each listener is kept in a static field, so although
 * the setters are instance methods, all instances share one listener per kind and the latest
 * setter call replaces the earlier one.
 */
package com.obrozo.AlgoSdk;

import android.util.Log;

public class NskAlgoSdk {
	
	private static final String TAG = "NskAlgoSdkTag Wrapper";
	
	static {
		// A failed load is only logged, so the class still initialises; calling any native method
		// afterwards then throws UnsatisfiedLinkError rather than failing here.
		try{		
            System.loadLibrary("NskAlgo");
			Log.i(TAG, "Loaded NskAlgo library");
		}
		catch(Exception | UnsatisfiedLinkError e){
			Log.e(TAG, "Load lib error: "+e.toString());
		}
	}
	
	/**
	 * Int results come straight from the native side and are not checked or translated here; in
	 * NskAlgoDataStream, length is passed as given rather than taken from the array.
	 */
	public static native int NskAlgoInit(int flags, String licenceFilePath); 
	public static native int NskAlgoUninit();
	public static native String NskAlgoSdkVersion();
	public static native String NskAlgoAlgoVersion(int algoType);
	public static native int NskAlgoStart(boolean loadCalibrateData);
	public static native int NskAlgoStop();
	public static native int NskAlgoPause();
	public static native int NskAlgoDataStream(int dataType, short []data, int length);
	public static native int NskAlgoSetConfig(int algoType, NskAlgoConfig config);
    
    //listener
    private static OnBPAlgoIndexListener mOnBPAlgoIndexListener;
    /**
     * Writes the static slot, so a listener set through one instance is seen by every instance;
     * passing null turns the matching callback into a no-op.
     */
    public void setOnBPAlgoIndexListener(OnBPAlgoIndexListener listener) {
        mOnBPAlgoIndexListener = listener;
    }
    /**
     * Forwards the five values unchanged and in the same order; like each forwarding method below,
     * it does nothing while its listener is null.
     */
    public static void NskAlgoBPAlgoIndexListener(float meditation, float attention, float blinkStrength, float delta, float theta) {
    	if(mOnBPAlgoIndexListener != null)
            mOnBPAlgoIndexListener.onBPAlgoIndex(meditation, attention, blinkStrength, delta, theta);
    }
    public interface OnBPAlgoIndexListener {
        public void onBPAlgoIndex(float meditation, float attention, float blinkStrength, float delta, float theta);
    }
    
    private static OnEyeBlinkDetectionListener mOnEyeBlinkDetectionListener;
    public void setOnEyeBlinkDetectionListener(OnEyeBlinkDetectionListener listener) {
        mOnEyeBlinkDetectionListener = listener;
    }
    public static void NskAlgoEyeBlinkDetectionListener(int blinkStrength) {
    	if(mOnEyeBlinkDetectionListener != null)
    		mOnEyeBlinkDetectionListener.onEyeBlinkDetect(blinkStrength);
    }
    public interface OnEyeBlinkDetectionListener {
        public void onEyeBlinkDetect(int blinkStrength);
    }
    
    
    private static OnAttAlgoIndexListener mOnAttAlgoIndexListener;
    public void setOnAttAlgoIndexListener(OnAttAlgoIndexListener listener) {
        mOnAttAlgoIndexListener = listener;
    }
	public static void NskAlgoAttAlgoIndexListener(int attVal) {
		if(mOnAttAlgoIndexListener != null)
			mOnAttAlgoIndexListener.onAttAlgoIndex(attVal);
	}
	public interface OnAttAlgoIndexListener {
        public void onAttAlgoIndex(int attVal);
    }
	
	
	private static OnMedAlgoIndexListener mOnMedAlgoIndexListener;
    public void setOnMedAlgoIndexListener(OnMedAlgoIndexListener listener) {
        mOnMedAlgoIndexListener = listener;
    }
	public static void NskAlgoMedAlgoIndexListener(int medVal) {
		if(mOnMedAlgoIndexListener != null)
			mOnMedAlgoIndexListener.onMedAlgoIndex(medVal);
	}
	public interface OnMedAlgoIndexListener {
        public void onMedAlgoIndex(int medVal);
    }
	
	
	private static OnStateChangeListener mOnStateChangeListener;
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }
	/**
	 * state and reason are passed on as raw ints; no mapping to names is done here.
	 */
	public static void NskAlgoSdkStateChangeListener(int state, int reason) {
		if(mOnStateChangeListener != null)
			mOnStateChangeListener.onStateChange(state, reason);
	}
	public interface OnStateChangeListener {
        public void onStateChange(int state, int reason);
    }
	
	private static OnSignalQualityListener mOnSignalQualityListener;
	public void setOnSignalQualityListener(OnSignalQualityListener listener) {
        mOnSignalQualityListener = listener;
    }
	public static void NskAlgoSignalQualityListener(int signalQuality) {
		if(mOnSignalQualityListener != null)
			mOnSignalQualityListener.onSignalQuality(signalQuality);
	}
	public interface OnSignalQualityListener {
        public void onSignalQuality(int signalQuality);
    }
}
