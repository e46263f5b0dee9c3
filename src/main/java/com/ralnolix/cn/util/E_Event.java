package com.ralnolix.cn.util;

import java.util.EventObject;

/**
 * Raised by an adapter: the source names what was tapped ("convertView" for a row, or a button's
 * action), the object is the row's data.
 */
public class E_Event extends EventObject {
	private Object object;

	public E_Event(Object source, Object object) {
		super(source);
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
