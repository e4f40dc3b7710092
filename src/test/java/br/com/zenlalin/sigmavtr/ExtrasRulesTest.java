/*
 * Checks three pieces of parsing and request building directly under Robolectric, with no server
 * or activity. It covers the parameter map a service order builds for insertion, how the Gson
 * request turns a list reply or its parameters into objects or a body, and how the facade splits
 * the alarm-reason reply into id and text pairs.
 */
package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.zenlalin.sigmavtr.bean.Defect;
import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.bean.MotivoAlarme;
import br.com.zenlalin.sigmavtr.bean.OrdemServico;
import br.com.zenlalin.sigmavtr.bean.Requestor;
import br.com.zenlalin.sigmavtr.controle.MobileFacade;
import br.com.zenlalin.sigmavtr.volley.GsonRequest;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the service order, the web service lists and the alarm reasons rest on. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasRulesTest {

	/**
	 * The central "0202[005]" is split at the bracket: the part before it becomes centralId and
	 * the part inside becomes partition. With no technician and no schedule set, the map still
	 * carries responsibleTechnician as -1 and scheduledTime as an empty string.
	 */
	@Test
	public void ordemServicoSemClienteNemAgendamento() {
		Evento evento = new Evento();
		evento.setCentral("0202[005]");
		OrdemServico os = new OrdemServico();
		os.setEvento(evento);
		// Defect and Requestor are built from JSON holding only an id, and only those ids ("2" and
		// "1") reach the map.
		os.setDefect(new Gson().fromJson("{\"id\":2}", Defect.class));
		os.setRequestor(new Gson().fromJson("{\"id\":1}", Requestor.class));
		os.setDescricao("Sirene");
		os.setEstimado(8);
		Map<String, String> esperado = new HashMap<>();
		// Keys after the first carry the "&" the URL is joined with.
		esperado.put("centralId", "0202");
		esperado.put("&partition", "005");
		esperado.put("&responsibleTechnician", "-1");
		esperado.put("&defect", "2");
		esperado.put("&requester", "1");
		esperado.put("&description", "Sirene");
		// The opening operator comes from the "100" passed to getParametersForInsertion, not from
		// a field of the order.
		esperado.put("&openingOperator", "100");
		esperado.put("&estimatedTime", "8");
		esperado.put("&scheduledTime", "");
		// Whole maps are compared, so an extra or missing key fails as well as a wrong value.
		assertEquals(esperado, os.getParametersForInsertion("100"));
	}

	/** The list services answer {"result": [...]} or the bare array; anything else is a ParseError. */
	@Test
	public void listaDosWebServicesComOuSemEnvelopeResult() throws Exception {
		// Both reply shapes must give the same list, and toString of a Defect is its description.
		List<Defect> l = parse("{\"result\":[{\"id\":1,\"description\":\"Sensor com defeito\"}]}").result;
		assertEquals(1L, (long) l.get(0).getId());
		assertEquals("Sensor com defeito", l.get(0).toString());
		assertEquals("Bateria fraca", parse("[{\"id\":2,\"description\":\"Bateria fraca\"}]").result.get(0).toString());
		// An object without a result key matches neither shape, so the Response holds a ParseError
		// instead of a result.
		assertTrue(parse("{\"lista\":[]}").error instanceof ParseError);

		// Parameters given to a request go in its body.
		Map<String, String> p = new HashMap<>();
		p.put("clientId", "700");
		// Each pair is encoded as key=value followed by "&", so one parameter gives
		// "clientId=700&".
		assertEquals("clientId=700&", new String(new GsonRequest<List<Defect>>(RuntimeEnvironment.getApplication(), Request.Method.POST,
				"http://x", new TypeToken<List<Defect>>() {}.getType(), p, r -> { }, e -> { }).getBody(), StandardCharsets.UTF_8));
	}

	/**
	 * An anonymous subclass calls parseNetworkResponse directly on the given text as UTF-8 bytes,
	 * so parsing runs with no network. The listeners are empty because only the returned Response
	 * is checked.
	 */
	private static Response<List<Defect>> parse(String corpo) {
		return new GsonRequest<List<Defect>>(RuntimeEnvironment.getApplication(), Request.Method.GET, "http://x",
				new TypeToken<List<Defect>>() {}.getType(), null, r -> { }, e -> { }) {
			Response<List<Defect>> ler() {
				return parseNetworkResponse(new NetworkResponse(corpo.getBytes(StandardCharsets.UTF_8)));
			}
		}.ler();
	}

	/**
	 * The reply is fields joined by ":x:", a leading code and then alternating id and text. In
	 * "16:x:1:x:Falha técnica:x:3:x:Invasão" the pairs are (1, Falha técnica) and (3, Invasão),
	 * giving two reasons.
	 */
	@Test
	public void motivosDeAlarmeEmParesIdTexto() {
		MobileFacade f = new MobileFacade(RuntimeEnvironment.getApplication());
		List<MotivoAlarme> m = f.getMotivosAlarme("16:x:1:x:Falha técnica:x:3:x:Invasão");
		assertEquals(2, m.size());
		assertEquals(Integer.valueOf(3), m.get(1).getIdMotivo());
		assertEquals("Invasão", m.get(1).toString());
		// An odd count or a non-numeric id gives no reason at all.
		assertTrue(f.getMotivosAlarme("16:x:1:x:Falha técnica:x:3").isEmpty());
		assertTrue(f.getMotivosAlarme("16:x:um:x:Falha técnica").isEmpty());
	}
}
