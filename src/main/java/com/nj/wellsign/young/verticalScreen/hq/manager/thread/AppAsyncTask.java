/*
 * Provides a base AsyncTask with untyped Object parameters whose hooks only call through to
 * AsyncTask, leaving all work to subclasses.
 */
package com.nj.wellsign.young.verticalScreen.hq.manager.thread;

import android.os.AsyncTask;

public class AppAsyncTask extends AsyncTask<Object, Object, Object> {

    @Override
    public void onPreExecute() {
    	
    	super.onPreExecute();
    }

    @Override
    public Object doInBackground(Object... arg0) {


        // Returns null unless overridden, so onPostExecute receives null.
        return null;
    }

    @Override
    public void onProgressUpdate(Object... arg0) {
    	super.onProgressUpdate(arg0);
    }

    @Override
    public void onPostExecute(Object v) {
    	super.onPostExecute(v);
    }
}
