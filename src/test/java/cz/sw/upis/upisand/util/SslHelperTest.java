/*
 * Launches the app against the test server's HTTPS address and expects the menu with its parking
 * section, so the app's connection must accept that server's certificate.
 */
package cz.sw.upis.upisand.util;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cz.sw.upis.upisand.AppTestBase;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.model.MobileContentCache;
import cz.sw.upis.upisand.model.ServerUrlHelper;

public class SslHelperTest extends AppTestBase {
    @Test
    public void menuLoadsFromTheHttpsServerWithTheAppsCertificate() {
        ServerUrlHelper.setServerUrl(RuntimeEnvironment.getApplication(), server.httpsBaseUrl());
        launch();
        assertNotNull(MobileContentCache.getSectionByTitle(R.string.parking));
    }
}
