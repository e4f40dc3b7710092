/*
 * Serializable settings holder with a listing order, a sort type and twelve int chk settings. Each
 * is read and written through a plain getter and setter that store the value unchecked.
 */
package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;

public class Configuracoes implements Serializable {

    /**
     * Fixed so that Java serialization keeps accepting streams written with this value; changing
     * it makes older serialized settings fail to load.
     */
    private static final long serialVersionUID = 462115764846188271L;

    /**
     * All fields are primitive int and start at 0 on a new instance, so an unset setting reads as
     * 0 and cannot be told apart from a stored 0.
     */
    private int ordemListagem;
    private int tipoOrdenacao;

    /**
     * The chk settings are ints, not booleans, and no setter limits them to particular values, so
     * any int a caller stores is returned unchanged.
     */
    private int chkRazaoSocial;
    private int chkFantasia;
    private int chkEndereco;
    private int chkCidade;
    private int chkCodEvento;
    private int chkCodCentral;
    private int chkParticao;
    private int chkRota;
    private int chkBairro;
    private int chkCachorroNoLocal;
    private int chkPossuiChaveNoLocal;
    private int chkNumeroDoChaveiro;

    /**
     * The accessors are not in field declaration order; each getter and setter pair covers exactly
     * one field.
     */
    public int getChkCodEvento() {
        return chkCodEvento;
    }

    public void setChkCodEvento(int chkCodEvento) {
        this.chkCodEvento = chkCodEvento;
    }

    public int getChkCodCentral() {
        return chkCodCentral;
    }

    public void setChkCodCentral(int chkCodCentral) {
        this.chkCodCentral = chkCodCentral;
    }

    public int getChkParticao() {
        return chkParticao;
    }

    public void setChkParticao(int chkParticao) {
        this.chkParticao = chkParticao;
    }

    public int getChkRota() {
        return chkRota;
    }

    public void setChkRota(int chkRota) {
        this.chkRota = chkRota;
    }

    public int getChkBairro() {
        return chkBairro;
    }

    public void setChkBairro(int chkBairro) {
        this.chkBairro = chkBairro;
    }

    /**
     * ordemListagem and tipoOrdenacao are independent ints, and setting one does not change the
     * other.
     */
    public int getOrdemListagem() {
        return ordemListagem;
    }

    public void setOrdemListagem(int ordemListagem) {
        this.ordemListagem = ordemListagem;
    }

    public int getTipoOrdenacao() {
        return tipoOrdenacao;
    }

    public void setTipoOrdenacao(int tipoOrdenacao) {
        this.tipoOrdenacao = tipoOrdenacao;
    }

    public int getChkRazaoSocial() {
        return chkRazaoSocial;
    }

    public void setChkRazaoSocial(int chkRazaoSocial) {
        this.chkRazaoSocial = chkRazaoSocial;
    }

    public int getChkFantasia() {
        return chkFantasia;
    }

    public void setChkFantasia(int chkFantasia) {
        this.chkFantasia = chkFantasia;
    }

    public int getChkEndereco() {
        return chkEndereco;
    }

    public void setChkEndereco(int chkEndereco) {
        this.chkEndereco = chkEndereco;
    }

    public int getChkCidade() {
        return chkCidade;
    }

    public void setChkCidade(int chkCidade) {
        this.chkCidade = chkCidade;
    }

    public int getChkCachorroNoLocal() {
        return chkCachorroNoLocal;
    }

    public void setChkCachorroNoLocal(int chkCachorroNoLocal) {
        this.chkCachorroNoLocal = chkCachorroNoLocal;
    }

    public int getChkPossuiChaveNoLocal() {
        return chkPossuiChaveNoLocal;
    }

    public void setChkPossuiChaveNoLocal(int chkPossuiChaveNoLocal) {
        this.chkPossuiChaveNoLocal = chkPossuiChaveNoLocal;
    }

    public int getChkNumeroDoChaveiro() {
        return chkNumeroDoChaveiro;
    }

    public void setChkNumeroDoChaveiro(int chkNumeroDoChaveiro) {
        this.chkNumeroDoChaveiro = chkNumeroDoChaveiro;
    }
}
