/*
 * One search hit: a snippet with HTML bold, a row title and the matched item.
 */
package cz.sw.upis.upisand.search;

import java.io.Serializable;

public class SearchMatch implements Serializable {

    private static final long serialVersionUID = -1171072152249303476L;
    public String match;
    public String itemTitle;
    public Object object;
}
