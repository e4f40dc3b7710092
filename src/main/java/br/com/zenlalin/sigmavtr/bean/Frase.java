/*
 * Serializable pair of two strings, an id and a text; toString returns only the text, so printing
 * or listing a Frase shows just that text.
 */
package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;

public class Frase implements Serializable{

	private static final long serialVersionUID = 4982304272985686585L;
	private String idFrase;
	private String deFrase;
	
	public Frase(String idFrase, String deFrase) {
		this.idFrase = idFrase;
		this.deFrase = deFrase;
	}
	
	public String getIdFrase() {
		return idFrase;
	}
	public void setIdFrase(String idFrase) {
		this.idFrase = idFrase;
	}
	public String getDeFrase() {
		return deFrase;
	}
	public void setDeFrase(String deFrase) {
		this.deFrase = deFrase;
	}

	@Override
	public String toString() {
		return deFrase;
	}
	
}
