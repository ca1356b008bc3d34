/*
 * Stand-in server actions of the home flow: page config (tabs, url manifest), splash ad, message red dot.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class HomeActions {

    static void install(StandInServer server) {
        server.register("other/getPageConfig", false, call -> {
            JSONObject config = server.readJson("page_config.json");
            return config.put("is_login", call.session.user == null ? 0 : 1);
        });
        server.register("other/startImg", false, call -> {
            JSONObject ad = server.readJson("start_img.json");
            long start = Instant.parse(ad.getString("delivery_time_start")).getEpochSecond();
            long end = start + ad.getLong("delivery_days") * 86400;
            long now = System.currentTimeMillis() / 1000;
            // The app downloads pre_url + url_android and keeps it under the name url_android.
            return new JSONObject().put("show_flag", now >= start && now < end ? ad.getInt("show_flag") : 0)
                    .put("pre_url", server.baseUrl() + "/files/").put("url_android", ad.getString("image")).put("relation_url", ad.getString("link"))
                    .put("flash_time", ad.getInt("flash_time"))
                    .put("delivery_time_start", start).put("delivery_time_end", end);
        });
        server.register("other/getMsgCenterRedDot", false, call -> {
            int unread = unread(server, call, call.param("msg_read_type"));
            return new JSONObject().put("need_red_dot", unread > 0 ? 1 : 0).put("unread_num", unread);
        });
    }

    /** Messages of a type addressed to the caller ("*" = everyone) that the caller has not read. */
    static int unread(StandInServer server, StandInServer.Call call, String type) throws Exception {
        JSONArray messages = server.readJson("messages.json").getJSONArray("messages");
        Set<Object> read = readSet(call, type);
        String uid = call.session.user == null ? null : call.session.user.uid;
        int count = 0;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            String to = m.optString("to", "*");
            if (m.getString("type").equals(type) && ("*".equals(to) || to.equals(uid)) && !read.contains(m.get("id"))) {
                count++;
            }
        }
        return count;
    }

    /** The ids of messages of a type that the caller (user, else session) has read. */
    @SuppressWarnings("unchecked")
    static Set<Object> readSet(StandInServer.Call call, String type) {
        java.util.Map<String, Object> state = call.session.user == null ? call.session.state : call.session.user.state;
        return (Set<Object>) state.computeIfAbsent("read_" + type, k -> ConcurrentHashMap.newKeySet());
    }
}
