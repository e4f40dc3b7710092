/*
 * Parses the server's text replies into client, event, phrase, configuration and alarm-reason
 * objects; in these replies ":x:" separates fields and ":y:" separates records. Most parsers first
 * drop everything up to the first ":x:", which is a leading status field, and then read fields by
 * position, so the field order the server sends is the contract. Most methods catch any exception,
 * log it, and return a partial result, an empty result or null. The event listing depends on a
 * Configuracoes from popularConfiguracoes, whose flags decide which optional columns each line
 * carries. Single-event lookups try Jackson JSON first and fall back to the positional parser.
 */
package br.com.zenlalin.sigmavtr.controle;

import android.content.Context;
import android.util.Log;

import br.com.zenlalin.sigmavtr.R;
import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.bean.Configuracoes;
import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.bean.EventoFilho;
import br.com.zenlalin.sigmavtr.bean.Frase;
import br.com.zenlalin.sigmavtr.bean.MotivoAlarme;
import br.com.zenlalin.sigmavtr.dao.http.BaseHttpDao;
import br.com.zenlalin.sigmavtr.dto.EventoDto;
import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Constantes;
import br.com.zenlalin.sigmavtr.util.Utils;
import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobileFacade {

	/**
	 * Used for DAO calls and string resources, and cast to SigmaVtrMobile during login, so it must
	 * be that type when a login reply has more than six fields.
	 */
	private final Context context;

	public MobileFacade(Context context) {
		this.context = context;
	}

	// Login
	public String applyLoginInformations(String result, Cliente cliente) {
		// Index 2 goes to setCelular, 3 to setDigito and 4 to BaseHttpDao as the client URL; the
		// meaning of index 5 depends on the field count checked below.
		String[] lstResultados = result.split(":x:");
		if (cliente == null) {
			// The loaded client is changed in memory only; nothing here saves it.
			cliente = new ControleCliente(this.context).select();
		}

		String serverVersion;

		// With more than six fields, indexes 5 and 6 are Tomcat credentials and the version moves
		// to index 7; otherwise the version sits at index 5.
		if (lstResultados.length > 6) {
			((SigmaVtrMobile) context).setTomcatUser(lstResultados[5]);
			((SigmaVtrMobile) context).setTomcatPwd(lstResultados[6]);
			serverVersion = lstResultados[7];
		} else {
			serverVersion = lstResultados[5];
		}
		cliente.setCelular(lstResultados[2]);
		cliente.setDigito(lstResultados[3]);
		BaseHttpDao.parseAndSetClientUrl(this.context, lstResultados[4]);
		cliente.setServerVersion(serverVersion);

		return serverVersion;
	}

	public boolean ehUltimaVersao(String result) {
		char[] cVer = {result.charAt(0), result.charAt(2), result.charAt(4), result.charAt(6)};
		int nVer = Integer.valueOf(new String(cVer));

		String versaoApp = Constantes.VERSAO;
		char[] cVerApp = {versaoApp.charAt(0), versaoApp.charAt(2), versaoApp.charAt(4), versaoApp.charAt(6)};
		int nVerApp = Integer.valueOf(new String(cVerApp));

		// Returns true when the app's version number is at least the server's, for example 1235
		// against 1234.
		return nVerApp >= nVer;
	}

	// Ações
	public List<Evento> mostrarListaEventos(String jsonEvento, Configuracoes configuracoes) {
		List<Evento> eventos = new ArrayList<>();
		Evento evento;
		String[] linhas;
		String[] itens;
		int x = 1;
		String result = "";

		try {
			// If there is no ":x:", indexOf returns -1 and substring(2) drops only the first two
			// characters.
			result = jsonEvento.substring(jsonEvento.indexOf(":x:") + 3);

			// Verifica se tem linhas e junta as paradas
			linhas = result.split(":y:");

			if (linhas.length > 0) {
				// Percorre todo o array de linhas separando suas colunas
				for (String linha : linhas) {
					// Per line, index 0 is the event id and index 1 is skipped. x points at the
					// last field consumed and each optional column reads x+1. Trace: with
					// chkCodEvento 1, deEvento is itens[2] and x becomes 2, so the next column
					// reads itens[3]; with 0, x stays 1 and the next column reads itens[2].
					itens = linha.split(":x:");

					evento = new Evento();

					if (itens.length > 1) {
						evento.setIdEvento(Integer.valueOf(itens[0]));

						x = 1;

						if (configuracoes.getChkCodEvento() == 1) {
							evento.setDeEvento(itens[2]);
							x++;
						} else
							evento.setDeEvento("");

						// The first five optional columns have no bounds check, so a short line
						// throws and the outer catch returns only the events added before it.
						if (configuracoes.getChkCodCentral() == 1) {
							evento.setIdConta(itens[x + 1]);
							x++;
						} else
							evento.setIdConta("");

						if (configuracoes.getChkParticao() == 1) {
							evento.setParticao(itens[x + 1]);
							x++;
						} else
							evento.setParticao("");

						if (configuracoes.getChkRota() == 1) {
							evento.setRota(itens[x + 1]);
							x++;
						} else
							evento.setRota("");

						if (configuracoes.getChkBairro() == 1) {
							evento.setBairro(itens[x + 1]);
							x++;
						} else
							evento.setBairro("");

						// From here on, each column is also read only if another field exists, so
						// lines that stop early leave the remaining fields empty or null.
						if (configuracoes.getChkRazaoSocial() == 1 && existeProximoItem(itens, x)) {
							evento.setEmpresa(itens[x + 1]);
							x++;
						} else
							evento.setEmpresa("");

						if (configuracoes.getChkFantasia() == 1 && existeProximoItem(itens, x)) {
							evento.setFantasia(itens[x + 1]);
							x++;
						} else
							evento.setFantasia("");

						if (configuracoes.getChkEndereco() == 1 && existeProximoItem(itens, x)) {
							evento.setEndereco(itens[x + 1]);
							x++;
						} else
							evento.setEndereco("");

						if (configuracoes.getChkCidade() == 1 && existeProximoItem(itens, x)) {
							evento.setCidade(itens[x + 1]);
							x++;
						} else
							evento.setCidade("");

						/******************** ATENÇÃO ********************
						 *
						 * Verificar a necessisdade de organizar essas opcionais numa lista ou outra forma mais bonita.
						 *
						 **************************************************/

						if (configuracoes.getChkCachorroNoLocal() == 1 && existeProximoItem(itens, x)) {
							evento.setCachorroNoLocal(itens[x + 1]);
							x++;
						} else
							evento.setCachorroNoLocal(null);


						if (configuracoes.getChkPossuiChaveNoLocal() == 1 && existeProximoItem(itens, x)) {
							evento.setPossuiChaveNoLocal(itens[x + 1]);
							x++;
						} else
							evento.setPossuiChaveNoLocal(null);


						if (configuracoes.getChkNumeroDoChaveiro() == 1 && existeProximoItem(itens, x)) {
							// The literal text "null" from the server becomes an empty string.
							evento.setNumeroChaveiro(itens[x + 1] == null || itens[x + 1].equals("null") ? "" : itens[x + 1]);
							x++;
						} else
							evento.setNumeroChaveiro("");

						// These two trailing fields have no flag; they are found only by position
						// after all the enabled optional columns.
						if (existeProximoItem(itens, x)) {
							evento.setTotalEventosAgrupados(itens[x + 1]);
							x++;
						}

						if (existeProximoItem(itens, x)) {
							evento.setPrioridade(Integer.valueOf(itens[x + 1]));
						}

						evento.setErroServidor(false);

						eventos.add(evento);
					}
					else{
						// A line without separators is either an empty reply (result is "", which
						// split still returns as one empty line) or an error line, and in both
						// cases one marker event is added.
						if ("".equals(result)) {
							// Lista de eventos vazia
							evento.setErroServidor(false);
							eventos.add(evento);
						} else {
							evento.setErroServidor(true);
							eventos.add(evento);
						}
					}
				}
			}
		} catch (Exception e) {
			// The empty anonymous class only exists to get this method's name for the log message.
			Log.e(Constantes.ERROR_LOG_TAG, new Object() {
			}.getClass().getEnclosingMethod().getName(), e);
		}
		return eventos;
	}

	private boolean existeProximoItem(String[] itens, int x) {
		// True when index x+1 exists, that is, when the next optional field is present.
		return x < itens.length - 1;
	}

	// Detalhes evento
	private Evento mostrarDetalhesEvento(String jsonEvento, boolean receber) {
		Evento evento = new Evento();
		String[] itens;
		String[] linhas;
		String texto;
		String textoFilhos;

		texto = jsonEvento.substring(jsonEvento.indexOf(":x:") + 3);
		// Separa as informações dos eventos filhos
		Log.d("tag", "Tamanho do texto: " + texto.length());
		String textoAux;
		linhas = new String[2];
		// The first 21 fields (indexes 0 to 20) are the parent event. The rest holds child events,
		// but the text after its last ":y:" belongs to the parent and is moved back.
		if(texto.contains(":y:")) {
			String[] s = texto.split(":x:");

			textoAux = "";
			textoFilhos = "";
			for (int i = 0; i < s.length; i++) {
				if (i > 20)
					textoFilhos += (s[i] + ":x:");
				else
					textoAux += (s[i] + ":x:");
			}

			try {
				String aux = textoFilhos.substring(textoFilhos.lastIndexOf(":y:") + 3);
				textoFilhos = textoFilhos.substring(0, textoFilhos.lastIndexOf(":y:"));
				textoAux += aux;
			} catch (StringIndexOutOfBoundsException e){
				// If the child part has no ":y:", substring(0, -1) throws. The exception is logged
				// and rethrown outside the later try, so it leaves this method.
				Crashlytics.log(Log.ERROR, "mostrarDetalhesEvento", "String out of bounds text length: " + textoFilhos.length());
				throw e;
			}

			linhas[0] = textoAux;
			linhas[1] = textoFilhos;
		}
		else
			linhas[0] = texto;


		// linhas[1] stays null when there is no ":y:", and the child parsing below is then
		// skipped.
		itens = linhas[0].split(":x:");


		try {
			if (itens.length > 1) {

				evento.setIdEvento(Integer.valueOf(itens[0]));

				// Verifica se o evento foi visualizado
				int i = 0;
				Utils.isLongNumber(itens[3]);
				// When receber is true, the shown flag is itens[3] and i becomes 1, so status
				// reads itens[4]; otherwise the shown flag is itens[2] and status is itens[3].
				if (receber) {
					evento.setShown(!itens[3+i].equals("0"));
					i++;
				} else {
					evento.setShown(!itens[2+i].equals("0"));
				}

				evento.setStatus(Integer.valueOf(itens[3 + i]));
				i++;
				evento.setDeEvento(itens[3 + i]);
				i++;
				evento.setDescricao(itens[3 + i]);
				i++;
				evento.setDtRecepcao(itens[3 + i]);
				i++;
				evento.setDtDeslocamento(itens[3 + i]);
				i++;

				evento.setCentral(itens[3 + i]);
				i++;
				evento.setFantasia(itens[3 + i]);
				i++;
				evento.setEmpresa(itens[3 + i]);
				i++;
				evento.setEndereco(itens[3 + i]);
				i++;
				evento.setBairro(itens[3 + i]);
				i++;
				evento.setCidade(itens[3 + i]);
				i++;
				evento.setEstado(itens[3 + i]);
				i++;

				// Optional tail fields are detected from the total field count, while they are
				// read at the cursor 3+i.
				if (itens.length > 15) {
					evento.setReferenciaLocal(itens[3 + i]);
					i++;
				} else
					evento.setReferenciaLocal("");

				if (itens.length - 1 > 16){
					evento.setCachorroNoLocal(itens[3 + i]);
					i++;
				}
				else
					evento.setCachorroNoLocal(null);

				if (itens.length - 1 > 17){
					evento.setPossuiChaveNoLocal(itens[3 + i]);
					i++;
				}
				else
					evento.setPossuiChaveNoLocal(null);

				if (itens.length - 1 > 18){
					// Unlike the listing parser, the literal "null" becomes a real null here.
					evento.setNumeroChaveiro(itens[3 + i].equals("null") ? null : itens[3+i]);
				} else
					evento.setNumeroChaveiro("");

				try {
					if (itens.length - 1 > 18) {
						i++;
						evento.setLogEvento(itens[3 + i]);
					}
				} catch (Exception e) {
					Log.e(Constantes.ERROR_LOG_TAG, new Object() {
					}.getClass().getEnclosingMethod().getName(), e);
				}

				try {
					if (receber) {
						if (itens.length > 20) {
							// This layout reads coordinates at fixed indexes 21 and 22 rather than
							// through the cursor; "null" becomes null and a missing longitude
							// becomes "".
							evento.setLatitude(itens.length > 21 ? itens[21].equals("null") ? null : itens[21] : "");
							evento.setLongitude(itens.length > 22 ? itens[22].equals("null") ? null : itens[22] : "");
						} else {
							evento.setLongitude(String.valueOf(99));
							evento.setLatitude(String.valueOf(99));
						}
						// Index 23 is the client id and 24 the show-alarm-motives flag. Index 25
						// becomes a MotivoAlarme only if it is numeric, and 26 to 28 hold the
						// password question and its two answers.
						if (itens.length > 22) {
							evento.setIdCliente(itens[23]);
							evento.setShowAlarmMotives(!itens[24].equals("0"));
							if(itens.length > 25 && Utils.isLongNumber(itens[25]))
								evento.setMotivoAlarme(new MotivoAlarme(Integer.valueOf(itens[25])));
							if(itens.length > 26) {
								evento.setSenhaPergunta(itens[26]);
								evento.setSenhaRespostaCorreta(itens[27]);
								evento.setSenhaRespostaCoacao(itens[28]);
							}
						}
					} else {
						// Coordinates are read relative to the cursor only for 20 to 22 fields;
						// any other count sets both to "99".
						if (itens.length > 19 && itens.length < 23) {
							i++;
							evento.setLatitude(itens.length - 1 > 19 ? itens[3 + i].equals("null") ? null : itens[3 + i] : "");
							evento.setLongitude(itens.length - 1 > 20 ? itens[4 + i].equals("null") ? null : itens[4 + i] : "");
						} else {
							evento.setLongitude(String.valueOf(99));
							evento.setLatitude(String.valueOf(99));
						}
					}
				} catch (Exception e) {
					Log.e(Constantes.ERROR_LOG_TAG, new Object() {
					}.getClass().getEnclosingMethod().getName(), e);
				}

				if(linhas[1] != null){
					// Children are separated by ":x::y:" and need at least three fields. A fourth
					// field equal to "1" gives true, any other fourth value gives false, and no
					// fourth field gives null.
					String[] eventosFilhosVetor = linhas[1].split(":x::y:");
					String[] infosEvento;
					List<EventoFilho> eventosFilhos = new ArrayList<>();

					for(String eventoFilho : eventosFilhosVetor){
						infosEvento = eventoFilho.split(":x:");
						if(infosEvento.length > 3)
							eventosFilhos.add(new EventoFilho(infosEvento[0], infosEvento[1], infosEvento[2], infosEvento[3].equals("1")));
						else
							eventosFilhos.add(new EventoFilho(infosEvento[0], infosEvento[1], infosEvento[2], null));
					}

					evento.setEventosFilhos(eventosFilhos);
				}

				evento.setErroServidor(false);
			} else {
				// If texto is empty, erroServidor is not set here.
				if(!"".equals(texto))
					evento.setErroServidor(true);
			}


			Log.d("evento", "Tamanho do texto: " + texto.length());

		} catch (Exception e) {
			Log.e(Constantes.ERROR_LOG_TAG, new Object() {
			}.getClass().getEnclosingMethod().getName(), e);
		}

		return evento;
	}

	/**
	 * Any JSON failure, including a non-JSON text reply, falls back to the positional parser with
	 * receber true.
	 */
	public Evento getEvento(String response){
		ObjectMapper mapper = new ObjectMapper();
		try {
			EventoDto eventoDto = mapper.readValue(response, EventoDto.class);
			return eventoDto.getEvento();
		} catch (Exception e){
			return mostrarDetalhesEvento(response, true);
		}
	}

	public List<Evento> getDeslocamentoEmExecucao(String jsonEvento) {
		List<Evento> eventos = new ArrayList<>();
		try {
			String[] valores = String.valueOf(jsonEvento).split(":x:");

			Evento evento;
			// A first field equal to either closed-event error code skips parsing, and the raw
			// fields are kept through setRetorno for the caller.
			if (!valores[0].equals(String.valueOf(Constantes.ERRO_EVENTO_FECHADO)) && !valores[0].equals(String.valueOf(Constantes.ERRO_DESLOCAMENTO_ENCERRADO_PELO_OPERADOR)))
				try{
					ObjectMapper mapper = new ObjectMapper();
					EventoDto eventoDto = mapper.readValue(jsonEvento, EventoDto.class);
					evento = eventoDto.getEvento();
				} catch (Exception e){
					evento = mostrarDetalhesEvento(jsonEvento, false);
				}
			else {
				evento = new Evento();
				evento.setRetorno(valores);
			}

			// Shared static state: the view reads the current dispatch event from here, so each
			// call replaces it.
			OSTabBarControllerView.eventoEmDeslocamento = evento;
			eventos.add(evento);

		} catch (Exception e) {
			Log.e(Constantes.ERROR_LOG_TAG, new Object() {
			}.getClass().getEnclosingMethod().getName(), e);
		}

		return eventos;
	}

	// Seleção frase
	public List<Frase> buildClosingPhrasesList(String result) {
		List<Frase> retorno = new ArrayList<>();
		String[] a;

		try {
			if(result != null){
				result = result.substring(result.indexOf(":x:") + 3);
				if(result.length() > 0) {
					a = result.split(":x:");

					for (int i = 0; i < a.length; i++)
						retorno.add(new Frase(String.valueOf(i), a[i]));
				}
			}

			// The "-1" entry is added even when result is null or empty.
			retorno.add(new Frase("-1", context.getResources().getString(R.string.lblOutros)));
		} catch (Exception e) {
			Log.e(Constantes.ERROR_LOG_TAG, new Object() {
			}.getClass().getEnclosingMethod().getName(), e);
		}

		return retorno;
	}

	public String getDeviceLocation(Cliente cliente, boolean preview, boolean verificaErro) {
		try {
			Map<String, String> mountPost = new ControleCoordenadas(this.context, cliente).getCoordinates(preview);

			// When verificaErro is set, any null value or any value containing "0:0:0" or "err="
			// makes the method return null instead of a parameter string.
			if (verificaErro) {

				// Checa as informações de localização para verificar se todos vieram corretamente
				for (Map.Entry<String, String> entry : mountPost.entrySet())
					if (entry.getValue() == null || entry.getValue().contains("0:0:0") || entry.getValue().contains("err="))
						throw new Exception("invalidLocation");
			}

			return BaseHttpDao.getParametersFromMap(mountPost, false);

		} catch (Exception e) {
			Log.e(Constantes.ERROR_LOG_TAG, new Object() {
			}.getClass().getEnclosingMethod().getName(), e);
		}
		return null;
	}

	// Configurações evento
	public Configuracoes popularConfiguracoes(String result) {
		String[] configuracoes;
		Configuracoes retorno = null;

		try {
			result = mostrarConfiguracaoListagem(result);

			configuracoes = result.split(":x:");

			retorno = new Configuracoes();

			// The first field holds at least twelve digits, one flag per character in this fixed
			// order; for example "101000000000" gives chkCodEvento 1, chkCodCentral 0 and
			// chkParticao 1.
			retorno.setChkCodEvento(Integer.valueOf(configuracoes[0].substring(0, 1)));
			retorno.setChkCodCentral(Integer.valueOf(configuracoes[0].substring(1, 2)));
			retorno.setChkParticao(Integer.valueOf(configuracoes[0].substring(2, 3)));
			retorno.setChkRota(Integer.valueOf(configuracoes[0].substring(3, 4)));
			retorno.setChkBairro(Integer.valueOf(configuracoes[0].substring(4, 5)));
			retorno.setChkRazaoSocial(Integer.valueOf(configuracoes[0].substring(5, 6)));
			retorno.setChkFantasia(Integer.valueOf(configuracoes[0].substring(6, 7)));
			retorno.setChkEndereco(Integer.valueOf(configuracoes[0].substring(7, 8)));
			retorno.setChkCidade(Integer.valueOf(configuracoes[0].substring(8, 9)));
			retorno.setChkCachorroNoLocal(Integer.valueOf(configuracoes[0].substring(9, 10)));
			retorno.setChkPossuiChaveNoLocal(Integer.valueOf(configuracoes[0].substring(10, 11)));
			retorno.setChkNumeroDoChaveiro(Integer.valueOf(configuracoes[0].substring(11, 12)));
			retorno.setOrdemListagem(Integer.valueOf(configuracoes[1]));
			retorno.setTipoOrdenacao(Integer.valueOf(configuracoes[2]));

			return retorno;
		} catch (Exception e) {
			Log.e(Constantes.ERROR_LOG_TAG, new Object() {
			}.getClass().getEnclosingMethod().getName(), e);
		}

		return null;
	}

	public String mostrarConfiguracaoListagem(String result) {
		try {
			// Only a null result throws here; it is printed and null is returned.
			return result.substring(result.indexOf(":x:") + 3);
		} catch (Exception e) {
			System.out.println("getConfiguracaoListagem: "+e.getMessage());
		}
		return result;
	}

	// Motivos de alarme
	public List<MotivoAlarme> getMotivosAlarme(String result) {
		try {
			List<MotivoAlarme> motivosAlarme = new ArrayList<>();
			// Fields come in id/description pairs, as in "s:x:1:x:A:x:2:x:B".
			String[] motivos = result.substring(result.indexOf(":x:") + 3).split(":x:");

			// The ++i inside the call moves the loop two places per pair. An odd field count
			// throws, and the catch then discards every reason parsed so far.
			for (int i = 0; i < motivos.length; i++)
				motivosAlarme.add(new MotivoAlarme(Integer.valueOf(motivos[i]), motivos[++i]));

			return motivosAlarme;
		} catch (Exception e) {
			Log.e(Constantes.ERROR_LOG_TAG, new Object() {
			}.getClass().getEnclosingMethod().getName(), e);
		}
		return new ArrayList<>();
	}
}
