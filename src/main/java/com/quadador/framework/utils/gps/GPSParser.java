/*
 * Holds one shared IGPSParser, an AmapParser by default, and routes the static compareAddr and
 * parserGPSAddress calls to it, so a setParser call changes how every later reply and address pair
 * is handled.
 */
package com.quadador.framework.utils.gps;

import java.util.List;

class GPSParser {

    IGPSParser mParser = null;
	 private static GPSParser self;
	 
	 private GPSParser(){
		 mParser = new AmapParser();
	 }
	 
	 public static GPSParser getInstance(){
		 
		 if(self == null)
			 self = new GPSParser();
		 
		 return self;
	 }
	 
	 public void setParser(String parser){
		 // Only the exact string "google" selects the Google parser; any other value, null
		 // included, selects AmapParser, and a parser of the requested kind is kept rather than
		 // rebuilt.
		 if( "google".equals(parser) ){
			 if (!(mParser instanceof GoogleGeocoderParser))
				 mParser = new GoogleGeocoderParser();
		 }
		 else{
			 if (!(mParser instanceof AmapParser))
				 mParser = new AmapParser();
		 }
	 }

	 /**
	  *  比较两个地址，处理结果依次放入address
	  * @param addr1
	  * 			第一个地址
	  * @param addr2
	  * 			第二个地址
	  * */
	 public static void compareAddr(String addr1, String addr2, List<String> address){
		 	 
		 getInstance().mParser.compareAddr(addr1, addr2, address);
	 }
	 	 
	 public static String parserGPSAddress(String result) {

		 return getInstance().mParser.parserGPSAddress(result);
	 }
	
}
