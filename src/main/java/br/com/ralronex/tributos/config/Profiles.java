/*
 * Spring profile names as constants for @Profile; NOT_ON_PREMISE uses "!" negation, so it matches
 * whenever onpremise is inactive.
 */
package br.com.ralronex.tributos.config;

public final class Profiles {
	public static final String CLOUD = "cloud";

	public static final String ON_PREMISE = "onpremise";
	public static final String NOT_ON_PREMISE = "!onpremise";

	public static final String DEV = "dev";

	public static final String QA = "qa";

	public static final String LOCAL = "local";

	public static final String LOCAL_ORACLE = "localoracle";

	private Profiles() {
	}
}
