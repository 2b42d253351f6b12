package com.zenvatra.daycarechannelbase;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler whose message dispatch cannot be overridden.
 */
public class SafeHandler extends Handler {

    /**
     * Static and volatile, so one value is shared by every handler.
     */
    private static volatile HandlerInterceptor interceptor;

    /**
     * Constructor calls super.
     */
    public SafeHandler() {
		super();
    }

    /**
     * Constructor calls super.
     *
     * @param looper host thread looper
     */
    public SafeHandler(Looper looper) {
        super(looper);
    }

    /**
     * Constructor calls super.
     *
     * @param looper host thread looper
     */
    public SafeHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    /**
     * Handle system messages here.
     *
     * @param msg {@link android.os.Message}
     */
    @Override
    public final void dispatchMessage(Message msg) {
        // Final, so subclasses cannot change how messages are delivered. Delivery still goes to
        // the callback or handleMessage as Handler defines.
        super.dispatchMessage(msg);
    }

}
