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

/**
 * Requisição multipart/form-data: os campos de texto de getParams e os arquivos de getByteData.
 * A resposta chega crua (NetworkResponse).
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINHA = "\r\n";
    private static final String HIFENS = "--";

    private final String boundary = "VolleyMultipart" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Arquivos enviados, pelo nome do campo.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream corpo = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> campo : params.entrySet()) {
                    escrever(corpo, HIFENS + boundary + LINHA);
                    escrever(corpo, "Content-Disposition: form-data; name=\"" + campo.getKey() + "\"" + LINHA);
                    escrever(corpo, "Content-Type: text/plain; charset=" + getParamsEncoding() + LINHA);
                    escrever(corpo, LINHA);
                    escrever(corpo, (campo.getValue() == null ? "" : campo.getValue()) + LINHA);
                }
            }

            Map<String, DataPart> dados = getByteData();
            if (dados != null) {
                for (Map.Entry<String, DataPart> arquivo : dados.entrySet()) {
                    escrever(corpo, HIFENS + boundary + LINHA);
                    escrever(corpo, "Content-Disposition: form-data; name=\"" + arquivo.getKey()
                            + "\"; filename=\"" + arquivo.getValue().getFileName() + "\"" + LINHA);
                    escrever(corpo, "Content-Type: application/octet-stream" + LINHA);
                    escrever(corpo, LINHA);
                    corpo.write(arquivo.getValue().getContent());
                    escrever(corpo, LINHA);
                }
            }

            escrever(corpo, HIFENS + boundary + HIFENS + LINHA);
            return corpo.toByteArray();
        } catch (IOException e) {
            Log.e("ERROR", new Object() {}.getClass().getEnclosingMethod().getName(), e);
        }
        return null;
    }

    private void escrever(ByteArrayOutputStream corpo, String texto) throws IOException {
        corpo.write(texto.getBytes(getParamsEncoding()));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * Um arquivo do corpo multipart: o nome do arquivo e os seus bytes.
     */
    public static class DataPart {

        private final String fileName;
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
