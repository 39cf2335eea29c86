// Backend stand-in: the in-memory state of the fortune-telling backend, rebuilt from seed.json on reset.
package backend;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** All state of the backend. Callers hold the server's lock while they read or change it. */
public class Store {

    public static class User {
        public final String id;
        public String email, firstName, lastName, gender, picture, facebookId, firebaseUid, fcmToken;
        /** Credit ever granted, and credit spent; what is available is the difference. */
        public int creditFree, creditPaid, spentFree, spentPaid;
        public final Set<String> privileges = new LinkedHashSet<>();
        /** The teller code when this user is a fortune teller. */
        public String tellerCode;
        public boolean adFree;
        final Set<String> rewards = new HashSet<>();
        final List<String> sawIds = new ArrayList<>();
        String wawDay;
        int wawCount;

        User(String id) {
            this.id = id;
        }

        public int availableFree() {
            return creditFree - spentFree;
        }

        public int availablePaid() {
            return creditPaid - spentPaid;
        }
    }

    public static class Message {
        public String messageCode, fromUser, type, context, voice;
        public long createdAt;
    }

    public static class Fortune {
        public String code, userId, ftc, tellerUserId, fortuneType, requestMasterType, requestSlaveType;
        public String topic, question, firstName, lastName, gender, marital, job, fatherName, motherName;
        public long birth, createdAt, updatedAt;
        public List<String> media = new ArrayList<>(), cards = new ArrayList<>();
        public String status, paymentType, callId, vote, voteComment;
        public int chargedFree, chargedPaid, unreadByUser, unreadByTeller;
        public boolean hidden, answered, free;
        /** Oldest first. */
        public final List<Message> messages = new ArrayList<>();
    }

    public static class Call {
        public String callId, requestId, fromUserId, operatorId, status, stopReason;
        public int ratePaid, chargedPaid;
        public long chargedUntil;
        public boolean stopped, billing, clientJoined;
    }

    public static class Booklet {
        public String code, userId, quizCode;
        /** Index of the next question to ask. */
        public int next, correct, incorrect, earned;
        long askedAt;
    }

    public static class Blob {
        public final byte[] bytes;
        public final String contentType;

        Blob(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    static class Purchase {
        String token, userId, skuId;
        boolean consumed;
    }

    static class Ticket {
        String code, userId;
    }

    final Seed seed;
    /** The settings SETTINGS answers with; a test may change them. */
    final com.google.gson.JsonObject settings;
    final String baseUrl;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Fortune> fortunes = new LinkedHashMap<>();
    final Map<String, Call> calls = new LinkedHashMap<>();
    final Map<String, Blob> files = new HashMap<>();
    final Map<String, Booklet> booklets = new LinkedHashMap<>();
    final Map<String, Map<String, String>> quoteVotes = new HashMap<>();
    final Map<String, List<Ticket>> tickets = new HashMap<>();
    final Map<String, long[]> lotteryTimes = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();
    final Map<String, String> mailCodes = new HashMap<>();
    String lastMailLink;
    private int nextUser = 2001, nextFortune = 100001, nextCall = 5001, nextMessage = 1, nextBooklet = 301;
    private final SecureRandom random = new SecureRandom();

    Store(Seed seed, String baseUrl) {
        this.seed = seed;
        this.settings = seed.settings.deepCopy();
        this.baseUrl = baseUrl;
        for (Seed.Person p : seed.users) seedUser(p);
        for (Seed.Teller t : seed.tellers) {
            User u = seedUser(t);
            u.tellerCode = t.code;
            u.privileges.add("COMMENTER");
        }
        long now = System.currentTimeMillis();
        for (Seed.Lottery l : seed.lotteries) {
            lotteryTimes.put(l.code, new long[]{now + l.registrationStartHours * 3600_000L,
                    now + l.registrationEndHours * 3600_000L, now + l.executionHours * 3600_000L});
            tickets.put(l.code, new ArrayList<>());
        }
        Set<String> images = new LinkedHashSet<>(seed.linkedFiles);
        images.addAll(seed.drinkForMe);
        images.addAll(seed.images.keySet());
        for (String code : images) files.put(code, new Blob(png(seed.images.get(code), code), "image/png"));
    }

    private User seedUser(Seed.Person p) {
        User u = new User(p.id);
        u.email = p.email;
        u.firstName = p.firstName;
        u.lastName = p.lastName;
        u.gender = p.gender;
        u.picture = p.picture;
        if (p.credit != null) {
            u.creditFree = p.credit.free == null ? 0 : p.credit.free;
            u.creditPaid = p.credit.paid == null ? 0 : p.credit.paid;
        }
        users.put(u.id, u);
        return u;
    }

    User newUser() {
        User u = new User(String.valueOf(nextUser++));
        if (seed.newCustomerCredit != null) grant(u, seed.newCustomerCredit);
        users.put(u.id, u);
        return u;
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    User userByTeller(String tellerCode) {
        for (User u : users.values()) if (tellerCode.equals(u.tellerCode)) return u;
        return null;
    }

    Seed.Teller teller(String code) {
        for (Seed.Teller t : seed.tellers) if (t.code.equals(code)) return t;
        return null;
    }

    static void grant(User u, Seed.Credit c) {
        if (c.free != null) u.creditFree += c.free;
        if (c.paid != null) u.creditPaid += c.paid;
    }

    String newSession(User u) {
        String token = randomHex(32);
        sessions.put(token, u.id);
        return token;
    }

    String newFortuneCode() {
        return "LFRQ" + nextFortune++;
    }

    String newCallId() {
        return "C" + nextCall++;
    }

    String newMessageCode() {
        return "M" + nextMessage++;
    }

    String newBookletCode() {
        return "B" + nextBooklet++;
    }

    String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    /** A small solid PNG in the given colour, or in one taken from the code. */
    static byte[] png(String hexColour, String code) {
        Color colour = hexColour != null ? Color.decode(hexColour) : Color.getHSBColor((code.hashCode() & 0xffff) / 65535f, 0.45f, 0.8f);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
