/*
 * Lists impression kinds and maps each to the numeric code the server expects.
 */
package com.weltaren.model;

public enum ImpressionType {
	OFFERWALL,
	SPONSORED_BY;
	
	public int getServerExpectedValue() {
		int result = -1;
		
		switch(this) {
		case OFFERWALL: {
			result = 3;
			break;
		}
		case SPONSORED_BY: {
			result = 4;
			break;
		}
		}
		
		return result;
	}
}
