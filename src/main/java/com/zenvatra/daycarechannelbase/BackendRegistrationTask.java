package com.zenvatra.daycarechannelbase;

import android.os.AsyncTask;

/**
 * A one-shot AsyncTask: an instance can be executed only once, so every registerAsync call needs a
 * new task.
 */
public class BackendRegistrationTask extends AsyncTask {

    private String deviceId, token;
    private Exception error;
    private Callback callback;
    public void registerAsync(String deviceId, String token, Callback callback){
        this.callback = callback;
        this.deviceId = deviceId;
        this.token = token;

        this.execute(new Void[0]);
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return this.registerWithBackend((Void[])params);
    }
    @Override
    protected void onPostExecute(Object result) {
        this.notifyResult((String)result);
    }

    /**
     * Always returns an empty string; failure is signalled through error, which notifyResult reads
     * on the main thread.
     */
    protected String registerWithBackend(Void... params){

        try{
            ApiClient.getInstance().updateAzureRegistrationId(this.deviceId, this.token);
        }catch(Exception ex){
            this.error = ex;
        }

        return "";
    }

    protected void notifyResult(String result) {
        super.onPostExecute(result);
        // With no callback, the outcome is dropped.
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
