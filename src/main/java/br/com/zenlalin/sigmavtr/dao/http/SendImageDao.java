/*
 * Uploads one image as a multipart POST to the mobile server's imageUpload path. An anonymous
 * VolleyMultipartRequest supplies the caller's params as form fields, the bytes as a single part,
 * and the shared headers, which add basic authorization when credentials are set. The raw response
 * bytes go to the caller's Response.
 */
package br.com.zenlalin.sigmavtr.dao.http;

import android.content.Context;
import android.util.Log;

import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.volley.VolleyMultipartRequest;
import br.com.zenlalin.sigmavtr.volley.VolleyQueueSingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SendImageDao {

    public void sendImage(final Context context, final byte[] image, final Map<String, String> params, final Response response){

        final String url = BaseHttpDao.getSigmaViaturasMobileServerImageUploadUrl(context);
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(
                Request.Method.POST, url,
                networkResponse -> {
                    response.success(networkResponse.data);
                    // The response bytes are turned into a String with the platform default
                    // charset, only for this log line.
                    Log.v("Executing URL: ", url + ", Params: " + new Gson().toJson(params)
                            + ", Response: " + new String(networkResponse.data));
                },
                error -> {
                    response.error(error);
                    Log.d("Error executing URL: ", url, error);
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The form fields are the caller's map itself, returned as given.
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> parts = new HashMap<>();
                // The image is sent under the part key 'imagem', using that same word as its file
                // name.
                parts.put("imagem", new DataPart("imagem", image));
                return parts;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt on each call from the credentials held by the application
                // object.
                return BaseHttpDao.getHttpHeaders(context);
            }
        };

        VolleyQueueSingleton.getInstance(context).addToRequestQueue(volleyMultipartRequest);
    }

}
