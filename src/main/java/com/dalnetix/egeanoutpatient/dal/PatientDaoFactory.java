/*
 * Each newInstance call returns a fresh LocalPatient, and the factory itself cannot be
 * instantiated.
 */
package com.dalnetix.egeanoutpatient.dal;

public class PatientDaoFactory {
	private PatientDaoFactory() {
	}

	public static PatientDao newInstance() {
		return new LocalPatient();
	}
}
