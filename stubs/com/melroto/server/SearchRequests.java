/*
 * Part of the stand-in server (see StandInServer): the requests for friend and blog search.
 */
package com.melroto.server;

class SearchRequests {
	static void register(final StandInServer s) {
	}
}
