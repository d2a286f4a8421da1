/*
 * Reads a Google geocoding JSON reply and returns the formatted_address of its first result, or ""
 * when the status is not OK, there is no first result, or parsing throws.
 */
package com.quadador.framework.utils.gps;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class GoogleGeocoderParser implements IGPSParser {
	 
	 @Override
	 public void compareAddr(String addr1, String addr2, List<String> address){
		 	 
		 // Pair display for this parser is a plain copy: start address first, then end address.
		 address.add(addr1);
		 address.add(addr2);
	 }
	 
		@Override
		public String parserGPSAddress(String result) {

			try{
				JSONObject json = new JSONObject(result);
				if( !"OK".equalsIgnoreCase(json.getString("status")) )
					return "";

				JSONArray arr = json.getJSONArray("results");
				if( arr == null || arr.isNull(0) )
					return "";
				
				JSONObject addr = arr.getJSONObject(0);
				if( addr == null )
					return "";
				
				return addr.getString("formatted_address");
				
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			return "";
		 }
	}
