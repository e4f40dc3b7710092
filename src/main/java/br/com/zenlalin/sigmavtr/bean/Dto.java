/*
 * Serializable container that carries a list of Evento together with optional lists of Contato and
 * ManualEvent.
 */
package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;
import java.util.List;

public class Dto implements Serializable {

	private static final long serialVersionUID = 7539774623416714911L;

	private List<Evento> lEventos;

	private List<Contato> contatos;

	private List<ManualEvent> manualEvents;

	/**
	 * Only lEventos is set here; contatos and manualEvents stay null until their setters are
	 * called.
	 */
	public Dto(List<Evento> lEventos) {
		this.lEventos = lEventos;
	}

	public List<Evento> getlEventos() {
		return lEventos;
	}

	public void setlEventos(List<Evento> lEventos) {
		this.lEventos = lEventos;
	}

	public List<Contato> getContatos() {
		return contatos;
	}

	public void setContatos(List<Contato> contatos) {
		this.contatos = contatos;
	}

	public List<ManualEvent> getManualEvents() {
		return manualEvents;
	}

	public void setManualEvents(List<ManualEvent> manualEvents) {
		this.manualEvents = manualEvents;
	}
}
