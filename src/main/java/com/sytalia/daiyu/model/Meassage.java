/*
 * Serializable class holding a single private Msg string with no accessors.
 */
package com.sytalia.daiyu.model;

import java.io.Serializable;

public class Meassage implements Serializable {

	private String Msg;

}
