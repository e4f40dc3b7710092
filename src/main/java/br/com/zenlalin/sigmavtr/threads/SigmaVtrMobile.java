/*
 * Application object that holds session state shared across the app: the logged-in client, the
 * activity to go to next, a logout flag, server credentials and a client URL, plus a cached thread
 * pool. Its constructor starts a timer that, every 20 seconds, submits a KeepAliveThread to the
 * pool for whichever client is set at that moment. Until setCliente gives a client with an id,
 * those runs send nothing.
 */
package br.com.zenlalin.sigmavtr.threads;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.views.MainActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SigmaVtrMobile extends MultiDexApplication {

	/**
	 * Thread pool to run threads.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private Cliente cliente;
	/**
	 * Defaults to MainActivity until setSegueActivity replaces it.
	 */
	private Class<?> segueActivity = MainActivity.class;
	private boolean logout = false;
	private String tomcatUser;
	private String tomcatPwd;
	private String clientUrl;

	/**
	 * The Timer runs on its own thread for the application's lifetime, and its first run has no
	 * delay. Each run blocks the timer thread for up to 10 seconds waiting on the Future. On a
	 * timeout the catch only logs, and the Future is not cancelled, so a slow task keeps running
	 * in the pool.
	 */
	public SigmaVtrMobile() {
		// Sends a keep alive every 20 seconds, giving up on a send that takes longer than 10 seconds
		new Timer().scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					// cliente is read on each run, so a later setCliente affects the next
					// keep-alive.
					threadPool.submit(new KeepAliveThread(getApplicationContext(), cliente))
							.get(10L, TimeUnit.SECONDS);
				} catch (Exception e) {
					Log.d("Executor", "Killing keep alive thread, taking too long.");
					Log.e(Constantes.ERROR_LOG_TAG, "keepalive", e);
				}
			}
		}, 0L, 20000L);
	}

	public Cliente getCliente() {
		return cliente;
	}

	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}

	public Class<?> getSegueActivity() {
		Log.d("Get activity",segueActivity.getName());
		return segueActivity;
	}

	public void setSegueActivity(Class<?> segueActivity) {
		// A null argument throws NullPointerException at this log call before the field is
		// assigned.
		Log.d("SET activity",segueActivity.getName());
		this.segueActivity = segueActivity;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	public boolean isLogout() {
		return logout;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}

	public String getTomcatUser() {
		return tomcatUser;
	}

	public void setTomcatUser(String tomcatUser) {
		this.tomcatUser = tomcatUser;
	}

	public String getTomcatPwd() {
		return tomcatPwd;
	}

	public void setTomcatPwd(String tomcatPwd) {
		this.tomcatPwd = tomcatPwd;
	}

	public String getClientUrl() {
		return clientUrl;
	}

	public void setClientUrl(String clientUrl) {
		this.clientUrl = clientUrl;
	}
}
