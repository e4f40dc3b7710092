/*
 * Wraps one Evento bean and exposes its fields to Jackson under the JSON property names the DTO
 * defines, so the same object can be filled from JSON and then handed on as an Evento. Every
 * getter and setter reads or writes the single Evento built in the constructor, so the DTO holds
 * no state of its own. Several names differ from the bean's fields, and a few text fields of the
 * bean are presented as numbers. Unknown JSON properties are ignored on input, and properties
 * whose getter returns null are left out on output.
 */
package br.com.zenlalin.sigmavtr.dto;

import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.bean.EventoFilho;
import br.com.zenlalin.sigmavtr.bean.MotivoAlarme;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EventoDto implements Serializable {

    /**
     * The only backing object; it is created in the constructor and has no setter, so it is never
     * replaced after construction.
     */
    private Evento evento;

    /**
     * Jackson builds the DTO through this no-argument constructor and then calls the setters,
     * which write straight into this fresh Evento without any null checks.
     */
    public EventoDto() {
        evento = new Evento();
    }

    /**
     * Hidden from JSON so the bean's fields appear only under the DTO's names; callers get the
     * live object, so changes made through it show up in this DTO's getters.
     */
    @JsonIgnore
    public Evento getEvento() {
        return evento;
    }

    /**
     * The JSON property id maps to the bean's idEvento.
     */
    public Integer getId() {
        return evento.getIdEvento();
    }

    public void setId(Integer id) {
        evento.setIdEvento(id);
    }

    /**
     * Jackson names this property jaFoiExibido; as a primitive it is never null, so NON_NULL never
     * drops it.
     */
    public boolean isJaFoiExibido() {
        return evento.isShown();
    }

    public void setJaFoiExibido(boolean jaFoiExibido) {
        evento.setShown(jaFoiExibido);
    }

    public Integer getStatus() {
        return evento.getStatus();
    }

    public void setStatus(Integer status) {
        evento.setStatus(status);
    }

    /**
     * codigoEvento maps to the bean's deEvento, not to a field named codigo.
     */
    public String getCodigoEvento() {
        return evento.getDeEvento();
    }

    public void setCodigoEvento(String codigoEvento) {
        evento.setDeEvento(codigoEvento);
    }

    public String getDescricaoEvento() {
        return evento.getDescricao();
    }

    public void setDescricaoEvento(String descricaoEvento) {
        evento.setDescricao(descricaoEvento);
    }

    public String getDataRecebidoStr() {
        return evento.getDtRecepcao();
    }

    public void setDataRecebidoStr(String dataRecebidoStr) {
        evento.setDtRecepcao(dataRecebidoStr);
    }

    public String getDataDeslocamentoStr() {
        return evento.getDtDeslocamento();
    }

    public void setDataDeslocamentoStr(String dataDeslocamentoStr) {
        evento.setDtDeslocamento(dataDeslocamentoStr);
    }

    /**
     * Watch the crossed names: centralParticao maps to the bean's central, while central below
     * maps to the bean's idConta.
     */
    public String getCentralParticao() {
        return evento.getCentral();
    }

    public void setCentralParticao(String centralParticao) {
        evento.setCentral(centralParticao);
    }

    /**
     * central maps to idConta, not to the bean's central field.
     */
    public String getCentral() {
        return evento.getIdConta();
    }

    public void setCentral(String central) {
        evento.setIdConta(central);
    }

    public String getParticao() {
        return evento.getParticao();
    }

    public void setParticao(String particao) {
        evento.setParticao(particao);
    }

    /**
     * fantasiaCentral maps to the bean's fantasia.
     */
    public String getFantasiaCentral() {
        return evento.getFantasia();
    }

    public void setFantasiaCentral(String fantasiaCentral) {
        evento.setFantasia(fantasiaCentral);
    }

    public String getNomeEmpresa() {
        return evento.getEmpresa();
    }

    public void setNomeEmpresa(String nomeEmpresa) {
        evento.setEmpresa(nomeEmpresa);
    }

    public String getEndereco() {
        return evento.getEndereco();
    }

    public void setEndereco(String endereco) {
        evento.setEndereco(endereco);
    }

    public String getNomeBairro() {
        return evento.getBairro();
    }

    public void setNomeBairro(String nomeBairro) {
        evento.setBairro(nomeBairro);
    }

    public String getNomeCidade() {
        return evento.getCidade();
    }

    public void setNomeCidade(String nomeCidade) {
        evento.setCidade(nomeCidade);
    }

    /**
     * uf maps to the bean's estado.
     */
    public String getUf() {
        return evento.getEstado();
    }

    public void setUf(String uf) {
        evento.setEstado(uf);
    }

    public String getReferenciaLocal() {
        return evento.getReferenciaLocal();
    }

    public void setReferenciaLocal(String referenciaLocal) {
        evento.setReferenciaLocal(referenciaLocal);
    }

    /**
     * The flag is stored as text. Text such as "1" gives 1L, and null stays null, so the property
     * is left out; non-numeric text throws NumberFormatException during serialization.
     */
    public Long getPossuiCachorro() {
        return evento.getCachorroNoLocal() == null ? null : Long.valueOf(evento.getCachorroNoLocal());
    }

    /**
     * A null argument is stored as null, as the getter reads it back.
     */
    public void setPossuiCachorro(Long possuiCachorro) {
        evento.setCachorroNoLocal(possuiCachorro == null ? null : String.valueOf(possuiCachorro));
    }

    /**
     * Same text-to-Long rule as possuiCachorro. "0" gives 0L, and null stays null.
     */
    public Long getForneceuChavelLocal() {
        return evento.getPossuiChaveNoLocal() == null ? null : Long.valueOf(evento.getPossuiChaveNoLocal());
    }

    /**
     * A non-null Long is stored as its decimal text, so 1L becomes "1" and the getter reads it
     * back as 1L; null is stored as null.
     */
    public void setForneceuChavelLocal(Long forneceuChavelLocal) {
        evento.setPossuiChaveNoLocal(forneceuChavelLocal == null ? null : String.valueOf(forneceuChavelLocal));
    }

    public String getChaveLocalChaveiro() {
        return evento.getNumeroChaveiro();
    }

    public void setChaveLocalChaveiro(String chaveLocalChaveiro) {
        evento.setNumeroChaveiro(chaveLocalChaveiro);
    }

    /**
     * log maps to the bean's logEvento.
     */
    public String getLog() {
        return evento.getLogEvento();
    }

    public void setLog(String log) {
        evento.setLogEvento(log);
    }

    public Integer getTipoDestinoDeslocamento() {
        return evento.getTipoDestinoDeslocamento();
    }

    public void setTipoDestinoDeslocamento(Integer tipoDestinoDeslocamento) {
        evento.setTipoDestinoDeslocamento(tipoDestinoDeslocamento);
    }

    public String getSenhaPergunta() {
        return evento.getSenhaPergunta();
    }

    public void setSenhaPergunta(String senhaPergunta) {
        evento.setSenhaPergunta(senhaPergunta);
    }

    public String getSenhaRespostaCorreta() {
        return evento.getSenhaRespostaCorreta();
    }

    public void setSenhaRespostaCorreta(String senhaRespostaCorreta) {
        evento.setSenhaRespostaCorreta(senhaRespostaCorreta);
    }

    public String getSenhaRespostaCoacao() {
        return evento.getSenhaRespostaCoacao();
    }

    public void setSenhaRespostaCoacao(String senhaRespostaCoacao) {
        evento.setSenhaRespostaCoacao(senhaRespostaCoacao);
    }

    /**
     * Child events are exposed as EventoFilho beans, not DTOs, so their nested JSON takes its
     * shape from that class.
     */
    public List<EventoFilho> getEventosFilhos() {
        return evento.getEventosFilhos();
    }

    public void setEventosFilhos(List<EventoFilho> eventosFilhos) {
        evento.setEventosFilhos(eventosFilhos);
    }

    public Integer getTotalEventosFilhos() {
        // The count is stored as text. "3" gives 3, null stays null, and non-numeric text throws
        // NumberFormatException.
        return evento.getTotalEventosAgrupados() == null ? null : Integer.valueOf(evento.getTotalEventosAgrupados());
    }

    /**
     * A null count stays null, as the getter reads it back.
     */
    public void setTotalEventosFilhos(Integer totalEventosFilhos) {
        evento.setTotalEventosAgrupados(totalEventosFilhos == null ? null : String.valueOf(totalEventosFilhos));
    }

    /**
     * Coordinates travel as text, and no parsing or range check is done here.
     */
    public String getLatitudeCliente() {
        return evento.getLatitude();
    }

    public void setLatitudeCliente(String latitudeCliente) {
        evento.setLatitude(latitudeCliente);
    }

    public String getLongitudeCliente() {
        return evento.getLongitude();
    }

    public void setLongitudeCliente(String longitudeCliente) {
        evento.setLongitude(longitudeCliente);
    }

    public String getNomePessoa() {
        return evento.getNomePessoa();
    }

    public void setNomePessoa(String nomePessoa) {
        evento.setNomePessoa(nomePessoa);
    }

    /**
     * The JSON name cucSolicitarMotivoAlarme maps to the bean's showAlarmMotives.
     */
    public Boolean getCucSolicitarMotivoAlarme() {
        return evento.isShowAlarmMotives();
    }

    public void setCucSolicitarMotivoAlarme(Boolean cucSolicitarMotivoAlarme) {
        evento.setShowAlarmMotives(cucSolicitarMotivoAlarme);
    }

    /**
     * Only the reason's id is exposed. With no MotivoAlarme set, the result is null and NON_NULL
     * drops the property.
     */
    public Integer getIdMotivoAlarme() {
        if (evento.getMotivoAlarme() == null) {
            return null;
        }
        return evento.getMotivoAlarme().getIdMotivo();
    }

    /**
     * Updates the existing MotivoAlarme in place if there is one, and otherwise creates one from
     * the id. Even a null id creates a MotivoAlarme when none exists, so after
     * setIdMotivoAlarme(null) on a fresh DTO the bean's motivoAlarme is no longer null, and later
     * calls change that object's id rather than replacing it.
     */
    public void setIdMotivoAlarme(Integer idMotivoAlarme) {
        if (evento.getMotivoAlarme() != null) {
            evento.getMotivoAlarme().setIdMotivo(idMotivoAlarme);
        } else {
            evento.setMotivoAlarme(new MotivoAlarme(idMotivoAlarme));
        }
    }

    /**
     * cdCliente maps to the bean's idCliente.
     */
    public String getCdCliente() {
        return evento.getIdCliente();
    }

    public void setCdCliente(String cdCliente) {
        evento.setIdCliente(cdCliente);
    }

    public Boolean getModoFerias() {
        return evento.getModoFerias();
    }

    public void setModoFerias(Boolean modoFerias) {
        evento.setModoFerias(modoFerias);
    }

    public Boolean getArmaNoLocal() {
        return evento.getArmaNoLocal();
    }

    public void setArmaNoLocal(Boolean armaNoLocal) {
        evento.setArmaNoLocal(armaNoLocal);
    }

    public String getAnotacaoTemporaria() {
        return evento.getAnotacaoTemporaria();
    }

    public void setAnotacaoTemporaria(String anotacaoTemporaria) {
        evento.setAnotacaoTemporaria(anotacaoTemporaria);
    }

    public String getAnotacaoTemporariaProvidencia() {
        return evento.getAnotacaoTemporariaProvidencia();
    }

    public void setAnotacaoTemporariaProvidencia(String anotacaoTemporariaProvidencia) {
        evento.setAnotacaoTemporariaProvidencia(anotacaoTemporariaProvidencia);
    }

    public String getSinistros() {
        return evento.getSinistros();
    }

    public void setSinistros(String sinistros) {
        evento.setSinistros(sinistros);
    }

    public String getObservacaoLocal() {
        return evento.getObservacaoLocal();
    }

    public void setObservacaoLocal(String observacaoLocal) {
        evento.setObservacaoLocal(observacaoLocal);
    }

    /**
     * Jackson writes a byte array as a Base64 string and reads it back the same way.
     */
    public byte[] getImagemUsuarioMs() {
        return evento.getImagemUsuarioMs();
    }

    public void setImagemUsuarioMs(byte[] imagemUsuarioMs) {
        evento.setImagemUsuarioMs(imagemUsuarioMs);
    }

    public String getAuxiliar() {
        return evento.getAuxiliar();
    }

    public void setAuxiliar(String auxiliar) {
        evento.setAuxiliar(auxiliar);
    }
}
