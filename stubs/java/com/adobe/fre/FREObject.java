// Stand-in for the Adobe AIR runtime's Java API (the host program, which can't be had here).
// An FREObject wraps an ActionScript value; here it wraps a Java String, Boolean or Integer.
package com.adobe.fre;

public class FREObject {

	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	/** Host side: a Boolean argument. */
	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	/** Host side: an int argument. */
	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		// Never checks thread or validity, unlike AIR, so FREWrongThreadException and
		// FREInvalidObjectException are never thrown.
		if (value != null && !(value instanceof String)) throw new FRETypeMismatchException();
		return (String) value;
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!(value instanceof Boolean)) throw new FRETypeMismatchException();
		return (Boolean) value;
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!(value instanceof Integer)) throw new FRETypeMismatchException();
		return (Integer) value;
	}
}
