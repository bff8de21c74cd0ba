/*
 * Menu entry holding one MobileContent; isSection is always false, so EntryAdapter draws it as an
 * entry row.
 */
package cz.sw.upis.upisand.menu;

import cz.sw.upis.upisand.model.MobileContent;

public class EntryItem implements Item {
    public final MobileContent content;

    public EntryItem(MobileContent content) {
        this.content = content;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
