package com.selrimex.raynews.bean;

/**
 * A news channel: its server id and name, its place in the list and whether the user shows it.
 */
public class ChannelItem {

	private int id;
	private String name;
	private int orderId;
	private int selected;

	public ChannelItem() {
	}

	public ChannelItem(int id, String name, int orderId, int selected) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrderId() {
		return orderId;
	}

	public int getSelected() {
		return selected;
	}

	/** The server's id of the channel, as the requests send it. */
	public String getChannelId() {
		return String.valueOf(id);
	}
}
