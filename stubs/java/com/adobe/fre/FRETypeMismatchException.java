// Stand-in for the Adobe AIR runtime's Java API (the host program, which can't be had here).
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
	public FRETypeMismatchException() {
	}
}
