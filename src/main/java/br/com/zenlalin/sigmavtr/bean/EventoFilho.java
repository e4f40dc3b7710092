/*
 * Child event record with a reception date, an event code, a description and a closed flag, shaped
 * for Jackson. Unknown JSON properties are ignored when reading, null fields are left out when
 * writing, and getType is kept out of JSON.
 */
package br.com.zenlalin.sigmavtr.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class EventoFilho extends SigmaVtr implements Serializable {

	private static final long serialVersionUID = 1356067670924658057L;
	private String dtRecepcao;
	private String codigoEvento;
	private String descricao;
	private Boolean isClosed;
	
	/**
	 * Jackson needs this no-argument constructor to create instances before setting fields,
	 * because declaring the four-argument constructor removes the implicit default one.
	 */
	public EventoFilho() {
	}
	
	public EventoFilho(String dtRecepcao, String codigoEvento, String descricao, Boolean isClosed) {
		this.dtRecepcao = dtRecepcao;
		this.codigoEvento = codigoEvento;
		this.descricao = descricao;
		this.isClosed = isClosed;
	}

	public String getDtRecepcao() {
		return dtRecepcao;
	}

	public void setDtRecepcao(String dtRecepcao) {
		this.dtRecepcao = dtRecepcao;
	}

	public String getCodigoEvento() {
		return codigoEvento;
	}

	public void setCodigoEvento(String codigoEvento) {
		this.codigoEvento = codigoEvento;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Returns a Boolean that is null when unset; unboxing it in a condition throws
	 * NullPointerException.
	 */
	public Boolean isClosed() {
		return isClosed;
	}

	public void setClosed(Boolean isClosed) {
		this.isClosed = isClosed;
	}

    @JsonIgnore
    @Override
    public int getType() {
        return ID_TYPE_EVENTO_FILHO;
    }
}
