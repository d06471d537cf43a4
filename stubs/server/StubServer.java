package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server (which cannot be had): serves every call of the app's
 * ApiService on this machine (127.0.0.1 only, port chosen at start), from the small data set in
 * stubs/server/data (books with lessons, sentences and words, dictionary entries, exams, phonetic
 * symbols, products, a version record, a config). It looks words up, pages lists, keeps the
 * feedback, error reports, users and orders it receives (in memory), and answers an order poll as
 * unpaid unless a test has called markPaid. Replies are {"code": 0, "msg", "data"}; a code other
 * than 0 is a refusal (1 bad request or not found, 401 not signed in). Media URLs point at
 * media/audio/*.wav, media/image/*.png and media/apk/*.apk, which Media makes.
 *
 * Start by hand: java -cp app/target/classes:&lt;gson jar&gt; server.StubServer [port] (default 8080,
 * the app's default base URL; 0 any free port); the data
 * directory is the system property buxue.server.data, else stubs/server/data or
 * ../stubs/server/data from the working directory.
 */
public final class StubServer {
    public static final String DATA_DIR_KEY = "buxue.server.data";
    private static final int PAGE_SIZE = 10;
    private static final int SENTENCE_MILLIS = 2000;

    private final HttpServer http;
    private final String host;
    private final JsonObject app;
    private final JsonObject books;
    private final JsonObject dictionary;
    private final JsonObject exams;
    private final JsonObject phonetics;
    private final Map<Integer, JsonObject> bookById = new HashMap<>();
    private final Map<Integer, JsonObject> lessonById = new HashMap<>();
    private final Map<Integer, JsonObject> bookOfLesson = new HashMap<>();
    private final Map<String, String> wordForms = new HashMap<>();

    private final List<JsonObject> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JsonObject> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, JsonObject> usersByToken = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, JsonObject> usersByOpenId = Collections.synchronizedMap(new HashMap<>());
    private final Set<String> paid = Collections.synchronizedSet(new HashSet<>());
    private int nextUid = 1;
    private int nextOrder = 1;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        host = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        File dir = dataDir();
        app = read(dir, "app.json");
        books = read(dir, "books.json");
        dictionary = read(dir, "dictionary.json");
        exams = read(dir, "exams.json");
        phonetics = read(dir, "phonetics.json");
        for (JsonElement b : books.getAsJsonArray("books")) {
            JsonObject book = b.getAsJsonObject();
            bookById.put(book.get("id").getAsInt(), book);
            for (JsonElement l : book.getAsJsonArray("lessons")) {
                lessonById.put(l.getAsJsonObject().get("id").getAsInt(), l.getAsJsonObject());
                bookOfLesson.put(l.getAsJsonObject().get("id").getAsInt(), book);
            }
        }
        for (Map.Entry<String, JsonElement> e : dictionary.entrySet()) {
            wordForms.put(e.getKey(), e.getKey());
            JsonObject exchange = e.getValue().getAsJsonObject().getAsJsonObject("exchange");
            if (exchange != null) {
                for (Map.Entry<String, JsonElement> form : exchange.entrySet()) {
                    wordForms.putIfAbsent(form.getValue().getAsString(), e.getKey());
                }
            }
        }
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at the port given (0: any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + server.baseUrl());
        Thread.currentThread().join();
    }

    /** The address to give the app's base-URL setting, e.g. http://127.0.0.1:40123/. */
    public String baseUrl() {
        return host;
    }

    public void stop() {
        http.stop(0);
    }

    /** A test's own call: the order counts as paid, and its user's membership is extended. */
    public void markPaid(String orderNo) {
        JsonObject order = orders.get(orderNo);
        if (order == null || !paid.add(orderNo)) {
            return;
        }
        JsonObject user = usersByOpenId.get(order.get("user").getAsString());
        if (user != null) {
            long now = System.currentTimeMillis() / 1000;
            long from = Math.max(now, user.get("vip_expire_time").getAsLong());
            user.addProperty("vip_expire_time", from + product(order.get("pid").getAsString()).get("days").getAsLong() * 86400);
        }
    }

    public List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    public List<JsonObject> orders() {
        return new ArrayList<>(orders.values());
    }

    private static File dataDir() {
        String dir = System.getProperty(DATA_DIR_KEY);
        if (dir != null) {
            return new File(dir);
        }
        File here = new File("stubs/server/data");
        return here.isDirectory() ? here : new File("../stubs/server/data");
    }

    private JsonObject read(File dir, String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        return new JsonParser().parse(text.replace("{host}", host)).getAsJsonObject();
    }

    /** A refused request: the reply carries the code and message with no data. */
    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> p = params(exchange);
            if (path.startsWith("media/")) {
                media(exchange, path);
                return;
            }
            if (path.matches("phonetic/audio/\\d+\\.mp3")) {
                // a phonetic symbol's sound, as PhoneticUrlUtil names it: the symbol's tone
                media(exchange, "media/audio/phonetic-" + path.substring(15, path.length() - 4) + ".wav");
                return;
            }
            if (path.equals("sns/oauth2/access_token")) {
                send(exchange, 200, wechatToken(p));
                return;
            }
            JsonObject reply = new JsonObject();
            try {
                JsonElement data = answer(path, p);
                reply.addProperty("code", 0);
                reply.addProperty("msg", "ok");
                reply.add("data", data);
            } catch (Refused e) {
                reply.addProperty("code", e.code);
                reply.addProperty("msg", e.getMessage());
                reply.add("data", JsonNull.INSTANCE);
            }
            send(exchange, reply.get("code").getAsInt() == 404 ? 404 : 200, reply);
        } catch (RuntimeException e) {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 500);
            reply.addProperty("msg", String.valueOf(e));
            send(exchange, 500, reply);
        }
    }

    private JsonElement answer(String path, Map<String, String> p) throws Refused {
        switch (path) {
            case "book/words": return bookWords(p);
            case "book/lessons": return page(lessons(book(p, 0)), p);
            case "book/essence_lessons": return page(lessons(book(p, 2)), p);
            case "book/hs_lessons": return page(units(book(p, 1)), p);
            case "lesson/list": return lessons(book(p, -1));
            case "lesson/info": return lessonInfo(p);
            case "lesson/sentences": return page(sentences(lesson(p.get("lesson_id"))), p);
            case "lesson/words": return lessonWords(p);
            case "lesson/correct": return correct(p);
            case "word/search": return wordInfo(entry(p.get("word")));
            case "word/info": return translate(entry(p.get("word")));
            case "word/audio": return wordAudio(p);
            case "word/irregular": return app.get("irregular");
            case "wordbook/words": return wordBook(p);
            case "platform/list": return app.get("platforms");
            case "platform/word": return platformWord(p);
            case "exam/word": return exam("word", p);
            case "exam/phonetic": return exam("phonetic", p);
            case "exam/sentence": return exam("sentence", p);
            case "phonetic/practise": return practise(p);
            case "phonetic/video": return new JsonPrimitive(host + "media/audio/phonetic-" + symbol(p).get("id").getAsInt() + ".wav");
            case "home/daily_sentence": return daily();
            case "home/groups": return groups(books.getAsJsonArray("groups"));
            case "home/essence": return groups(books.getAsJsonArray("essence_groups"));
            case "home/recommend": return bookList(books.getAsJsonArray("recommend"));
            case "questions": return app.get("questions");
            case "feedback": return feedback(p, null);
            case "order/feedback": return feedback(p, order(p).get("order_no").getAsString());
            case "user/login": return login(p);
            case "user/info": return userInfo(user(p));
            case "user/cancel": return cancel(p);
            case "vip/products": return products();
            case "order/wechat": return newOrder(p, 0);
            case "order/alipay": return newOrder(p, 1);
            case "order/query": return orderBean(order(p));
            case "order/list": return orderList(user(p));
            case "app/version": return app.get("version");
            case "app/config": return app.get("config");
            default: throw new Refused(404, "no such call: " + path);
        }
    }

    // ---- books, lessons, sentences, words

    private JsonObject book(Map<String, String> p, int type) throws Refused {
        JsonObject book = bookById.get(number(p, "book_id"));
        if (book == null) {
            throw new Refused(1, "no such book");
        }
        if (type >= 0 && book.get("bookType").getAsInt() != type) {
            throw new Refused(1, "book " + book.get("id") + " is not of type " + type);
        }
        return book;
    }

    private JsonObject lesson(String id) throws Refused {
        JsonObject lesson = id == null ? null : lessonById.get(parse(id));
        if (lesson == null) {
            throw new Refused(1, "no such lesson");
        }
        return lesson;
    }

    private JsonObject bookBean(JsonObject book) {
        JsonObject bean = new JsonObject();
        int id = book.get("id").getAsInt();
        bean.addProperty("id", id);
        bean.add("name", book.get("name"));
        bean.add("subtitle", book.get("subtitle"));
        bean.addProperty("thumb", host + "media/image/book-" + id + ".png");
        bean.addProperty("unitCount", unitCount(book));
        bean.addProperty("courseCount", book.getAsJsonArray("lessons").size());
        bean.add("bookType", book.get("bookType"));
        return bean;
    }

    private JsonArray bookList(JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            list.add(bookBean(bookById.get(id.getAsInt())));
        }
        return list;
    }

    private JsonArray groups(JsonArray groups) {
        JsonArray list = new JsonArray();
        for (JsonElement g : groups) {
            JsonObject group = new JsonObject();
            group.add("id", g.getAsJsonObject().get("id"));
            group.add("title", g.getAsJsonObject().get("title"));
            group.add("list", bookList(g.getAsJsonObject().getAsJsonArray("books")));
            list.add(group);
        }
        return list;
    }

    /** Book type 0 lessons begin with their spoken title and question (2 s each), then the text. */
    private int textStart(JsonObject book, JsonObject lesson) {
        if (book.get("bookType").getAsInt() != 0) {
            return 0;
        }
        return lesson.has("en_question") ? 2 * SENTENCE_MILLIS : SENTENCE_MILLIS;
    }

    private int lessonMillis(JsonObject lesson) {
        JsonObject book = bookOfLesson.get(lesson.get("id").getAsInt());
        return textStart(book, lesson) + lesson.getAsJsonArray("sentences").size() * SENTENCE_MILLIS;
    }

    private JsonObject lessonBean(JsonObject lesson) {
        JsonObject book = bookOfLesson.get(lesson.get("id").getAsInt());
        JsonObject bean = new JsonObject();
        int id = lesson.get("id").getAsInt();
        bean.addProperty("id", id);
        bean.add("no", lesson.get("no"));
        bean.addProperty("type", lesson.has("type") ? lesson.get("type").getAsInt() : 0);
        bean.add("book_id", book.get("id"));
        bean.add("book_type", book.get("bookType"));
        bean.add("book_name", book.get("name"));
        bean.add("book_subTitle", book.get("subtitle"));
        bean.addProperty("book_cover", host + "media/image/book-" + book.get("id").getAsInt() + ".png");
        bean.addProperty("unit_count", unitCount(book));
        bean.addProperty("course_count", book.getAsJsonArray("lessons").size());
        bean.add("en_title", lesson.get("en_title"));
        bean.add("cn_title", lesson.get("cn_title"));
        bean.addProperty("audioUrl", host + "media/audio/lesson-" + id + ".wav");
        if (book.get("bookType").getAsInt() == 0) {
            bean.addProperty("titleStart", 0);
            for (String voice : new String[]{"am", "en"}) {
                bean.addProperty(voice + "_title_start", 0);
                bean.addProperty(voice + "_title_end", SENTENCE_MILLIS);
            }
            if (lesson.has("en_question")) {
                bean.addProperty("questionSatrt", SENTENCE_MILLIS);
                bean.add("en_question", lesson.get("en_question"));
                bean.add("cn_question", lesson.get("cn_question"));
                for (String voice : new String[]{"am", "en"}) {
                    bean.addProperty(voice + "_question_start", SENTENCE_MILLIS);
                    bean.addProperty(voice + "_question_end", 2 * SENTENCE_MILLIS);
                }
            }
        }
        return bean;
    }

    private JsonArray lessons(JsonObject book) {
        JsonArray list = new JsonArray();
        for (JsonElement l : book.getAsJsonArray("lessons")) {
            list.add(lessonBean(l.getAsJsonObject()));
        }
        return list;
    }

    private int unitCount(JsonObject book) {
        Set<Integer> units = new HashSet<>();
        for (JsonElement l : book.getAsJsonArray("lessons")) {
            units.add(l.getAsJsonObject().has("unit") ? l.getAsJsonObject().get("unit").getAsInt() : 1);
        }
        return units.size();
    }

    /** A high-school book's lessons by unit. */
    private JsonArray units(JsonObject book) {
        Map<Integer, JsonObject> units = new LinkedHashMap<>();
        for (JsonElement l : book.getAsJsonArray("lessons")) {
            JsonObject lesson = l.getAsJsonObject();
            int unit = lesson.has("unit") ? lesson.get("unit").getAsInt() : 1;
            JsonObject bean = units.get(unit);
            if (bean == null) {
                bean = new JsonObject();
                bean.addProperty("id", unit);
                bean.add("title", lesson.has("unit_title") ? lesson.get("unit_title") : book.get("name"));
                bean.add("list", new JsonArray());
                units.put(unit, bean);
            }
            bean.getAsJsonArray("list").add(lessonBean(lesson));
        }
        JsonArray list = new JsonArray();
        units.values().forEach(list::add);
        return list;
    }

    private JsonElement lessonInfo(Map<String, String> p) throws Refused {
        JsonObject lesson = lesson(p.get("lesson_id"));
        JsonArray siblings = bookOfLesson.get(lesson.get("id").getAsInt()).getAsJsonArray("lessons");
        JsonObject info = new JsonObject();
        int at = 0;
        while (!siblings.get(at).equals(lesson)) {
            at++;
        }
        info.add("next_lesson", at + 1 < siblings.size() ? lessonBean(siblings.get(at + 1).getAsJsonObject()) : JsonNull.INSTANCE);
        return info;
    }

    private JsonArray sentences(JsonObject lesson) {
        int id = lesson.get("id").getAsInt();
        int start = textStart(bookOfLesson.get(id), lesson);
        JsonArray list = new JsonArray();
        JsonArray sentences = lesson.getAsJsonArray("sentences");
        for (int i = 0; i < sentences.size(); i++) {
            JsonObject s = new JsonObject();
            int from = start + i * SENTENCE_MILLIS;
            s.addProperty("id", id * 100 + i + 1);
            s.addProperty("lesson_id", id);
            s.add("en_content", sentences.get(i).getAsJsonArray().get(0));
            s.add("cn_content", sentences.get(i).getAsJsonArray().get(1));
            s.addProperty("no", i + 1);
            s.addProperty("start_time", from);
            for (String voice : new String[]{"am", "en"}) {
                s.addProperty(voice + "_audio_start_time", from);
                s.addProperty(voice + "_audio_end_time", from + SENTENCE_MILLIS);
            }
            list.add(s);
        }
        return list;
    }

    private JsonArray words(JsonObject lesson) {
        int id = lesson.get("id").getAsInt();
        JsonArray list = new JsonArray();
        JsonArray words = lesson.getAsJsonArray("words");
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i).getAsString();
            JsonObject entry = dictionary.getAsJsonObject(word);
            JsonObject bean = new JsonObject();
            bean.addProperty("id", id * 100 + i + 1);
            bean.addProperty("lesson_id", id);
            bean.addProperty("en_content", word);
            bean.addProperty("cn_content", String.join("；", strings(entry.getAsJsonArray("parts"))));
            bean.addProperty("en_audio_url", audio(word, "en"));
            bean.addProperty("am_audio_url", audio(word, "am"));
            bean.add("en_phonetic", entry.getAsJsonArray("ph").get(0));
            bean.add("am_phonetic", entry.getAsJsonArray("ph").get(1));
            list.add(bean);
        }
        return list;
    }

    private JsonElement bookWords(Map<String, String> p) throws Refused {
        JsonArray groups = new JsonArray();
        JsonObject book = book(p, -1);
        for (JsonElement l : book.getAsJsonArray("lessons")) {
            JsonObject lesson = l.getAsJsonObject();
            JsonObject group = new JsonObject();
            group.add("lesson_id", lesson.get("id"));
            group.add("lesson_no", lesson.get("no"));
            if (book.get("bookType").getAsInt() != 0) {
                // a lesson book's groups carry only the number: its header reads "Lesson <n>"
                group.addProperty("title", "Lesson " + lesson.get("no").getAsInt() + " " + lesson.get("en_title").getAsString());
            }
            group.add("list", words(lesson));
            groups.add(group);
        }
        return groups;
    }

    private JsonElement lessonWords(Map<String, String> p) throws Refused {
        JsonArray all = new JsonArray();
        for (String id : require(p, "lesson_ids").split(",")) {
            all.addAll(words(lesson(id.trim())));
        }
        return page(all, p);
    }

    private JsonElement correct(Map<String, String> p) throws Refused {
        String content = require(p, "content");
        JsonObject lesson = lesson(p.get("lesson_id"));
        JsonObject report = new JsonObject();
        report.add("lesson_id", lesson.get("id"));
        report.addProperty("book_type", p.get("book_type"));
        report.addProperty("content", content);
        report.addProperty("time", System.currentTimeMillis());
        reports.add(report);
        return new JsonPrimitive("received");
    }

    private JsonArray page(JsonArray all, Map<String, String> p) throws Refused {
        int page = p.containsKey("page") ? number(p, "page") : 1;
        if (page < 1) {
            throw new Refused(1, "pages start at 1");
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            list.add(all.get(i));
        }
        return list;
    }

    // ---- dictionary

    private String audio(String word, String voice) {
        return host + "media/audio/word-" + voice + "-" + word + ".wav";
    }

    /** The entry of a word or of one of its forms (went: go). */
    private JsonObject entry(String word) throws Refused {
        String key = word == null ? null : wordForms.get(word.trim().toLowerCase());
        if (key == null) {
            throw new Refused(1, "word not found: " + word);
        }
        JsonObject entry = dictionary.getAsJsonObject(key).deepCopy();
        entry.addProperty("word", key);
        return entry;
    }

    private JsonObject wordInfo(JsonObject entry) {
        String word = entry.get("word").getAsString();
        JsonObject info = new JsonObject();
        JsonArray dict = new JsonArray();
        JsonObject base = new JsonObject();
        base.addProperty("word", word);
        info.add("base", base);
        JsonObject ec = new JsonObject();
        ec.addProperty("en_audio_url", audio(word, "en"));
        ec.addProperty("am_audio_url", audio(word, "am"));
        ec.add("en_ph", entry.getAsJsonArray("ph").get(0));
        ec.add("am_ph", entry.getAsJsonArray("ph").get(1));
        ec.add("parts", entry.get("parts"));
        ec.add("exchange", pairs(entry.getAsJsonObject("exchange"), "name", "word"));
        info.add("ec", ec);
        dict.add("ec");
        if (entry.has("sents")) {
            info.add("blng_sents_part", wrap("sents", rows(entry.getAsJsonArray("sents"), "en", "cn")));
            dict.add("blng_sents_part");
        }
        if (entry.has("synos")) {
            info.add("syno", wrap("synos", entry.get("synos")));
            dict.add("syno");
        }
        if (entry.has("rels")) {
            JsonObject rels = entry.getAsJsonObject("rels");
            JsonObject relWord = new JsonObject();
            relWord.add("stem", rels.get("stem"));
            JsonArray list = new JsonArray();
            for (JsonElement r : rels.getAsJsonArray("rels")) {
                JsonObject rel = new JsonObject();
                rel.add("pos", r.getAsJsonObject().get("pos"));
                rel.add("words", pairs(r.getAsJsonObject().getAsJsonObject("words"), "word", "name"));
                list.add(rel);
            }
            relWord.add("rels", list);
            info.add("rel_word", relWord);
            dict.add("rel_word");
        }
        if (entry.has("phrs")) {
            info.add("phrs", wrap("phrs", rows(entry.getAsJsonArray("phrs"), "headword", "translation")));
            dict.add("phrs");
        }
        if (entry.has("etyms")) {
            info.add("etym", wrap("etyms", rows(entry.getAsJsonArray("etyms"), "word", "desc")));
            dict.add("etym");
        }
        JsonObject meta = new JsonObject();
        meta.add("dict", dict);
        info.add("meta", meta);
        return info;
    }

    /** A word tapped in a sentence: parts "n. 书；本" become {part: "n.", means: ["书", "本"]}. */
    private JsonObject translate(JsonObject entry) {
        String word = entry.get("word").getAsString();
        JsonObject bean = new JsonObject();
        bean.addProperty("en_audio_url", audio(word, "en"));
        bean.addProperty("am_audio_url", audio(word, "am"));
        bean.add("en_ph", entry.getAsJsonArray("ph").get(0));
        bean.add("am_ph", entry.getAsJsonArray("ph").get(1));
        bean.addProperty("type", 0);
        JsonArray parts = new JsonArray();
        for (String part : strings(entry.getAsJsonArray("parts"))) {
            int space = part.indexOf(' ');
            JsonObject p = new JsonObject();
            p.addProperty("part", space > 0 ? part.substring(0, space) : "");
            JsonArray means = new JsonArray();
            for (String mean : part.substring(space + 1).split("；")) {
                means.add(mean);
            }
            p.add("means", means);
            parts.add(p);
        }
        bean.add("parts", parts);
        return bean;
    }

    /** The British sound of each word of a comma-joined list; "" for a word not in the dictionary. */
    private JsonElement wordAudio(Map<String, String> p) throws Refused {
        JsonArray urls = new JsonArray();
        for (String word : require(p, "words").split(",")) {
            String key = wordForms.get(word.trim().toLowerCase());
            urls.add(key == null ? "" : audio(key, "en"));
        }
        return urls;
    }

    /** A word from the British (uk) or American (us) dictionary. */
    private JsonElement platformWord(Map<String, String> p) throws Refused {
        String type = require(p, "type");
        int voice = strings(app.getAsJsonArray("platforms")).indexOf(type);
        if (voice < 0) {
            throw new Refused(1, "no such dictionary: " + type);
        }
        JsonObject entry = entry(p.get("word"));
        String word = entry.get("word").getAsString();
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        info.addProperty("word", word);
        info.add("phonetic", entry.getAsJsonArray("ph").get(voice));
        info.addProperty("audio", audio(word, voice == 0 ? "en" : "am"));
        info.add("trans", entry.get("parts"));
        return info;
    }

    private JsonElement wordBook(Map<String, String> p) throws Refused {
        JsonArray words = app.getAsJsonObject("wordbooks").getAsJsonArray(String.valueOf(number(p, "book_id")));
        if (words == null) {
            throw new Refused(1, "no such word book");
        }
        JsonArray list = new JsonArray();
        for (String word : strings(words)) {
            JsonObject bean = new JsonObject();
            bean.addProperty("word", word);
            bean.addProperty("trans", String.join("；", strings(dictionary.getAsJsonObject(word).getAsJsonArray("parts"))));
            bean.addProperty("audioUrl", audio(word, "en"));
            bean.addProperty("type", 1);
            list.add(bean);
        }
        return list;
    }

    // ---- exams, phonetics, home

    private JsonElement exam(String kind, Map<String, String> p) throws Refused {
        JsonElement exam = exams.getAsJsonObject(kind).get(String.valueOf(number(p, "id")));
        if (exam == null) {
            throw new Refused(1, "no such exam");
        }
        return exam;
    }

    private JsonObject symbol(Map<String, String> p) throws Refused {
        int id = number(p, "id");
        for (JsonElement s : phonetics.getAsJsonArray("symbols")) {
            if (s.getAsJsonObject().get("id").getAsInt() == id) {
                return s.getAsJsonObject();
            }
        }
        throw new Refused(1, "no such phonetic symbol");
    }

    private JsonElement practise(Map<String, String> p) throws Refused {
        JsonObject symbol = symbol(p);
        JsonArray list = new JsonArray();
        for (JsonElement w : symbol.getAsJsonArray("words")) {
            JsonObject bean = new JsonObject();
            String word = w.getAsJsonArray().get(0).getAsString();
            bean.addProperty("word", word);
            bean.add("phonetic", symbol.get("title"));
            bean.add("trans", w.getAsJsonArray().get(1));
            bean.addProperty("audio", audio(word, "en"));
            list.add(bean);
        }
        return list;
    }

    /** One sentence a day, in turn. */
    private JsonElement daily() {
        JsonArray daily = app.getAsJsonArray("daily");
        int at = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % daily.size();
        JsonObject bean = daily.get(at).getAsJsonObject().deepCopy();
        bean.addProperty("background_img", host + "media/image/daily-" + at + ".png");
        return bean;
    }

    // ---- feedback, users, orders

    private JsonElement feedback(Map<String, String> p, String orderNo) throws Refused {
        JsonObject feedback = new JsonObject();
        feedback.addProperty("content", require(p, "content"));
        feedback.addProperty("contact", p.getOrDefault("contact", ""));
        feedback.addProperty("order_no", orderNo);
        feedback.addProperty("time", System.currentTimeMillis());
        feedbacks.add(feedback);
        return new JsonPrimitive("received");
    }

    /** WeChat or QQ sign-in: the same open id is the same user; each sign-in gets a new token. */
    private synchronized JsonElement login(Map<String, String> p) throws Refused {
        require(p, "access_token");
        String openId = require(p, "login_type") + ":" + require(p, "openid");
        JsonObject user = usersByOpenId.get(openId);
        if (user == null) {
            user = new JsonObject();
            int uid = nextUid++;
            user.addProperty("uid", uid);
            user.addProperty("nickname", "User " + uid);
            user.addProperty("avatar", host + "media/image/avatar-" + uid + ".png");
            user.addProperty("vip_expire_time", 0L);
            user.addProperty("open_id", openId);
            usersByOpenId.put(openId, user);
        } else {
            usersByToken.remove(user.get("token").getAsString());
        }
        user.addProperty("token", UUID.randomUUID().toString());
        usersByToken.put(user.get("token").getAsString(), user);
        JsonObject bean = new JsonObject();
        bean.add("uid", user.get("uid"));
        bean.add("token", user.get("token"));
        return bean;
    }

    private JsonObject user(Map<String, String> p) throws Refused {
        JsonObject user = usersByToken.get(p.getOrDefault("token", ""));
        if (user == null) {
            throw new Refused(401, "not signed in");
        }
        return user;
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"uid", "nickname", "avatar", "vip_expire_time"}) {
            info.add(key, user.get(key));
        }
        return info;
    }

    private JsonElement cancel(Map<String, String> p) throws Refused {
        JsonObject user = user(p);
        usersByToken.remove(user.get("token").getAsString());
        usersByOpenId.remove(user.get("open_id").getAsString());
        return new JsonPrimitive("cancelled");
    }

    private JsonObject product(String pid) {
        for (JsonElement product : app.getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("pid").getAsString().equals(pid)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement products() {
        JsonObject response = new JsonObject();
        response.add("product_list", app.get("products"));
        return response;
    }

    /** A new unpaid order; payType 0 WeChat (signed request params), 1 Alipay (order string). */
    private synchronized JsonElement newOrder(Map<String, String> p, int payType) throws Refused {
        JsonObject user = user(p);
        JsonObject product = product(require(p, "pid"));
        if (product == null) {
            throw new Refused(1, "no such product");
        }
        long now = System.currentTimeMillis() / 1000;
        String orderNo = String.format("BX%d%04d", now, nextOrder++);
        JsonObject order = new JsonObject();
        order.addProperty("order_no", orderNo);
        order.add("pid", product.get("pid"));
        order.add("name", product.get("name"));
        order.add("price", product.get("price"));
        order.addProperty("pay_type", payType);
        order.addProperty("create_time", now);
        order.add("user", user.get("open_id"));
        orders.put(orderNo, order);
        JsonObject response = new JsonObject();
        response.addProperty("order_no", orderNo);
        if (payType == 0) {
            JsonObject params = new JsonObject();
            params.addProperty("appid", "stub-wechat-app");
            params.addProperty("partnerid", "stub-partner");
            params.addProperty("prepayid", "prepay-" + orderNo);
            params.addProperty("packageValue", "Sign=WXPay");
            params.addProperty("timestamp", String.valueOf(now));
            params.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            params.addProperty("sign", sha256(params.toString()));
            response.add("params", params);
        } else {
            String params = "out_trade_no=" + orderNo + "&total_amount=" + product.get("price").getAsString()
                    + "&subject=" + product.get("name").getAsString();
            response.addProperty("params", params + "&sign=" + sha256(params));
        }
        return response;
    }

    private JsonObject order(Map<String, String> p) throws Refused {
        JsonObject order = orders.get(require(p, "order_no"));
        if (order == null) {
            throw new Refused(1, "no such order");
        }
        return order;
    }

    private JsonObject orderBean(JsonObject order) {
        JsonObject bean = order.deepCopy();
        bean.remove("user");
        bean.addProperty("order_status", paid.contains(order.get("order_no").getAsString()) ? 1 : 0);
        return bean;
    }

    private JsonElement orderList(JsonObject user) {
        JsonArray list = new JsonArray();
        synchronized (orders) {
            for (JsonObject order : orders.values()) {
                if (order.get("user").equals(user.get("open_id"))) {
                    list.add(orderBean(order));
                }
            }
        }
        return list;
    }

    /** WeChat's OAuth reply for a sign-in code: the same code gives the same open id. */
    private JsonObject wechatToken(Map<String, String> p) {
        JsonObject token = new JsonObject();
        // WeChat's own endpoint also requires appid, secret and grant_type and accepts each code
        // only once; here only code is read, and a reused code gives the same tokens again.
        String code = p.get("code");
        if (code == null || code.isEmpty()) {
            token.addProperty("errcode", 40029);
            token.addProperty("errmsg", "invalid code");
            return token;
        }
        String hash = sha256(code);
        token.addProperty("access_token", "wx-" + hash.substring(0, 24));
        token.addProperty("expires_in", 7200);
        token.addProperty("refresh_token", "wxr-" + hash.substring(24, 48));
        token.addProperty("openid", "o" + hash.substring(48, 60));
        token.addProperty("scope", "snsapi_userinfo");
        return token;
    }

    // ---- HTTP

    private void media(HttpExchange exchange, String path) throws IOException {
        String file = path.substring(path.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        String name = dot > 0 ? file.substring(0, dot) : file;
        byte[] body;
        String type;
        if (path.startsWith("media/audio/") && file.endsWith(".wav")) {
            int millis = 800;
            if (name.startsWith("lesson-")) {
                JsonObject lesson = null;
                try {
                    lesson = lessonById.get(parse(name.substring(7)));
                } catch (Refused e) {
                    // not a lesson's sound: answered 404 below
                }
                millis = lesson == null ? 0 : lessonMillis(lesson);
            }
            body = millis > 0 ? Media.wav(name, millis) : null;
            type = "audio/wav";
        } else if (path.startsWith("media/image/") && file.endsWith(".png")) {
            body = Media.png(name);
            type = "image/png";
        } else if (path.startsWith("media/apk/") && file.endsWith(".apk")) {
            body = Media.apk(name);
            type = "application/vnd.android.package-archive";
        } else {
            body = null;
            type = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void send(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query's parameters and, for a form POST, the body's. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void decode(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String require(Map<String, String> p, String key) throws Refused {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Refused(1, key + " is required");
        }
        return value;
    }

    private static int number(Map<String, String> p, String key) throws Refused {
        return parse(require(p, key));
    }

    private static int parse(String value) throws Refused {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Refused(1, "not a number: " + value);
        }
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsString());
        }
        return list;
    }

    private static JsonArray pairs(JsonObject map, String keyName, String valueName) {
        JsonArray list = new JsonArray();
        if (map != null) {
            for (Map.Entry<String, JsonElement> e : map.entrySet()) {
                JsonObject pair = new JsonObject();
                pair.addProperty(keyName, e.getKey());
                pair.add(valueName, e.getValue());
                list.add(pair);
            }
        }
        return list;
    }

    private static JsonArray rows(JsonArray rows, String first, String second) {
        JsonArray list = new JsonArray();
        for (JsonElement r : rows) {
            JsonObject row = new JsonObject();
            row.add(first, r.getAsJsonArray().get(0));
            row.add(second, r.getAsJsonArray().get(1));
            list.add(row);
        }
        return list;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
