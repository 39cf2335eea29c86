// Backend stand-in: the shape of seed.json, the plain data file that the stand-in's state starts from.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Seed data, read once per JVM; Store copies what it changes. Costs are positive numbers here. */
public class Seed {

    public static class Credit {
        public Integer free;
        public Integer paid;
    }

    public static class Person {
        public String id;
        public String email;
        public String firstName;
        public String lastName;
        public String gender;
        public String picture;
        public Credit credit;
    }

    public static class Vote {
        public String vote;
        public String voteComment;
    }

    public static class Teller extends Person {
        public String code;
        public String title;
        public String description;
        public String imageUrl;
        public String unitDesc;
        public boolean enabled;
        public List<String> fortuneTypes = new ArrayList<>();
        /** "master:slave" keys of the offers this teller takes. */
        public List<String> offers = new ArrayList<>();
        /** Optional price per "FORTUNETYPE:master:slave", overriding the offer type's price. */
        public Map<String, Credit> prices = new LinkedHashMap<>();
        public List<Vote> votes = new ArrayList<>();
    }

    public static class Offer {
        public String requestMasterType;
        public String requestSlaveType;
        public String status;
        public Credit price;
        public Map<String, Map<String, String>> translation;
    }

    public static class Quote {
        public String code;
        public String message;
        public int voteUp;
        public int voteDown;
    }

    public static class Answer {
        public String code;
        public String text;
    }

    public static class Question {
        public String code;
        public String text;
        public List<Answer> answers;
        public String correct;
        public int score;
        public int recommendedTime;
    }

    public static class Quiz {
        public String code;
        public String description;
        public List<Question> questions;
    }

    public static class Expansion {
        public String id;
        public int cardCount;
        public String type;
        public String image;
        public String header;
        public String body;
        public String questionTint;
    }

    public static class Card {
        public String id;
        public String cardName;
        public String imageURL;
    }

    public static class Deck {
        public List<Expansion> expansions;
        public List<Card> cards;
    }

    public static class Comment {
        public String source;
        public String content;
    }

    public static class Product {
        public String skuType;
        public String skuId;
        public JsonObject data;
        public boolean adFree;
    }

    public static class Lottery {
        public String code;
        public String type;
        public String title;
        public String description;
        public String image;
        public Credit price;
        public long winnerCount;
        public long registrationStartHours;
        public long registrationEndHours;
        public long executionHours;
    }

    public static class Saw {
        public int count;
        public Credit bonus;
    }

    public static class PriceOffer {
        public int amountPerPaidCredit;
        public String currency;
    }

    public JsonObject settings;
    public List<Person> users = new ArrayList<>();
    public List<Teller> tellers = new ArrayList<>();
    public Map<String, List<Offer>> offerTypes = new LinkedHashMap<>();
    public List<Quote> quotes = new ArrayList<>();
    public List<Quiz> quizzes = new ArrayList<>();
    public Map<String, Deck> decks = new LinkedHashMap<>();
    public Map<String, List<Comment>> zodiac = new LinkedHashMap<>();
    public List<Product> products = new ArrayList<>();
    public List<Lottery> lotteries = new ArrayList<>();
    public Map<String, Person> facebook = new LinkedHashMap<>();
    /** Colours of generated images, by file code; other "{base}/file/code" images get a colour from their code. */
    public Map<String, String> images = new LinkedHashMap<>();
    public List<String> drinkForMe = new ArrayList<>();
    public Map<String, Credit> rewards = new LinkedHashMap<>();
    public Saw saw;
    public int wawDailyLimit;
    public int callPeriodSeconds;
    public Credit newCustomerCredit;
    public PriceOffer priceOffer;

    /** File codes of every "{base}/file/code" link in the seed text. */
    transient List<String> linkedFiles = new ArrayList<>();

    static Seed load(Path file, String baseUrl) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        Seed seed = new Gson().fromJson(text.replace("{base}", baseUrl), Seed.class);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{base}/file/([A-Za-z0-9_-]+)").matcher(text);
        while (m.find()) if (!seed.linkedFiles.contains(m.group(1))) seed.linkedFiles.add(m.group(1));
        return seed;
    }

    /** seed.json: -Dbackend.seed, else stubs/server/seed.json or seed.json under the working directory. */
    static Path locate() {
        String prop = System.getProperty("backend.seed");
        if (prop != null) return Paths.get(prop);
        for (String p : new String[]{"stubs/server/seed.json", "seed.json", "../seed.json"}) {
            if (Files.exists(Paths.get(p))) return Paths.get(p);
        }
        return Paths.get("stubs/server/seed.json");
    }
}
