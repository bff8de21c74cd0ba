/*
 * Runs the content menu cache against the test server: the version kept across launches, and how
 * parseSectionsXml sorts items, groups sections and attaches children.
 */
package cz.sw.upis.upisand.model;

import static org.junit.Assert.*;

import org.junit.Test;

import cz.sw.upis.upisand.AppTestBase;
import cz.sw.upis.upisand.R;

public class MobileContentCacheTest extends AppTestBase {
    @Test
    public void versionIsStoredAndSentBackAndAnEmptyReplyKeepsTheCachedMenu() {
        launch();
        // The server's menu is version 3. The next request sends that version back, and the server
        // replies with an empty body when it matches.
        assertEquals("3", StorageHelper.loadPref(activity, MobileContentCache.LATESTS_LOAD_KEY + "en"));
        // The cached file now holds only item 9, so finding item 9 after the relaunch shows that
        // the empty reply left the cache in use.
        StorageHelper.storeString(activity, "<menu version=\"3\"><item id=\"9\" section=\"Kept\" title=\"Kept\" type=\"HtmlDetail\"/></menu>",
                "mobilecontents_cache_en.xml");
        launch(); // asks ?version=3, gets nothing new
        assertNotNull(MobileContentCache.getContentById("9"));
    }

    @Test
    public void parseSortsByOrderGroupsSectionsIgnoringCaseAndHangsChildrenUnderLaterParents() {
        launch();
        // The items arrive unsorted, and orders 1, 2 and 3 give A, B, Contact desk. "faq" and
        // "FAQ" land in one section, and item 3 names parent 4, which comes after it, yet ends up
        // only among 4's children.
        MobileContentCache.parseSectionsXml("<menu>"
                + "<item id=\"2\" section=\"faq\" title=\"B\" order=\"2\" type=\"HtmlDetail\"><content><![CDATA[<p>two</p>]]></content></item>"
                + "<item id=\"3\" parentid=\"4\" section=\"FAQ\" title=\"C\" type=\"HtmlDetail\"/>"
                + "<item id=\"1\" section=\"FAQ\" title=\"A\" order=\"1\" type=\"HtmlDetail\"/>"
                + "<item id=\"4\" section=\"FAQ\" title=\"Contact desk\" order=\"3\" type=\"HtmlList\"/></menu>", v -> { }, "en");
        Section faq = MobileContentCache.getSectionByTitle(R.string.faq);
        assertEquals("[A, B, Contact desk]", faq.contents.toString());
        assertEquals(R.drawable.ico_faq, (int) faq.icoResId);
        assertEquals("<p>two</p>", faq.contents.get(1).getContent()); // XmlParser: a child element's text
        assertEquals(RendererType.HtmlDetailWithGoToReport, faq.contents.get(2).getType());
        assertEquals("[C]", faq.contents.get(2).getChildren().toString());
    }
}
