/*
 * Fetches the contact list from the web-services endpoint /ContactsList. list builds the URL from
 * the stored client URL plus the params as a query string. It then queues a GET GsonRequest that
 * parses the reply into a List of Contato, and hands the result or the Volley error to the
 * caller's Response.
 */
package br.com.zenlalin.sigmavtr.dao.http;

import android.content.Context;
import android.util.Log;

import br.com.zenlalin.sigmavtr.bean.Contato;
import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.volley.GsonRequest;
import br.com.zenlalin.sigmavtr.volley.VolleyQueueSingleton;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ContactDao {

	private static final String LIST = "/ContactsList";

	public void list(final Context context, final Map<String, String> params, final Response response){
		Type type = new TypeToken<List<Contato>>() {}.getType();
		final String url = BaseHttpDao.getSigmaWebServicesUrl(context, LIST, params);
		// The callbacks run later, after the queued request completes; on success the params and
		// the reply are logged as JSON.
		GsonRequest<List<Contato>> request = new GsonRequest<>(context, Request.Method.GET, url, type, null, success -> {
			response.success(success);
			Log.v("Executing URL: ", url + ", UrlParams: " + new Gson().toJson(params)
					+ ", Response: " + new Gson().toJson(success));
		}, error -> {
			response.error(error);
			Log.d("Error executing URL: ", url, error);
		});

		VolleyQueueSingleton.getInstance(context).addToRequestQueue(request);
	}

}
