/*
 * Callback pair: success receives a result, error receives a VolleyError.
 */
package br.com.zenlalin.sigmavtr.bean;

import com.android.volley.VolleyError;

public abstract class Response {

	public abstract void success(Object result);

	public abstract void error(VolleyError e);
}
