/*
 * Stand-in server actions of the wallet screens (see StandInServer).
 */
package standin;

class WalletActions {

    static void install(StandInServer server) {
    }
}
