/*
 * An occupant as OrderCreateEntity sends it: Gson writes these three fields by name, and the
 * setters let a form fill one in; OrderRoomData reads guests back in this same shape.
 */
package com.ralnolix.cn.logic.response.order;

import java.io.Serializable;

/** An occupant as sent with an order. */
public class Occupants implements Serializable {
	private String id;
	private String realname;
	private String identityCard;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getIdentityCard() {
		return identityCard;
	}

	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}
}
