package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;

/**
 * Contato do cliente, lido pelo Gson da lista de contatos dos web services.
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
