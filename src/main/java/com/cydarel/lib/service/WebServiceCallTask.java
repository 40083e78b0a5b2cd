/*
 * Declares an AsyncTask taking BaseService arguments whose background and completion steps do
 * nothing.
 */
package com.cydarel.lib.service;

import android.os.AsyncTask;

public class WebServiceCallTask extends AsyncTask<BaseService, Void, Void>{

	@Override
	protected Void doInBackground(BaseService... params) {
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
    }

}
