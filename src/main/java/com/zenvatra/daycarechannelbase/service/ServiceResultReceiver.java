package com.zenvatra.daycarechannelbase.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Forwards results to whatever listener is set at the time they arrive. A result that arrives
 * while no listener is set is dropped.
 */
public class ServiceResultReceiver extends ResultReceiver {
	
	private ResultListener listener;
	
	public interface ResultListener {
		public void onReceiveResult(int resultCode, Bundle resultData);
	}

	/**
	 * Create a new ResultReceive to receive results. Your
	 * {@link #onReceiveResult} method will be called from the thread running
	 * <var>handler</var> if given, or from an arbitrary thread if null.
	 *
	 * @param handler
	 */
	public ServiceResultReceiver(Handler handler) {
		super(handler);
	}

	/**
	 * The listener may be replaced, or cleared with null, at any time.
	 */
	public void setListener(ResultListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		
		if(listener != null)
			listener.onReceiveResult(resultCode, resultData);

	}

}
