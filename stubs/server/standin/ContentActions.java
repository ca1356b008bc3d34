/*
 * Stand-in server actions of the content screens (see StandInServer).
 */
package standin;

class ContentActions {

    static void install(StandInServer server) {
    }
}
