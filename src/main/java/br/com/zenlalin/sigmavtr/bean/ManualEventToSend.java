package br.com.zenlalin.sigmavtr.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Eventos manuais disponíveis e os dados do evento em tela que acompanham o evento escolhido no
 * envio (EventsDao.send).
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
	 * A central do evento vem como "central[particao]", a mesma forma lida por OrdemServico.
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
	 * Parâmetros da requisição de envio do evento manual escolhido.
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
