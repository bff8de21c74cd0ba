/*
 * Turns XML into a list of T: each element matching containerChildName becomes a map of its
 * lowercased attributes plus the text of its direct child elements keyed by lowercased tag name,
 * and that map is passed to the subclass's onElement. The string entry point creates a pull parser
 * from the shared factory and delegates to the pull-based method, which can also be called
 * repeatedly on one parser to read items in batches. Tags outside any item go to the overridable
 * hook.
 */
package cz.sw.upis.upisand.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XmlParser<T>{

    XmlPullParserFactory factory;

    {
        try {
            factory = XmlPullParserFactory.newInstance();
        }
        catch (XmlPullParserException e) {
            throw new RuntimeException(e);
        }
    }

    public List<T> parse(String xml, String containerChildName) {
        try{
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));

            ArrayList<T> result = new ArrayList<>();
            parse(xpp, containerChildName, result, -1);
            return result;
        } catch (Exception e) {
            // Only failures in creating or feeding the parser reach here; errors during the walk
            // are caught inside the loop and keep the items parsed so far.
            LogUtil.e( "Failed parsing xml data", e);
            return new ArrayList<>();
        }
    }

    /**
     * Returns true only when the document end was reached; false means it stopped at maxItems or
     * on an error, and a caller can continue with the same parser.
     */
    public boolean parse(XmlPullParser xpp, String containerChildName, List<T> result , int maxItems) {
        int eventType = -1;
        Map<String, String> elem = null;
        String prevName = null;
        int count = 0;
        do {
            try {
                xpp.next();
                eventType = xpp.getEventType();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = xpp.getName().toLowerCase(Locale.US);
                        // Names are lowercased before comparison, so containerChildName must be
                        // given in lowercase to match anything.
                        if (containerChildName.equals(name)) {
                            elem = new HashMap<>();
                            for(int i=0; i < xpp.getAttributeCount(); i++){
                                elem.put(xpp.getAttributeName(i).toLowerCase(Locale.US), xpp.getAttributeValue(i));
                            }
                            prevName = null;
                        } else {
                            if(elem != null){
                                // child of the current item: its text becomes a value under this name
                                prevName = name;
                            } else {
                                parseOtherThanItemNode(xpp);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = xpp.getName().toLowerCase(Locale.US);
                        if (containerChildName.equals(name)) {
                            result.add(onElement(elem));
                            elem = null;
                            count++;
                        }
                        // Clearing after every end tag stops whitespace text between tags from
                        // overwriting a stored value.
                        prevName = null;
                        break;
                    case XmlPullParser.TEXT:
                        String text = xpp.getText();
                        // Text is stored only right after a child start tag, e.g.
                        // <item><code>7</code></item> yields {code=7}.
                        if(prevName != null){
                            elem.put(prevName, text);
                        }
                        break;
                    default:
                        break;
                }
            }catch (Exception e) {
                LogUtil.e( "Failed parsing xml data", e);
                break;
            }
        } while (eventType != XmlPullParser.END_DOCUMENT && (maxItems < 0 || count < maxItems));

        return eventType == XmlPullParser.END_DOCUMENT;
    }

    protected abstract T onElement(Map<String, String> attributes);

    /**
     * No-op by default; subclasses can read header tags found outside any item.
     */
    protected void parseOtherThanItemNode(XmlPullParser xpp) {
    }
}
