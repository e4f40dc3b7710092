/*
 * Talks to two web-services endpoints. list GETs /manualEvents and parses the reply into a List of
 * ManualEvent, while send GETs /evento and passes the raw reply string through. Both build the URL
 * from the stored client URL and the params, queue the request on the shared Volley queue, and
 * report through the caller's Response.
 */
package br.com.zenlalin.sigmavtr.dao.http;

import android.content.Context;
import android.util.Log;

import br.com.zenlalin.sigmavtr.bean.ManualEvent;
import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.volley.GsonRequest;
import br.com.zenlalin.sigmavtr.volley.SimpleStringRequest;
import br.com.zenlalin.sigmavtr.volley.VolleyQueueSingleton;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class EventsDao {

	private static final String LIST = "/manualEvents";
	private static final String SEND = "/evento";

	public void list(final Context context, final Map<String, String> params, final Response response){
		Type type = new TypeToken<List<ManualEvent>>() {}.getType();
		final String url = BaseHttpDao.getSigmaWebServicesUrl(context, LIST, params);
		// On success the params and the reply are logged as JSON after the callback runs; errors
		// are logged with the URL.
		GsonRequest<List<ManualEvent>> request = new GsonRequest<>(context, Request.Method.GET, url, type, null, success -> {
			response.success(success);
			Log.v("Executing URL: ", url + ", UrlParams: " + new Gson().toJson(params)
					+ ", Response: " + new Gson().toJson(success));
		}, error -> {
			response.error(error);
			Log.d("Error executing URL: ", url, error);
		});

		VolleyQueueSingleton.getInstance(context).addToRequestQueue(request);
	}

	public void send(final Context context, final Map<String, String> params, final Response response){
		final String url = BaseHttpDao.getSigmaWebServicesUrl(context, SEND, params);
		// All event data travels in the URL query string built from params. Only failures are
		// logged, and their stack trace is printed as well.
		SimpleStringRequest request = new SimpleStringRequest<>(context, Request.Method.GET, url, null, null, success -> {
			response.success(success);
		}, error -> {
			response.error(error);
			Log.d("Error executing URL: ", url, error);
			error.printStackTrace();
		});
		VolleyQueueSingleton.getInstance(context).addToRequestQueue(request);
	}

}
