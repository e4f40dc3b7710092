package br.com.zenlalin.sigmavtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.zenlalin.sigmavtr.views.MainActivity;
import br.com.zenlalin.sigmavtr.views.OSTabBarControllerView;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	@Test
	public void registerAndLogIn() {
		MainActivity main = launchAtStandIn();
		OSTabBarControllerView tabs = login(main, "48999990001", "joao", "1234");
		assertEquals(2, tabs.getSupportActionBar().getTabCount());
		assertTrue(server.state(), server.state().contains("48999990001"));
	}
}
