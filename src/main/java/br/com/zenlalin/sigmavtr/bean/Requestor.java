package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;

/**
 * Solicitante de uma ordem de serviço, lido pelo Gson da lista de solicitantes dos web services.
 */
public class Requestor implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	/**
	 * Texto exibido no spinner de solicitantes.
	 */
	@Override
	public String toString() {
		return name;
	}
}
