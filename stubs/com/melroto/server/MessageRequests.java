/*
 * Part of the stand-in server (see StandInServer): the requests for messages, conversations and favourites.
 */
package com.melroto.server;

class MessageRequests {
	static void register(final StandInServer s) {
	}
}
