/*
 * Tests MobileFacade's text parsers directly with literal replies. Fields are joined by ":x:" and
 * rows by ":y:", and the first field is a reply code. The list settings parsed from one reply
 * decide which columns mostrarListaEventos reads from each row, so the same row text maps to
 * different fields under different flag strings. getDeslocamentoEmExecucao accepts either JSON or
 * the text form, and keeps the desktop codes as they came.
 */
package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.zenlalin.sigmavtr.bean.Configuracoes;
import br.com.zenlalin.sigmavtr.bean.Evento;
import br.com.zenlalin.sigmavtr.controle.MobileFacade;
import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parsers the event tabs and the list settings rest on (MobileFacade). */
@RunWith(RobolectricTestRunner.class)
public class ListParsingTest {

	/**
	 * Built on the Robolectric application context; each test feeds it literal replies.
	 */
	private final MobileFacade facade = new MobileFacade(RuntimeEnvironment.getApplication());

	/**
	 * With all twelve flags set, a row holds every column in order, followed by the grouped total
	 * and the priority. The second row stops at the neighbourhood.
	 */
	@Test
	public void eventListColumnsFollowTheSettings() {
		// every column, then the grouped total and the priority
		List<Evento> l = facade.mostrarListaEventos("2:x:5001:x:1:x:E130:x:0101:x:001:x:R1:x:Centro:x:Silva Ltda:x:Silva"
				+ ":x:Rua A:x:Florianópolis:x:1:x:0:x:12:x:2:x:3:y:5002:x:1:x:E120:x:0202:x:001:x:R2:x:Agronômica",
				facade.popularConfiguracoes("5:x:111111111111:x:6:x:0"));
		// Rows are split on ":y:", so two rows give two events.
		assertEquals(2, l.size());
		Evento e = l.get(0);
		assertEquals(5001, e.getIdEvento());
		assertEquals("E130", e.getDeEvento());
		assertEquals("0101", e.getIdConta());
		assertEquals("R1", e.getRota());
		assertEquals("Silva", e.getFantasia());
		assertEquals("Florianópolis", e.getCidade());
		assertEquals("0", e.getPossuiChaveNoLocal());
		assertEquals("12", e.getNumeroChaveiro());
		assertEquals("2", e.getTotalEventosAgrupados());
		// Priority is parsed into an Integer, while the other columns stay strings.
		assertEquals(Integer.valueOf(3), e.getPrioridade());
		// a short row leaves the columns after the fifth empty
		e = l.get(1);
		assertEquals("Agronômica", e.getBairro());
		assertEquals("", e.getEmpresa());
		// Past the row's end, the text columns read as empty, but the dog, total and priority
		// columns stay null.
		assertNull(e.getCachorroNoLocal());
		assertNull(e.getTotalEventosAgrupados());
		assertNull(e.getPrioridade());

		// event code, central and neighbourhood only: the server sends just those
		e = facade.mostrarListaEventos("2:x:5002:x:1:x:E120:x:0202:x:Agronômica:x:0:x:1",
				facade.popularConfiguracoes("5:x:110010000000:x:0:x:1")).get(0);
		assertEquals("E120", e.getDeEvento());
		assertEquals("0202", e.getIdConta());
		assertEquals("", e.getParticao());
		assertEquals("Agronômica", e.getBairro());
		assertEquals("0", e.getTotalEventosAgrupados());
		assertEquals(Integer.valueOf(1), e.getPrioridade());
	}

	/**
	 * An empty list (code 2 with nothing after it) and an unknown-code reply each give one
	 * placeholder event with no event code. Only the error reply sets isErroServidor.
	 */
	@Test
	public void emptyListAndServerErrorGiveOnePlaceholder() {
		Configuracoes c = facade.popularConfiguracoes("5:x:111110000000:x:0:x:0");
		List<Evento> l = facade.mostrarListaEventos("2:x:", c);
		assertEquals(1, l.size());
		assertNull(l.get(0).getDeEvento());
		assertFalse(l.get(0).isErroServidor());
		l = facade.mostrarListaEventos("99:x:metodo desconhecido", c);
		assertEquals(1, l.size());
		assertTrue(l.get(0).isErroServidor());
	}

	@Test
	public void listSettings() {
		// The leading reply code is dropped and the rest is returned unchanged.
		assertEquals("110010000000:x:0:x:1", facade.mostrarConfiguracaoListagem("5:x:110010000000:x:0:x:1"));
		// Flag characters map to the checkboxes in order. Here 110010000001 gives event code,
		// central and neighbourhood on, and the twelfth flag is the key ring. The next two fields
		// are the list order 98 and the sort type 1.
		Configuracoes c = facade.popularConfiguracoes("5:x:110010000001:x:98:x:1");
		assertEquals(1, c.getChkCodEvento());
		assertEquals(1, c.getChkCodCentral());
		assertEquals(0, c.getChkParticao());
		assertEquals(0, c.getChkRota());
		assertEquals(1, c.getChkBairro());
		assertEquals(0, c.getChkRazaoSocial());
		assertEquals(0, c.getChkPossuiChaveNoLocal());
		assertEquals(1, c.getChkNumeroDoChaveiro());
		assertEquals(98, c.getOrdemListagem());
		assertEquals(1, c.getTipoOrdenacao());
		// a refusal or fewer than twelve flags: no settings
		assertNull(facade.popularConfiguracoes("81:x:idUsuario"));
		assertNull(facade.popularConfiguracoes("5:x:11001:x:0:x:1"));
	}

	@Test
	public void runningDispatchJsonTextAndDesktopCodes() {
		// The JSON form is read by field name, the unknown field is ignored, and the child events
		// become objects. The same instance is also stored as
		// OSTabBarControllerView.eventoEmDeslocamento.
		Evento e = facade.getDeslocamentoEmExecucao("{\"id\":5004,\"status\":2,\"codigoEvento\":\"E133\",\"central\":\"0404\","
				+ "\"latitudeCliente\":\"-27.5880\",\"longitudeCliente\":\"-48.5200\",\"desconhecido\":1,"
				+ "\"eventosFilhos\":[{\"dtRecepcao\":\"01/12/2026 07:50\",\"codigoEvento\":\"E133\",\"descricao\":\"Zona 1\"}]}").get(0);
		assertEquals(5004, e.getIdEvento());
		assertEquals("E133", e.getDeEvento());
		assertEquals("0404", e.getIdConta());
		assertEquals("-27.5880", e.getLatitude());
		assertEquals("Zona 1", e.getEventosFilhos().get(0).getDescricao());
		assertSame(e, OSTabBarControllerView.eventoEmDeslocamento);

		// the text form: code, id, -, shown, status, event code, description, dates, central, names,
		// address, neighbourhood, city, state, reference, dog, key, key ring, log
		e = facade.getDeslocamentoEmExecucao("7:x:5004:x:0:x:1:x:2:x:E133:x:Disparo:x:01/12/2026 07:50:x:01/12/2026 07:55"
				+ ":x:0404[001]:x:Vida:x:Farmácia Vida:x:Rua L:x:Trindade:x:Florianópolis:x:SC:x:Fundos:x:1:x:0:x:12:x:07:50 Disparo").get(0);
		// In the text form the fourth field, 1, sets isShown and the fifth, 2, is the status. The
		// central keeps its "[001]" suffix here.
		assertEquals(5004, e.getIdEvento());
		assertTrue(e.isShown());
		assertEquals(2, e.getStatus());
		assertEquals("E133", e.getDeEvento());
		assertEquals("0404[001]", e.getCentral());
		assertEquals("Trindade", e.getBairro());
		assertEquals("1", e.getCachorroNoLocal());
		assertEquals("12", e.getNumeroChaveiro());
		assertEquals("07:50 Disparo", e.getLogEvento());
		assertFalse(e.isErroServidor());

		// the desktop closed the event (87) or ended the dispatch (86): the codes are kept
		e = facade.getDeslocamentoEmExecucao("87:x:5005").get(0);
		// For 87 and 86 the raw fields are kept in getRetorno and the event id stays 0.
		assertArrayEquals(new String[] {"87", "5005"}, e.getRetorno());
		assertEquals(0, e.getIdEvento());
		assertArrayEquals(new String[] {"86", "5004"}, facade.getDeslocamentoEmExecucao("86:x:5004").get(0).getRetorno());

		// no dispatch running
		e = facade.getDeslocamentoEmExecucao("10:x:").get(0);
		assertEquals(0, e.getIdEvento());
		assertNull(e.getRetorno());
		assertFalse(e.isErroServidor());
	}
}
