/*
 * Stand-in server actions of the account screens (see StandInServer).
 */
package standin;

class AccountActions {

    static void install(StandInServer server) {
    }
}
