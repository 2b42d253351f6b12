/*
 * Robolectric shadow for the platform JobScheduler implementation that keeps a copy of each
 * enqueued work intent and then passes the call on to ShadowJobScheduler.
 */
package com.zenvatra.daycarechannelbase;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/** Keeps the work that JobIntentService enqueues, so that the tests can run it. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * The list is static, so it is shared by every scheduler instance and every test; nothing in
     * this class clears it.
     */
    static final List<Intent> work = new ArrayList<Intent>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        // The intent is recorded before the default enqueue runs, so it is kept whatever super
        // returns.
        work.add(item.getIntent());
        return super.enqueue(job, item);
    }
}
