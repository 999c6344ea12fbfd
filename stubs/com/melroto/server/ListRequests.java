/*
 * Part of the stand-in server (see StandInServer): the requests for blog lists, attention, fans and profiles.
 */
package com.melroto.server;

class ListRequests {
	static void register(final StandInServer s) {
	}
}
