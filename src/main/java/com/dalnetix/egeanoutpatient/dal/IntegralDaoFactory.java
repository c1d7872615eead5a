/*
 * Each newInstance call returns a fresh LocalIntegral, and the factory itself cannot be
 * instantiated.
 */
package com.dalnetix.egeanoutpatient.dal;

public class IntegralDaoFactory {
	private IntegralDaoFactory() {
	}

	public static IntegralDao newInstance() {
		return new LocalIntegral();
	}
}
