/*
 * Stand-in server actions of the web screens (see StandInServer).
 */
package standin;

class WebActions {

    static void install(StandInServer server) {
    }
}
