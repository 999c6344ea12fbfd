/*
 * Part of the stand-in server (see StandInServer): the requests for writing, viewing, forwarding, commenting, favouriting and deleting blogs; following users.
 */
package com.melroto.server;

class BlogRequests {
	static void register(final StandInServer s) {
	}
}
