/*
 * Sends one keep-alive request each time it is called. It builds the query
 * "metodo=keepAlive&id=<client id>", appends the current coordinates when ControleCoordenadas
 * returns any, and passes the query to SigmaMobileViaturasDao, whose callbacks only log. Nothing
 * is sent when there is no client or it has no id. Exceptions inside the try are logged and
 * swallowed.
 */
package br.com.zenlalin.sigmavtr.threads;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.bean.Response;
import br.com.zenlalin.sigmavtr.controle.ControleCoordenadas;
import br.com.zenlalin.sigmavtr.dao.http.BaseHttpDao;
import br.com.zenlalin.sigmavtr.dao.http.SigmaMobileViaturasDao;
import br.com.zenlalin.sigmavtr.util.Constantes;

import com.android.volley.VolleyError;

import java.util.Map;
import java.util.concurrent.Callable;

public class KeepAliveThread implements Callable<Object> {

	private final Cliente cliente;
    private final Context context;

	public KeepAliveThread(final Context context, final Cliente cliente) {
        this.cliente = cliente;
		this.context = context;
	}

	@Override
	public Object call() throws Exception {

		if(cliente != null && cliente.getId()!=null){
				try{
					
					// Pool threads start without a Looper; this prepares one on the first run on a
					// thread, and the check stops prepare() from throwing when a reused thread
					// already has one.
					if(Looper.myLooper() == null)
						Looper.prepare();
					final ControleCoordenadas controle = new ControleCoordenadas(context, cliente);
					final Map<String,String> coordinates = controle.getCoordinates(false);
					StringBuilder url = new StringBuilder();
					final SigmaMobileViaturasDao dao = new SigmaMobileViaturasDao();
					url.append("metodo=keepAlive&id=")
							.append(cliente.getId());
					if(coordinates != null){
						// The coordinate map is turned into a parameter string and appended after
						// an "&".
						String parameters = BaseHttpDao.getParametersFromMap(coordinates, false);
						url.append("&" + parameters);
					}
					// The outcome is reported only through these logging callbacks; call() does
					// not wait for it or pass it on.
					dao.request(context, url.toString(), new Response() {

								@Override
								public void success(final Object result) {

									Log.d("Keep alive","Keep alive sent!");
								}

								@Override
								public void error(final VolleyError error) {
									Log.d("Keep alive","Request: Error sending keep alive!");

								}
							});
						
					
					
				}catch(final Exception e){
					Log.d("Keep alive","Exception: Error sending keep alive!");
                    // The anonymous class's enclosing method, call, supplies the log message.
                    Log.e(Constantes.ERROR_LOG_TAG, new Object(){}.getClass().getEnclosingMethod().getName(), e);
				}
			}
			// Reached whether or not a request was sent or failed, so the result carries no
			// status.
			return true;
	}
	
	
}
