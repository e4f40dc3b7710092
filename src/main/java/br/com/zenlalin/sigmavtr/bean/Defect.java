package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;

/**
 * Defeito de uma ordem de serviço, lido pelo Gson da lista de defeitos dos web services.
 */
public class Defect implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String description;

	public Long getId() {
		return id;
	}

	/**
	 * Texto exibido no spinner de defeitos.
	 */
	@Override
	public String toString() {
		return description;
	}
}
