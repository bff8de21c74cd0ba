package cz.sw.upis.upisand.menu;

import cz.sw.upis.upisand.model.Section;

/**
 * Menu row for a section heading. It is always a section.
 */
public class SectionItem implements Item {
    private final Section section;

    public SectionItem(Section section) {
        this.section = section;
    }

    public Section getSection() {
        return section;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
