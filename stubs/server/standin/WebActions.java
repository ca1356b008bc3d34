/*
 * Stand-in server actions of the web screens (see StandInServer). Their pages (files/pages/*.html) and Weex
 * bundles (files/weex/: demo_plain.js plain, demo.weex AES-encrypted under the RSA-encrypted key and md5 given in
 * page_config.json's "loan_intro" arguments) are served by GET /files/; logout and the push token are CommonActions.
 */
package standin;

/**
 * install has an empty body, so it registers no actions on the server.
 */
class WebActions {

    static void install(StandInServer server) {
    }
}
