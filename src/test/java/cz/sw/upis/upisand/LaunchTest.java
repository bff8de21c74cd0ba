/*
 * Checks the app against the local replacement server set up by the base class. One test confirms
 * that launching fills the menu with the server's sections and opens the home dashboard. The other
 * confirms that credentials are handed out only for the server's host. Each test first calls
 * launch, which waits until the menu adapter has loaded.
 */
package cz.sw.upis.upisand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.Authenticator;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cz.sw.upis.upisand.dashboard.DashboardFragment;
import cz.sw.upis.upisand.menu.Item;
import cz.sw.upis.upisand.menu.SectionItem;

public class LaunchTest extends AppTestBase {
    @Test
    public void launchFillsTheMenuWithTheServersSectionsAndShowsHome() {
        launch();
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < menu().getAdapter().getCount(); i++) {
            Item item = (Item) menu().getAdapter().getItem(i);
            // Only section headings are collected; containsAll ignores their order and any extra
            // sections.
            if (item instanceof SectionItem) {
                sections.add(((SectionItem) item).getSection().title);
            }
        }
        // The list of found sections is the failure message.
        assertTrue(sections.toString(), sections.containsAll(List.of("Parking", "FAQ", "Map", "Contacts", "At the airport")));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("current") instanceof DashboardFragment);
        assertEquals(cz.sw.upis.upisand.model.RendererType.Home, activity.getCurrentContent().getType());
    }

    @Test
    public void serverCredentialsAreGivenToTheServerAlone() {
        launch();
        // Both requests use the same port, scheme and prompt, so only the host decides whether
        // credentials come back.
        assertNotNull(Authenticator.requestPasswordAuthentication("127.0.0.1", null, 80, "http", "", "basic"));
        assertNull(Authenticator.requestPasswordAuthentication("elsewhere.example", null, 80, "http", "", "basic"));
    }
}
