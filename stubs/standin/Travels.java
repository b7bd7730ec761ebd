/*
 * Stand-in back end (see StandInServer): travel notes (issue 6): TravelServ's feed, a user's travels, a travel's page, photos, comments.
 */
package standin;

class Travels {
	Travels(StandInServer s) {
	}
}
