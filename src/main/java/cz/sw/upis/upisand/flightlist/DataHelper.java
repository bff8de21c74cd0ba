package cz.sw.upis.upisand.flightlist;

import cz.sw.upis.upisand.model.Flight;
import cz.sw.upis.upisand.util.XmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a flight board in batches from a pull parser.
 */
public class DataHelper {

    /**
     * Adds up to maxItems new flights (all when negative) from the next content items to list. An
     * item whose flightid is already listed becomes that flight's codeshare child instead. Returns
     * true when the end of the document was reached.
     */
    public static boolean moreItems(XmlPullParser xpp, final Flight.FlightDirection direction,
                                    List<Flight> list, int maxItems) {
        XmlParser<Flight> parser = new XmlParser<Flight>() {
            @Override
            protected Flight onElement(Map<String, String> attributes) {
                return Flight.createFromPRG(attributes, direction);
            }
        };
        List<Flight> items = new ArrayList<>();
        boolean end = false;
        int added = 0;

        while (!end && (maxItems < 0 || added < maxItems)) {
            items.clear();
            end = parser.parse(xpp, "content", items, maxItems < 0 ? -1 : maxItems - added);
            for (Flight f : items) {
                int i = list.indexOf(f);
                if (i < 0) {
                    list.add(f);
                    added++;
                } else {
                    Flight main = list.get(i);
                    if (main.getCodeshareChilds() == null) {
                        main.setCodeshareChilds(new ArrayList<Flight>());
                    }
                    main.getCodeshareChilds().add(f);
                }
            }
            if (items.isEmpty()) {
                break; // the end, or the parser failed
            }
        }

        return end;
    }
}
