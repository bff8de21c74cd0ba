package cz.sw.upis.upisand.menu;

/*
 * Items to show in menu
 */
public interface Item {
    /**
     * EntryAdapter casts rows returning true to SectionItem and rows returning false to EntryItem.
     */
    public boolean isSection();
}
