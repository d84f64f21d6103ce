package server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's data (read from book.json and site.json in the data directory) and the in-memory
 * state built from what the app sends. Part of the stand-in for the app's servers, for runs
 * and tests on this machine; not the vendor's server. Nothing is written to disk.
 */
final class Store {
    // ---- data file shapes (filled by Gson) ----
    static final class Book {
        int id, price, oldprice;
        String name, grade, group, summary, cover, detail, features;
    }

    static final class Word {
        int id, group, similar;
        String word, cn, ph, pos, ex, excn;
        transient Unit unit;
    }

    static final class Sentence {
        /** The textbook section, which is also the point-reading page, that the sentence is on. */
        int id, section = 1;
        String en, cn;
        double start, end;
    }

    static final class Exercise {
        int id, type;
        String question = "", content = "", answer = "", key = "", option = "", hint = "", extra = "";
        transient Unit unit;
    }

    static final class Song {
        int id;
        String name, sub, file, script;
        List<List<Object>> tracks = new ArrayList<List<Object>>();
    }

    static final class Lesson {
        /** free: 1 for a lesson anybody may watch. */
        int id, type, free;
        String name, sub, file, info, teacher;
        List<List<Object>> slides = new ArrayList<List<Object>>();
    }

    static final class Pattern {
        int id;
        String en, cn, notes;
    }

    static final class Note {
        String title, html;
    }

    static final class Section {
        int id;
        String name, cn;
        List<List<Object>> lines = new ArrayList<List<Object>>();
    }

    static final class Unit {
        /** free: 0 for a unit to buy, else how many of its songs/videos are free. */
        int id, free;
        String name, title, cn, audio;
        List<Word> words = new ArrayList<Word>();
        List<Sentence> sentences = new ArrayList<Sentence>();
        List<Exercise> exercises = new ArrayList<Exercise>();
        List<Song> songs = new ArrayList<Song>();
        List<Lesson> lessons = new ArrayList<Lesson>();
        List<Pattern> patterns = new ArrayList<Pattern>();
        List<Note> notes = new ArrayList<Note>();
        List<Section> sections = new ArrayList<Section>();
    }

    static final class BookFile {
        Book book;
        List<Unit> units = new ArrayList<Unit>();
    }

    static final class Similar {
        int id;
        String words, text;
    }

    static final class MarketApp {
        String packageName, icon, title, summary, file;
        int size;
    }

    static final class App {
        int versionCode;
        String versionName, notes, file;
    }

    static final class Contact {
        String wechat, image, email;
    }

    static final class Site {
        List<List<String>> booktypes = new ArrayList<List<String>>();
        App app;
        Contact contact;
        int[] games = new int[0];
        Map<String, String> settings = new LinkedHashMap<String, String>();
        List<List<Object>> adverts = new ArrayList<List<Object>>();
        List<String> firstFiles = new ArrayList<String>();
        List<List<Object>> letters = new ArrayList<List<Object>>();
        List<Similar> similar = new ArrayList<Similar>();
        List<Word> dict = new ArrayList<Word>();
        /** The translator's own words, which the app's dictionary doesn't hold. */
        List<Word> translator = new ArrayList<Word>();
        List<MarketApp> market = new ArrayList<MarketApp>();
        Map<String, String> html = new HashMap<String, String>();
    }

    final Book book;
    final List<Unit> units;
    final Site site;
    final Map<Integer, Unit> unitById = new LinkedHashMap<Integer, Unit>();
    final Map<Integer, Word> wordById = new LinkedHashMap<Integer, Word>();
    final Map<Integer, Sentence> sentenceById = new HashMap<Integer, Sentence>();
    final Map<Integer, Exercise> exerciseById = new LinkedHashMap<Integer, Exercise>();
    final Map<Integer, Song> songById = new LinkedHashMap<Integer, Song>();
    final File dataDir;

    Store(File dataDir) throws IOException {
        this.dataDir = dataDir;
        Gson gson = new Gson();
        BookFile bf = gson.fromJson(read(new File(dataDir, "book.json")), BookFile.class);
        site = gson.fromJson(read(new File(dataDir, "site.json")), Site.class);
        book = bf.book;
        units = bf.units;
        for (Unit u : units) {
            unitById.put(u.id, u);
            for (Word w : u.words) {
                w.unit = u;
                wordById.put(w.id, w);
            }
            for (Sentence s : u.sentences) {
                sentenceById.put(s.id, s);
            }
            for (Exercise e : u.exercises) {
                e.unit = u;
                exerciseById.put(e.id, e);
            }
            for (Song g : u.songs) {
                songById.put(g.id, g);
            }
        }
        for (Word w : site.dict) {
            wordById.put(w.id, w);
        }
    }

    private static Reader read(File f) throws IOException {
        return new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8);
    }

    Unit unit(String id) {
        return unitById.get(Api.toInt(id, 0));
    }

    /** All words of the book, in unit order (dictionary extras excluded). */
    List<Word> bookWords() {
        List<Word> all = new ArrayList<Word>();
        for (Unit u : units) {
            all.addAll(u.words);
        }
        return all;
    }

    /** A word found by its English spelling or its Chinese meaning, or null. */
    Word findWord(String text) {
        return findWord(text, wordById.values());
    }

    /** A word of the translator's own, else of the book and dictionary, or null. */
    Word translatorWord(String text) {
        Word w = findWord(text, site.translator);
        return w != null ? w : findWord(text);
    }

    private static Word findWord(String text, Collection<Word> words) {
        String t = text == null ? "" : text.trim();
        for (Word w : words) {
            if (w.word.equalsIgnoreCase(t) || w.word.equalsIgnoreCase(t.replaceAll("s$", ""))) {
                return w;
            }
        }
        for (Word w : words) {
            if (!t.isEmpty() && (w.cn.equals(t) || w.cn.replace("的", "").equals(t))) {
                return w;
            }
        }
        return null;
    }

    // ---- state: what the app sent, per user id ----

    static final class User {
        int id, index;
        String unionuuid = "", deviceid = "", lastDevice = "", nickname = "", marketid = "";
        int logins;
    }

    static final class ExerResult {
        int exerIndex, score5, score100, times;
        String answer = "";
    }

    static final class UnitScore {
        int score, usetimes;
        String rightrate = "0.0%";
    }

    static final class GameResult {
        int times, rate;
    }

    static final class Order {
        String tradeNo, kind, bookid, price;
        int userid;
        long created;
    }

    final Map<String, User> usersByUuid = new HashMap<String, User>();
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<Integer, LinkedHashSet<Integer>> wordBook = new HashMap<Integer, LinkedHashSet<Integer>>();
    final Map<Integer, Map<Integer, Integer>> wordLevels = new HashMap<Integer, Map<Integer, Integer>>();
    final Map<Integer, Map<Integer, int[]>> wordScores = new HashMap<Integer, Map<Integer, int[]>>();
    final Map<String, List<Integer>> exerSessions = new HashMap<String, List<Integer>>();
    final Map<String, ExerResult> exerResults = new HashMap<String, ExerResult>();
    final Map<Integer, LinkedHashSet<Integer>> wrongBook = new HashMap<Integer, LinkedHashSet<Integer>>();
    final Map<String, UnitScore> unitScores = new HashMap<String, UnitScore>();
    final Map<Integer, LinkedHashMap<Integer, Long>> favourites = new HashMap<Integer, LinkedHashMap<Integer, Long>>();
    final Map<Integer, LinkedHashSet<Integer>> pagesDone = new HashMap<Integer, LinkedHashSet<Integer>>();
    final Map<String, GameResult> games = new HashMap<String, GameResult>();
    final Map<String, Integer> serviceCodes = new HashMap<String, Integer>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final Map<Integer, Integer> videoViews = new HashMap<Integer, Integer>();
    final Map<Integer, Integer> lastDictWord = new HashMap<Integer, Integer>();
    int nextUserId = 1001;
    int nextOrder = 1;

    static <K, V> V get(Map<K, V> map, K key, V fresh) {
        V v = map.get(key);
        if (v == null) {
            v = fresh;
            map.put(key, v);
        }
        return v;
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null && id > 0) {
            u = new User();
            u.id = id;
            users.put(id, u);
            if (id >= nextUserId) {
                nextUserId = id + 1;
            }
        }
        return u;
    }

    int level(int userid, int wordId) {
        Integer l = get(wordLevels, userid, new HashMap<Integer, Integer>()).get(wordId);
        return l == null ? 0 : l;
    }
}
