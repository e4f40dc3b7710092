package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;

/**
 * A requestor of a service order, read by Gson from the web services' requestor list.
 */
public class Requestor implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	/**
	 * The text shown in the requestors spinner.
	 */
	@Override
	public String toString() {
		return name;
	}
}
