/*
 * Callbacks run on gaining and on losing leadership; both may throw.
 */
package com.renlaria.lion.leader;

public interface LeaderCallback {

	void takeLeadership() throws Exception;

	void loseLeadership() throws Exception;

}
