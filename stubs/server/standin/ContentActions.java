/*
 * Stand-in server actions of the content screens (see StandInServer): product search (hot words,
 * filters, rows filtered by keyword/filters/price, sorted and paged by offset), categories, the search
 * bar, discover events and personal messages (messages.json; listing marks them read, see HomeActions);
 * the pages it builds from the data: the shopping tab's page and each product's page.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.StandInServer.escape;

class ContentActions {

    static final int SEARCH_PAGE = 10, MSG_PAGE = 10;

    static void install(StandInServer server) {
        server.page("pages/shopping.html", query -> shoppingPage(server));
        server.page("pages/product.html", query -> productPage(server, query.get("id")));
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
                rows.put(new JSONObject().put("sku_url", productUrl(server, p))
                        .put("stock_flag", p.getInt("stock") > 0 ? 1 : 0).put("product_name", p.getString("name"))
                        .put("feature_value", p.getString("feature")).put("sku_pic", server.baseUrl() + "/files/" + p.getString("pic"))
                        .put("fq_cal", installments(p)));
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

    /** The shopping tab's page: the categories' banners, then each product with its price, linked to its page. */
    static String shoppingPage(StandInServer server) throws Exception {
        StringBuilder body = new StringBuilder("<h1>分期购物</h1>\n");
        for (JSONObject c : list(server.readJson("content_search.json").getJSONArray("categories"))) {
            JSONObject b = c.getJSONObject("banner");
            body.append(String.format("<p class=\"banner\"><a href=\"%s\"><img src=\"%s\">%s</a></p>\n", escape(b.getString("url")),
                    escape(server.baseUrl() + "/files/" + b.getString("pic")), escape(b.getString("title"))));
        }
        body.append("<ul>\n");
        for (JSONObject p : products(server)) {
            body.append(String.format("<li><a href=\"%s\"><img src=\"%s\">%s</a> <span class=\"price\">¥%.2f</span></li>\n",
                    escape(productUrl(server, p)), escape(server.baseUrl() + "/files/" + p.getString("pic")), escape(p.getString("name")), p.getDouble("price")));
        }
        return html("首页", body.append("</ul><script>window.FQL_JSBridge_Cb_TabPage_OnResume=function(tab){};</script>"));
    }

    /** A product's page (name, picture, features, price, installments, brand, category, stock, sales); null for an unknown id. */
    static String productPage(StandInServer server, String id) throws Exception {
        for (JSONObject p : products(server)) {
            if (p.getString("id").equals(id)) {
                return html(p.getString("name"), String.format("<h1>%s</h1>\n<img src=\"%s\">\n<p>%s</p>\n<p class=\"price\">¥%.2f</p>\n<p>分期：%s</p>\n"
                                + "<p>品牌：%s　分类：%s</p>\n<p>%s　已售%d件</p>", escape(p.getString("name")), escape(server.baseUrl() + "/files/" + p.getString("pic")),
                        escape(p.getString("feature")), p.getDouble("price"), escape(installments(p)), escape(p.getString("brand_name")),
                        escape(p.getString("category_name")), p.getInt("stock") > 0 ? "有货" : "无货", p.getInt("sales")));
            }
        }
        return null;
    }

    static String html(String title, CharSequence body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n<body>" + body + "</body></html>";
    }

    static String productUrl(StandInServer server, JSONObject p) throws Exception {
        return server.baseUrl() + "/files/pages/product.html?id=" + URLEncoder.encode(p.getString("id"), "UTF-8");
    }

    static String installments(JSONObject p) throws Exception {
        int months = p.getInt("months");
        return String.format("¥%.2fx%d期", p.getDouble("price") / months, months);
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
