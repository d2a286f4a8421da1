/*
 * Contract for parsers: turn a reply into an address, and append two addresses for display.
 */
package com.quadador.framework.utils.gps;

import java.util.List;

public interface IGPSParser {
	public void compareAddr(String addr1, String addr2, List<String> address);
	public String parserGPSAddress(String json);
}
