/*
 * Tests the app's validation, storage and HTTP helpers directly on the Robolectric application,
 * without starting any activity. Each test builds its helpers on the SigmaVtrMobile application
 * and checks what they return. Several tests first set the client URL or the Tomcat credentials on
 * the application, then check what the helpers derive from them. Refused server replies are
 * checked through the text of the latest toast, read with ShadowToast.
 */
package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import br.com.zenlalin.sigmavtr.bean.Cliente;
import br.com.zenlalin.sigmavtr.controle.ControleCliente;
import br.com.zenlalin.sigmavtr.controle.MobileFacade;
import br.com.zenlalin.sigmavtr.dao.CreateDataBase;
import br.com.zenlalin.sigmavtr.dao.UrlDao;
import br.com.zenlalin.sigmavtr.dao.http.BaseHttpDao;
import br.com.zenlalin.sigmavtr.threads.SigmaVtrMobile;
import br.com.zenlalin.sigmavtr.util.Validator;
import br.com.zenlalin.sigmavtr.volley.SimpleStringRequest;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RulesLoginTest {

	/**
	 * Cast to SigmaVtrMobile so the tests can reach its setters and getters for the client URL and
	 * the Tomcat credentials.
	 */
	private final SigmaVtrMobile app = (SigmaVtrMobile) RuntimeEnvironment.getApplication();

	@Test
	public void validateNotNullMarksEmptyFields() {
		EditText campo = new EditText(app);
		campo.setText("   ");
		// Text of only spaces counts as empty: the call returns false and puts the message on the
		// field as its error.
		assertFalse(Validator.validateNotNull(campo, "Informe"));
		assertEquals("Informe", campo.getError().toString());
		campo.setText("48999990001");
		assertTrue(Validator.validateNotNull(campo, "Informe"));
		// Valid text clears the error set by the failed check.
		assertNull(campo.getError());
	}

	@Test
	public void validateSigmaVtrReturnByCode() {
		// Set first because the message for code 87 ends with this URL plus the server path.
		app.setClientUrl("http://srv:8080");
		// Replies take the form code, ":x:", text; with these five codes they are accepted and
		// show no toast.
		for (String ok : new String[] {"16:x:", "7:x:", "12:x:", "13:x:", "14:x:"}) {
			assertTrue(ok, Validator.validateSigmaVTRReturn(app, ok));
		}
		assertEquals(0, ShadowToast.shownToastCount());
		// In each refused reply, the text after the second separator can appear in the message;
		// for example "85:x:Evento em tratamento" puts "Evento em tratamento" into
		// operacaoNaoPermitida.
		assertRefused("81:x:textoViatura", app.getString(R.string.msgCampoObrigatorio));
		assertRefused("85:x:Evento em tratamento", app.getString(R.string.operacaoNaoPermitida, "Evento em tratamento"));
		assertRefused("87:x:5005", app.getString(R.string.eventoFechadoDesktop) + "http://srv:8080/SigmaViaturasMobileServer/server");
		assertRefused("95:x:Broken pipe", app.getString(R.string.msgErroES, "Broken pipe"));
		// A reply without the separator gets the generic request error.
		assertRefused("metodo desconhecido", app.getString(R.string.msgErroRequisicao));
	}

	/**
	 * The reply must be refused, and the message shown for it must be the latest toast.
	 */
	private void assertRefused(String resposta, String mensagem) {
		assertFalse(resposta, Validator.validateSigmaVTRReturn(app, resposta));
		assertEquals(mensagem, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void validateReturnMsgAcceptsOk() {
		// A reply starting with "OK" passes silently, other text is shown as it comes, and null
		// gives the generic error.
		assertTrue(Validator.validateReturnMsg(app, "OK: ordem de serviço 1 registrada"));
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(Validator.validateReturnMsg(app, "Defeito desconhecido: 9"));
		assertEquals("Defeito desconhecido: 9", ShadowToast.getTextOfLatestToast());
		assertFalse(Validator.validateReturnMsg(app, null));
		assertEquals(app.getString(R.string.msgErroRequisicao), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void urlDaoKeepsOneUrl() {
		UrlDao dao = new UrlDao(app);
		assertNull(dao.getUrl());
		// The first save inserts a row and returns a positive id; the second returns 1, the count
		// of rows it updated.
		assertTrue(dao.salvar("http://a:1/OSMobileServer/OSMobileServer") > 0);
		assertEquals(1, dao.salvar("http://b:2/OSMobileServer/OSMobileServer"));
		assertEquals("http://b:2/OSMobileServer/OSMobileServer", new UrlDao(app).getUrl());
		// Counting the table directly shows that both saves left a single row.
		SQLiteDatabase db = app.openOrCreateDatabase(CreateDataBase.DB_NAME, 0, null);
		try (Cursor c = db.rawQuery("select count(*) from " + CreateDataBase.TABLE, null)) {
			c.moveToFirst();
			assertEquals(1, c.getInt(0));
		} finally {
			db.close();
		}
	}

	@Test
	public void controleClienteStoresTheDeviceUser() {
		ControleCliente controle = new ControleCliente(app);
		// No user is stored yet, so select returns null; the insert stores only the digit and
		// leaves the login null.
		assertNull(controle.select());
		Cliente novo = controle.insertDigitoUsuario("-12345");
		assertTrue(novo.getId() > 0);
		Cliente lido = controle.select();
		assertEquals("-12345", lido.getDigito());
		assertNull(lido.getLogin());
		lido.setCelular("48999990001");
		lido.setLogin("joao");
		lido.setSenha("1234");
		// Update returns the one changed row, and a fresh controller reads all four fields back.
		assertEquals(1, controle.update(lido));
		lido = new ControleCliente(app).select();
		assertEquals("48999990001 joao 1234 -12345", lido.getCelular() + " " + lido.getLogin() + " " + lido.getSenha() + " " + lido.getDigito());
	}

	@Test
	public void simpleStringRequestSendsBase64AndReadsReplies() throws Exception {
		// The anonymous subclass exposes the protected parseNetworkResponse through resposta,
		// which feeds it the reply as ISO-8859-1 bytes.
		var pedido = new SimpleStringRequest<String>(app, Request.Method.POST, "http://srv/x", null, "celular=1&nome=Conceição",
				r -> { }, e -> { }) {
			Response<String> resposta(String corpo) {
				return parseNetworkResponse(new NetworkResponse(corpo.getBytes(StandardCharsets.ISO_8859_1)));
			}
		};
		byte[] corpo = pedido.getBody();
		// The body is the Base64 of the ISO-8859-1 bytes of the form text, so "ç" and "ã" come
		// back as single bytes.
		assertEquals("celular=1&nome=Conceição", new String(Base64.getDecoder().decode(corpo), StandardCharsets.ISO_8859_1));
		assertEquals("application/json; charset=ISO-8859-1", pedido.getBodyContentType());
		// A request with a null body sends no body.
		assertNull(new SimpleStringRequest<String>(app, Request.Method.POST, "http://srv/x", null, null, r -> { }, e -> { }).getBody());

		// A Base64 reply is decoded back to its text, while the plain reply on the next line comes
		// back unchanged.
		String codificada = Base64.getEncoder().encodeToString("11:x:São José".getBytes(StandardCharsets.ISO_8859_1));
		assertEquals("11:x:São José", pedido.resposta(codificada).result);
		assertEquals("11:x:Aparelho validado", pedido.resposta("11:x:Aparelho validado").result);
		// The literal "null" is refused with a ParseError.
		Response<String> nula = pedido.resposta("null");
		assertFalse(nula.isSuccess());
		assertTrue(nula.error instanceof ParseError);
	}

	@Test
	public void baseHttpDaoParametersAndUrls() {
		// A null or empty map gives an empty string.
		assertEquals("", BaseHttpDao.getParametersFromMap(null, true));
		assertEquals("", BaseHttpDao.getParametersFromMap(new LinkedHashMap<>(), true));
		Map<String, String> p = new LinkedHashMap<>();
		p.put("clientId", "700");
		p.put("eventId", "5001");
		// The LinkedHashMap keeps insertion order, so the pairs are joined with "&" in that order.
		assertEquals("clientId=700&eventId=5001", BaseHttpDao.getParametersFromMap(p, false));

		// Only scheme, host and port are kept as the client URL, and every derived URL appends its
		// own fixed path.
		BaseHttpDao.parseAndSetClientUrl(app, "https://srv.example:8443/SigmaViaturasMobileServer/server");
		assertEquals("https://srv.example:8443", app.getClientUrl());
		assertEquals("https://srv.example:8443/SigmaViaturasMobileServer/server", BaseHttpDao.getSigmaViaturasMobileServerUrl(app));
		assertEquals("https://srv.example:8443/SigmaViaturasMobileServer/imageUpload", BaseHttpDao.getSigmaViaturasMobileServerImageUploadUrl(app));
		assertEquals("https://srv.example:8443/SigmaWebServices/ContactsList?clientId=700&eventId=5001",
				BaseHttpDao.getSigmaWebServicesUrl(app, "/ContactsList", p));
		// An address without a scheme keeps its host and port.
		BaseHttpDao.parseAndSetClientUrl(app, "srv.example:8080/SigmaViaturasMobileServer/server");
		assertEquals("http://srv.example:8080", app.getClientUrl());
	}

	@Test
	public void baseHttpDaoHeadersWithAndWithoutAuthorization() {
		// By default only Accept is set; a user with an empty password still gets no Authorization
		// header.
		Map<String, String> h = BaseHttpDao.getHttpHeaders(app);
		assertEquals("application/json", h.get("Accept"));
		assertFalse(h.containsKey("Authorization"));
		app.setTomcatUser("vtr");
		app.setTomcatPwd("");
		assertFalse(BaseHttpDao.getHttpHeaders(app).containsKey("Authorization"));
		app.setTomcatPwd("segredo");
		// With both user and password set, the header is "basic " plus the Base64 of
		// "user:password" in UTF-8.
		assertEquals("basic " + Base64.getEncoder().encodeToString("vtr:segredo".getBytes(StandardCharsets.UTF_8)),
				BaseHttpDao.getHttpHeaders(app).get("Authorization"));
	}

	@Test
	public void applyLoginInformationsReadsDeviceReply() {
		Cliente cliente = new Cliente();
		MobileFacade facade = new MobileFacade(app);
		// Fields are split on ":x:" as code, text, phone, digit, server URL and version; the URL
		// sets the client URL, and no credentials are stored.
		String versao = facade.applyLoginInformations("11:x:Aparelho validado:x:48999990001:x:-777:x:http://os.example:9/OSMobileServer/OSMobileServer:x:9.0.2.1", cliente);
		assertEquals("9.0.2.1", versao);
		assertEquals("48999990001 -777 9.0.2.1", cliente.getCelular() + " " + cliente.getDigito() + " " + cliente.getServerVersion());
		assertEquals("http://os.example:9", app.getClientUrl());
		assertNull(app.getTomcatUser());

		// With eight fields, the two before the version are the Tomcat user and password.
		versao = facade.applyLoginInformations("11:x:Aparelho validado:x:48999990001:x:-777:x:http://os.example:9/x:x:vtr:x:segredo:x:9.0.3.0", cliente);
		assertEquals("9.0.3.0", versao);
		assertEquals("vtr segredo", app.getTomcatUser() + " " + app.getTomcatPwd());

		// An empty stored user takes the credentials, and the version stays at its place.
		app.setTomcatUser("");
		assertEquals("9.0.3.0", facade.applyLoginInformations("11:x:Aparelho validado:x:48999990001:x:-777:x:http://os.example:9/x:x:vtr:x:segredo:x:9.0.3.0", cliente));
		assertEquals("vtr", app.getTomcatUser());
	}

	@Test
	public void ehUltimaVersaoComparesWithTheAppVersion() {
		MobileFacade facade = new MobileFacade(app);
		assertTrue(facade.ehUltimaVersao("9.0.2.1"));
		assertTrue(facade.ehUltimaVersao("9.0.1.9"));
		assertFalse(facade.ehUltimaVersao("9.0.3.0"));
		assertFalse(facade.ehUltimaVersao("9.1.0.0"));
	}
}
