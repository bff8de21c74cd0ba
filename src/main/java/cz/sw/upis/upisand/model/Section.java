package cz.sw.upis.upisand.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of menu entries; icoResId stays null when the section has no icon.
 */
public class Section {
	public String title;
	public List<MobileContent> contents = new ArrayList<MobileContent>();
	public Integer icoResId;

	public Section(String title) {
		this.title = title;
	}
}
