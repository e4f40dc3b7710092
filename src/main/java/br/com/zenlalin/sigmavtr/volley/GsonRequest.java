/*
 * Volley request that sends the given params with headers built by BaseHttpDao and uses Gson to
 * turn the response into an object of the Type given to the constructor. Volley calls
 * parseNetworkResponse on a worker thread and then deliverResponse, which hands the parsed value
 * to the listener. Decoding and parse failures become a ParseError for the error listener instead.
 * Caching is off, and retries follow the timeout, count and backoff in Constantes.
 */
package br.com.zenlalin.sigmavtr.volley;

import android.content.Context;

import br.com.zenlalin.sigmavtr.dao.http.BaseHttpDao;
import br.com.zenlalin.sigmavtr.util.Constantes;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Make an HTTP request and return a parsed JSON object extraido do JSONObject retorno (result).
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final Type returnObjectType;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;
    private final Context context;

    public GsonRequest(Context context, int method, String url, Type type, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.returnObjectType = type;
        this.params = params;
        this.listener = listener;
        this.context = context;
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(Constantes.VOLLEY_REQUEST_TIMEOUT, Constantes.VOLLEY_MAX_RETRIES, Constantes.VOLLEY_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return BaseHttpDao.getHttpHeaders(context);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley's default getBody form-encodes these params for methods that send a body; null or
        // empty params send no body.
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // Reads the first JSON value only to learn whether the body is an object or something
            // else, such as an array.
            Object object = new JSONTokener(json).nextValue();

            if (object instanceof JSONObject) {
                JSONObject jsonResponse = new JSONObject(json);
                // An object is treated as an envelope: the text of its result member is parsed
                // again with Gson, so {"result":"[1,2]"} yields the string [1,2], which becomes
                // the target type. A missing result member throws JSONException and ends as a
                // ParseError.
                return Response.success(gson.fromJson(jsonResponse.getString("result"), returnObjectType),
                        HttpHeaderParser.parseCacheHeaders(response));

            } else {
                return Response.success(gson.fromJson(json, returnObjectType),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
