/*
 * Stand-in back end (see StandInServer): a trip's people and talk (issue 5): members, invites, applications, notices, trip comments.
 */
package standin;

class TripPeople {
	TripPeople(StandInServer s) {
	}
}
