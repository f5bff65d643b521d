/*
 * Empty class; its main method does nothing.
 */
package com.sytalia.daiyu.my.activity;

public class Snippet {
	
	public static void main(String[] args) {
	}

}
