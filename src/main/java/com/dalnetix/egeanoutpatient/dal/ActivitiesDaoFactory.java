/*
 * Each newInstance call returns a fresh LocalActivities, and the factory itself cannot be
 * instantiated.
 */
package com.dalnetix.egeanoutpatient.dal;

public class ActivitiesDaoFactory {
	private ActivitiesDaoFactory() {
	}

	public static ActivitiesDao newInstance() {
		return new LocalActivities();
	}
}
