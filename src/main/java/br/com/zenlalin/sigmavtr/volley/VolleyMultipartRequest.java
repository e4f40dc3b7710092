/*
 * Builds a multipart/form-data body for a Volley request and hands the raw network response to the
 * listener given to the constructor. getBody writes one text part for each entry of getParams,
 * then one binary part for each entry of getByteData, and ends with the closing delimiter.
 * getBodyContentType announces the same boundary, so the server can split the parts. Subclasses
 * supply content by overriding getParams and getByteData, and either may return null to add no
 * parts.
 */
package br.com.zenlalin.sigmavtr.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import br.com.zenlalin.sigmavtr.util.Constantes;

/**
 * A multipart/form-data request: the text fields of getParams and the files of getByteData.
 * The response arrives raw (NetworkResponse).
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Fixed once per request, so the header from getBodyContentType and the separators written by
     * getBody always agree, whenever each is called.
     */
    private final String boundary = "VolleyMultipart" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files sent, by field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Null here means the body carries text parts only; getBody skips the file loop.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> field : params.entrySet()) {
                    write(body, TWO_HYPHENS + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END);
                    write(body, "Content-Type: text/plain; charset=" + getParamsEncoding() + LINE_END);
                    write(body, LINE_END);
                    // A null value becomes an empty part, not the text "null". Example with
                    // boundary B and entry a=1 under UTF-8: the lines --B, the disposition with
                    // name="a", the text/plain header, a blank line, then 1, each ending in CRLF.
                    write(body, (field.getValue() == null ? "" : field.getValue()) + LINE_END);
                }
            }

            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> file : data.entrySet()) {
                    write(body, TWO_HYPHENS + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + file.getKey()
                            + "\"; filename=\"" + file.getValue().getFileName() + "\"" + LINE_END);
                    write(body, "Content-Type: application/octet-stream" + LINE_END);
                    write(body, LINE_END);
                    // The file bytes go in unencoded, unlike the header lines around them, which
                    // pass through write.
                    body.write(file.getValue().getContent());
                    write(body, LINE_END);
                }
            }

            // The boundary followed by two hyphens marks the end of the last part for a multipart
            // parser.
            write(body, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            return body.toByteArray();
        } catch (IOException e) {
            // On a write failure the error is logged under this method's name, getBody, and null
            // is returned as the body.
            Log.e(Constantes.ERROR_LOG_TAG, new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
        return null;
    }

    private void write(ByteArrayOutputStream body, String text) throws IOException {
        // Every header and text line is encoded with getParamsEncoding, which Volley sets to UTF-8
        // by default.
        body.write(text.getBytes(getParamsEncoding()));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole NetworkResponse is the result, with no parsing, and its cache entry is built
        // from the response headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * A file of the multipart body: the file name and its bytes.
     */
    public static class DataPart {

        private final String fileName;
        /**
         * Keeps the array it was given without copying, so later changes to it show up in the
         * uploaded bytes.
         */
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }
    }
}
