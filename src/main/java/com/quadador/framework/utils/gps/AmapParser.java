/*
 * Parses a reverse-geocoding JSON reply into a display address, and trims a pair of
 * comma-separated addresses down to the parts where they differ. parserGPSAddress reads
 * regeocode.formatted_address and drops a leading province name. compareAddr always appends
 * exactly two strings to out, the start result first and then the end result, so callers can read
 * indexes 0 and 1.
 */
package com.quadador.framework.utils.gps;

import android.text.TextUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

class AmapParser implements IGPSParser {

	@Override
	public void compareAddr(String startAddr, String endAddr, List<String> out) {
		
		// With one side blank, the other keeps only its text after the last comma; e.g. "A,B,C"
		// gives ",C" from substring, then "C".
		if (StringUtils.isBlank(startAddr) || StringUtils.isBlank(endAddr)) {

			if (StringUtils.isNotBlank(startAddr)) {
				int index = startAddr.lastIndexOf(",");
				if (index != -1) {
					out.add(startAddr.substring(index).replace(",", ""));
					out.add("");
				} else {
					out.add(startAddr);
					out.add("");
				}

			} else if (StringUtils.isNotBlank(endAddr)) {
				int index = endAddr.lastIndexOf(",");
				if (index != -1) {
					out.add("");
					out.add(endAddr.substring(index).replace(",", ""));
				} else {
					out.add("");
					out.add(endAddr);
				}
			} else {
				out.add("");
				out.add("");
			}
			return;
		}

		String[] start = null;
		if (startAddr.indexOf(",") != -1) {
			start = startAddr.split(",");
		}
		String[] end = null;
		if (endAddr.indexOf(",") != -1) {
			end = endAddr.split(",");
		}

		// An address with no comma gives two empty strings, even if the other address is fine.
		if (null == start || null == end) {
			out.add("");
			out.add("");
			return;
		}
		// The minus one keeps the last segment from ever being blanked; e.g. "A,B,C" and "A,D"
		// give size 1, blank "A", and yield "BC" and "D".
		int size = Math.min(start.length, end.length) - 1;

		// A trailing-comma address such as "A," splits to one segment, so size is 0.
		if (size <= 0) {
			out.add(startAddr.replace(",", ""));
			out.add(endAddr.replace(",", ""));
			return;
		}

		// blank out the leading parts both addresses share
		int count = 0;
		while (count < size && start[count].equals(end[count])) {
			start[count] = "";
			end[count] = "";
			count++;
		}
		out.add(TextUtils.join("", start));
		out.add(TextUtils.join("", end));
	}
	
	@Override
	public  String parserGPSAddress(String json) {
		
		String address = "";
		try {
			JSONObject jSONObject = new JSONObject(json);
			
			// A missing or JSON-null regeocode leaves the result as "".
			if(!jSONObject.isNull("regeocode")){
				
				JSONObject regeocode = jSONObject.getJSONObject("regeocode");
				String formatted_address = regeocode.getString("formatted_address");
				
				String addr = formatted_address;
				String province = "";
				if(!regeocode.isNull("addressComponent")){
					JSONObject addressComponent = regeocode.getJSONObject("addressComponent");
				    province = addressComponent.getString("province");	
					
					// E.g. province "P" and "PCityStreet" give "CityStreet".
					if(!TextUtils.isEmpty(addr) && !TextUtils.isEmpty(province) && addr.startsWith(province)){
						addr = addr.substring(province.length());
					}
				}
				
				
				address = addr;
				
				
			}
			
		} catch (Exception e) {
			// Any parse failure returns "", since address is only assigned after every read
			// succeeds.
			e.printStackTrace();
		}
		
		return address;
	}

}
