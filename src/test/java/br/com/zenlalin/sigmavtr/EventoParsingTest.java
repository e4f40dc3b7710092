/*
 * Runs MobileFacade directly, with no screen, on the detail reply in its two forms: JSON read
 * through EventoDto into an Evento, and ":x:"-separated text. It also covers the closing phrases
 * list, which always ends with "Outros" under id -1, and the device position query string. The
 * JSON cases show how DTO fields map onto bean fields that have other names, and that flags left
 * unset are not written back. The text cases show field order, child records split by ":y:", and
 * the defaults used when fields are missing. For the position, the test simulates a GPS fix and
 * compares the query parameters as a set, so their order does not matter.
 */
package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.bean.Frase;
import br.com.zenlalin.sigmavtr.controle.MobileFacade;
import br.com.zenlalin.sigmavtr.dto.EventoDto;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event detail reply (JSON through EventoDto, or ":x:" text), closing phrases and the device position. */
@RunWith(RobolectricTestRunner.class)
public class EventoParsingTest {

	/**
	 * The Robolectric application context, shared by the facade and by the resource strings in the
	 * assertions.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final MobileFacade facade = new MobileFacade(app);

	@Test
	public void eventoJsonPeloDto() throws Exception {
		// The unknown field campoNovo does not stop the parse, and the image, given as base64
		// text, becomes a byte array.
		Evento e = facade.getEvento("{\"id\":5001,\"status\":2,\"jaFoiExibido\":true,\"cucSolicitarMotivoAlarme\":true,"
				+ "\"totalEventosFilhos\":2,\"codigoEvento\":\"E130\",\"centralParticao\":\"0101[001]\",\"central\":\"0101\","
				+ "\"possuiCachorro\":1,\"forneceuChavelLocal\":0,\"tipoDestinoDeslocamento\":1,\"idMotivoAlarme\":3,"
				+ "\"modoFerias\":false,\"cdCliente\":\"700\",\"imagemUsuarioMs\":\"AQID\",\"campoNovo\":\"x\","
				+ "\"eventosFilhos\":[{\"dtRecepcao\":\"01/12/2026 08:15\",\"codigoEvento\":\"E131\",\"descricao\":\"Zona 4\",\"closed\":true},"
				+ "{\"dtRecepcao\":\"01/12/2026 08:17\",\"codigoEvento\":\"E132\",\"descricao\":\"Zona 5\"}]}");
		assertEquals(5001, e.getIdEvento());
		assertEquals(2, e.getStatus());
		assertTrue(e.isShown());
		assertTrue(e.isShowAlarmMotives());
		// Numeric fields such as the child count and the dog flag become strings on the bean: 2
		// becomes "2", 1 becomes "1".
		assertEquals("2", e.getTotalEventosAgrupados());
		// centralParticao is the bean's central, central its idConta
		assertEquals("0101[001]", e.getCentral());
		assertEquals("0101", e.getIdConta());
		assertEquals("1", e.getCachorroNoLocal());
		assertEquals("0", e.getPossuiChaveNoLocal());
		assertEquals(Integer.valueOf(1), e.getTipoDestinoDeslocamento());
		// idMotivoAlarme is wrapped in a reason object, read back through getIdMotivo.
		assertEquals(Integer.valueOf(3), e.getMotivoAlarme().getIdMotivo());
		assertEquals(Boolean.FALSE, e.getModoFerias());
		assertEquals("700", e.getIdCliente());
		assertArrayEquals(new byte[] {1, 2, 3}, e.getImagemUsuarioMs());
		assertEquals(2, e.getEventosFilhos().size());
		assertTrue(e.getEventosFilhos().get(0).isClosed());
		assertEquals("E132", e.getEventosFilhos().get(1).getCodigoEvento());
		// The second child has no closed field, so isClosed returns null rather than false.
		assertNull(e.getEventosFilhos().get(1).isClosed());

		// Flags and count not given are left out when the event is written back.
		String json = new ObjectMapper().writeValueAsString(new ObjectMapper().readValue("{\"id\":5002,\"possuiCachorro\":null}", EventoDto.class));
		assertFalse(json, json.contains("possuiCachorro") || json.contains("forneceuChavelLocal") || json.contains("totalEventosFilhos"));
	}

	@Test
	public void eventoTextoComFilhosNosIndicesDeReceber() {
		// Main fields in reply order: id, two ignored values, shown flag, status, code,
		// description, two dates, central, names, address, neighbourhood, city, state, reference,
		// dog flag, key flag, key ring number and log.
		String principal = "5001:x:a:x:b:x:1:x:2:x:E130:x:Disparo:x:01/12/2026 08:15:x:01/12/2026 08:20:x:0101[001]"
				+ ":x:Silva:x:Silva Ltda:x:Rua A:x:Centro:x:Florianópolis:x:SC:x:Praça:x:1:x:0:x:null:x:08:15 Disparo";
		// Each child is a date, a code, a description and a closed flag, 1 or 0, closed by ":y:".
		// The last ":y:" runs straight into the trailing fields.
		String filhos = "01/12/2026 08:15:x:E131:x:Zona 4:x:1:x::y:01/12/2026 08:17:x:E132:x:Zona 5:x:0:x::y:";
		// Trailing fields: latitude, longitude, client id, show-reasons flag, reason id, password
		// question, password answer, then the answer returned by getSenhaRespostaCoacao.
		String resto = "-27.5954:x:-48.548:x:700:x:1:x:3:x:Cão?:x:Rex:x:Totó";
		Evento e = facade.getEvento("4:x:" + principal + ":x:" + filhos + resto);

		assertEquals(5001, e.getIdEvento());
		assertTrue(e.isShown());
		assertEquals(2, e.getStatus());
		assertEquals("E130", e.getDeEvento());
		assertEquals("0101[001]", e.getCentral());
		assertEquals("SC", e.getEstado());
		assertEquals("Praça", e.getReferenciaLocal());
		assertEquals("1", e.getCachorroNoLocal());
		// The key ring number arrives as the text "null" and becomes a real null.
		assertNull(e.getNumeroChaveiro());
		assertEquals("08:15 Disparo", e.getLogEvento());
		assertEquals("-27.5954", e.getLatitude());
		assertEquals("-48.548", e.getLongitude());
		assertEquals("700", e.getIdCliente());
		assertTrue(e.isShowAlarmMotives());
		assertEquals(Integer.valueOf(3), e.getMotivoAlarme().getIdMotivo());
		assertEquals("Totó", e.getSenhaRespostaCoacao());
		assertEquals(2, e.getEventosFilhos().size());
		assertEquals("Zona 4", e.getEventosFilhos().get(0).getDescricao());
		assertTrue(e.getEventosFilhos().get(0).isClosed());
		assertFalse(e.getEventosFilhos().get(1).isClosed());
		assertFalse(e.isErroServidor());

		// Without coordinates they become "99"; a bare error text marks a server error.
		e = facade.getEvento("4:x:" + principal.replace(":x:08:15 Disparo", ""));
		assertEquals("99", e.getLatitude());
		assertNull(e.getEventosFilhos());
		assertTrue(facade.getEvento("99:x:metodo desconhecido").isErroServidor());
	}

	@Test
	public void frasesDeFechamento() {
		// Two phrases with ids matching their positions (index 1 has id "1"), plus "Outros" with
		// id -1, make 3 items.
		List<Frase> frases = facade.buildClosingPhrasesList("17:x:Local verificado:x:Porta aberta");
		assertEquals(3, frases.size());
		assertEquals("1", frases.get(1).getIdFrase());
		assertEquals("Porta aberta", frases.get(1).getDeFrase());
		assertEquals("-1", frases.get(2).getIdFrase());
		assertEquals(app.getString(R.string.lblOutros), frases.get(2).getDeFrase());
		// no phrases: only "Outros"
		assertEquals(1, facade.buildClosingPhrasesList("17:x:").size());
		// A null reply does not throw; the list still holds the "Outros" item.
		assertEquals("-1", facade.buildClosingPhrasesList(null).get(0).getIdFrase());
	}

	/**
	 * Splits a query string on & into a set, so the expected parameters can be compared in any
	 * order.
	 */
	private static Set<String> parametros(String s) {
		return new HashSet<>(Arrays.asList(s.split("&")));
	}

	@Test
	public void posicaoDoAparelho() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Cliente cliente = new Cliente();
		cliente.setCdViatura("10");
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(-27.5954);
		l.setLongitude(-48.548);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		// Degrees become truncated degrees:minutes:seconds with ":" encoded as %3A. For -27.5954:
		// 0.5954×60 = 35.724, so 35 minutes; 0.724×60 = 43.44, so 43 seconds. For -48.548, 52.8
		// seconds is cut to 52. The raw degrees go along as well.
		assertEquals(new HashSet<>(Arrays.asList("id=10", "lat=-27%3A35%3A43", "lon=-48%3A32%3A52", "lm=8",
				"latDegrees=-27.5954", "lonDegrees=-48.548")), parametros(facade.getDeviceLocation(cliente, false, true)));

		// Whole longitude seconds: each value is cut at its own separator.
		l.setLatitude(-23.5615);
		l.setLongitude(-46.6825);
		shadowOf(lm).simulateLocation(l);
		// For -46.6825: 0.6825×60 = 40.95, so 40 minutes, and 0.95×60 = 57 seconds exactly, so
		// -46:40:57. Latitude -23.5615 gives 33.69 minutes, so 33, and 41.4 seconds, so 41.
		assertEquals(new HashSet<>(Arrays.asList("id=10", "lat=-23%3A33%3A41", "lon=-46%3A40%3A57", "lm=8",
				"latDegrees=-23.5615", "lonDegrees=-46.6825")), parametros(facade.getDeviceLocation(cliente, false, true)));

		// No valid fix: the position goes as an error for the server to refuse; a map gets none.
		l.setLatitude(0);
		l.setLongitude(0);
		shadowOf(lm).simulateLocation(l);
		assertEquals(new HashSet<>(Arrays.asList("id=10", "err=Erro%20ao%20obter%20coordenadas", "lm=8")),
				parametros(facade.getDeviceLocation(cliente, false, true)));
		// With the first flag true, the same 0,0 fix yields null instead of a query string.
		assertNull(facade.getDeviceLocation(cliente, true, true));
	}
}
