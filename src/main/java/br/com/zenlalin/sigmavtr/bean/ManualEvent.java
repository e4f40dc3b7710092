package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;

/**
 * A manual event the vehicle can generate, read by Gson from the web services' manual event
 * list.
 */
public class ManualEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
