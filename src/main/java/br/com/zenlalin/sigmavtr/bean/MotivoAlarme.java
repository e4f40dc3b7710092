/*
 * Serializable value holding an Integer id and a String description, with getters, setters and a
 * toString that returns the description.
 */
package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;

public class MotivoAlarme implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer idMotivo;

	private String deMotivo;

	/**
	 * Leaves the description null, so toString on such an instance returns null.
	 */
	public MotivoAlarme(Integer idMotivo) {
		this(idMotivo, null);
	}

	public MotivoAlarme(Integer idMotivo, String deMotivo) {
		this.idMotivo = idMotivo;
		this.deMotivo = deMotivo;
	}

	public Integer getIdMotivo() {
		return idMotivo;
	}

	public void setIdMotivo(Integer idMotivo) {
		this.idMotivo = idMotivo;
	}

	public String getDeMotivo() {
		return deMotivo;
	}

	public void setDeMotivo(String deMotivo) {
		this.deMotivo = deMotivo;
	}

	@Override
	public String toString() {
		return this.deMotivo;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
