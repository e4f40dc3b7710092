package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;

/**
 * A contact of the client, read by Gson from the web services' contact list.
 */
public class Contato implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nome;
	private String telefone1;
	private String telefone2;

	public String getNome() {
		return nome;
	}

	public String getTelefone1() {
		return telefone1;
	}

	public String getTelefone2() {
		return telefone2;
	}
}
