/*
 * Carries one read item's fields into the database layer. The fields are package-private so code
 * in the same package reads them directly, while the setters are public.
 */
package com.selrimex.raynews.bean;

/**
 * An item the user has opened: a news item (type "1") or a message (type "2").
 */
public class ContentItem {

	/**
	 * Integer rather than int, so the id can be left null.
	 */
	Integer contentId;
	String name;
	String img;
	String type;
	int priority;
	int selected;
	/**
	 * Integer rather than int, so the view count can be left null.
	 */
	Integer view;
	int viewed;
	String description;

	public void setContentId(Integer contentId) {
		this.contentId = contentId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public void setView(Integer view) {
		this.view = view;
	}

	public void setViewed(int viewed) {
		this.viewed = viewed;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
