package com.zenvatra.android.common.logger;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.LogNode;

/** Simple TextView which is used to output log data received through the LogNode interface.
 */
public class LogView extends TextView implements LogNode {

	LogNode next;

	public LogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Formats the log data and prints it out to the LogView.
	 * @param priority Log level of the data being logged.  Verbose, Error, etc.
	 * @param tag Tag for for the log data.  Can be used to organize log statements.
	 * @param msg The actual message to be logged.
	 * @param tr If an exception was thrown, this can be sent along for the log.
	 */
	@Override
	public void log(int priority, String tag, String msg, Throwable tr) {
		String priorityStr = null;

		switch(priority) {
			case Log.VERBOSE:
				priorityStr = "VERBOSE";
				break;
			case Log.DEBUG:
				priorityStr = "DEBUG";
				break;
			case Log.INFO:
				priorityStr = "INFO";
				break;
			case Log.WARN:
				priorityStr = "WARN";
				break;
			case Log.ERROR:
				priorityStr = "ERROR";
				break;
			case Log.ASSERT:
				priorityStr = "ASSERT";
				break;
		}

		String exceptionStr = null;
		if (tr != null)
			exceptionStr = Log.getStackTraceString(tr);

		// Built on the calling thread. The cast below needs this view's context to be an Activity,
		// or it throws ClassCastException.
		final StringBuilder outputBuilder = new StringBuilder();

		// Each non-empty part is followed by a tab, so the result ends with one, e.g.
		// "INFO\tMyTag\thello\t".
		String delimiter = "\t";
		appendPart(outputBuilder, priorityStr, delimiter);
		appendPart(outputBuilder, tag, delimiter);
		appendPart(outputBuilder, msg, delimiter);
		appendPart(outputBuilder, exceptionStr, delimiter);

		/*
		 * In case this was originally called from an AsyncTask or some other off-UI thread,
		 * make sure the update occurs within the UI thread.
		 */
		((Activity) getContext()).runOnUiThread((new Thread(new Runnable() {
			@Override
			public void run() {
				appendText(outputBuilder.toString());
			}
		})));

		// Runs on the caller's thread right away, so the next node may log before this view shows
		// the queued text.
		if (next != null) {
			next.log(priority, tag, msg, tr);
		}
	}

	public LogNode getNext() {
		return next;
	}

	public void setNext(LogNode node) {
		next = node;
	}

	/**
	 * A null part is skipped. An empty part adds nothing, not even a delimiter. An unknown
	 * priority leaves priorityStr null and is left out.
	 */
	private StringBuilder appendPart(StringBuilder sb, String part, String delim) {
		if (part != null) {
			String partDelim = part.length() == 0 ? "" : delim;
			sb.append(part).append(partDelim);
		}
		return sb;
	}

	public void appendText(String message) {
		// The newline comes before each entry, so the first entry sits below an empty line.
		this.append("\n" + message);
	}
}
