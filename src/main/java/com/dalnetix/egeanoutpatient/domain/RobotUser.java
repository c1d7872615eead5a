/*
 * An EaseUser whose username is lower-cased before the base constructor stores it.
 */
package com.dalnetix.egeanoutpatient.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser{

	public RobotUser(String username){
		super(username.toLowerCase());
	}
	
}
