package com.quadador.framework.utils.gps;

import android.text.TextUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Resolves reverse-geocode JSON to address text and trims two addresses down to the parts where
 * they differ.
 */
class AmapParser implements IGPSParser {

	/**
	 * Always appends exactly two entries to out (start, then end), so callers can read index 0 and
	 * 1. Example: "a,b,c" and "a,b,d" give "c" and "d".
	 */
	@Override
	public void compareAddr(String str1, String str2, List<String> out) {
		
		// With only one address present, it keeps just the segment after its last comma, and the
		// other entry is empty.
		if (StringUtils.isBlank(str1) || StringUtils.isBlank(str2)) {

			if (StringUtils.isNotBlank(str1)) {
				int index = str1.lastIndexOf(",");
				if (index != -1) {
					out.add(str1.substring(index).replace(",", ""));
					out.add("");
				} else {
					out.add(str1);
					out.add("");
				}

			} else if (StringUtils.isNotBlank(str2)) {
				int index = str2.lastIndexOf(",");
				if (index != -1) {
					out.add("");
					out.add(str2.substring(index).replace(",", ""));
				} else {
					out.add("");
					out.add(str2);
				}
			} else {
				out.add("");
				out.add("");
			}
			return;
		}

		String[] start = null;
		if (str1.indexOf(",") != -1) {
			start = str1.split(",");
		}
		String[] end = null;
		if (str2.indexOf(",") != -1) {
			end = str2.split(",");
		}

		// If either address has no comma, both results are empty.
		if (null == start || null == end) {
			out.add("");
			out.add("");
			return;
		}
		// Minus one so that the last segment is never blanked, even when both addresses are
		// identical.
		int size = Math.min(start.length, end.length) - 1;

		if (size <= 0) {
			out.add(str1.replace(",", ""));
			out.add(str2.replace(",", ""));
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
	
	/**
	 * Returns an empty string if the JSON fails to parse or has no regeocode.
	 */
	@Override
	public  String parserGPSAddress(String json) {
		
		String address = "";
		try {
			JSONObject jSONObject = new JSONObject(json);
			
			if(!jSONObject.isNull("regeocode")){
				
				JSONObject regeocode = jSONObject.getJSONObject("regeocode");
				String formatted_address = regeocode.getString("formatted_address");
				
				String addr = formatted_address;
				String province = "";
				if(!regeocode.isNull("addressComponent")){
					JSONObject addressComponent = regeocode.getJSONObject("addressComponent");
				    // A missing province key throws here, and the method then returns empty.
				    province = addressComponent.getString("province");	
					
					// Drops a leading province so that the address starts below province level.
					if(!TextUtils.isEmpty(addr) && !TextUtils.isEmpty(province) && addr.startsWith(province)){
						addr = addr.substring(province.length());
					}
				}
				
				
				address = addr;
				
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return address;
	}

}
