/*
 * Holds one content menu entry: its HTML text, its place in the tree (parent id, section, order,
 * children), its renderer type and an optional url. Identity is the id alone: equals and hashCode
 * look at nothing else, so entries with equal ids match in lists and sets even when their other
 * fields differ.
 */
package cz.sw.upis.upisand.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the content menu. Serializable, because fragments keep it in their state Bundles.
 * Two entries with the same id are the same entry.
 */
public class MobileContent implements Serializable {

	/**
	 * A fixed value keeps saved state readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 4102733419856520637L;

	private String id;
	private String title;
	private String content;
	private String parentId;
	private String section;
	private int order;
	private RendererType type;
	private String url;
	/**
	 * Starts empty, so getChildren returns a list unless setChildren is given null.
	 */
	private List<MobileContent> children = new ArrayList<MobileContent>();

	public MobileContent() {
	}

	public MobileContent(String id, String title, RendererType type, String content) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The content's text without its HTML tags, which is what search looks in.
	 */
	public String getContentSearch() {
		// Removes every <...> run, so "<b>Gate</b> 5" gives "Gate 5"; entities such as &amp; stay,
		// as does a "<" with no closing ">".
		return content == null ? null : content.replaceAll("<[^>]*>", "");
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public RendererType getType() {
		return type;
	}

	public void setType(RendererType type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<MobileContent> getChildren() {
		return children;
	}

	public void setChildren(List<MobileContent> children) {
		this.children = children;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which agrees with equals treating two null ids as equal.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// instanceof rather than a class check, so a subclass with the same id also counts as
		// equal.
		if (!(obj instanceof MobileContent))
			return false;
		MobileContent other = (MobileContent) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	/**
	 * The title, which list rows show.
	 */
	@Override
	public String toString() {
		// Null when no title has been set.
		return title;
	}
}
