/*
 * Prints the fixed version string 0.0.25 to standard output.
 */
package com.talvebex.freegiftcards;

public class GetVersionCode {

	public static void main(String[] args) {
		System.out.println("0.0.25");

	}

}
