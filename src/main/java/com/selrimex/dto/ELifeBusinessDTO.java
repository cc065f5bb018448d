package com.selrimex.dto;

/**
 * A business area or business type of the e-life directory.
 */
public class ELifeBusinessDTO {

	private String id;
	private String name;
	private String priority;

	public ELifeBusinessDTO(String id, String name, String priority) {
		this.id = id;
		this.name = name;
		this.priority = priority;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
