package br.com.zenlalin.sigmavtr.dao.http;

import android.content.Context;
import android.util.Log;

import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.volley.SimpleStringRequest;
import br.com.zenlalin.sigmavtr.volley.VolleyQueueSingleton;

import com.android.volley.Request;

/**
 * Posts a JSON body to the fixed Constantes.URL_ZENLALIN. The stored client URL plays no part here,
 * unlike the other DAOs.
 */
public class ZenlalinOsMobileServerDao {
	
	/**
	 * On success the request body and response are logged in full.
	 */
	public void request(final Context context, final String json, final Response response){
		SimpleStringRequest request = new SimpleStringRequest<>(context, Request.Method.POST, Constantes.URL_ZENLALIN, null, json, success -> {
			response.success(success);
			Log.v("Executing URL: ", Constantes.URL_ZENLALIN + ", RequestBody: " + json + ", Response: " + success);
		}, error -> {
			response.error(error);
			Log.d("Error executing URL: ", Constantes.URL_ZENLALIN, error);
		});
		VolleyQueueSingleton.getInstance(context).addToRequestQueue(request);
	}	
}
