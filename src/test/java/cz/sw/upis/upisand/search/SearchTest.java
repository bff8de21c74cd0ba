/*
 * Exercises search from the field in the menu through its result list to the screens that results
 * open. It also runs Search.search directly over hand-built sections to check the snippet and
 * count rules.
 */
package cz.sw.upis.upisand.search;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cz.sw.upis.upisand.AppTestBase;
import cz.sw.upis.upisand.R;
import cz.sw.upis.upisand.UFragment;
import cz.sw.upis.upisand.model.*;
import cz.sw.upis.upisand.util.ErrorsFragment;

public class SearchTest extends AppTestBase {
    /** Types into the search field; returns the result list once it has its rows. */
    private SearchList type(String text) {
        EditText field = activity.findViewById(R.id.searchView);
        field.requestFocus();
        field.setText(text);
        SearchList list = (SearchList) ((ViewGroup) activity.findViewById(R.id.menuPlacholder)).getChildAt(0);
        // A search with no match still yields a no-results row, so this wait also ends then.
        waitFor(() -> list.getAdapter().getItem(0) != null);
        return list;
    }

    private Object shown(FragmentManager fm) {
        // Idling commits the transaction that the click or back press queued.
        shadowOf(getMainLooper()).idle();
        return fm.findFragmentByTag("current");
    }

    @Test
    public void aWordOfTheTextFindsItsContentWhichOpensWithItsParentsStacked() {
        launch();
        SearchList list = type("toothpaste");
        // Only one content contains the word. Opening it stacks its parent 200 below it as one
        // back stack entry, and back returns to that parent.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Liquids in hand luggage", ((SearchMatch) list.getAdapter().getItem(0)).itemTitle);
        list.performItemClick(null, 0, 0);
        FragmentManager fm = activity.getSupportFragmentManager();
        assertEquals("201", ((UFragment) shown(fm)).getMobileContent().getId());
        assertEquals(1, fm.getBackStackEntryCount());
        activity.onBackPressed();
        assertEquals("200", ((UFragment) shown(fm)).getMobileContent().getId());
    }

    @Test
    public void noMatchShowsNoResultsAndErrorsOpensTheErrorsScreenWhoseSendMails() {
        launch();
        assertEquals(activity.getString(R.string.noSearchResults), ((SearchMatch) type("qqzzx").getAdapter().getItem(0)).itemTitle);
        // The errors entry opens ErrorsFragment, whose send button starts a chooser intent.
        type("errors").performItemClick(null, 0, 0);
        assertTrue(shown(activity.getSupportFragmentManager()) instanceof ErrorsFragment);
        activity.findViewById(R.id.errorSendBut).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void snippetKeepsTwentyCharsAroundTheBoldHitAndMatchesStopAtFifty() {
        launch();
        // In the parent's text qqz follows 37 characters (ten digits, 26 letters, a space), and
        // each of its 60 children holds only "Qqz".
        MobileContent parent = new MobileContent("p", "P", RendererType.HtmlList,
                "<p>0123456789abcdefghijklmnopqrstuvwxyz qqz ABCDEFGHIJKLMNOPQRSTUVWXYZ</p>");
        for (int i = 0; i < 60; i++) {
            parent.getChildren().add(new MobileContent("c" + i, "C", RendererType.HtmlDetail, "Qqz"));
        }
        Section s = new Section("S");
        s.contents.add(parent);
        // the cap is reached among the children; the next section must add nothing
        MobileContentCache.getSections().clear();
        MobileContentCache.getSections().addAll(List.of(s, s));
        List<List<SearchMatch>> result = new ArrayList<>();
        Search.search("qqz", result::add, true);
        waitFor(() -> !result.isEmpty());
        List<SearchMatch> matches = result.get(0);
        // The snippet is "..." because the text is cut, then the 20 characters before the hit,
        // "hijklmnopqrstuvwxyz ", then the hit in b, then the 20 after, " ABCDEFGHIJKLMNOPQRS".
        assertEquals("...hijklmnopqrstuvwxyz <b>qqz</b> ABCDEFGHIJKLMNOPQRS", matches.get(0).match);
        // A child's hit keeps its own case and gets no dots, since its whole text fits.
        assertEquals("<b>Qqz</b>", matches.get(1).match);
        // The parent and 60 children give 61 hits in the first section, cut to 50.
        assertEquals(50, matches.size());
    }
}
