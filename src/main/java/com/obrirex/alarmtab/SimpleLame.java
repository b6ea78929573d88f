/*
 * Declares static native methods that take left and right 16-bit sample buffers and write encoded
 * bytes into a caller-supplied mp3buf; the four-argument init fills in quality 7.
 */
package com.obrirex.alarmtab;

public class SimpleLame {

	public native static int encode(
	        short[] buffer_l,
	        short[] buffer_r,
	        int samples,
	        byte[] mp3buf);
		    
	public native static int flush(byte[] mp3buf);
	    
	public native static void close();
	    
	static public void init(
	        int inSampleRate,
	        int outChannels,
	        int outSampleRate,
	        int outBitrate) {
	    // Passes 7 as the quality argument to the native five-argument init.
	    init(inSampleRate, outChannels, outSampleRate, outBitrate, 7);
	}
	    
	public native static void init(
	        int inSampleRate,
	        int outChannels,
	        int outSampleRate,
	        int outBitrate,
	        int quality);
	    
}
