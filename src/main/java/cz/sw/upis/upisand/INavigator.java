/*
 * Navigation contract a host activity implements so fragments can switch views, open sections or
 * content, and report activation.
 */
package cz.sw.upis.upisand;

import cz.sw.upis.upisand.model.MobileContent;
import cz.sw.upis.upisand.model.Section;

public interface INavigator {
    String asd = "";
    <T extends UFragment> T changeView(Class<T> cl, boolean addToBackStack);
    void openMenuCategory(Section section);
    void openContent(MobileContent content);
    void fragmentActivated(UFragment fragment);
}
