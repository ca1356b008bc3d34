/*
 * Stand-in server actions of the wallet screens (see StandInServer): the borrow page (limits per user,
 * products), the fee tables derived for an amount (installments and days), orders, bound bank cards,
 * the ID-card OCR and the liveness check. Data: wallet_config.json (products, fees, banks, guest and
 * new-user limits) and wallet_users.json (limits, wallet status and cards per uid); each user's wallet
 * (cards bound, orders) is kept in the user's state.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;

class WalletActions {

    static void install(StandInServer server) {
        server.register("other/getCaseV1_3", false, call -> {
            JSONObject cfg = server.readJson("wallet_config.json");
            JSONObject reply = new JSONObject().put("protocols_tips", cfg.getString("protocols_tips"))
                    .put("pocket_sku_cfg", cfg.getJSONArray("products")).put("active_url", cfg.getString("active_url"));
            JSONObject amounts = new JSONObject(cfg.getJSONObject("guest").toString());
            reply.put("amount_cfg", amounts).put("is_login", call.session.user == null ? 0 : 1);
            if (call.session.user != null) {
                JSONObject w = wallet(server, call.session.user);
                amounts.put("user_max_amount", w.getInt("max_amount")).put("user_min_amount", w.getInt("min_amount"))
                        .put("user_default_amount", w.getInt("default_amount"));
                reply.put("pocket_status", w.getInt("pocket_status"));
                JSONArray cards = w.getJSONArray("cards");
                if (cards.length() > 0) {
                    // The card bound last is the one a loan is paid to.
                    JSONObject card = cardJson(cfg, cards.getJSONObject(cards.length() - 1));
                    reply.put("user_bankcard", new JSONObject().put("index", card.get("index")).put("icon", card.get("icon"))
                            .put("name", card.get("bank_name")).put("replaced_card", card.get("replaced_card")));
                }
            }
            return reply;
        });
        server.register("other/confirmCase", true, call -> {
            JSONObject cfg = server.readJson("wallet_config.json");
            int amount = checkAmount(wallet(server, call.requireUser()), call.param("amount"));
            JSONObject fee = cfg.getJSONObject("fees").optJSONObject(call.param("fee_id"));
            if (fee == null) {
                throw new StandInServer.Failure(1, "费率不存在");
            }
            return feeTables(cfg, fee, amount);
        });
        server.register("other/verifyOrderV1_3", true, call -> {
            JSONObject cfg = server.readJson("wallet_config.json");
            JSONObject w = wallet(server, call.requireUser());
            if (w.getInt("pocket_status") != 2) {
                throw new StandInServer.Failure(1, "信用钱包尚未开通");
            }
            JSONArray products = cfg.getJSONArray("products");
            JSONObject product = null;
            for (int i = 0; i < products.length(); i++) {
                if (products.getJSONObject(i).getString("sku_id").equals(call.param("sku_id"))) {
                    product = products.getJSONObject(i);
                }
            }
            if (product == null) {
                throw new StandInServer.Failure(1, "借款用途不存在");
            }
            int amount = checkAmount(w, call.param("amount"));
            if (findCard(w, call.param("card_index")) == null) {
                throw new StandInServer.Failure(1, "银行卡不存在");
            }
            JSONObject fee = cfg.getJSONObject("fees").getJSONObject(product.getString("fee_id"));
            String type = call.param("cash_type");
            int term = "by_fq".equals(type) ? toInt(call.param("fq_num")) : toInt(call.param("cash_days"));
            boolean termOk = "by_fq".equals(type) ? has(fee.getJSONArray("fq_list"), String.valueOf(term))
                    : "by_day".equals(type) && term >= fee.getInt("min_day") && term <= fee.getInt("max_day");
            if (!termOk) {
                throw new StandInServer.Failure(1, "借款期限有误");
            }
            synchronized (w) {
                JSONArray orders = w.getJSONArray("orders");
                String id = call.session.user.uid + "-" + (orders.length() + 1);
                orders.put(new JSONObject().put("order_id", id).put("sku_id", product.getString("sku_id")).put("amount", amount)
                        .put("card_index", toInt(call.param("card_index"))).put("cash_type", type).put("term", term));
                return new JSONObject().put("url", cfg.getString("order_url") + "?order_id=" + id);
            }
        });
        server.register("other/getBankCard", true, call -> {
            JSONObject cfg = server.readJson("wallet_config.json");
            JSONArray cards = wallet(server, call.requireUser()).getJSONArray("cards"), rows = new JSONArray();
            for (int i = 0; i < cards.length(); i++) {
                rows.put(cardJson(cfg, cards.getJSONObject(i)));
            }
            return new JSONObject().put("bankcards", rows);
        });
        server.register("other/addBankCard", true, call -> {
            StandInServer.User user = call.requireUser();
            JSONObject banks = server.readJson("wallet_config.json").getJSONObject("banks"), list = new JSONObject();
            for (String key : keys(banks)) {
                list.put(key, new JSONObject().put("name", banks.getJSONObject(key).getString("name"))
                        .put("cft_type", banks.getJSONObject(key).getString("cft_type")));
            }
            JSONObject who = identity(server, user);
            return new JSONObject().put("bank_list", list).put("user_info", new JSONObject().put("name", who.optString("name"))
                    .put("credit_id", who.optString("credit_id")).put("mobile", user.mobile));
        });
        server.register("other/userCardMergeAuth", true, call -> {
            JSONObject banks = server.readJson("wallet_config.json").getJSONObject("banks");
            JSONObject w = wallet(server, call.requireUser());
            String cardNo = call.param("card_no").replace(" ", ""), bank = null;
            for (String key : keys(banks)) {
                if (banks.getJSONObject(key).getString("cft_type").equals(call.param("bank_type"))) {
                    bank = key;
                }
            }
            String refusal = null;
            if (bank == null) {
                refusal = "不支持该银行";
            } else if (!cardNo.matches("\\d{16,19}")) {
                refusal = "银行卡号应为16至19位数字";
            } else if (!luhn(cardNo)) {
                refusal = "银行卡号有误，请核对";
            } else if (!has(banks.getJSONObject(bank).getJSONArray("bins"), cardNo.substring(0, 6))) {
                refusal = "卡号与所选银行不符";
            }
            synchronized (w) {
                JSONArray cards = w.getJSONArray("cards");
                for (int i = 0; refusal == null && i < cards.length(); i++) {
                    if (cards.getJSONObject(i).getString("card_no").equals(cardNo)) {
                        refusal = "该银行卡已绑定";
                    }
                }
                if (refusal == null) {
                    int index = cards.length() == 0 ? 1 : cards.getJSONObject(cards.length() - 1).getInt("index") + 1;
                    cards.put(new JSONObject().put("index", index).put("bank", bank).put("card_no", cardNo));
                }
            }
            return new JSONObject().put("auth_ret", new JSONObject().put("result", refusal == null ? 0 : 1)
                    .put("res_info", refusal == null ? "绑定成功" : refusal));
        });
        server.register("user/queryOcrCreditByFace", true, call -> {
            StandInServer.User user = call.requireUser();
            String type = call.param("type");
            byte[] image = readImage(call.param("image"), "身份证图像无法识别");
            if (!"1".equals(type) && !"2".equals(type)) {
                throw new StandInServer.Failure(1, "证件面类型有误");
            }
            File dir = StandInServer.uploadsDir();
            dir.mkdirs();
            String name = "idcard_" + user.uid + "_" + type + "_" + System.nanoTime() + ".jpg";
            Files.write(new File(dir, name).toPath(), image);
            JSONObject who = identity(server, user), row = new JSONObject().put("type", type)
                    .put("credit_url", server.baseUrl() + "/files/uploads/" + name);
            if ("1".equals(type)) {
                row.put("name", who.optString("name")).put("citizen_id", who.optString("credit_id"));
            }
            user.state.put("idcard_" + type, row.getString("credit_url"));
            return new JSONObject().put("result_rows", row);
        });
        server.register("other/ksFaceRecognitionVerify", true, call -> {
            StandInServer.User user = call.requireUser();
            if (!call.param("request_time").matches("\\d+") || call.param("delta").isEmpty()) {
                throw new StandInServer.Failure(1, "活体数据不完整");
            }
            readImage(call.param("image_best"), "人脸图像无效");
            user.state.put("face_verified", call.param("request_time"));
            return new JSONObject().put("request_time", call.param("request_time"));
        });
    }

    /** The user's wallet: limits and status from wallet_users.json (else the new-user ones), cards and orders. */
    static JSONObject wallet(StandInServer server, StandInServer.User user) throws Exception {
        synchronized (user.state) {
            JSONObject w = (JSONObject) user.state.get("wallet");
            if (w == null) {
                JSONObject seed = server.readJson("wallet_users.json").getJSONObject("users").optJSONObject(user.uid);
                w = new JSONObject((seed == null ? server.readJson("wallet_config.json").getJSONObject("new_user") : seed).toString());
                JSONArray cards = w.optJSONArray("cards") == null ? new JSONArray() : w.getJSONArray("cards");
                for (int i = 0; i < cards.length(); i++) {
                    cards.getJSONObject(i).put("index", i + 1);
                }
                w.put("cards", cards).put("orders", new JSONArray());
                user.state.put("wallet", w);
            }
            return w;
        }
    }

    /** Name and ID number of a user: kept in the user's state, else the user's entry in users.json. */
    static JSONObject identity(StandInServer server, StandInServer.User user) throws Exception {
        if (user.state.containsKey("credit_id")) {
            return new JSONObject().put("name", user.state.get("name")).put("credit_id", user.state.get("credit_id"));
        }
        JSONArray users = server.readJson("users.json").getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("uid").equals(user.uid)) {
                return users.getJSONObject(i);
            }
        }
        return new JSONObject();
    }

    /** An amount the user may borrow: whole hundreds of yuan within the user's limits. */
    static int checkAmount(JSONObject wallet, String value) throws StandInServer.Failure {
        int amount = toInt(value);
        if (amount % 100 != 0 || amount < wallet.optInt("min_amount") || amount > wallet.optInt("max_amount")) {
            throw new StandInServer.Failure(1, "借款金额须为" + wallet.optInt("min_amount") + "至" + wallet.optInt("max_amount") + "元间的整百数");
        }
        return amount;
    }

    /**
     * The fee tables of an amount: per installment count n, equal capital (the last period takes the
     * remainder) plus amount * month_rate each period, keyed "amount_0_n"; per day count d in the range,
     * the sum to repay, amount + max(amount * day_rate * d, amount * min_fee_rate), keyed "amount_0_0_d".
     */
    static JSONObject feeTables(JSONObject cfg, JSONObject fee, int amount) throws Exception {
        JSONArray fqList = fee.getJSONArray("fq_list"), fqFees = new JSONArray(), dayFees = new JSONArray();
        long cents = amount * 100L, monthFee = Math.round(cents * fee.getDouble("month_rate"));
        for (int i = 0; i < fqList.length(); i++) {
            int n = fqList.getInt(i);
            long capital = cents / n;
            JSONArray repay = new JSONArray();
            for (int p = 1; p <= n; p++) {
                long c = p < n ? capital : cents - capital * (n - 1);
                repay.put(new JSONObject().put("index", p).put("capital", yuan(c)).put("mon_fee", yuan(monthFee)));
            }
            fqFees.put(new JSONObject().put("index", amount + "_0_" + n).put("mon_pay", yuan(capital + monthFee)).put("repay_list", repay));
        }
        for (int d = fee.getInt("min_day"); d <= fee.getInt("max_day"); d++) {
            long f = Math.max(Math.round(cents * fee.getDouble("day_rate") * d), Math.round(cents * fee.getDouble("min_fee_rate")));
            dayFees.put(new JSONObject().put("index", amount + "_0_0_" + d).put("value", yuan(cents + f)));
        }
        return new JSONObject().put("fq_list", fqList).put("default_fq_num", fee.getInt("default_fq_num")).put("fq_fee_cfg", fqFees)
                .put("day_cfg", new JSONObject().put("cash_max_day", fee.getInt("max_day")).put("cash_min_day", fee.getInt("min_day"))
                        .put("cash_default_day", fee.getInt("default_day")))
                .put("day_fee_cfg", new JSONObject().put("simple_day_fee_cfg", dayFees))
                .put("protocols_url", cfg.getString("protocols_url"));
    }

    static JSONObject cardJson(JSONObject cfg, JSONObject card) throws Exception {
        JSONObject bank = cfg.getJSONObject("banks").getJSONObject(card.getString("bank"));
        String no = card.getString("card_no");
        return new JSONObject().put("index", card.getInt("index")).put("icon", cfg.getString("bank_icon"))
                .put("bank_name", bank.getString("name")).put("card_type", bank.getString("card_type"))
                .put("background", cfg.getString("card_background")).put("style", bank.getString("style"))
                .put("replaced_card", no.substring(0, 4) + " **** **** " + no.substring(no.length() - 4));
    }

    static JSONObject findCard(JSONObject wallet, String index) throws Exception {
        JSONArray cards = wallet.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            if (String.valueOf(cards.getJSONObject(i).getInt("index")).equals(index)) {
                return cards.getJSONObject(i);
            }
        }
        return null;
    }

    /** A Base64 image that decodes as a picture; its bytes. */
    static byte[] readImage(String base64, String refusal) throws StandInServer.Failure {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            if (ImageIO.read(new ByteArrayInputStream(bytes)) != null) {
                return bytes;
            }
        } catch (Exception e) {
            // not Base64 or not a picture
        }
        throw new StandInServer.Failure(1, refusal);
    }

    static java.util.List<String> keys(JSONObject object) {
        java.util.List<String> keys = new java.util.ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    static boolean has(JSONArray values, String value) {
        for (int i = 0; i < values.length(); i++) {
            if (values.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static double yuan(long cents) {
        return Double.parseDouble(String.format(Locale.ROOT, "%.2f", cents / 100.0));
    }
}
