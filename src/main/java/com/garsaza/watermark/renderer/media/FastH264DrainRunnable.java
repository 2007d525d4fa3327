/*
 * Runs on a worker thread and calls the provider's drainEncoder repeatedly until it returns true,
 * logging when the loop begins and ends.
 */
package com.garsaza.watermark.renderer.media;

import android.util.Log;

class FastH264DrainRunnable implements Runnable {
	
	public final FastH264Provider provider;
	
	public FastH264DrainRunnable(FastH264Provider provider) {
		this.provider = provider;
	}
	
	@Override
	public void run() {
		Log.i("H264Provider", "work thread begin");
		
		while(!FastH264Provider.getEncoder(provider).drainEncoder()) {
			;
		}
		
		Log.i("H264Provider", "work thread end");
	}
}
