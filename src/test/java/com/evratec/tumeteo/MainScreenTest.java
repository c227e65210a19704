/*
 * Starts the main screen and checks that the left menu is hidden, the title reads "Ahora" and the
 * tab screen fills the container. It then opens menu entries 1, 2 and 0 in turn. After each it
 * checks the title, the fragment in the container and that the menu has closed itself.
 */
package com.evratec.tumeteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evratec.tumeteo.fragments.ConfiguracionFragment;
import com.evratec.tumeteo.fragments.SobreTumeteoFragment;
import com.evratec.tumeteo.fragments.TabFakeFragment;

import org.junit.Test;

/**
 * Job 2: the main screen, its action bar and left menu.
 */
public class MainScreenTest extends AppTest {

	@Test
	public void leftMenuSwitchesScreensAndTitle() throws Exception {
		MainFragmentActivity activity = startMain();
		TextView title = (TextView) activity.findViewById(R.id.action_bar_title);
		ListView menu = (ListView) activity.findViewById(R.id.menu_lateral);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals("Ahora", title.getText().toString());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TabFakeFragment);

		String[] titles = { "Configuración", "Sobre TuMeteo", "Ahora" };
		Class<?>[] screens = { ConfiguracionFragment.class, SobreTumeteoFragment.class, TabFakeFragment.class };
		// Position 0 comes last so the loop ends on the starting screen; the three arrays are read
		// by the same index.
		int[] positions = { 1, 2, 0 };
		for (int i = 0; i < positions.length; i++) {
			openMenuEntry(activity, positions[i]);
			assertEquals(titles[i], title.getText().toString());
			assertTrue(screens[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
			assertFalse(activity.getSlidingMenu().isMenuShowing());
		}
	}
}
