package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The available manual events, and the data of the event on screen that go with the chosen one
 * when it is sent (EventsDao.send).
 */
public class ManualEventToSend implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ManualEvent> manualEventList;
	private final String idCliente;
	private final String idCentral;
	private final String particao;
	private final String idUsuario;
	private String eventCode;

	/**
	 * The event's central comes as "central[particao]", the same form OrdemServico reads.
	 */
	public ManualEventToSend(List<ManualEvent> manualEventList, Evento evento, Cliente cliente) {
		this.manualEventList = manualEventList;
		this.idCliente = evento.getIdCliente();
		String[] partes = evento.getCentral().split("\\[");
		this.idCentral = partes[0];
		this.particao = partes.length > 1 ? partes[1].replace("]", "") : "";
		this.idUsuario = cliente.getIdUsuario();
	}

	public List<ManualEvent> getManualEventList() {
		return manualEventList;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	/**
	 * The parameters of the request that sends the chosen manual event.
	 */
	public Map<String, String> getRequestParams() {
		Map<String, String> parametros = new HashMap<>();
		if (idCliente != null) {
			parametros.put("clientId", idCliente);
		}
		parametros.put("centralId", idCentral);
		parametros.put("partition", particao);
		parametros.put("eventCode", eventCode);
		parametros.put("userId", idUsuario);
		return parametros;
	}
}
