/*
 * Stand-in back end (see StandInServer): friends (issue 7): PersonServ's friends, attention, fans, search, follow.
 */
package standin;

class Friends {
	Friends(StandInServer s) {
	}
}
