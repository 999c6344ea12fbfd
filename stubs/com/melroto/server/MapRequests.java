/*
 * Part of the stand-in server (see StandInServer): the requests for blog points on the map, travel tracks and track points.
 */
package com.melroto.server;

class MapRequests {
	static void register(final StandInServer s) {
	}
}
