/*
 * Serializable form data for an order whose fields are set one by one and then flattened into a
 * string map by getParametersForInsertion. That method reads the event's central text, the defect
 * and requestor ids, the description, the estimate and the optional schedule, and turns each into
 * a named parameter.
 */
package br.com.zenlalin.sigmavtr.bean;

import br.com.zenlalin.sigmavtr.util.Utils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class OrdemServico implements Serializable {

    private static final long serialVersionUID = 1L;

    private Defect defect;
    private Requestor requestor;
    private String descricao;
    private Integer estimado;
    private String horaAgendada;
    private String dataAgendada;
    private Evento evento;
    private boolean agendou;

    /**
     * When no defect is set, a new empty Defect is returned but not stored, so changes made to
     * that returned object are lost.
     */
    public Defect getDefect() {
        return defect == null ? new Defect() : defect;
    }

    public void setDefect(Defect defect) {
        this.defect = defect;
    }

    /**
     * Same rule as getDefect: a missing requestor yields a fresh, unstored Requestor.
     */
    public Requestor getRequestor() {
        return requestor == null ? new Requestor() : requestor;
    }

    public void setRequestor(Requestor requestor) {
        this.requestor = requestor;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getEstimado() {
        return estimado;
    }

    public void setEstimado(Integer estimado) {
        this.estimado = estimado;
    }

    public String getHoraAgendada() {
        return horaAgendada;
    }

    public void setHoraAgendada(String horaAgendada) {
        this.horaAgendada = horaAgendada;
    }

    public String getDataAgendada() {
        return dataAgendada;
    }

    public void setDataAgendada(String dataAgendada) {
        this.dataAgendada = dataAgendada;
    }

    public Evento getEvento() {
        return evento;
    }

    public void setEvento(Evento evento) {
        this.evento = evento;
    }

    public boolean isAgendou() {
        return agendou;
    }

    public void setAgendou(boolean agendou) {
        this.agendou = agendou;
    }

    /**
     * The first key carries no leading "&" and each later key does. With a client id the first key
     * is clientId; without one it is centralId.
     */
    public Map<String, String> getParametersForInsertion(String cxPostal) {
        Map<String, String> parametros = new HashMap<>();
        // The central text is expected to hold a central id, then "[", then a partition, then a
        // closing character. For example, "123[4]" splits into "123" and "4]".
        String[] parts = getEvento().getCentral().split("\\[");
        if (getEvento() != null && getEvento().getIdCliente() != null) {
            parametros.put("clientId", getEvento().getIdCliente());
            parametros.put("&centralId", parts[0]);
        } else {
            parametros.put("centralId", parts[0]);
        }
        // Drops the last character of the second part, so "4]" becomes the partition "4".
        parametros.put("&partition", parts[1].substring(0, parts[1].length() - 1));
        // The technician is always sent as "-1".
        parametros.put("&responsibleTechnician", "-1");
        parametros.put("&defect", getDefect().getId().toString());
        parametros.put("&requester", getRequestor().getId().toString());
        parametros.put("&description", getDescricao());
        parametros.put("&openingOperator", cxPostal);
        parametros.put("&estimatedTime", getEstimado().toString());
        // The date and hour strings are parsed together by Utils.stringToCalendar. The date is
        // then re-emitted as yyyy-MM-dd and followed by "T", the raw hour and ":00z". An hour of
        // "14:30" gives "...T14:30:00z".
        if (isAgendou()) {
            Calendar schedule = Utils.stringToCalendar(getDataAgendada() + " " + getHoraAgendada());
            String dateString = Utils.formatarData(schedule, "yyyy-MM-dd") + "T" + getHoraAgendada() + ":00z";
            parametros.put("&scheduledTime", dateString);
        } else {
            // When nothing is scheduled, the key is still sent, with an empty value.
            parametros.put("&scheduledTime", "");
        }
        return parametros;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
