/*
 * Serializable holder for one question: an ID, a title, six option texts that start as empty
 * strings, a multi-select flag and six per-option flags.
 */
package com.sytalia.daiyu.model;

import java.io.Serializable;

public class AnswerModel implements Serializable {
	
	public String ID="";
	public String Title="";
	public String Select1="";
	public String Select2="";
	public String Select3="";
	public String Select4="";
	public String Select5="";
	public String Select6="";
	
	public boolean IsMSelect=false;//是否多选
	/**
	 * The reference is final, but its six elements can still be set.
	 */
	public final boolean [] booleans={false,false,false,false,false,false};
	
	
	public AnswerModel() {
		
	}
	
	
}
