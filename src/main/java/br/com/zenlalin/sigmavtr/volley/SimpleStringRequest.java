/*
 * StringRequest that sends an optional text body Base64-encoded, with headers from BaseHttpDao and
 * caching off, and hands the listener a String. Responses that Utils.isValidBase64 accepts are
 * decoded back to ISO-8859-1 text. A literal null body is rejected, and anything else is passed
 * through as received. Network errors that carry a body are replaced by a VolleyError whose
 * message is that body text.
 */
package br.com.zenlalin.sigmavtr.volley;

import android.content.Context;
import android.util.Log;

import br.com.zenlalin.sigmavtr.dao.http.BaseHttpDao;
import br.com.zenlalin.sigmavtr.util.Base64;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class SimpleStringRequest<T> extends StringRequest {

    private final Map<String, String> params;
    private final String requestBody;
    private final Context context;

    public SimpleStringRequest(Context context, int method, String url, Map<String, String> params, String body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);

        this.params = params;
        this.requestBody = body; //body Json
        this.context = context;
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(Constantes.VOLLEY_REQUEST_TIMEOUT, Constantes.VOLLEY_MAX_RETRIES, Constantes.VOLLEY_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return BaseHttpDao.getHttpHeaders(context);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // The body text is turned into ISO-8859-1 bytes, Base64-encoded, and the encoded text
            // turned back into bytes. Characters outside ISO-8859-1 become replacement bytes, and
            // a null body means Volley sends none.
            return requestBody == null ? null : Base64.encode(requestBody.getBytes("ISO-8859-1")).getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException uee) {
            Log.e("UnsupportedEncoding: ", requestBody + ",ISO-8859-1", uee);
        }

        // This is reached only when ISO-8859-1 is unsupported, after the error is logged, so the
        // request goes out without a body.
        return null;
    }


    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        String json = "";

        // Errors without a response body are returned unchanged. The replacement VolleyError keeps
        // only the text, so listeners lose the status code and headers of networkResponse.
        if ((volleyError.networkResponse != null) && (volleyError.networkResponse.data != null)) {
            try {
                json = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
                Log.e("ResponseError:", json);

            } catch (UnsupportedEncodingException ex) {
                Log.e("UnsupportedEncoding", json, ex);
                return new VolleyError(ex.getMessage());
            }
            return new VolleyError(json);
        }

        return volleyError;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String json = "";
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // The Base64 test comes first, so any body that Utils.isValidBase64 accepts is
            // decoded. The decoded bytes are read as ISO-8859-1, matching the way getBody encodes.
            if (Utils.isValidBase64(json)) {
                byte[] dados = Base64.decode(json, 0);
                String dadosStr = new String(dados, "ISO-8859-1");
                Log.v("Response", dadosStr);
                return Response.success(dadosStr, HttpHeaderParser.parseCacheHeaders(response));
            } else if (json.equalsIgnoreCase("null")) {
                Log.e("Invalid Response", json);
                return Response.error(new ParseError());
            } else {
                Log.v("Response", json);
                return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (UnsupportedEncodingException e) {
            Log.e("UnsupportedEncoding:", json, e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            Log.e("JsonSyntaxException:", json, e);
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getBodyContentType() {
        // This content type, JSON in ISO-8859-1, is declared for the bytes returned by getBody.
        return "application/json; charset=ISO-8859-1";
    }
}
