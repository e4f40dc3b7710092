package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;

/**
 * Evento manual que a viatura pode gerar, lido pelo Gson da lista de eventos manuais dos web
 * services.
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
