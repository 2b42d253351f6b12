/*
 * Sends a device id and token to the backend on a background thread and reports the outcome to a
 * callback on the main thread. registerAsync stores the arguments and starts the task.
 * doInBackground calls ApiClient and keeps any exception. onPostExecute then picks onSuccess or
 * onFailure based on that exception.
 */
package com.zenvatra.daycarechannelbase;

import android.os.AsyncTask;

public class BackendRegistrationTask extends AsyncTask<Void, Void, String> {

    private String deviceId, token;
    private Exception error;
    private Callback callback;
    public void registerAsync(String deviceId, String token, Callback callback){
        this.callback = callback;
        this.deviceId = deviceId;
        this.token = token;

        // An AsyncTask instance can run only once, so each registration needs a new
        // BackendRegistrationTask.
        this.execute();
    }
    /**
     * Always returns an empty string; failure is signalled through error, which onPostExecute reads
     * on the main thread.
     */
    @Override
    protected String doInBackground(Void... params){

        try{
            ApiClient.getInstance().updateAzureRegistrationId(this.deviceId, this.token);
        }catch(Exception ex){
            this.error = ex;
        }

        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // With no callback, the result and any error are dropped.
        if(this.callback == null) return;

        if(this.error == null){
            this.callback.onSuccess(result);
        }else{
            this.callback.onFailure(this.error);
        }
    }

    public interface Callback {
        void onSuccess(String token);
        void onFailure(Exception e);
    }
}
