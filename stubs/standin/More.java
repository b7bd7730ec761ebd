/*
 * Stand-in back end (see StandInServer): the More tab and notifications (issue 9): feedback, the new-item counts.
 */
package standin;

class More {
	More(StandInServer s) {
	}
}
