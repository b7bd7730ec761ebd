/*
 * Stand-in back end (see StandInServer): profiles (issue 8): user info, my info, editing it, messages.
 */
package standin;

class Profiles {
	Profiles(StandInServer s) {
	}
}
