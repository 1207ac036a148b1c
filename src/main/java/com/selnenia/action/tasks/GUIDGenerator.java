/*
 * Builds random IDs from java.util.UUID: plain lowercase, upper-cased behind a "GUID-" prefix, or
 * upper-cased after a caller prefix and underscore with the hyphens removed.
 */
package com.selnenia.action.tasks;

import java.util.UUID;

public class GUIDGenerator {
		
	public String getID() {		
       return UUID.randomUUID().toString().toLowerCase();
	}
	
   public String GetGUID(){
	   GUIDGenerator guidgen = new GUIDGenerator();
	   return "GUID".concat("-").concat(guidgen.getID()).toUpperCase();
   }
   
   public String getElementID(String elementprefix){
	   GUIDGenerator guidgen = new GUIDGenerator();
	   return elementprefix.concat("_").concat(guidgen.getID().replace("-", "")).toUpperCase();
   }
		
	}
