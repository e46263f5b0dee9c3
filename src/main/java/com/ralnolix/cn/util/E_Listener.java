/*
 * Callback contract: implementers receive an E_Event through demoEvent.
 */
package com.ralnolix.cn.util;

import java.util.EventListener;

public interface E_Listener extends EventListener {
	void demoEvent(E_Event e);
}
