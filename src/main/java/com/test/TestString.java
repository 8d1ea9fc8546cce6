/*
 * Checks whether a fixed URL ends with a slash; it does not, so the second message always prints.
 */
package com.test;

public class TestString {
	
	public static void main(String args[]){
		String url = "http://www.java-examples.com/java-string-endswith-example";
		
		if(url.endsWith("/"))
			System.out.println("Termina con /");
		else
			System.out.println("NO Termina con /");
	}

}
