/*
 * Each newInstance call returns a fresh LocalAccount, and the private constructor blocks instances
 * of the factory.
 */
package com.dalnetix.egeanoutpatient.dal;

public class AccountDaoFactory {
	private AccountDaoFactory() {
	}

	public static AccountDao newInstance() {
		return new LocalAccount();
	}
}
