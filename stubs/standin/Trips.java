/*
 * Stand-in back end (see StandInServer): trips (issue 4): TripServ's trip list, a user's trips, a trip's page, writing a trip.
 */
package standin;

class Trips {
	Trips(StandInServer s) {
	}
}
