// Backend stand-in: the endpoint handlers, each answering from the in-memory Store and the request.
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Auth;
import backend.BackendServer.Ctx;
import backend.BackendServer.Raw;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.m;

/** One method per endpoint of BaseRequestGenerator.Controller that the app calls. */
class Endpoints {

    private static final List<String> OPEN_STATUSES = Arrays.asList("INITIAL", "PENDING", "RESERVED", "INPROGRESS", "INTERACTION");
    private static final List<String> CLOSED_STATUSES = Arrays.asList("REJECTED", "SYSTEM_CLOSED", "CLOSED");
    private static final List<String> STOP_REASONS = Arrays.asList("NO_ANSWER_FROM_OPERATOR", "REJECT_BY_CLIENT",
            "REJECT_BY_OPERATOR", "CLOSED_BY_OPERATOR", "CLOSED_BY_CLIENT");
    private static final Map<String, Integer> VOTE_POINTS = Map.of("AMAZING", 5, "GOOD", 4, "MEH", 3, "AWFUL", 1);
    private static final int MESSAGE_PAGE_SIZE = 10;

    private final BackendServer server;

    Endpoints(BackendServer server) {
        this.server = server;
    }

    private Store st() {
        return server.store;
    }

    void register() {
        BackendServer s = server;
        s.route("GET", "/settings", Auth.OPEN, this::settings);
        s.route("POST", "/auth/fapi", Auth.USER, this::fapiLogin);
        s.route("POST", "/customer/fcm", Auth.USER, this::registerFcm);
        s.route("POST", "/auth/facebook", Auth.OPEN, this::facebookLogin);
        s.route("POST", "/auth/firebase/{}", Auth.OPEN, this::firebaseLogin);
        s.route("POST", "/singlemail/generate", Auth.OPEN, this::singlemailGenerate);
        s.route("POST", "/singlemail/validate/{}/{}", Auth.OPEN, this::singlemailValidate);
        s.route("GET", "/customer/info", Auth.USER, this::customerInfo);
        s.route("GET", "/quote", Auth.USER, this::quote);
        s.route("POST", "/quote/{}/vote/{}", Auth.USER, this::voteQuote);
        s.route("GET", "/lottery/list/{}", Auth.USER, this::lotteryList);
        s.route("GET", "/lottery/{}", Auth.USER, this::lotteryInfo);
        s.route("POST", "/lottery/{}/join", Auth.USER, this::lotteryJoin);
        s.route("GET", "/call/pending", Auth.USER, this::pendingCalls);
        s.route("POST", "/bonus/reward", Auth.USER, this::addReward);
        s.route("GET", "/commenter/dashboard", Auth.FTOK, this::commenterDashboard);
        s.route("GET", "/v1/offer-types", Auth.USER, this::offerTypes);
        s.route("GET", "/v1/fortune-tellers", Auth.USER, this::fortuneTellers);
        s.route("GET", "/fortune/drink-for-me", Auth.USER, this::drinkForMe);
        s.route("POST", "/file/upload", Auth.USER, this::upload);
        s.route("POST", "/v2/file/upload", Auth.USER, this::upload);
        s.route("GET", "/file/{}", Auth.OPEN, this::file);
        s.route("GET", "/katina/expansions/{}", Auth.USER, this::katinaExpansions);
        s.route("GET", "/katina/cards/{}", Auth.USER, this::katinaCards);
        s.route("POST", "/fortune/send", Auth.USER, this::sendFortune);
        s.route("GET", "/fortune/pending", Auth.USER, this::pendingFortunes);
        s.route("GET", "/commenter/fortunes/{}", Auth.USER, this::commenterFortunes);
        s.route("GET", "/fortune/{}", Auth.USER, this::getFortune);
        s.route("GET", "/message/{}/{}", Auth.USER, this::getMessages);
        s.route("POST", "/message/send/{}", Auth.USER, this::sendMessage);
        s.route("POST", "/fortune/{}/operate/{}", Auth.USER, this::operateFortune);
        s.route("POST", "/fortune/{}/vote/{}", Auth.USER, this::voteFortune);
        s.route("GET", "/fui/client/request-messages/{}", Auth.FTOK, this::messagingPage);
        s.route("GET", "/quiz/today", Auth.USER, this::quizToday);
        s.route("GET", "/quiz/{}/start", Auth.USER, this::quizStart);
        s.route("GET", "/quiz/booklet/{}/report", Auth.USER, this::quizReport);
        s.route("GET", "/quiz/booklet/{}/ask", Auth.USER, this::quizAsk);
        s.route("GET", "/quiz/booklet/{}/question/{}/answer/{}", Auth.USER, this::quizAnswer);
        s.route("GET", "/zodiac/{}", Auth.USER, this::zodiac);
        s.route("GET", "/products", Auth.USER, this::products);
        s.route("POST", "/purchase", Auth.USER, this::newPurchase);
        s.route("POST", "/purchase/consume", Auth.USER, this::consumePurchase);
        s.route("POST", "/payment/charge/{}/{}", Auth.USER, this::chargeCustomer);
        s.route("GET", "/bonus/saw/remaining", Auth.USER, this::sawRemaining);
        s.route("POST", "/bonus/saw/{}", Auth.USER, this::addSaw);
        s.route("GET", "/bonus/waw/allowed", Auth.USER, this::wawAllowed);
        s.route("GET", "/call/{}", Auth.USER, this::getCall);
        s.route("GET", "/call/{}/join", Auth.USER, this::joinCall);
        s.route("GET", "/call/{}/stop/{}", Auth.USER, this::stopCall);
        s.route("GET", "/call/{}/billing", Auth.USER, this::startBilling);
        s.route("GET", "/call/{}/charge", Auth.USER, this::chargeCall);
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("ok", true);
        map.putAll(m(kv));
        return map;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Integer neg(Integer cost) {
        return cost == null ? null : -cost;
    }

    private static int cost(Integer cost) {
        return cost == null ? 0 : cost;
    }

    // ---- 1. settings and session ----

    private Object settings(Ctx c) {
        JsonObject data = st().settings.deepCopy();
        data.addProperty("ad_free", c.user != null && c.user.adFree);
        return ok("data", data);
    }

    private Object fapiLogin(Ctx c) {
        JsonObject b = c.json();
        Store.User u = c.user;
        if (!empty(str(b, "firstName"))) u.firstName = str(b, "firstName");
        if (!empty(str(b, "lastName"))) u.lastName = str(b, "lastName");
        if (!empty(str(b, "gender"))) u.gender = str(b, "gender");
        if (!empty(str(b, "pictureUrl"))) u.picture = str(b, "pictureUrl");
        if (empty(u.email) && !empty(str(b, "email")) && st().userByEmail(str(b, "email")) == null) u.email = str(b, "email");
        if (!empty(str(b, "fcmToken"))) u.fcmToken = str(b, "fcmToken");
        return ok();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private Object registerFcm(Ctx c) {
        String token = c.str("fcmToken");
        if (empty(token)) throw new ApiError("FCM", "EMPTY_TOKEN", "Bildirim anahtarı boş olamaz.");
        c.user.fcmToken = token;
        return ok();
    }

    // ---- 2. sign-in ----

    private Object facebookLogin(Ctx c) {
        Seed.Person fb = st().seed.facebook.get(String.valueOf(c.str("token")));
        if (fb == null) throw new ApiError("AUTH", "FACEBOOK_TOKEN", "Facebook oturumu doğrulanamadı.");
        Store.User u = null;
        for (Store.User x : st().users.values()) if (fb.id.equals(x.facebookId)) u = x;
        if (u == null && fb.email != null) u = st().userByEmail(fb.email);
        if (u == null) u = st().newUser();
        u.facebookId = fb.id;
        u.firstName = fb.firstName;
        u.lastName = fb.lastName;
        if (u.email == null) u.email = fb.email;
        if (fb.gender != null) u.gender = fb.gender;
        if (fb.picture != null) u.picture = fb.picture;
        return ok("token", st().newSession(u), "user_id", u.id, "data", m("facebook", m("firstName", u.firstName,
                "lastName", u.lastName, "email", u.email, "gender", u.gender, "picture", u.picture)));
    }

    private Object firebaseLogin(Ctx c) {
        String uid = c.params[0];
        if (empty(uid)) throw new ApiError("AUTH", "FIREBASE_UID", "Giriş bilgisi eksik.");
        Store.User u = null;
        for (Store.User x : st().users.values()) if (uid.equals(x.firebaseUid)) u = x;
        if (u == null) {
            u = st().newUser();
            u.firebaseUid = uid;
        }
        return ok("token", st().newSession(u), "user_id", u.id, "data", m("firstName", u.firstName,
                "lastName", u.lastName, "email", u.email, "gender", u.gender, "picture", u.picture));
    }

    private Object singlemailGenerate(Ctx c) {
        String email = c.str("email") == null ? "" : c.str("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new ApiError("MAIL", "INVALID_EMAIL", "Lütfen geçerli bir e-posta adresi girin.");
        Store.User u = st().userByEmail(email);
        if (u == null) {
            u = st().newUser();
            u.email = email;
            u.firstName = c.str("name");
        }
        String code = st().randomHex(12);
        st().mailCodes.put(u.id, code);
        st().lastMailLink = st().baseUrl + "/singlemail?u=" + u.id + "&code=" + code;
        System.out.println("[backend] sign-in mail to " + email + ": " + st().lastMailLink);
        return ok();
    }

    private Object singlemailValidate(Ctx c) {
        String userId = c.params[0], code = c.params[1];
        if (empty(code) || !code.equals(st().mailCodes.get(userId)))
            throw new ApiError("MAIL", "INVALID_CODE", "Giriş bağlantısı geçersiz ya da daha önce kullanılmış.");
        st().mailCodes.remove(userId);
        Store.User u = st().users.get(userId);
        return ok("token", st().newSession(u), "userId", u.id, "data", m("singlemail", m("email", u.email)));
    }

    // ---- 3. customer, quote, lottery, calls waiting, rewards, dashboard ----

    private Object customerInfo(Ctx c) {
        Store.User u = c.user;
        return ok("customer", m("profile", m("id", u.id, "firstName", u.firstName, "lastName", u.lastName,
                "email", u.email, "gender", u.gender, "picture", u.picture), "balance", balance(u), "privileges", u.privileges));
    }

    /** Credit available and spent, and how many fortunes of each kind the user has open and in all. */
    private Map<String, Object> balance(Store.User u) {
        int[] open = new int[3], all = new int[3];
        for (Store.Fortune f : st().fortunes.values()) {
            if (!f.userId.equals(u.id)) continue;
            int kind = f.callId != null ? 2 : "P".equals(f.paymentType) ? 1 : 0;
            all[kind]++;
            if (OPEN_STATUSES.contains(f.status)) open[kind]++;
        }
        return m("free_fortune", m("available", open[0], "spent", all[0]),
                "paid_fortune", m("available", open[1], "spent", all[1]),
                "voice_fortune", m("available", open[2], "spent", all[2]),
                "credit", m("available", m("free", u.availableFree(), "paid", u.availablePaid()),
                        "spent", m("free", u.spentFree, "paid", u.spentPaid)));
    }

    private Object quote(Ctx c) {
        List<Seed.Quote> quotes = st().seed.quotes;
        Seed.Quote q = quotes.get((int) (LocalDate.now().toEpochDay() % quotes.size()));
        return ok("data", quoteJson(q, c.user));
    }

    private Map<String, Object> quoteJson(Seed.Quote q, Store.User u) {
        Map<String, String> votes = st().quoteVotes.getOrDefault(q.code, Collections.emptyMap());
        int up = q.voteUp, down = q.voteDown;
        for (String v : votes.values()) if ("U".equals(v)) up++; else down++;
        return m("message", q.message, "code", q.code, "isVoted", votes.containsKey(u.id), "voteUp", up, "voteDown", down);
    }

    private Object voteQuote(Ctx c) {
        Seed.Quote q = null;
        for (Seed.Quote x : st().seed.quotes) if (x.code.equals(c.params[0])) q = x;
        if (q == null) throw new ApiError("QUOTE", "NOT_FOUND", "Söz bulunamadı.");
        String vote = c.params[1];
        if (!"U".equals(vote) && !"D".equals(vote)) throw new ApiError("QUOTE", "INVALID_VOTE", "Geçersiz oy.");
        Map<String, String> votes = st().quoteVotes.computeIfAbsent(q.code, k -> new HashMap<>());
        if (votes.containsKey(c.user.id)) throw new ApiError("QUOTE", "ALREADY_VOTED", "Bu söze zaten oy verdiniz.");
        votes.put(c.user.id, vote);
        return ok("data", quoteJson(q, c.user));
    }

    private Seed.Lottery lottery(String code) {
        for (Seed.Lottery l : st().seed.lotteries) if (l.code.equals(code)) return l;
        throw new ApiError("LOTTERY", "NOT_FOUND", "Çekiliş bulunamadı.");
    }

    private Map<String, Object> lotteryJson(Seed.Lottery l, Store.User u) {
        long[] t = st().lotteryTimes.get(l.code);
        long now = System.currentTimeMillis();
        List<Store.Ticket> tickets = st().tickets.get(l.code);
        long mine = tickets.stream().filter(x -> x.userId.equals(u.id)).count();
        return m("code", l.code, "title", l.title, "description", l.description, "image", m("featured", l.image),
                "open", now < t[2], "price", m("free", neg(l.price.free), "paid", neg(l.price.paid)),
                "ticketCount", tickets.size(), "winnerCount", l.winnerCount, "numberOfTicketOfUser", mine,
                "registrationStartTime", t[0], "registrationEndTime", t[1], "plannedExecutionTime", t[2],
                "registrationAvailable", now >= t[0] && now < t[1]);
    }

    private Object lotteryList(Ctx c) {
        List<Object> open = new ArrayList<>();
        for (Seed.Lottery l : st().seed.lotteries) {
            if (l.type.equals(c.params[0]) && System.currentTimeMillis() < st().lotteryTimes.get(l.code)[2]) open.add(lotteryJson(l, c.user));
        }
        return ok("openLotteries", open);
    }

    private Object lotteryInfo(Ctx c) {
        return ok("lottery", lotteryJson(lottery(c.params[0]), c.user));
    }

    private Object lotteryJoin(Ctx c) {
        Seed.Lottery l = lottery(c.params[0]);
        long[] t = st().lotteryTimes.get(l.code);
        long now = System.currentTimeMillis();
        if (now < t[0] || now >= t[1]) throw new ApiError("LOTTERY", "REGISTRATION_CLOSED", "Bu çekilişin kayıt dönemi dışındayız.");
        int gold = cost(l.price.free), paid = cost(l.price.paid);
        if (c.user.availableFree() < gold || c.user.availablePaid() < paid)
            throw new ApiError("LOTTERY", "INSUFFICIENT_CREDIT", "Bu çekilişe katılmak için " + gold + " altın gerekiyor.");
        c.user.spentFree += gold;
        c.user.spentPaid += paid;
        List<Store.Ticket> tickets = st().tickets.get(l.code);
        Store.Ticket ticket = new Store.Ticket();
        ticket.code = l.code + "-" + String.format("%05d", tickets.size() + 1);
        ticket.userId = c.user.id;
        tickets.add(ticket);
        return ok("ticket", ticket.code, "successMessage", "Çekilişe katıldınız! Bilet numaranız: " + ticket.code);
    }

    private Object pendingCalls(Ctx c) {
        List<Object> list = new ArrayList<>();
        for (Store.Call call : st().calls.values()) {
            if (call.operatorId.equals(c.user.id) && !call.stopped && "NEW".equals(call.status)) list.add(callJson(call));
        }
        return ok("pendingCalls", list);
    }

    private Object addReward(Ctx c) {
        String code = String.valueOf(c.str("rewardCode"));
        Seed.Credit reward = st().seed.rewards.get(code);
        if (reward == null) throw new ApiError("REWARD", "UNKNOWN", "Böyle bir ödül yok.");
        if (!c.user.rewards.add(code)) throw new ApiError("REWARD", "ALREADY_GIVEN", "Bu ödülü daha önce aldınız.");
        Store.grant(c.user, reward);
        return ok();
    }

    private Object commenterDashboard(Ctx c) {
        if (!c.user.privileges.contains("COMMENTER"))
            return Raw.html(403, page("Yorumcu Paneli", "<p>Bu sayfa yalnızca yorumcular içindir.</p>"));
        StringBuilder rows = new StringBuilder();
        int waiting = 0, answered = 0;
        List<Store.Fortune> list = new ArrayList<>(st().fortunes.values());
        Collections.reverse(list);
        for (Store.Fortune f : list) {
            if (!c.user.id.equals(f.tellerUserId)) continue;
            if (f.answered) answered++; else if (OPEN_STATUSES.contains(f.status)) waiting++;
            rows.append("<tr><td><a href=\"/fui/client/request-messages/").append(esc(f.code)).append("?ftok=").append(esc(c.token))
                    .append("\">").append(esc(f.code)).append("</a></td><td>").append(esc(f.fortuneType)).append("</td><td>")
                    .append(esc(f.status)).append("</td><td>").append(time(f.createdAt)).append("</td><td>")
                    .append(f.unreadByTeller).append("</td></tr>");
        }
        Seed.Teller t = c.user.tellerCode == null ? null : st().teller(c.user.tellerCode);
        String body = "<h1>Yorumcu Paneli" + (t == null ? "" : " — " + esc(t.title)) + "</h1>"
                + "<p>Yanıt bekleyen: " + waiting + " · Yanıtlanan: " + answered + "</p>"
                + (rows.length() == 0 ? "<p>Henüz talep yok.</p>"
                : "<table><tr><th>Kod</th><th>Tür</th><th>Durum</th><th>Tarih</th><th>Okunmamış</th></tr>" + rows + "</table>");
        return Raw.html(200, page("Yorumcu Paneli", body));
    }

    // ---- 4. offers, tellers, files, cards, sending a fortune ----

    private Seed.Offer offer(String fortuneType, String master, String slave) {
        for (Seed.Offer o : st().seed.offerTypes.getOrDefault(fortuneType, Collections.emptyList())) {
            if (o.requestMasterType.equals(master) && o.requestSlaveType.equals(slave)) return o;
        }
        return null;
    }

    private static Map<String, Object> offerJson(Seed.Offer o, Seed.Credit price) {
        return m("requestMasterType", o.requestMasterType, "requestSlaveType", o.requestSlaveType, "status", o.status,
                "price", m("free", neg(price.free), "paid", neg(price.paid)), "translation", o.translation);
    }

    private static Seed.Credit price(Seed.Teller t, String fortuneType, Seed.Offer o) {
        Seed.Credit own = t.prices.get(fortuneType + ":" + o.requestMasterType + ":" + o.requestSlaveType);
        return own != null ? own : o.price;
    }

    private static boolean takes(Seed.Teller t, String fortuneType, Seed.Offer o) {
        return t.fortuneTypes.contains(fortuneType) && t.offers.contains(o.requestMasterType + ":" + o.requestSlaveType);
    }

    private Object offerTypes(Ctx c) {
        List<Seed.Offer> offers = st().seed.offerTypes.get(String.valueOf(c.query.get("fType")));
        if (offers == null) throw new ApiError("OFFER", "UNKNOWN_FORTUNE_TYPE", "Bu fal türü için teklif bulunamadı.");
        List<Object> list = new ArrayList<>();
        for (Seed.Offer o : offers) list.add(offerJson(o, o.price));
        return ok("data", m("offerTypes", list));
    }

    private Object fortuneTellers(Ctx c) {
        String fortuneType = c.query.get("fType");
        Seed.Offer o = offer(fortuneType, c.query.get("requestMasterType"), c.query.get("requestSlaveType"));
        if (o == null) throw new ApiError("OFFER", "UNKNOWN_OFFER", "Bu teklif bulunamadı.");
        List<Object> list = new ArrayList<>();
        for (Seed.Teller t : st().seed.tellers) {
            if (!takes(t, fortuneType, o)) continue;
            List<Integer> points = new ArrayList<>();
            List<Object> comments = new ArrayList<>();
            for (Seed.Vote v : t.votes) {
                points.add(VOTE_POINTS.get(v.vote));
                if (!empty(v.voteComment)) comments.add(m("voteComment", v.voteComment));
            }
            for (Store.Fortune f : st().fortunes.values()) {
                if (f.vote == null || !t.code.equals(f.ftc)) continue;
                points.add(VOTE_POINTS.get(f.vote));
                if (!empty(f.voteComment)) comments.add(0, m("voteComment", f.voteComment));
            }
            Double point = points.isEmpty() ? null : Math.round(10.0 * points.stream().mapToInt(Integer::intValue).average().getAsDouble()) / 10.0;
            list.add(m("code", t.code, "title", t.title, "description", t.description, "imageUrl", t.imageUrl,
                    "enabled", t.enabled, "offers", List.of(offerJson(o, price(t, fortuneType, o))), "unitDesc", t.unitDesc,
                    "point", point, "vote", m("comments", comments)));
        }
        return ok("data", list);
    }

    private Object drinkForMe(Ctx c) {
        List<String> files = new ArrayList<>(st().seed.drinkForMe);
        Collections.shuffle(files);
        return ok("files", files);
    }

    private Object upload(Ctx c) {
        String type = c.contentType == null ? "" : c.contentType;
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) throw new ApiError("FILE", "NOT_MULTIPART", "Dosya yüklenemedi.");
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        Map<String, Object> result = new LinkedHashMap<>();
        byte[] b = c.body, delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
        while (pos >= 0) {
            int start = pos + boundary.length() + 2;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            int headerEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(b, start, headerEnd - start, StandardCharsets.UTF_8);
            int end = indexOf(b, delimiter, headerEnd + 4);
            if (end < 0) break;
            String name = headerValue(headers, "name"), partType = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) partType = line.substring(13).trim();
            }
            if (name != null && headerValue(headers, "filename") != null) {
                byte[] data = Arrays.copyOfRange(b, headerEnd + 4, end);
                String code = st().randomHex(20);
                st().files.put(code, new Store.Blob(data, partType == null || partType.startsWith("application/octet-stream") ? sniff(data) : partType));
                result.put(name, m("ok", true, "file_code", code));
            }
            pos = end + 2;
        }
        if (result.isEmpty()) throw new ApiError("FILE", "NO_FILE", "Yüklenecek dosya bulunamadı.");
        return result;
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String sniff(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 8 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p') return "audio/mp4";
        return "application/octet-stream";
    }

    private Object file(Ctx c) {
        Store.Blob blob = st().files.get(c.params[0]);
        if (blob == null) return new Raw(404, "text/plain; charset=utf-8", "Dosya bulunamadı.".getBytes(StandardCharsets.UTF_8));
        return new Raw(200, blob.contentType, blob.bytes);
    }

    private Seed.Deck deck(String name) {
        Seed.Deck deck = st().seed.decks.get(name);
        if (deck == null) throw new ApiError("KATINA", "UNKNOWN_DECK", "Böyle bir kart destesi yok.");
        return deck;
    }

    private Object katinaExpansions(Ctx c) {
        return ok("expansions", deck(c.params[0]).expansions);
    }

    private Object katinaCards(Ctx c) {
        List<Object> cards = new ArrayList<>();
        for (Seed.Card card : deck(c.params[0]).cards) {
            cards.add(m("id", card.id, "cardName", card.cardName, "imageURL", card.imageURL,
                    "state", "NOT_SELECTED", "isSelectable", true, "direction", 1));
        }
        return ok("cards", cards);
    }

    private Object sendFortune(Ctx c) {
        JsonObject b = c.json();
        Store.User u = c.user;
        String fortuneType = String.valueOf(str(b, "fortuneType"));
        List<Seed.Offer> offers = st().seed.offerTypes.get(fortuneType);
        JsonObject settings = st().settings;
        if (offers == null) throw new ApiError("FORTUNE", "UNKNOWN_TYPE", "Lütfen bir fal türü seçin.");
        if (settings.has("active_fortune_types") && !settings.getAsJsonArray("active_fortune_types").contains(new JsonPrimitive(fortuneType)))
            throw new ApiError("FORTUNE", "TYPE_CLOSED", "Bu fal türü şu an kapalı.");
        List<String> media = new ArrayList<>(), cards = new ArrayList<>();
        if (b.has("media")) b.getAsJsonArray("media").forEach(e -> media.add(str(e.getAsJsonObject(), "identifier")));
        if (b.has("cards")) b.getAsJsonArray("cards").forEach(e -> cards.add(e.getAsString()));
        // The app sends a slot it has no photo for with an empty identifier; the fourth cup photo is optional.
        media.removeIf(Endpoints::empty);
        int photos = "COFFEE".equals(fortuneType) ? 3 : "TROUBLE".equals(fortuneType) ? 1 : 0;
        if (photos > 0) {
            if (media.size() < photos || media.stream().anyMatch(id -> !st().files.containsKey(id)))
                throw new ApiError("FORTUNE", "MISSING_MEDIA", photos == 3 ? "Lütfen fincanınızın en az 3 fotoğrafını yükleyin." : "Lütfen bir fotoğraf yükleyin.");
            cards.clear();
        } else {
            media.clear();
        }
        if ("KATINA".equals(fortuneType) || "TAROT".equals(fortuneType)) {
            Seed.Deck deck = deck("KATINA".equals(fortuneType) ? "katina" : "tarot");
            boolean known = cards.stream().allMatch(id -> deck.cards.stream().anyMatch(card -> card.id.equals(id)));
            boolean countFits = deck.expansions.stream().anyMatch(e -> e.cardCount == cards.size());
            if (!known || !countFits || cards.stream().distinct().count() != cards.size())
                throw new ApiError("FORTUNE", "INVALID_CARDS", "Lütfen açılımın istediği sayıda kart seçin.");
        } else {
            cards.clear();
        }
        Seed.Offer o = offer(fortuneType, str(b, "requestMasterType"), str(b, "requestSlaveType"));
        if (o == null || !"A".equals(o.status)) throw new ApiError("FORTUNE", "UNKNOWN_OFFER", "Bu gönderim şekli şu an kullanılamıyor.");
        Seed.Teller teller = null;
        String ftc = str(b, "ftc");
        for (Seed.Teller t : st().seed.tellers) {
            if (empty(ftc) ? t.enabled && takes(t, fortuneType, o) && teller == null : t.code.equals(ftc)) teller = t;
        }
        if (teller == null || !teller.enabled || !takes(teller, fortuneType, o))
            throw new ApiError("FORTUNE", "TELLER_UNAVAILABLE", "Seçtiğiniz yorumcu şu an bu talebi alamıyor.");
        Seed.Credit price = price(teller, fortuneType, o);
        boolean call = "V".equals(o.requestMasterType) && "C".equals(o.requestSlaveType);
        boolean forOffer = b.has("forOfferPurpose") && b.get("forOfferPurpose").getAsBoolean();
        String payment = String.valueOf(str(b, "offerPaymentType"));
        int free = 0, paid = 0;
        if (call) {
            if (price.paid == null) throw new ApiError("FORTUNE", "NO_PRICE", "Bu görüşme için fiyat tanımlı değil.");
            if (!forOffer && u.availablePaid() < price.paid)
                throw new ApiError("FORTUNE", "INSUFFICIENT_PAID", "Sesli görüşme için en az " + price.paid + " falcığınız olmalı.");
            payment = "P";
        } else if (cost(price.free) == 0 && cost(price.paid) == 0) {
            payment = "F";
        } else {
            if (payment.isEmpty() || "null".equals(payment)) {
                payment = price.paid != null && u.availablePaid() >= price.paid ? "P" : price.free != null ? "F" : "P";
            }
            if ("F".equals(payment)) {
                if (price.free == null) throw new ApiError("FORTUNE", "NO_FREE_PRICE", "Bu gönderim altın ile yapılamaz.");
                free = price.free;
                if (!forOffer && u.availableFree() < free)
                    throw new ApiError("FORTUNE", "INSUFFICIENT_FREE", "Yeterli altınınız yok. Bu gönderim " + free + " altın.");
            } else if ("P".equals(payment)) {
                if (price.paid == null) throw new ApiError("FORTUNE", "NO_PAID_PRICE", "Bu gönderim falcık ile yapılamaz.");
                paid = price.paid;
                if (!forOffer && u.availablePaid() < paid)
                    throw new ApiError("FORTUNE", "INSUFFICIENT_PAID", "Yeterli falcığınız yok. Bu gönderim " + paid + " falcık.");
            } else {
                throw new ApiError("FORTUNE", "UNKNOWN_PAYMENT", "Geçersiz ödeme tipi.");
            }
        }
        Store.Fortune f = new Store.Fortune();
        f.code = st().newFortuneCode();
        f.userId = u.id;
        f.ftc = teller.code;
        f.tellerUserId = st().userByTeller(teller.code).id;
        f.fortuneType = fortuneType;
        f.requestMasterType = o.requestMasterType;
        f.requestSlaveType = o.requestSlaveType;
        f.topic = str(b, "topic");
        f.question = str(b, "question");
        f.firstName = str(b, "firstName");
        f.lastName = str(b, "lastName");
        f.gender = str(b, "gender");
        f.marital = str(b, "marital");
        f.job = str(b, "job");
        f.fatherName = str(b, "fatherName");
        f.motherName = str(b, "motherName");
        f.birth = b.has("birth") ? b.get("birth").getAsLong() : 0;
        f.media = media;
        f.cards = cards;
        f.paymentType = payment;
        f.free = "F".equals(payment);
        f.createdAt = f.updatedAt = System.currentTimeMillis();
        st().fortunes.put(f.code, f);
        if (forOffer) {
            f.status = "INITIAL";
            f.hidden = true;
            int credits = call ? price.paid : cost(price.paid);
            return ok("fortune", m("code", f.code), "priceOffer", m("amount", (double) credits * st().seed.priceOffer.amountPerPaidCredit,
                    "currency", st().seed.priceOffer.currency, "offerId", f.code));
        }
        f.status = "PENDING";
        f.chargedFree = free;
        f.chargedPaid = paid;
        u.spentFree += free;
        u.spentPaid += paid;
        if (call) {
            Store.Call callState = new Store.Call();
            callState.callId = st().newCallId();
            callState.requestId = f.code;
            callState.fromUserId = u.id;
            callState.operatorId = f.tellerUserId;
            callState.status = "NEW";
            callState.ratePaid = price.paid;
            st().calls.put(callState.callId, callState);
            f.callId = callState.callId;
        }
        return ok("fortune", m("code", f.code), "callId", f.callId);
    }

    // ---- 5. fortune lists, a fortune, messages ----

    private static Map<String, Object> summary(Store.Fortune f, int unread) {
        return m("code", f.code, "isFree", f.free, "createdAt", f.createdAt, "updatedAt", f.updatedAt,
                "requestType", f.requestMasterType, "fortuneType", f.fortuneType, "unreadMessageCount", unread, "status", f.status);
    }

    private Object pendingFortunes(Ctx c) {
        List<Object> list = new ArrayList<>();
        for (Store.Fortune f : st().fortunes.values()) {
            if (f.userId.equals(c.user.id) && !f.hidden) list.add(0, summary(f, f.unreadByUser));
        }
        return ok("requests", list);
    }

    /** "T9": waiting for the teller's answer; "T8": answered by the teller; "": all of the teller's requests. */
    private Object commenterFortunes(Ctx c) {
        if (!c.user.privileges.contains("COMMENTER")) throw new ApiError("COMMENTER", "NOT_ALLOWED", "Yorumcu yetkiniz bulunmuyor.");
        String filter = c.params[0];
        if (!Arrays.asList("T9", "T8", "").contains(filter)) throw new ApiError("COMMENTER", "UNKNOWN_FILTER", "Geçersiz liste.");
        List<Object> list = new ArrayList<>();
        for (Store.Fortune f : st().fortunes.values()) {
            if (!c.user.id.equals(f.tellerUserId) || "INITIAL".equals(f.status)) continue;
            boolean waiting = !f.answered && OPEN_STATUSES.contains(f.status);
            if (filter.isEmpty() || ("T9".equals(filter) && waiting) || ("T8".equals(filter) && f.answered)) list.add(0, summary(f, f.unreadByTeller));
        }
        return ok("requests", list);
    }

    /** The fortune, if the user sent it or is its teller. */
    private Store.Fortune access(String code, Store.User u) {
        Store.Fortune f = st().fortunes.get(code);
        if (f == null || !(f.userId.equals(u.id) || u.id.equals(f.tellerUserId)))
            throw new ApiError("FORTUNE", "NOT_FOUND", "Talep bulunamadı.");
        return f;
    }

    private Object getFortune(Ctx c) {
        Store.Fortune f = access(c.params[0], c.user);
        List<Object> media = new ArrayList<>();
        for (String id : f.media) media.add(m("kind", "file", "identifier", id));
        return ok("request", m("profile", m("firstName", f.firstName, "lastName", f.lastName, "birth", f.birth,
                "gender", f.gender, "marital", f.marital, "job", f.job), "media", media, "status", f.status, "topic", f.topic,
                "code", f.code, "callId", f.callId, "totalMessageCount", f.messages.size(), "fortuneType", f.fortuneType,
                "question", f.question, "cards", f.cards));
    }

    private static Map<String, Object> messageJson(Store.Message msg) {
        return m("messageCode", msg.messageCode, "fromUser", msg.fromUser, "type", msg.type, "context", msg.context,
                "voice", msg.voice, "createdAt", msg.createdAt);
    }

    /** Whoever reads the conversation has nothing unread any more. */
    private static void markRead(Store.Fortune f, Store.User u) {
        if (f.userId.equals(u.id)) f.unreadByUser = 0;
        if (u.id.equals(f.tellerUserId)) f.unreadByTeller = 0;
    }

    private Object getMessages(Ctx c) {
        Store.Fortune f = access(c.params[0], c.user);
        int page;
        try {
            page = Integer.parseInt(c.params[1]);
        } catch (NumberFormatException e) {
            throw new ApiError("MESSAGE", "INVALID_PAGE", "Geçersiz sayfa.");
        }
        List<Object> list = new ArrayList<>();
        for (int i = f.messages.size() - 1 - page * MESSAGE_PAGE_SIZE; i >= 0 && list.size() < MESSAGE_PAGE_SIZE && page >= 0; i--) {
            list.add(messageJson(f.messages.get(i)));
        }
        markRead(f, c.user);
        return ok("messages", list);
    }

    private Object sendMessage(Ctx c) {
        Store.Fortune f = access(c.params[0], c.user);
        if (CLOSED_STATUSES.contains(f.status)) throw new ApiError("MESSAGE", "CLOSED", "Bu talep kapatılmış, mesaj gönderilemez.");
        JsonObject b = c.json();
        Store.Message msg = new Store.Message();
        msg.type = String.valueOf(str(b, "type"));
        if ("text".equals(msg.type)) {
            msg.context = str(b, "context");
            if (empty(msg.context)) throw new ApiError("MESSAGE", "EMPTY", "Boş mesaj gönderilemez.");
        } else if ("voice".equals(msg.type)) {
            msg.voice = empty(str(b, "voice")) ? str(b, "context") : str(b, "voice");
            if (empty(msg.voice) || !st().files.containsKey(msg.voice)) throw new ApiError("MESSAGE", "NO_VOICE", "Ses kaydı bulunamadı.");
        } else {
            throw new ApiError("MESSAGE", "UNKNOWN_TYPE", "Geçersiz mesaj tipi.");
        }
        msg.messageCode = st().newMessageCode();
        msg.fromUser = c.user.id;
        msg.createdAt = f.updatedAt = System.currentTimeMillis();
        f.messages.add(msg);
        if (c.user.id.equals(f.tellerUserId) && !f.userId.equals(c.user.id)) {
            f.unreadByUser++;
            f.answered = true;
            if (OPEN_STATUSES.contains(f.status)) f.status = "INTERACTION";
        } else {
            f.unreadByTeller++;
        }
        return ok("messageObject", messageJson(msg));
    }

    private Object operateFortune(Ctx c) {
        Store.Fortune f = access(c.params[0], c.user);
        if ("HIDE".equals(c.params[1]) && f.userId.equals(c.user.id)) {
            f.hidden = true;
        } else if ("TO_INTERACTION".equals(c.params[1]) && c.user.id.equals(f.tellerUserId)) {
            if (CLOSED_STATUSES.contains(f.status)) throw new ApiError("FORTUNE", "CLOSED", "Bu talep kapatılmış.");
            f.status = "INTERACTION";
            f.updatedAt = System.currentTimeMillis();
        } else {
            throw new ApiError("FORTUNE", "OPERATION_NOT_ALLOWED", "Bu işlem yapılamaz.");
        }
        return ok();
    }

    private Object voteFortune(Ctx c) {
        Store.Fortune f = access(c.params[0], c.user);
        if (!f.userId.equals(c.user.id)) throw new ApiError("VOTE", "NOT_OWNER", "Yalnızca talebin sahibi oy verebilir.");
        if (!VOTE_POINTS.containsKey(c.params[1])) throw new ApiError("VOTE", "INVALID_VOTE", "Geçersiz oy.");
        if (f.vote != null) throw new ApiError("VOTE", "ALREADY_VOTED", "Bu fala zaten oy verdiniz.");
        f.vote = c.params[1];
        f.voteComment = c.str("voteComment");
        return ok();
    }

    private Object messagingPage(Ctx c) {
        Store.Fortune f;
        try {
            f = access(c.params[0], c.user);
        } catch (ApiError e) {
            return Raw.html(404, page("Mesajlar", "<p>" + esc(e.getMessage()) + "</p>"));
        }
        markRead(f, c.user);
        StringBuilder list = new StringBuilder();
        for (Store.Message msg : f.messages) {
            String who = msg.fromUser.equals(c.user.id) ? "Siz" : msg.fromUser.equals(f.tellerUserId) ? "Yorumcu" : "Danışan";
            list.append("<div class=\"msg").append(msg.fromUser.equals(c.user.id) ? " me" : "").append("\"><b>").append(who)
                    .append("</b> <small>").append(time(msg.createdAt)).append("</small><div>")
                    .append("voice".equals(msg.type) ? "<audio controls src=\"/file/" + esc(msg.voice) + "\"></audio>" : esc(msg.context))
                    .append("</div></div>");
        }
        StringBuilder photos = new StringBuilder();
        for (String id : f.media) photos.append("<img width=\"96\" src=\"/file/").append(esc(id)).append("\"> ");
        String body = "<h1>Talep " + esc(f.code) + "</h1><p>" + esc(f.fortuneType) + " · " + esc(f.status) + "</p><p>" + photos + "</p>"
                + "<div id=\"messages\">" + (list.length() == 0 ? "<p>Henüz mesaj yok.</p>" : list) + "</div>"
                + "<form onsubmit=\"sendText();return false;\"><input id=\"text\" placeholder=\"Mesajınız\"><button>Gönder</button></form>"
                + "<p><button onclick=\"toggleRecording()\">Sesli mesaj</button> <span id=\"recState\"></span>"
                + " <button onclick=\"if(window.Android)Android.showFortuneList()\">Fallarım</button></p>"
                + "<script>var code=" + BackendServer.GSON.toJson(f.code) + ",ftok=" + BackendServer.GSON.toJson(c.token) + ",recording=false;"
                + "function post(m){fetch('/message/send/'+encodeURIComponent(code),{method:'POST',headers:{'Content-Type':'application/json','x-access-token':ftok},body:JSON.stringify(m)})"
                + ".then(function(r){return r.json();}).then(function(j){if(j.ok){location.reload();}else{alert(j.error?j.error.desc:'Gönderilemedi');}});}"
                + "function sendText(){var t=document.getElementById('text').value;if(t.trim())post({type:'text',context:t});}"
                + "function voiceRecorded(fileCode){post({type:'voice',voice:fileCode});}"
                + "function toggleRecording(){if(!window.Android){alert('Ses kaydı yalnızca uygulamada yapılabilir.');return;}"
                + "if(recording)Android.stopNativeRecording();else Android.startNativeRecording();}"
                + "function recordingStarted(){recording=true;document.getElementById('recState').textContent='Kaydediliyor...';}"
                + "function recordingStopped(){recording=false;document.getElementById('recState').textContent='Gönderiliyor...';}"
                + "</script>";
        return Raw.html(200, page("Mesajlar", body));
    }

    private static String page(String title, String body) {
        return "<!doctype html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}table{border-collapse:collapse;width:100%}"
                + "td,th{border-bottom:1px solid #ccc;padding:4px;text-align:left}.msg{background:#eee;border-radius:8px;margin:6px 0;padding:6px}"
                + ".me{background:#dcefff}</style></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String time(long millis) {
        return DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(millis));
    }

    // ---- 6. quiz and zodiac ----

    private Seed.Quiz quizOfToday() {
        List<Seed.Quiz> quizzes = st().seed.quizzes;
        return quizzes.get((int) (LocalDate.now().toEpochDay() % quizzes.size()));
    }

    private Object quizToday(Ctx c) {
        Seed.Quiz quiz = quizOfToday();
        Instant from = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant();
        return ok("quizResult", m("code", quiz.code, "availableFrom", from.toString(),
                "availableTo", from.plus(1, ChronoUnit.DAYS).minusSeconds(1).toString(), "description", quiz.description));
    }

    private Seed.Quiz quiz(String code) {
        for (Seed.Quiz q : st().seed.quizzes) if (q.code.equals(code)) return q;
        throw new ApiError("QUIZ", "NOT_FOUND", "Yarışma bulunamadı.");
    }

    private Object quizStart(Ctx c) {
        Seed.Quiz quiz = quiz(c.params[0]);
        for (Store.Booklet bk : st().booklets.values()) {
            if (bk.userId.equals(c.user.id) && bk.quizCode.equals(quiz.code)) return ok("bookletCode", bk.code);
        }
        Store.Booklet bk = new Store.Booklet();
        bk.code = st().newBookletCode();
        bk.userId = c.user.id;
        bk.quizCode = quiz.code;
        st().booklets.put(bk.code, bk);
        return ok("bookletCode", bk.code);
    }

    private Store.Booklet booklet(String code, Store.User u) {
        Store.Booklet bk = st().booklets.get(code);
        if (bk == null || !bk.userId.equals(u.id)) throw new ApiError("QUIZ", "BOOKLET_NOT_FOUND", "Yarışma kitapçığı bulunamadı.");
        return bk;
    }

    private Object quizReport(Ctx c) {
        Store.Booklet bk = booklet(c.params[0], c.user);
        List<Seed.Question> questions = quiz(bk.quizCode).questions;
        int total = questions.stream().mapToInt(q -> q.score).sum();
        boolean done = bk.next >= questions.size();
        // The grade is the booklet's place among the quiz's booklets by earned score ("3. sıradasın").
        long ahead = st().booklets.values().stream().filter(o -> o.quizCode.equals(bk.quizCode) && o.earned > bk.earned).count();
        return ok("report", m("questionCount", questions.size(), "correctCount", bk.correct, "incorrectCount", bk.incorrect,
                "totalScore", total, "earnedScore", bk.earned, "allAnswered", done,
                "grade", ahead + 1, "available", !done));
    }

    private Object quizAsk(Ctx c) {
        Store.Booklet bk = booklet(c.params[0], c.user);
        List<Seed.Question> questions = quiz(bk.quizCode).questions;
        if (bk.next >= questions.size()) throw new ApiError("QUIZ", "END_OF_QUESTIONS", "Sorular bitti.");
        Seed.Question q = questions.get(bk.next);
        if (bk.askedAt == 0) bk.askedAt = System.currentTimeMillis();
        long remaining = q.recommendedTime * 1000L - (System.currentTimeMillis() - bk.askedAt);
        return ok("score", bk.earned, "isLastQuestion", bk.next == questions.size() - 1, "answered", bk.next,
                "notAnswered", questions.size() - bk.next, "recommendedTime", q.recommendedTime,
                "remainingAnswerTime", Math.max(0, remaining), "question", m("code", q.code, "text", q.text, "answers", q.answers));
    }

    private Object quizAnswer(Ctx c) {
        Store.Booklet bk = booklet(c.params[0], c.user);
        List<Seed.Question> questions = quiz(bk.quizCode).questions;
        if (bk.next >= questions.size()) throw new ApiError("QUIZ", "END_OF_QUESTIONS", "Sorular bitti.");
        Seed.Question q = questions.get(bk.next);
        if (!q.code.equals(c.params[1])) throw new ApiError("QUIZ", "NOT_CURRENT_QUESTION", "Bu soru şu an sorulmuyor.");
        String answer = c.params[2];
        if (!"PASS".equals(answer) && q.answers.stream().noneMatch(a -> a.code.equals(answer)))
            throw new ApiError("QUIZ", "UNKNOWN_ANSWER", "Geçersiz cevap.");
        boolean late = bk.askedAt != 0 && System.currentTimeMillis() - bk.askedAt > q.recommendedTime * 1000L + 3000;
        boolean correct = !late && q.correct.equals(answer);
        int earned = correct ? q.score : 0;
        if (correct) bk.correct++; else bk.incorrect++;
        bk.earned += earned;
        bk.next++;
        bk.askedAt = 0;
        c.user.creditFree += earned;
        return ok("success", true, "isCorrect", correct, "earnedScore", earned,
                "failureCode", late ? "TIMEOUT" : "PASS".equals(answer) ? "PASSED" : correct ? null : "WRONG_ANSWER");
    }

    private Object zodiac(Ctx c) {
        List<Seed.Comment> comments = st().seed.zodiac.get(c.params[0]);
        if (comments == null) throw new ApiError("ZODIAC", "UNKNOWN_SIGN", "Böyle bir burç yok.");
        return ok("data", m("comments", comments));
    }

    // ---- 7. products, purchases, bonuses ----

    private Seed.Product product(String skuType, String skuId) {
        for (Seed.Product p : st().seed.products) if (p.skuType.equals(skuType) && p.skuId.equals(skuId)) return p;
        throw new ApiError("PAYMENT", "UNKNOWN_PRODUCT", "Ürün bulunamadı.");
    }

    private Object products(Ctx c) {
        List<Object> list = new ArrayList<>();
        for (Seed.Product p : st().seed.products) {
            if (p.skuType.equals(c.query.get("type"))) list.add(m("skuType", p.skuType, "skuId", p.skuId, "data", p.data, "createdAt", 0L));
        }
        return ok("products", list);
    }

    /**
     * Records a token once and gives its product to the user; the same token again from the same user is a no-op. The
     * store or card provider decided the payment: this stand-in cannot ask them, so a token it is handed counts as paid.
     */
    private Object credit(Store.User u, String token, Seed.Product p) {
        Store.Purchase known = st().purchases.get(token);
        if (known != null) {
            if (known.userId.equals(u.id) && known.skuId.equals(p.skuId)) return ok();
            throw new ApiError("PAYMENT", "TOKEN_USED", "Bu ödeme daha önce kullanılmış.");
        }
        Store.Purchase purchase = new Store.Purchase();
        purchase.token = token;
        purchase.userId = u.id;
        purchase.skuId = p.skuId;
        st().purchases.put(token, purchase);
        u.creditPaid += p.data.has("fortune_load") ? p.data.get("fortune_load").getAsInt() : 0;
        if (p.adFree) u.adFree = true;
        return ok();
    }

    private Object newPurchase(Ctx c) {
        JsonObject b = c.json();
        JsonObject info = b.has("purchaseInfo") && b.get("purchaseInfo").isJsonObject() ? b.getAsJsonObject("purchaseInfo") : new JsonObject();
        String token = str(info, "purchaseToken");
        if (empty(token)) throw new ApiError("PAYMENT", "NO_TOKEN", "Satın alma bilgisi eksik.");
        return credit(c.user, token, product("n_inapp", String.valueOf(str(info, "productId"))));
    }

    private Object consumePurchase(Ctx c) {
        Store.Purchase purchase = st().purchases.get(String.valueOf(c.query.get("purchaseToken")));
        if (purchase == null || !purchase.userId.equals(c.user.id)) throw new ApiError("PAYMENT", "UNKNOWN_PURCHASE", "Satın alma bulunamadı.");
        purchase.consumed = true;
        return ok();
    }

    /** /payment/charge/{card token}/{product}: a card token is charged once. */
    private Object chargeCustomer(Ctx c) {
        if (empty(c.params[0])) throw new ApiError("PAYMENT", "NO_TOKEN", "Kart bilgisi eksik.");
        if (st().purchases.containsKey(c.params[0])) throw new ApiError("PAYMENT", "TOKEN_USED", "Bu ödeme daha önce kullanılmış.");
        return credit(c.user, c.params[0], product("sn_inapp", c.params[1]));
    }

    private Object sawRemaining(Ctx c) {
        return ok("remaining", st().seed.saw.count - c.user.sawIds.size(), "suggested", c.user.sawIds);
    }

    private Object addSaw(Ctx c) {
        Store.User u = c.user;
        String id = c.params[0].trim();
        Seed.Saw saw = st().seed.saw;
        if (u.sawIds.size() >= saw.count) throw new ApiError("SAW", "NO_REMAINING", "Öneri hakkınız kalmadı.");
        if (id.equals(u.id)) throw new ApiError("SAW", "SELF", "Kendinizi öneremezsiniz.");
        if (!st().users.containsKey(id)) throw new ApiError("SAW", "UNKNOWN_USER", "Bu numarada bir kullanıcı bulunamadı.");
        if (u.sawIds.contains(id)) throw new ApiError("SAW", "ALREADY_SUGGESTED", "Bu kullanıcıyı zaten önerdiniz.");
        u.sawIds.add(id);
        int remaining = saw.count - u.sawIds.size();
        if (remaining == 0) Store.grant(u, saw.bonus);
        return ok("remaining", remaining, "desc", remaining == 0
                ? "Tebrikler! " + cost(saw.bonus.free) + " altın hesabınıza eklendi."
                : "Öneriniz alındı. " + remaining + " öneri hakkınız kaldı.");
    }

    private Object wawAllowed(Ctx c) {
        JsonObject bonus = st().settings.getAsJsonObject("bonus_activity");
        if (bonus == null || !bonus.get("watch_and_win").getAsBoolean()) throw new ApiError("WAW", "INACTIVE", "İzle kazan şu an kapalı.");
        String today = LocalDate.now().toString();
        if (!today.equals(c.user.wawDay)) {
            c.user.wawDay = today;
            c.user.wawCount = 0;
        }
        if (c.user.wawCount >= st().seed.wawDailyLimit) throw new ApiError("WAW", "DAILY_LIMIT", "Bugünlük reklam izleme hakkınız doldu, yarın tekrar deneyin.");
        c.user.wawCount++;
        return ok();
    }

    // ---- 8. voice calls ----

    private static Map<String, Object> callJson(Store.Call call) {
        return m("callId", call.callId, "requestId", call.requestId, "fromUserId", call.fromUserId, "operatorId", call.operatorId,
                "status", call.status, "chargedUntil", call.chargedUntil, "isStopped", call.stopped);
    }

    /** The call, if the user is its client or its operator. */
    private Store.Call call(String callId, Store.User u) {
        Store.Call call = st().calls.get(callId);
        if (call == null || !(call.fromUserId.equals(u.id) || call.operatorId.equals(u.id)))
            throw new ApiError("CALL", "NOT_FOUND", "Görüşme bulunamadı.");
        return call;
    }

    private Store.Call operatorCall(Ctx c) {
        Store.Call call = call(c.params[0], c.user);
        if (!call.operatorId.equals(c.user.id)) throw new ApiError("CALL", "NOT_OPERATOR", "Bu işlemi yalnızca yorumcu yapabilir.");
        if (call.stopped) throw new ApiError("CALL", "STOPPED", "Görüşme sonlanmış.");
        return call;
    }

    private Object getCall(Ctx c) {
        return ok("call", callJson(call(c.params[0], c.user)));
    }

    private Object joinCall(Ctx c) {
        Store.Call call = call(c.params[0], c.user);
        if (call.stopped) throw new ApiError("CALL", "STOPPED", "Görüşme sonlanmış.");
        if (call.operatorId.equals(c.user.id)) {
            if ("NEW".equals(call.status)) call.status = "READY";
        } else {
            if (!"READY".equals(call.status)) throw new ApiError("CALL", "NOT_READY", "Yorumcu henüz görüşmeyi kabul etmedi.");
            call.clientJoined = true;
        }
        return ok();
    }

    private Object stopCall(Ctx c) {
        Store.Call call = call(c.params[0], c.user);
        String reason = c.params[1];
        if (!STOP_REASONS.contains(reason)) throw new ApiError("CALL", "UNKNOWN_REASON", "Geçersiz sonlandırma nedeni.");
        if (call.stopped) return ok();
        call.stopped = true;
        call.status = "STOPPED";
        call.stopReason = reason;
        Store.Fortune f = st().fortunes.get(call.requestId);
        f.status = reason.startsWith("CLOSED") ? "CLOSED" : "REJECTED";
        f.updatedAt = System.currentTimeMillis();
        return ok();
    }

    private Object startBilling(Ctx c) {
        Store.Call call = operatorCall(c);
        if (!"READY".equals(call.status)) throw new ApiError("CALL", "NOT_READY", "Görüşme henüz başlamadı.");
        if (!call.billing) {
            call.billing = true;
            call.chargedUntil = System.currentTimeMillis();
        }
        return ok();
    }

    /** Takes one period's price from the client whenever the paid-for time has run out. */
    private Object chargeCall(Ctx c) {
        Store.Call call = operatorCall(c);
        if (!call.billing) throw new ApiError("CALL", "NO_BILLING", "Ücretlendirme başlatılmadı.");
        Store.User client = st().users.get(call.fromUserId);
        long now = System.currentTimeMillis();
        if (now >= call.chargedUntil && client.availablePaid() >= call.ratePaid) {
            client.spentPaid += call.ratePaid;
            call.chargedPaid += call.ratePaid;
            call.chargedUntil = Math.max(call.chargedUntil, now) + st().seed.callPeriodSeconds * 1000L;
        }
        return ok("remainingCredit", balance(client), "hasMoreCredit", client.availablePaid() >= call.ratePaid,
                "remainingTime", (int) Math.max(0, (call.chargedUntil - now) / 1000));
    }
}
