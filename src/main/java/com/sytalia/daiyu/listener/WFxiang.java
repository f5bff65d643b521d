/*
 * Declares an empty public class with no fields or methods.
 */
package com.sytalia.daiyu.listener;

public class WFxiang {
}
