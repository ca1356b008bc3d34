/*
 * Stand-in server actions of the content screens (see StandInServer): product search (hot words,
 * filters, rows filtered by keyword/filters/price, sorted and paged by offset), categories, the search
 * bar, discover events and personal messages (messages.json; listing marks them read, see HomeActions).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ContentActions {

    static final int SEARCH_PAGE = 10, MSG_PAGE = 10;

    static void install(StandInServer server) {
        server.register("search/searchHotWordsAction", false, call ->
                new JSONObject().put("result_rows", server.readJson("content_search.json").getJSONArray("hot_words")));
        server.register("search/getSearchBarInfoAction", false, call -> searchBar(server));
        server.register("search/getFilterListAction", false, call -> {
            // Only the values that occur among the products found are offered.
            List<JSONObject> found = find(server, call, false);
            JSONArray groups = server.readJson("content_search.json").getJSONArray("filters"), rows = new JSONArray();
            for (int i = 0; i < groups.length(); i++) {
                JSONObject g = groups.getJSONObject(i);
                JSONArray values = new JSONArray();
                for (JSONObject v : list(g.getJSONArray("filter_value"))) {
                    if (found.stream().anyMatch(p -> p.optString(g.optString("filter_key")).equals(v.optString("key")))) {
                        values.put(v);
                    }
                }
                rows.put(new JSONObject(g.toString()).put("filter_value", values));
            }
            return new JSONObject().put("result_rows", rows);
        });
        server.register("search/skuListQueryAction", false, call -> {
            List<JSONObject> found = find(server, call, true);
            String sort = call.param("sort");
            if ("sales_desc".equals(sort)) {
                found.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("sales")).reversed());
            } else if ("price_asc".equals(sort) || "price_desc".equals(sort)) {
                Comparator<JSONObject> byPrice = Comparator.comparingDouble(p -> p.optDouble("price"));
                found.sort("price_asc".equals(sort) ? byPrice : byPrice.reversed());
            }
            int offset = Math.max(0, call.data.optInt("offset"));
            JSONArray rows = new JSONArray();
            for (int i = offset; i < Math.min(found.size(), offset + SEARCH_PAGE); i++) {
                JSONObject p = found.get(i);
                int months = p.getInt("months");
                rows.put(new JSONObject().put("sku_url", server.baseUrl() + "/files/pages/product.html?id=" + p.getString("id"))
                        .put("stock_flag", p.getInt("stock") > 0 ? 1 : 0).put("product_name", p.getString("name"))
                        .put("feature_value", p.getString("feature")).put("sku_pic", server.baseUrl() + "/files/" + p.getString("pic"))
                        .put("fq_cal", String.format("¥%.2fx%d期", p.getDouble("price") / months, months)));
            }
            return new JSONObject().put("total_num", found.size()).put("offset", offset).put("result_rows", rows);
        });
        server.register("category/categoryQueryAction", false, call -> {
            JSONObject data = server.readJson("content_search.json");
            List<JSONObject> products = products(server);
            JSONArray groups = new JSONArray();
            for (JSONObject c : list(data.getJSONArray("categories"))) {
                // One tile a brand of the group's products; it opens the search of that brand (route search_keyword).
                Map<String, JSONObject> tiles = new LinkedHashMap<>();
                for (JSONObject p : products) {
                    if (p.getString("category").equals(c.getString("key")) && !tiles.containsKey(p.getString("brand"))) {
                        tiles.put(p.getString("brand"), new JSONObject().put("title", p.getString("brand_name"))
                                .put("pic_url", server.baseUrl() + "/files/" + p.getString("pic"))
                                .put("ad_url", server.baseUrl() + "/files/pages/search/" + p.getString("brand") + ".html"));
                    }
                }
                JSONObject b = c.getJSONObject("banner");
                groups.put(new JSONObject().put("title", c.getString("title"))
                        .put("banner_list", new JSONArray().put(new JSONObject().put("title", b.getString("title"))
                                .put("pic_url", server.baseUrl() + "/files/" + b.getString("pic")).put("ad_url", b.getString("url"))))
                        .put("category_list", new JSONArray(tiles.values())));
            }
            return searchBar(server).put("category_data", groups);
        });
        server.register("other/getWorkNewMessageCenterItemListAction", false, call -> {
            JSONArray items = new JSONArray();
            Set<Object> read = HomeActions.readSet(call, "preferential_msg_type");
            for (JSONObject m : messages(server, call, "preferential_msg_type")) {
                // A listed event counts as read: the red dot of other/getMsgCenterRedDot clears.
                items.put(row(m, items.length()).put("end_time", seconds(m.getString("end_time"))));
                read.add(m.get("id"));
            }
            return new JSONObject().put("item_list", items);
        });
        server.register("other/getWorkPersonMessageListAction", true, call -> {
            List<JSONObject> all = messages(server, call, "personal_msg");
            int offset = Math.max(0, call.data.optInt("offset"));
            JSONArray rows = new JSONArray();
            for (int i = offset; i < Math.min(all.size(), offset + MSG_PAGE); i++) {
                rows.put(row(all.get(i), i).put("create_time", seconds(all.get(i).getString("time"))));
                HomeActions.readSet(call, "personal_msg").add(all.get(i).get("id"));
            }
            return new JSONObject().put("total_num", all.size()).put("result_rows", rows);
        });
    }

    static JSONObject searchBar(StandInServer server) throws Exception {
        JSONObject bar = server.readJson("content_search.json").getJSONObject("search_bar");
        return new JSONObject().put("title", bar.getString("title")).put("search_word", bar.getString("search_word"));
    }

    static List<JSONObject> products(StandInServer server) throws Exception {
        return list(server.readJson("content_products.json").getJSONArray("products"));
    }

    static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /**
     * Products matching the keyword (name, feature, brand or category name) and search_url
     * ("field:value,..."); with filters, also filter_list's fields and the price range.
     */
    static List<JSONObject> find(StandInServer server, StandInServer.Call call, boolean filters) throws Exception {
        Map<String, String> must = new LinkedHashMap<>();
        for (String pair : call.param("search_url").split(",")) {
            if (pair.contains(":")) {
                must.put(pair.substring(0, pair.indexOf(':')), pair.substring(pair.indexOf(':') + 1));
            }
        }
        double low = 0, high = Double.MAX_VALUE;
        if (filters) {
            String list = call.param("filter_list");
            for (JSONObject f : list(list.isEmpty() ? new JSONArray() : new JSONArray(list))) {
                must.put(f.getString("filter_key"), f.getString("filter_value"));
            }
            String left = must.containsKey("left_amount") ? must.remove("left_amount") : call.param("left_amount");
            String right = must.containsKey("right_amount") ? must.remove("right_amount") : call.param("right_amount");
            low = left.isEmpty() ? 0 : Double.parseDouble(left);
            high = right.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(right);
        }
        String keyword = call.param("key_word").trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : products(server)) {
            String text = (p.getString("name") + " " + p.getString("feature") + " " + p.getString("brand_name") + " "
                    + p.getString("category_name") + " " + p.getString("brand")).toLowerCase();
            boolean ok = text.contains(keyword) && p.getDouble("price") >= low && p.getDouble("price") <= high;
            for (Map.Entry<String, String> e : must.entrySet()) {
                ok &= e.getValue().equals(p.optString(e.getKey()));
            }
            if (ok) {
                found.add(p);
            }
        }
        return found;
    }

    /** The caller's messages of a type, newest first. */
    static List<JSONObject> messages(StandInServer server, StandInServer.Call call, String type) throws Exception {
        String uid = call.session.user == null ? null : call.session.user.uid;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : list(server.readJson("messages.json").getJSONArray("messages"))) {
            String to = m.optString("to", "*");
            if (m.getString("type").equals(type) && ("*".equals(to) || to.equals(uid))) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparing((JSONObject m) -> m.optString("time")).reversed());
        return list;
    }

    static JSONObject row(JSONObject m, int index) throws Exception {
        return new JSONObject().put("index", index).put("msg_id", String.valueOf(m.get("id"))).put("msg_type", m.getString("type"))
                .put("title", m.getString("title")).put("img_url", m.optString("img")).put("detail", m.getString("content"))
                .put("url", m.optString("url"));
    }

    static long seconds(String time) {
        return LocalDateTime.parse(time.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}
