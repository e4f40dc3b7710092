/*
 * Serializable holder for a user's login data, a vehicle code, a user id, a server version and six
 * permission flags. Each field is read and written through a plain getter and setter that store
 * the value without checks.
 */
package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;

public class Cliente implements Serializable {

    /**
     * Fixed at 1, so Java serialization accepts streams written by this class while the field
     * layout stays compatible; changing it makes previously serialized objects fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A wrapper Long, so id is null until set; unboxing it to long without a check throws
     * NullPointerException.
     */
    private Long id;
    /**
     * The String fields start null on a new instance and no setter rejects null or empty values.
     */
    private String login;
    private String senha;
    private String digito;
    private String celular;
    private String cdViatura;
    private String idUsuario;
    private String serverVersion;

    /**
     * On a new instance podeAtualizarCoordenadas, permiteVisualizarSenhaCliente and
     * podeGerarEventoManual start false and the other three flags start true; a setter or
     * deserialized data can override any of them.
     */
    private boolean podeAtualizarCoordenadas = false;
    private boolean podeFecharEvento = true;
    private boolean permiteInserirOs = true;
    private boolean permiteVisualizarContatos = true;
    private boolean permiteVisualizarSenhaCliente = false;
    private boolean podeGerarEventoManual = false;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getDigito() {
        return digito;
    }

    public void setDigito(String digito) {
        this.digito = digito;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getCdViatura() {
        return cdViatura;
    }

    public void setCdViatura(String cdViatura) {
        this.cdViatura = cdViatura;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    /**
     * The boolean flags use is-prefixed getters, the bean naming that reflection-based property
     * readers look for.
     */
    public boolean isPodeAtualizarCoordenadas() {
        return podeAtualizarCoordenadas;
    }

    public void setPodeAtualizarCoordenadas(boolean podeAtualizarCoordenadas) {
        this.podeAtualizarCoordenadas = podeAtualizarCoordenadas;
    }

    public boolean isPodeFecharEvento() {
        return podeFecharEvento;
    }

    public void setPodeFecharEvento(boolean podeFecharEvento) {
        this.podeFecharEvento = podeFecharEvento;
    }

    public boolean isPermiteInserirOs() {
        return permiteInserirOs;
    }

    public void setPermiteInserirOs(boolean permiteInserirOs) {
        this.permiteInserirOs = permiteInserirOs;
    }

    public boolean isPermiteVisualizarContatos() {
        return permiteVisualizarContatos;
    }

    public void setPermiteVisualizarContatos(boolean permiteVisualizarContatos) {
        this.permiteVisualizarContatos = permiteVisualizarContatos;
    }

    @Override
    public String toString() {
        // Includes only id, login, celular, senha and digito; cdViatura, idUsuario, serverVersion
        // and all six flags are left out.
        return "Cliente [id=" + id + ", login=" + login + ", celular=" + celular + ", senha=" + senha + ", digito="
                + digito + "]";
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public boolean isPermiteVisualizarSenhaCliente() {
        return permiteVisualizarSenhaCliente;
    }

    public void setPermiteVisualizarSenhaCliente(boolean permiteVisualizarSenhaCliente) {
        this.permiteVisualizarSenhaCliente = permiteVisualizarSenhaCliente;
    }

    public boolean isPodeGerarEventoManual() {
        return podeGerarEventoManual;
    }

    public void setPodeGerarEventoManual(boolean podeGerarEventoManual) {
        this.podeGerarEventoManual = podeGerarEventoManual;
    }
}
