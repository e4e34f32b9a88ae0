/*
 * Prints the five characters at indices 5 through 9 of a fixed string.
 */
package com.solvono.test;

public class TestString {

	public static void main(String [] args){
		String str1="woshiyigerenshenmerangderen";
		String str2=str1.substring(5,10);
		System.out.println(str2);
	}
	
	public void changeStr(String str){
		str="String 2";
	}

}
