package br.com.zenlalin.sigmavtr.dao.http;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Base64;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds server URLs from the client URL held by the application object, and the headers shared by
 * requests.
 */
public class BaseHttpDao {

	/**
	 * Realiza o parse dos parametros do map em uma string assim: ?key1=value1&key2=value2&key3=value3
	 * 
	 * @param urlParams Mapa de parametros
	 * @param hasFirstParameter Booleano que indica se deve incluir um ? no inicio da string
	 * @return String vazia caso o mapa seja nulo ou vazio, ou ?key1=value1&key2=value2&key3=value3 caso existam parametros
	 */
	public static String getParametersFromMap(Map<String, String> urlParams, boolean hasFirstParameter) {
		String urlAppendix = "";
		if (urlParams != null && !urlParams.isEmpty()) {
			StringBuilder params = new StringBuilder();
			if (hasFirstParameter) {
				params.append("?");
			}
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				params.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue())).append("&");
			}
			// Drops the trailing "&" after the last pair. Values are URL-encoded (UTF-8), keys are
			// not. For example {a=1, b=2} with the flag set gives "?a=1&b=2", in the map's
			// iteration order.
			params = new StringBuilder(params.toString().substring(0, params.toString().length() - 1));
			urlAppendix = params.toString();
		}
		return urlAppendix;
	}
	
	/**
	 * Realiza o parse da url passada (protocolo e host) e seta no objeto global
	 * 
	 * @param serverUrl url do servidor
	 */
	public static void parseAndSetClientUrl(Context context, String serverUrl) {
		
		String http = "http://";
		String https = "https://";
		String protocol = "";
		String host = "";
		
		if (serverUrl.contains(http) || serverUrl.contains(https)) {
			protocol = serverUrl.substring(0, serverUrl.indexOf("//") + 2);
			host = serverUrl.substring(serverUrl.indexOf("//") + 2);
			if (host.contains("/")) {
				host = host.substring(0, host.indexOf("/"));
			}
		} else {
			protocol = http;
			host = serverUrl.contains("/") ? serverUrl.substring(0, serverUrl.indexOf("/")) : serverUrl;
		}
		
		((SigmaVtrMobile) context.getApplicationContext()).setClientUrl(protocol.trim() + host.trim());
	}
	
	/**
	 * Monta a url do servidor movel  
	 * 
	 * Obs.: Depende de ter efetuado parseAndSetClientUrl() anteriormente, para generalizar todas as urls.
	 */
	public static String getSigmaViaturasMobileServerUrl(Context context) {
		return buildUrl(context, "/SigmaViaturasMobileServer/server", "");
	}

	/**
	 * Monta a url do servidor movel send image 
	 * 
	 * Obs.: Depende de ter efetuado parseAndSetClientUrl() anteriormente, para generalizar todas as urls.
	 */
	public static String getSigmaViaturasMobileServerImageUploadUrl(Context context) {
		return buildUrl(context, "/SigmaViaturasMobileServer/imageUpload", "");
	}
	
	/**
	 * Monta a url do webservice
	 * 
	 * Obs.: Depende de ter efetuado parseAndSetClientUrl() anteriormente, para generalizar todas as urls.
	 */
	public static String getSigmaWebServicesUrl(Context context, String relativeUrl, Map<String, String> urlParams) {
		String params = getParametersFromMap(urlParams, true);
		return buildUrl(context, "/SigmaWebServices" + relativeUrl, params);
	}	
	
	private static String buildUrl(Context context, String subContext, String params) {
		String url = ((SigmaVtrMobile) context.getApplicationContext()).getClientUrl() + subContext + params;
		Log.d("Request: ", url);
		return url;
	}
	
	public static Map<String, String> getHttpHeaders(Context context) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Accept", "application/json");
		headers.put("Content-returnObjectType", "application/json");
		headers.put("charset", "UTF-8");
		// Basic authorization is added only when both user and password are non-null and
		// non-empty.
		if (((SigmaVtrMobile) context.getApplicationContext()).getTomcatUser() != null 
				&& ((SigmaVtrMobile) context.getApplicationContext()).getTomcatPwd() != null
				&& !((SigmaVtrMobile) context.getApplicationContext()).getTomcatUser().equals("")
				&& !((SigmaVtrMobile) context.getApplicationContext()).getTomcatPwd().equals("")) {
		
			// Encodes "user:password" using the platform default charset before Base64.
			headers.put("Authorization", "basic " + Base64.encodeToString((((SigmaVtrMobile) context.getApplicationContext()).getTomcatUser() + ":"
					+ ((SigmaVtrMobile) context.getApplicationContext()).getTomcatPwd()).getBytes(), 2));
		}

		return headers;
	}
	
}
