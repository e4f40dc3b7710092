/*
 * Serializable event record in the SigmaVtr type family, carrying identifiers, address parts,
 * closing texts, coordinates, password prompts, child events and an optional user image through
 * plain getters and setters. Action codes 0 to 9 and two String keys are published as constants.
 * getType reports ID_TYPE_EVENTO, while EventoFilho and EventoFilhoTitle return their own
 * constants, so a SigmaVtr holder can tell the three apart. The image is kept as raw bytes:
 * possuiImagem checks for a non-empty array, and getDecodedImageByteArray turns it into a Bitmap,
 * so the check must come first.
 */
package br.com.zenlalin.sigmavtr.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;
import java.util.List;

public class Evento extends SigmaVtr implements Serializable {

	/**
	 * Distinct consecutive int codes 0 through 9; a new code must not reuse one of these values,
	 * or two actions would compare equal.
	 */
	public static final int INICIAR_DESLOCAMENTO = 0;
	public static final int FINALIZAR = 1;
	public static final int NO_LOCAL = 2;
	public static final int CANCELAR_DESLOCAMENTO = 3;
	public static final int ATUALIZAR_COORDENADA = 4;
	public static final int TIRAR_FOTOGRAFIA = 5;
	public static final int INSERIR_OS = 6;
	public static final int MOTIVOS_ALARME = 7;
	public static final int CONTATOS = 8;
	public static final int EVENTO_MANUAL = 9;


	/**
	 * Plain String values with no link to the int codes above; EM_DESLOCAMENTO is not tied to
	 * INICIAR_DESLOCAMENTO by anything in this class.
	 */
	public static final String EM_DESLOCAMENTO = "EmDeslocamento";
	public static final String EVENTOS_PENDENTES = "EventosPendentes";
	
	/**
	 * Keeps serialized Evento objects loadable while the layout stays compatible. Serializing an
	 * Evento also requires every non-null object it references, such as Frase, MotivoAlarme and
	 * EventoFilho entries, to be Serializable, or NotSerializableException is thrown.
	 */
	private static final long serialVersionUID = 2609053983669501080L;
	/**
	 * Primitive int, so idEvento is 0 on a new instance and an unset id cannot be told apart from
	 * a real 0.
	 */
	private int idEvento;
	private String deEvento;
	private String rota;
	private String idConta;
	private String descricao;
	private String dtRecepcao;
	private String dtDeslocamento;
	private String central;
	private String fantasia;
	private String empresa;
	private String endereco;
	private String bairro;
	private String cidade;
	private String estado;
	private String referenciaLocal;
	/**
	 * getRetorno and setRetorno pass this array itself, so a caller that changes its elements
	 * changes this event.
	 */
	private String[] retorno;
	private List<Frase> frases;
	private String textoFechamento;
	private String textoFechamentoSelecionado;
	private String latitude;
	private String longitude;
	/**
	 * status starts at 0 and its setter accepts any int without a range check.
	 */
	private int status;
	private String particao;
	/**
	 * shown, erroServidor and showAlarmMotives are primitive booleans that start false.
	 */
	private boolean shown;
	private boolean erroServidor;
	private String idCliente;
	private String cachorroNoLocal;
	private String possuiChaveNoLocal;
	private String numeroChaveiro;
	private boolean showAlarmMotives;
	private String senhaPergunta;
	private String senhaRespostaCoacao;
	private String senhaRespostaCorreta;
	private MotivoAlarme motivoAlarme;
	/**
	 * A wrapper Integer, so tipoDestinoDeslocamento is null until set rather than 0.
	 */
	private Integer tipoDestinoDeslocamento;
	private String nomePessoa;
	/**
	 * modoFerias and armaNoLocal are Boolean wrappers that can be null, and using their getters
	 * directly in a condition unboxes them and throws NullPointerException when unset.
	 */
	private Boolean modoFerias;
	private Boolean armaNoLocal;
	private String anotacaoTemporaria;
	private String anotacaoTemporariaProvidencia;
	private String sinistros;
	/**
	 * Raw image bytes; null or an empty array both mean no image, as possuiImagem reports.
	 */
	private byte[] imagemUsuarioMs;
	private String auxiliar;
	private String observacaoLocal;

    /**
     * Lets code holding a SigmaVtr tell an Evento apart from EventoFilho and EventoFilhoTitle,
     * which return their own type constants.
     */
    @Override
    public int getType() {
        return ID_TYPE_EVENTO;
    }

	private String logEvento;
	private String totalEventosAgrupados;
	/**
	 * May be null until setEventosFilhos is called; totalEventosAgrupados is a separate String and
	 * is not computed from this list's size.
	 */
	private List<EventoFilho> eventosFilhos;
	
	/**
	 * A wrapper Integer, so prioridade is null until set; getPrioridade assigned to an int unboxes
	 * and throws NullPointerException in that case.
	 */
	private Integer prioridade;

	/**
	 * @return the idEvento
	 */
	public int getIdEvento() {
		return idEvento;
	}

	/**
	 * @param idEvento
	 *            the idEvento to set
	 */
	public void setIdEvento(int idEvento) {
		this.idEvento = idEvento;
	}

	/**
	 * @return the deEvento
	 */
	public String getDeEvento() {
		return deEvento;
	}

	/**
	 * @param deEvento
	 *            the deEvento to set
	 */
	public void setDeEvento(String deEvento) {
		this.deEvento = deEvento;
	}

	/**
	 * @return the rota
	 */
	public String getRota() {
		return rota;
	}

	/**
	 * @param rota
	 *            the rota to set
	 */
	public void setRota(String rota) {
		this.rota = rota;
	}

	/**
	 * @return the idConta
	 */
	public String getIdConta() {
		return idConta;
	}

	/**
	 * @param idConta
	 *            the idConta to set
	 */
	public void setIdConta(String idConta) {
		this.idConta = idConta;
	}

	/**
	 * @return the descricao
	 */
	public String getDescricao() {
		return descricao;
	}

	/**
	 * @param descricao
	 *            the descricao to set
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * @return the dtRecepcao
	 */
	public String getDtRecepcao() {
		return dtRecepcao;
	}

	/**
	 * @param dtRecepcao
	 *            the dtRecepcao to set
	 */
	public void setDtRecepcao(String dtRecepcao) {
		this.dtRecepcao = dtRecepcao;
	}

	public String getDtDeslocamento() {
		return dtDeslocamento;
	}

	public void setDtDeslocamento(String dtDeslocamento) {
		this.dtDeslocamento = dtDeslocamento;
	}

	/**
	 * @return the central
	 */
	public String getCentral() {
		return central;
	}

	/**
	 * @param central
	 *            the central to set
	 */
	public void setCentral(String central) {
		this.central = central;
	}

	/**
	 * @return the fantasia
	 */
	public String getFantasia() {
		return fantasia;
	}

	/**
	 * @param fantasia
	 *            the fantasia to set
	 */
	public void setFantasia(String fantasia) {
		this.fantasia = fantasia;
	}

	/**
	 * @return the empresa
	 */
	public String getEmpresa() {
		return empresa;
	}

	/**
	 * @param empresa
	 *            the empresa to set
	 */
	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	/**
	 * @return the endereco
	 */
	public String getEndereco() {
		return endereco;
	}

	/**
	 * @param endereco
	 *            the endereco to set
	 */
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	/**
	 * @return the bairro
	 */
	public String getBairro() {
		return bairro;
	}

	/**
	 * @param bairro
	 *            the bairro to set
	 */
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	/**
	 * @return the cidade
	 */
	public String getCidade() {
		return cidade;
	}

	/**
	 * @param cidade
	 *            the cidade to set
	 */
	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	/**
	 * @return the estado
	 */
	public String getEstado() {
		return estado;
	}

	/**
	 * @param estado
	 *            the estado to set
	 */
	public void setEstado(String estado) {
		this.estado = estado;
	}

	/**
	 * @return the referenciaLocal
	 */
	public String getReferenciaLocal() {
		return referenciaLocal;
	}

	/**
	 * @param referenciaLocal
	 *            the referenciaLocal to set
	 */
	public void setReferenciaLocal(String referenciaLocal) {
		this.referenciaLocal = referenciaLocal;
	}

	/**
	 * @return the retorno
	 */
	public String[] getRetorno() {
		return retorno;
	}

	/**
	 * @param retorno
	 *            the retorno to set
	 */
	public void setRetorno(String[] retorno) {
		this.retorno = retorno;
	}

	/**
	 * @return the frases
	 */
	public List<Frase> getFrases() {
		return frases;
	}

	/**
	 * @param frases
	 *            the frases to set
	 */
	public void setFrases(List<Frase> frases) {
		this.frases = frases;
	}

	/**
	 * Stored separately from textoFechamentoSelecionado, and setting one never changes the other.
	 */
	public String getTextoFechamento() {
		return textoFechamento;
	}

	public void setTextoFechamento(String textoFechamento) {
		this.textoFechamento = textoFechamento;
	}

	public String getTextoFechamentoSelecionado() {
		return textoFechamentoSelecionado;
	}

	public void setTextoFechamentoSelecionado(String textoFechamentoSelecionado) {
		this.textoFechamentoSelecionado = textoFechamentoSelecionado;
	}

	/**
	 * Returns whatever int was last set, or 0 on a new instance.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getParticao() {
		return particao;
	}

	public void setParticao(String particao) {
		this.particao = particao;
	}

	public boolean isErroServidor() {
		return erroServidor;
	}

	public void setErroServidor(boolean erroServidor) {
		this.erroServidor = erroServidor;
	}

	public String getCachorroNoLocal() {
		return cachorroNoLocal;
	}

	public void setCachorroNoLocal(String cachorroNoLocal) {
		this.cachorroNoLocal = cachorroNoLocal;
	}

	public String getPossuiChaveNoLocal() {
		return possuiChaveNoLocal;
	}

	public void setPossuiChaveNoLocal(String possuiChaveNoLocal) {
		this.possuiChaveNoLocal = possuiChaveNoLocal;
	}

	public String getNumeroChaveiro() {
		return numeroChaveiro;
	}

	public void setNumeroChaveiro(String numeroChaveiro) {
		this.numeroChaveiro = numeroChaveiro;
	}

	/**
	 * Prints only idEvento and deEvento, so two events that differ in any other field print the
	 * same text.
	 */
	@Override
	public String toString() {
		return "Evento [idEvento=" + idEvento + ", deEvento=" + deEvento + "]";
	}

	public String getTotalEventosAgrupados() {
		return totalEventosAgrupados;
	}

	public void setTotalEventosAgrupados(String totalEventosAgrupados) {
		this.totalEventosAgrupados = totalEventosAgrupados;
	}

	public List<EventoFilho> getEventosFilhos() {
		return eventosFilhos;
	}

	public void setEventosFilhos(List<EventoFilho> eventosFilhos) {
		this.eventosFilhos = eventosFilhos;
	}

	public String getLogEvento() {
		return logEvento;
	}

	public void setLogEvento(String logEvento) {
		this.logEvento = logEvento;
	}

	public Integer getPrioridade() {
		return prioridade;
	}

	public void setPrioridade(Integer prioridade) {
		this.prioridade = prioridade;
	}

	/**
	 * Coordinates are kept as unparsed Strings, and this class does not check that they hold
	 * numbers.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public String getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(String idCliente) {
		this.idCliente = idCliente;
	}

	public boolean isShowAlarmMotives() {
		return showAlarmMotives;
	}

	public void setShowAlarmMotives(boolean showAlarmMotives) {
		this.showAlarmMotives = showAlarmMotives;
	}

	public String getSenhaPergunta() {
		return senhaPergunta;
	}

	public void setSenhaPergunta(String senhaPergunta) {
		this.senhaPergunta = senhaPergunta;
	}

	public String getSenhaRespostaCorreta() {
		return senhaRespostaCorreta;
	}

	public void setSenhaRespostaCorreta(String senhaRespostaCorreta) {
		this.senhaRespostaCorreta = senhaRespostaCorreta;
	}

	public String getSenhaRespostaCoacao() {
		return senhaRespostaCoacao;
	}

	public void setSenhaRespostaCoacao(String senhaRespostaCoacao) {
		this.senhaRespostaCoacao = senhaRespostaCoacao;
	}

	public MotivoAlarme getMotivoAlarme() {
		return motivoAlarme;
	}

	public void setMotivoAlarme(MotivoAlarme motivoAlarme) {
		this.motivoAlarme = motivoAlarme;
	}

	public Integer getTipoDestinoDeslocamento() {
		return tipoDestinoDeslocamento;
	}

	public void setTipoDestinoDeslocamento(Integer tipoDestinoDeslocamento) {
		this.tipoDestinoDeslocamento = tipoDestinoDeslocamento;
	}

	public String getNomePessoa() {
		return nomePessoa;
	}

	public void setNomePessoa(String nomePessoa) {
		this.nomePessoa = nomePessoa;
	}

	public Boolean getModoFerias() {
		return modoFerias;
	}

	public void setModoFerias(Boolean modoFerias) {
		this.modoFerias = modoFerias;
	}

	public Boolean getArmaNoLocal() {
		return armaNoLocal;
	}

	public void setArmaNoLocal(Boolean armaNoLocal) {
		this.armaNoLocal = armaNoLocal;
	}

	public String getAnotacaoTemporaria() {
		return anotacaoTemporaria;
	}

	public void setAnotacaoTemporaria(String anotacaoTemporaria) {
		this.anotacaoTemporaria = anotacaoTemporaria;
	}


	public String getAnotacaoTemporariaProvidencia() {
		return anotacaoTemporariaProvidencia;
	}

	public void setAnotacaoTemporariaProvidencia(String anotacaoTemporariaProvidencia) {
		this.anotacaoTemporariaProvidencia = anotacaoTemporariaProvidencia;
	}

	public String getSinistros() {
		return sinistros;
	}

	public void setSinistros(String sinistros) {
		this.sinistros = sinistros;
	}

	public String getObservacaoLocal() {
		return observacaoLocal;
	}

	public void setObservacaoLocal(String observacaoLocal) {
		this.observacaoLocal = observacaoLocal;
	}

	/**
	 * Returns the stored array itself, and setImagemUsuarioMs keeps the caller's array, so later
	 * writes on either side show through.
	 */
	public byte[] getImagemUsuarioMs() {
		return imagemUsuarioMs;
	}

	public void setImagemUsuarioMs(byte[] imagemUsuarioMs) {
		this.imagemUsuarioMs = imagemUsuarioMs;
	}

	/**
	 * Call only when possuiImagem returns true. A null array throws NullPointerException at
	 * length. Bytes that are not a decodable image make BitmapFactory return null.
	 */
	public Bitmap getDecodedImageByteArray() {
		// Decodes the whole array from offset 0 to its length, producing a new Bitmap on each
		// call.
		return BitmapFactory.decodeByteArray(getImagemUsuarioMs(), 0, getImagemUsuarioMs().length);
	}

	/**
	 * For example, null gives false, new byte[0] gives false and a one-byte array gives true; the
	 * && stops before length when the array is null. The boxed Boolean returned here is never
	 * null.
	 */
	public Boolean possuiImagem() {
		return (getImagemUsuarioMs() != null && getImagemUsuarioMs().length > 0);
	}

	public String getAuxiliar() {
		return auxiliar;
	}

	public void setAuxiliar(String auxiliar) {
		this.auxiliar = auxiliar;
	}
}
