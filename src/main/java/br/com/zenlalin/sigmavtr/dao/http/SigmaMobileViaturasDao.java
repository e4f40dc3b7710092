/*
 * Posts a JSON string to the mobile server's /SigmaViaturasMobileServer/server path, built from
 * the stored client URL, and returns the raw reply string through the caller's Response.
 */
package br.com.zenlalin.sigmavtr.dao.http;

import android.content.Context;
import android.util.Log;

import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.volley.SimpleStringRequest;
import br.com.zenlalin.sigmavtr.volley.VolleyQueueSingleton;

import com.android.volley.Request;

public class SigmaMobileViaturasDao {
	
	public void request(final Context context, final String json, final Response response){
		final String url = BaseHttpDao.getSigmaViaturasMobileServerUrl(context);
		// The json argument is sent as the request body with no query parameters; both the success
		// and error logs include it.
		SimpleStringRequest request = new SimpleStringRequest<>(context, Request.Method.POST, url, null, json, success -> {
			response.success(success);
			Log.v("Executing URL: ", url + ", RequestBody: " + json + ", Response: " + success);
		}, error -> {
			response.error(error);
			Log.d("Error executing URL: ", url + ", RequestBody: " + json, error);
		});

		VolleyQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
	
}
