package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;

/**
 * A defect of a service order, read by Gson from the web services' defect list.
 */
public class Defect implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String description;

	public Long getId() {
		return id;
	}

	/**
	 * The text shown in the defects spinner.
	 */
	@Override
	public String toString() {
		return description;
	}
}
