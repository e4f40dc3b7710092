package br.com.zenlalin.sigmavtr.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Uma só fila de requisições para o aplicativo, presa ao contexto da aplicação.
 */
public class VolleyQueueSingleton {

    private static VolleyQueueSingleton instance;
    private final RequestQueue requestQueue;

    private VolleyQueueSingleton(Context context) {
        // O contexto da aplicação evita prender uma activity na fila.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyQueueSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyQueueSingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
