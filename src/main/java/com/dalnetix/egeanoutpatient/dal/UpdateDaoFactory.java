/*
 * Each newInstance call returns a fresh LocalUpdate, and the factory itself cannot be
 * instantiated.
 */
package com.dalnetix.egeanoutpatient.dal;

public class UpdateDaoFactory {
	private UpdateDaoFactory() {
	}

	public static UpdateDao newInstance() {
		return new LocalUpdate();
	}
}
