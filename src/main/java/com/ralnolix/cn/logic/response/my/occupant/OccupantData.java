/*
 * A saved occupant from reply 1031, read as a list from result; it has the same fields as
 * Occupants.
 */
package com.ralnolix.cn.logic.response.my.occupant;

import java.io.Serializable;

public class OccupantData implements Serializable {
	private String id;
	private String realname;
	private String identityCard;

	public String getId() {
		return id;
	}

	public String getRealname() {
		return realname;
	}

	public String getIdentityCard() {
		return identityCard;
	}
}
