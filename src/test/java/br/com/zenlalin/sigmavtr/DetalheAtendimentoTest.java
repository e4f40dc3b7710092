/*
 * Opens events from joao's pending list and checks the rows the detail list draws. Event 5001 has
 * a main row, with password question and answer, a dog flag shown as the yes text and no map link,
 * followed by rows for its child events. Event 5002 has a person as its destination: a single row
 * with the person's name, picture and a map button. Once a maps app is registered, that button
 * starts an intent with the event's coordinates. The server records that the event was shown.
 */
package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zenlalin.sigmavtr.views.DetalheAtendimentoView;
import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The event detail screen opened from the pending list. */
public class DetalheAtendimentoTest extends AtendimentoTestBase {

	/**
	 * Reads a TextView's text by id; it fails with a cast error if the id names a view of another
	 * type.
	 */
	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void detalheComEventosFilhosESenha() {
		OSTabBarControllerView tabs = loginJoao();
		DetalheAtendimentoView d = abrir(tabs, 5001);

		// Four rows for 5001: the event row at position 0, then the rows after it for its child
		// events.
		ListAdapter adapter = ((ListView) d.findViewById(R.id.listview)).getAdapter();
		assertEquals(4, adapter.getCount());
		View evento = linha(d, 0);
		assertEquals("E130", texto(evento, R.id.txtIdEvento));
		assertEquals("Disparo de alarme - zona 3", texto(evento, R.id.txtDescricao));
		assertEquals("0101[001]", texto(evento, R.id.txtCentral));
		assertEquals("Comércio de Tecidos Silva Ltda", texto(evento, R.id.textRazaoSocial));
		assertEquals("Rua das Flores, 120", texto(evento, R.id.textEndereco));
		assertEquals(d.getString(R.string.btnSim), texto(evento, R.id.txtCachorroNoLocal));
		assertEquals("12", texto(evento, R.id.txtNumeroChaveiro));
		assertEquals("Qual o nome do cachorro?", texto(evento, R.id.txtPasswordQuestion));
		assertEquals("Rex", texto(evento, R.id.txtMatchingPasswordAnswer));
		assertEquals(View.VISIBLE, evento.findViewById(R.id.layoutPwd).getVisibility());
		assertEquals(View.GONE, evento.findViewById(R.id.rlVerMaps).getVisibility());

		// Position 1 uses view type 3, a different layout from the event row at position 0.
		assertEquals(3, adapter.getItemViewType(1));
		View filho = linha(d, 3);
		assertEquals("E131", texto(filho, R.id.nmNumber));
		assertEquals("Disparo zona 4", texto(filho, R.id.nmProblem));
		assertTrue(((CheckBox) filho.findViewById(R.id.chkIsClosed)).isChecked());
		// No closed state: no box; the row reused for a child with one shows it again.
		View semEstado = linha(d, 2);
		// Position 2 is a child sent without a closed flag, so its check box is hidden.
		assertEquals(View.GONE, semEstado.findViewById(R.id.chkIsClosed).getVisibility());
		// Passes the hidden-box row back as convertView for position 3. The adapter must make the
		// box visible again, otherwise a recycled row would keep the state of the previous child.
		assertEquals(View.VISIBLE, adapter.getView(3, semEstado, d.findViewById(R.id.listview)).findViewById(R.id.chkIsClosed).getVisibility());
		// Opening the detail is what makes the server mark the event as shown.
		assertTrue(server.state(), server.state().contains("evento 5001 situacao=pendente viatura= motivoAlarme= exibido=true"));
	}

	@Test
	public void destinoPessoaComImagemEMapa() {
		DetalheAtendimentoView d = abrir(loginJoao(), 5002);

		assertEquals(1, ((ListView) d.findViewById(R.id.listview)).getAdapter().getCount());
		View evento = linha(d, 0);
		// Only 5002, whose destination is a person, offers the map link; 5001 hides it.
		assertEquals(View.VISIBLE, evento.findViewById(R.id.rlVerMaps).getVisibility());
		assertEquals("Ana Souza", texto(evento, R.id.textNomePessoa));
		assertEquals("Ana Souza", texto(evento, R.id.textTituloImagem));
		assertNotNull(((ImageView) evento.findViewById(R.id.ivUsuarioMs)).getDrawable());

		// A maps app on the device.
		ComponentName mapas = new ComponentName("com.exemplo.mapas", "com.exemplo.mapas.Mapa");
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		geo.addDataScheme("geo");
		shadowOf(d.getPackageManager()).addActivityIfNotPresent(mapas);
		shadowOf(d.getPackageManager()).addIntentFilterForActivity(mapas, geo);
		evento.findViewById(R.id.btnVerMaps).performClick();
		// The activity is started through the application, so the next started intent is read from
		// the application's shadow.
		Intent mapa = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The same coordinates, with four decimals, appear both as the geo point and as the q
		// query.
		assertEquals("geo:-27.5800,-48.5400?q=-27.5800,-48.5400", mapa.getDataString());
	}
}
