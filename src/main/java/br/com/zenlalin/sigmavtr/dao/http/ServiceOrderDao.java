/*
 * Sends a service order to /ReceptorOSWebService as a POST whose fields travel in the URL query
 * string, then passes the raw reply string to the caller's Response.
 */
package br.com.zenlalin.sigmavtr.dao.http;

import android.content.Context;
import android.util.Log;

import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.volley.SimpleStringRequest;
import br.com.zenlalin.sigmavtr.volley.VolleyQueueSingleton;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.Map;

public class ServiceOrderDao {

	private static final String SEND = "/ReceptorOSWebService";

	public void insert(final Context context, final Map<String, String> params, final Response response){

		final String url = BaseHttpDao.getSigmaWebServicesUrl(context, SEND, params);
		// The params appended to the URL carry the data. Unlike the list DAOs, success is logged
		// before the callback runs.
		SimpleStringRequest request = new SimpleStringRequest<>(context, Request.Method.POST, url, null, null, success -> {
			Log.v("Executing URL: ", url + ", UrlParams: " + new Gson().toJson(params)
					+ ", Response: " + success);
			response.success(success);
		}, error -> {
			response.error(error);
			Log.d("Error executing URL: ", url, error);
		});

		VolleyQueueSingleton.getInstance(context).addToRequestQueue(request);
	}

}
