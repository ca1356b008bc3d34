/*
 * Stand-in server actions shared by several screens: logout and the push token upload.
 */
package standin;

class CommonActions {

    static void install(StandInServer server) {
        server.register("account/logout", true, call -> {
            call.session.user = null;
            call.session.token = "";
            return null;
        });
        server.register("other/appUserUpload", false, call -> {
            if (call.param("push_token").isEmpty()) {
                throw new StandInServer.Failure(1, "push_token 为空");
            }
            (call.session.user == null ? call.session.state : call.session.user.state).put("push_token", call.param("push_token"));
            return null;
        });
    }
}
