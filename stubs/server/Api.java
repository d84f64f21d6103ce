package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import server.StandInServer.Reply;
import server.StandInServer.Req;
import server.Store.Exercise;
import server.Store.Sentence;
import server.Store.Unit;
import server.Store.Word;

/**
 * The stand-in's endpoints, chosen by URL path. Most replies use the app's envelope
 * [status, message, funcid, nonce, payload]: status 0 with message "OK" on success, the request's
 * funcid and nonce echoed, and the payload read by position by the screen named above each
 * handler. Part of the stand-in for the app's
 * servers, for runs and tests on this machine; not the vendor's server.
 */
final class Api {
    private final Store db;
    private final StandInServer server;
    private final Map<String, byte[]> mediaCache = new ConcurrentHashMap<String, byte[]>();
    /** The update package: the stand-in has no build of the app, so it serves placeholder bytes. */
    private final byte[] updatePackage = new byte[4096];

    Api(Store db, StandInServer server) {
        this.db = db;
        this.server = server;
        new Random(db.site.app.versionCode).nextBytes(updatePackage);
    }

    // ---- small helpers ----

    static int toInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static JsonArray a(Object... xs) {
        JsonArray r = new JsonArray();
        for (Object x : xs) {
            r.add(el(x));
        }
        return r;
    }

    static JsonElement el(Object x) {
        if (x == null) {
            return JsonNull.INSTANCE;
        }
        if (x instanceof JsonElement) {
            return (JsonElement) x;
        }
        if (x instanceof Number) {
            return new JsonPrimitive((Number) x);
        }
        if (x instanceof Boolean) {
            return new JsonPrimitive((Boolean) x);
        }
        return new JsonPrimitive(String.valueOf(x));
    }

    /** [0, "OK", funcid, nonce, payload] */
    static Reply ok(Req r, int funcid, JsonElement payload) {
        return envelope(r, funcid, "OK", payload);
    }

    static Reply envelope(Req r, int funcid, String msg, JsonElement payload) {
        return Reply.json(a(0, msg, r.i("funcid", funcid), r.p("nonce"), payload).toString());
    }

    /** [status, message]: a refusal or error; screens show the message. */
    static Reply fail(int status, String msg) {
        return Reply.json(a(status, msg).toString());
    }

    String media(String name) {
        return server.url() + "/media/" + name;
    }

    /** Video URLs carry a query: the app appends "&filename=..." for its local proxy. */
    String video(String name, int id) {
        return media(name) + "?id=" + id;
    }

    static String join(String sep, List<String> parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) {
            if (b.length() > 0) {
                b.append(sep);
            }
            b.append(p);
        }
        return b.toString();
    }

    /** "(1,2,5)" to a list of ints. */
    static List<Integer> idList(String s) {
        List<Integer> r = new ArrayList<Integer>();
        for (String p : s.replaceAll("[()\\s]", "").split(",")) {
            if (!p.isEmpty()) {
                r.add(toInt(p, Integer.MIN_VALUE));
            }
        }
        return r;
    }

    static double num(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
    }

    // ---- routing ----

    Reply dispatch(Req r) {
        String path = r.path.replaceAll("/+$", "");
        if (path.startsWith("/media/")) {
            return serveMedia(path.substring(7), r);
        }
        String p = path.toLowerCase(Locale.ROOT).replaceFirst("^/v3(?=/)", "");
        synchronized (db) {
            switch (p) {
                case "/serve/userlogin3": return userLogin(r);
                case "/serve/saveuserinfo": return saveUserInfo(r);
                case "/serve/appinfo": return appInfo(r);
                case "/ufiles/maxversion": return maxVersion(r);
                case "/ufiles/downloadmax": return downloadMax(r);
                case "/ufiles/download": return download(r);
                case "/serve/gethwkey": return hwKey(r);
                case "/serve/getlastdevice2": return lastDevice(r);
                case "/bookdata/getbooktype": return bookTypes(r);
                case "/bookdata/getbooklist": return bookList(r);
                case "/bookdata/bookinfo2": return bookInfo(r);
                case "/bookdata/bookdetail": return bookDetail(r);
                case "/bookdata/allunit": return allUnits(r);
                case "/bookdata/smallunit": return smallUnits(r);
                case "/bookdata/unitpages": return unitPages(r);
                case "/bookdata/unitmp3": return unitMp3(r);
                case "/bookdata/wordlist3": return wordList3(r);
                case "/bookdata/wordlist": return wordList(r);
                case "/bookdata/simplewords": return simpleWords(r);
                case "/bookdata/wordsimilar": return wordSimilar(r);
                case "/bookdata/wordgroup": return wordGroup(r);
                case "/worddata/wordvideolist": return wordVideoList(r);
                case "/bookdata/dictationword": return dictationWords(r);
                case "/diandu2/dictationtext": return dictationText(r);
                case "/exerdata/exerlist": return exerList(r);
                case "/exerdata/exerinit": return exerInit(r);
                case "/exerdata/getlastexer": return lastExer(r);
                case "/exerdata/submitexer": return submitExer(r);
                case "/exerdata/submitexerunit": return submitExerUnit(r);
                case "/exerdata/unitscore": return unitScore(r);
                case "/exerdata/addexercise": return addExercise(r);
                case "/exerdata/getexerbook": return exerBook(r);
                case "/wordbook/addword": return addWord(r);
                case "/wordbook/getwordbook": return wordBook(r);
                case "/userdata/submitword": return submitWord(r);
                case "/bookdata/xbnotes": return notes(r);
                case "/lesson/lessonlist2": return lessonList(r);
                case "/lesson/slide": return slides(r);
                case "/lesson/slideexer": return slideExer(r);
                case "/lesson/patternlist": return patterns(r);
                case "/lesson/videolist": return videoList(r);
                case "/lesson/videotrack": return videoTrack(r);
                case "/lesson/findsong": return findSong(r);
                case "/userdata/videobook": return videoBook(r);
                case "/userdata/addvideo": return addVideo(r);
                case "/game/gamepara": return ok(r, 121, a(toJson(db.site.games)));
                case "/game/gameunit": return gameUnits(r);
                case "/game/gamelink": return gameLink(r);
                case "/game/gamecross": return gameCross(r);
                case "/game/gamelinkfinish": return gameFinish(r);
                case "/abdc/abdcwords": return abdcWords(r);
                case "/abdc/setwordlevel": return setWordLevel(r);
                case "/diandu2/getddsection": return sections(r);
                case "/diandu2/getdialog": return dialog(r);
                case "/userdata/ddpagedone": return pageDone(r);
                case "/bookdata/sentancelist2": return sentenceList(r);
                case "/ufiles2/newdict": return newDict(r);
                case "/picturedict/dicttranslate": return dictTranslate(r);
                case "/dictionary/lookup": return Translator.lookup(db, r);
                case "/dictionary/examples": return Translator.examples(db, r);
                case "/ufiles2/translatetext": return Translator.text(db, r);
                case "/ufiles2/translateimg": return Translator.image(r);
                case "/ufiles2/translateaudio": return Translator.audio(r);
                case "/ufiles/marketapp": return market(r);
                case "/ufiles/gethtml": return html(r);
                case "/ufiles/getqcode2": return contact(r);
                case "/serve/servicecode": return serviceCode(r);
                case "/ufiles/wxlink":
                case "/s/share":
                case "/app-download": return page("示例英语", "这是本地替身服务器的分享/下载页面，本机上没有可下载的安装包。");
                case "/wxpay/qrcode": return fail(1, "替身服务器不提供微信登录。");
                case "/alipay/alireqpay":
                case "/wxpay/wxreqpay":
                case "/wxpay/getpaycode":
                case "/alipay/getpaycode": return payRequest(r, p);
                case "/serve/orderlist": return ok(r, 7, new JsonArray()); // goBuy 7: paid orders, never any
                case "/wxpay/querypay":
                case "/alipay/querypay": return payQuery(r, p);
                case "/wxpay/findpay": return fail(1, "未找到您的付费信息。");
                case "/ufiles/audioscore": return Scoring.score(r);
                default: return notFound(path);
            }
        }
    }

    static Reply notFound(String path) {
        Reply x = fail(404, "stand-in server has no endpoint " + path);
        x.status = 404;
        return x;
    }

    static JsonArray toJson(int[] xs) {
        JsonArray r = new JsonArray();
        for (int x : xs) {
            r.add(x);
        }
        return r;
    }

    // ---- media ----

    /** Files from <data>/media when present, else generated: .wav tone, .png colour, .mp4 clip. */
    private Reply serveMedia(String name, Req r) {
        if (!name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".")) {
            return notFound(name);
        }
        byte[] data = mediaCache.get(name);
        if (data == null) {
            File f = new File(new File(db.dataDir, "media"), name);
            try {
                data = f.isFile() ? Files.readAllBytes(f.toPath()) : Media.forName(name);
            } catch (IOException e) {
                data = null;
            }
            if (data == null && name.endsWith(".bin")) {
                data = new byte[2048];
                new Random(name.hashCode()).nextBytes(data);
            }
            if (data == null) {
                return notFound(name);
            }
            mediaCache.put(name, data);
        }
        String n = name.toLowerCase(Locale.ROOT);
        String type = n.endsWith(".wav") || n.endsWith(".mp3") ? "audio/wav" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        String range = r.headers.get("range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ab = range.substring(6).split("-", -1);
            int from = toInt(ab[0], 0);
            int to = ab.length > 1 && !ab[1].isEmpty() ? Math.min(toInt(ab[1], data.length - 1), data.length - 1) : data.length - 1;
            if (from <= to && from < data.length) {
                byte[] part = new byte[to - from + 1];
                System.arraycopy(data, from, part, 0, part.length);
                Reply x = Reply.bytes(part, type);
                x.status = 206;
                x.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                x.headers.put("Accept-Ranges", "bytes");
                return x;
            }
        }
        Reply x = Reply.bytes(data, type);
        x.headers.put("Accept-Ranges", "bytes");
        return x;
    }

    static Reply page(String title, String text) {
        return Reply.bytes(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // ---- account, app and device ----

    // payload [userid, userindex, nickname, mode 0, updateFile ("" when nothing newer), latestVersionCode, latestVersionName, activated 0, expiry "",
    //          login count, settings {key: value}, adverts [[index, file, title, url]], first files [[name, url]]] (SplashActivity 1)
    private Reply userLogin(Req r) {
        String uuid = r.p("unionuuid");
        Store.User u = uuid.isEmpty() ? null : db.usersByUuid.get(uuid);
        if (u == null) {
            u = db.user(r.i("userid", 0) > 0 && db.users.containsKey(r.i("userid", 0)) ? r.i("userid", 0) : db.nextUserId);
            u.unionuuid = uuid;
            u.index = r.i("userindex", 0);
            if (!uuid.isEmpty()) {
                db.usersByUuid.put(uuid, u);
            }
        }
        u.lastDevice = uuid;
        u.marketid = r.p("marketid");
        u.logins++;
        Store.App app = db.site.app;
        JsonObject settings = new JsonObject();
        for (Map.Entry<String, String> e : db.site.settings.entrySet()) {
            settings.addProperty(e.getKey(), e.getValue());
        }
        JsonArray adverts = new JsonArray();
        for (List<Object> ad : db.site.adverts) {
            adverts.add(a(ad.get(0), ad.get(1), ad.get(2), media(String.valueOf(ad.get(1)))));
        }
        JsonArray files = new JsonArray();
        for (String f : db.site.firstFiles) {
            files.add(a(f, media(f)));
        }
        return ok(r, 1, a(u.id, u.index, u.nickname, 0, updateFile(r), app.versionCode, app.versionName, 0, "",
                u.logins, settings, adverts, files));
    }

    // payload [userid, userindex] (utilitis/ClickListener kind 2, pid 151: compares [0] with expectedCode, saves [1] as UserIndex)
    private Reply saveUserInfo(Req r) {
        Store.User u = db.user(r.i("userid", 0));
        if (u == null) {
            return fail(1, "没有这个用户。");
        }
        u.deviceid = r.p("deviceid");
        if (!r.p("nickname").isEmpty()) {
            u.nickname = r.p("nickname");
        }
        if (r.params.containsKey("userindex")) {
            u.index = r.i("userindex", u.index);
        }
        return ok(r, 151, a(u.id, u.index));
    }

    // payload [appid, versionCode, versionName, notes, downloadUrl] (no caller in the sources)
    private Reply appInfo(Req r) {
        Store.App app = db.site.app;
        return ok(r, 0, a("com.cysaren.xxword", app.versionCode, app.versionName, app.notes, server.url() + "/v3/Ufiles/downloadmax"));
    }

    /**
     * The data's update file when its versionCode is newer than the app's: the innerversion the
     * app sends (10100500), else its appversion (101005) with the two digits innerversion adds.
     */
    private String updateFile(Req r) {
        Store.App app = db.site.app;
        int sent = r.params.containsKey("innerversion") ? r.i("innerversion", 0) : r.i("appversion", 0) * 100;
        return app.versionCode > sent ? app.file : "";
    }

    // payload [latestVersionCode, versionName, file ("" when nothing newer), notes, size] (sysInfo.onServerResponse 90 after DeviceHelper kind 3)
    private Reply maxVersion(Req r) {
        Store.App app = db.site.app;
        String file = updateFile(r);
        return ok(r, 90, a(app.versionCode, app.versionName, file, app.notes, file.isEmpty() ? 0 : updatePackage.length));
    }

    private Reply updatePackage() {
        return Reply.bytes(updatePackage, "application/vnd.android.package-archive");
    }

    // the update package when newer than the app, else an HTML page, opened in the browser by UpdateDownloadListener
    private Reply downloadMax(Req r) {
        return updateFile(r).isEmpty() ? page("没有更新", db.site.app.notes + " 当前版本 " + db.site.app.versionName + "。")
                : updatePackage();
    }

    // the named file from <data>/files, or the update package, else 404 (Downloader in CallbackHolder.startSplashDownload, sysInfo)
    private Reply download(Req r) {
        String name = r.p("filename");
        if (name.equals(db.site.app.file)) {
            return updatePackage();
        }
        File f = new File(new File(db.dataDir, "files"), name);
        if (name.matches("[A-Za-z0-9_.-]+") && f.isFile()) {
            try {
                return Reply.bytes(Files.readAllBytes(f.toPath()), "application/octet-stream");
            } catch (IOException e) {
                return notFound(name);
            }
        }
        return notFound("/v3/Ufiles/download?filename=" + name);
    }

    // payload ["", "", "", "", ""]: always refused, no key (MainActivity.handleServerResponse 52: keyReady stays false)
    private Reply hwKey(Req r) {
        return envelope(r, 52, "no key on the stand-in server", a("", "", "", "", ""));
    }

    // payload [userid, 1 (same device), 0 (not activated)]: never grants (utilitis/ClickListener pid 152 reads [0],[1])
    private Reply lastDevice(Req r) {
        return envelope(r, 152, "not activated", a(r.i("userid", 0), 1, 0));
    }

    // ---- books and units ----

    // rows [group, bookname] (selectBook.onDataReceived 61)
    private Reply bookTypes(Req r) {
        JsonArray rows = new JsonArray();
        for (List<String> t : db.site.booktypes) {
            rows.add(a(t.get(0), t.get(1)));
        }
        return ok(r, 61, rows);
    }

    // rows [bookid, coverName, coverUrl, coverFile, coverUrl, title, price in cents]; nonce echoed as the tag (selectBook.onServerResponse 62, BookGameAdapter mode 0)
    private Reply bookList(Req r) {
        Store.Book b = db.book;
        JsonArray rows = new JsonArray();
        String name = r.p("bookname");
        if (name.isEmpty() || name.equals(b.grade) || name.equals(b.name)) {
            rows.add(a(b.id, b.cover, media(b.cover), b.cover, media(b.cover), b.name, b.price));
        }
        return ok(r, 62, rows);
    }

    // 34 values read by index: 0 words,1 bookid,3 textbook,5 notes,6 lessons,8 patterns,10 dialogs,11 exercises,12 units,17 letters,20 word dictation,21 chunk,22 name,23 grade,24 cover file,25 cover url,33 expired (Advert.handleServerResponse 55)
    private Reply bookInfo(Req r) {
        Store.Book b = db.book;
        Object[] v = new Object[34];
        java.util.Arrays.fill(v, 0);
        v[0] = 1;
        v[1] = b.id;
        v[3] = 1;
        v[5] = 1;
        v[6] = 1;
        v[8] = 1;
        v[10] = 1;
        v[11] = 1;
        v[12] = db.units.size();
        v[17] = db.site.letters.isEmpty() ? 0 : 1;
        v[20] = 1;
        v[21] = 3;
        v[22] = b.name;
        v[23] = b.grade;
        v[24] = b.cover;
        v[25] = media(b.cover);
        return ok(r, 55, a(v));
    }

    // [1, oldPrice, price, detailHtml, featuresCRLF, payMoney -1 (nothing paid), "", ""] (goBuy.onResponse 5)
    private Reply bookDetail(Req r) {
        Store.Book b = db.book;
        return ok(r, 5, a(1, b.oldprice, b.price, b.detail, b.features, -1, "", ""));
    }

    // objects with BookInfo$UnitInfo field names, read by Gson (HomeFragment, exerUnit, WordUnit, DianduUnit, ... onRequestResult 100)
    private Reply allUnits(Req r) {
        int user = r.i("userid", 0);
        JsonArray rows = new JsonArray();
        Map<Integer, int[]> scores = Store.get(db.wordScores, user, new HashMap<Integer, int[]>());
        LinkedHashSet<Integer> done = Store.get(db.pagesDone, user, new LinkedHashSet<Integer>());
        for (Unit u : db.units) {
            int lock = u.free > 0 ? 1 : 2;
            JsonObject o = new JsonObject();
            o.addProperty("_id", u.id);
            o.addProperty("unitname", u.name);
            o.addProperty("unittitle", u.title);
            o.addProperty("namecn", u.cn);
            o.addProperty("unittext", u.sentences.isEmpty() ? "" : u.sentences.get(0).en);
            o.addProperty("photo", "unit" + u.id + ".png");
            o.addProperty("photourl", media("unit" + u.id + ".png"));
            o.addProperty("wordcount", u.words.size());
            o.addProperty("videocount", u.songs.size());
            o.addProperty("firstclassname", u.lessons.isEmpty() ? "" : u.lessons.get(0).name);
            o.addProperty("freecount", u.free);
            o.addProperty("page_start", 1);
            int pages = pages(u);
            o.addProperty("page_end", pages);
            o.addProperty("hassection", u.sections.isEmpty() ? 0 : 1);
            for (String f : new String[]{"is_word", "is_word2", "is_text", "is_exercise", "is_diandu", "is_diandu2", "is_pz",
                    "is_notes", "is_lesson", "is_video", "is_hb", "is_song", "is_pattern"}) {
                o.addProperty(f, lock);
            }
            o.addProperty("unittype", 0);
            int doneWords = 0, read = 0, write = 0;
            for (Word w : u.words) {
                int[] s = scores.get(w.id);
                if (s != null) {
                    doneWords++;
                    read += s[0];
                    write += s[1];
                }
            }
            o.addProperty("donecount", doneWords);
            o.addProperty("readscore", doneWords == 0 ? 0 : read / doneWords);
            o.addProperty("writescore", doneWords == 0 ? 0 : write / doneWords);
            Store.UnitScore us = db.unitScores.get(user + ":" + u.id);
            o.addProperty("usescore", us == null ? 0 : us.score);
            o.addProperty("dddone", done.contains(pageId(u, pages)) ? 1 : 0);
            int[] levels = new int[6];
            for (Word w : u.words) {
                levels[db.level(user, w.id)]++;
            }
            o.addProperty("level1word", levels[1]);
            o.addProperty("level2word", levels[3]);
            o.addProperty("level3word", levels[5]);
            rows.add(o);
        }
        return ok(r, 100, rows);
    }

    // rows [unitid, nameEN, nameCN, title, index, hasVideo 1 free/2 locked] plus a closing "all" row, which rhymeHome drops (rhymeHome.onRequestResult 120);
    // for the letters book 509: rows [letterid, letter, iconName, iconUrl, 1 free (first three)/2 locked] (letter/LetterUnit.onServerResponse 120)
    private Reply smallUnits(Req r) {
        JsonArray rows = new JsonArray();
        if (r.p("bookid").equals("509")) {
            for (List<Object> l : db.site.letters) {
                int id = (int) num(l.get(0));
                rows.add(a(id, l.get(1), "letter" + id + ".png", media("letter" + id + ".png"), id <= 3 ? 1 : 2));
            }
            return ok(r, 120, rows);
        }
        int i = 0;
        for (Unit u : db.units) {
            if (!u.songs.isEmpty()) {
                rows.add(a(u.id, u.name, u.cn, u.title, ++i, u.free > 0 ? 1 : 2));
            }
        }
        rows.add(a(0, "All", "全部", "", ++i, 1));
        return ok(r, 120, rows);
    }

    static int pageId(Unit u, int page) {
        return u.id * 10 + page;
    }

    /** The unit's point-reading pages: one a textbook section. */
    static int pages(Unit u) {
        int n = 1;
        for (Sentence s : u.sentences) {
            n = Math.max(n, s.section);
        }
        return n;
    }

    // a row a page [pageId, pageNo, imageName, imageUrl, done, hotspots[[start,end,cn,left,right,top,bottom,en,mp3,scored 1,en]]]; [[-1]] for an unknown unit (dianduPagesFragment.onResponse 153)
    private Reply unitPages(Req r) {
        Unit u = db.unit(r.p("unitid"));
        if (u == null) {
            return ok(r, 153, a(a(-1)));
        }
        JsonArray rows = new JsonArray();
        LinkedHashSet<Integer> done = Store.get(db.pagesDone, r.i("userid", 0), new LinkedHashSet<Integer>());
        for (int page = 1, pages = pages(u); page <= pages; page++) {
            JsonArray spots = new JsonArray();
            int i = 0;
            for (Sentence s : u.sentences) {
                if (s.section == page) {
                    double top = Math.round((0.08 + i++ * 0.2) * 100) / 100.0;
                    spots.add(a(s.start, s.end, s.cn, 0.08, 0.92, top, Math.round((top + 0.16) * 100) / 100.0, s.en, u.audio, 1, s.en));
                }
            }
            String img = "page" + u.id + "_" + page + ".png";
            rows.add(a(pageId(u, page), page, img, media(img), done.contains(pageId(u, page)) ? 1 : 0, spots));
        }
        return ok(r, 153, rows);
    }

    // rows [mp3Name, mp3Url] (dianduPagesFragment.onResponse 154)
    private Reply unitMp3(Req r) {
        Unit u = db.unit(r.p("unitid"));
        return ok(r, 154, u == null ? a(a("-1", "")) : a(a(u.audio, media(u.audio))));
    }

    /** Words of a unit; a number 1..26 that is not a unit id picks the book's words starting with that letter. */
    private List<Word> wordsFor(String unitid) {
        Unit u = db.unit(unitid);
        if (u != null) {
            return u.words;
        }
        int letter = toInt(unitid, 0);
        List<Word> r = new ArrayList<Word>();
        if (letter >= 1 && letter <= 26) {
            for (Word w : db.wordById.values()) {
                if (Character.toLowerCase(w.word.charAt(0)) == 'a' + letter - 1) {
                    r.add(w);
                }
            }
        }
        return r;
    }

    // rows of 44: [wordid, word, cn, phonetic, audio, audioUrl, exAudio, exAudioUrl, video, videoUrl, image, imageUrl, "", "",
    // 14 antonyms, 15 synonyms, 16 derived, 17 collocation, 18 "example##exampleCn", 19 exAudio, 20 exAudioUrl, 21 spelling,
    // 22 usage, ..., 28 "##" group entries (see wordGroup), 29 similarId, 30 groupId, 33..40 the user's best scores
    // [read, readStars, write, writeStars, ex1Stars, ex1, ex2Stars, ex2] (tenths; stars 0-5), 42 exercises:
    // [wordid, 1, exampleCn, "stem ___^hint", "option\r\n...", "", answerIndex, image, imageUrl, "", pos] or
    // [wordid, 2, exampleCn, "word^cn", "image\r\n...", "url\r\n...", "answerIndex^", audio, audioUrl, "", pos]]
    // (word/WordList.onServerResponse 110, letter/LetterWords 110)
    private Reply wordList3(Req r) {
        List<Integer> types = idList(r.p("type").isEmpty() ? "(1,2)" : r.p("type"));
        int count = r.i("count", 2);
        Map<Integer, int[]> scores = Store.get(db.wordScores, r.i("userid", 0), new HashMap<Integer, int[]>());
        JsonArray rows = new JsonArray();
        List<Word> words = wordsFor(r.p("unitid"));
        for (int n = 0; n < words.size(); n++) {
            Word w = words.get(n);
            Object[] v = new Object[44];
            java.util.Arrays.fill(v, "");
            putWord(v, 0, w);
            for (int k : new int[]{31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41}) {
                v[k] = 0;
            }
            int[] s = scores.get(w.id);
            if (s != null) {
                v[33] = s[0];
                v[34] = readStars(s[0]);
                v[35] = s[1];
                v[36] = stars(s[1]);
                v[37] = stars(s[2]);
                v[38] = s[2];
                v[39] = stars(s[3]);
                v[40] = s[3];
            }
            Word o1 = words.get((n + 1) % words.size()), o2 = words.get((n + 2) % words.size());
            int right = w.id % 3;
            List<Word> opts = new ArrayList<Word>(java.util.Arrays.asList(o1, o2));
            opts.add(Math.min(right, opts.size()), w);
            List<String> optWords = new ArrayList<String>(), optImages = new ArrayList<String>(), optUrls = new ArrayList<String>();
            for (Word o : opts) {
                optWords.add(o.word);
                optImages.add("w" + o.id + ".png");
                optUrls.add(media("w" + o.id + ".png"));
            }
            JsonArray entries = new JsonArray();
            String img = "w" + w.id + ".png";
            int at = w.ex.toLowerCase(Locale.ROOT).indexOf(w.word.toLowerCase(Locale.ROOT));
            if (types.contains(1) && entries.size() < count && at >= 0 && words.size() >= 3) {
                String stem = w.ex.substring(0, at) + "___" + w.ex.substring(at + w.word.length()) + "^" + w.excn;
                entries.add(a(w.id, 1, w.excn, stem, join("\r\n", optWords), "", String.valueOf(opts.indexOf(w)), img, media(img), "", w.pos));
            }
            if (types.contains(2) && entries.size() < count && words.size() >= 3) {
                entries.add(a(w.id, 2, w.excn, w.word + "^" + w.cn, join("\r\n", optImages), join("\r\n", optUrls),
                        opts.indexOf(w) + "^", "w" + w.id + ".wav", media("w" + w.id + ".wav"), "", w.pos));
            }
            v[42] = entries;
            rows.add(a(v));
        }
        return ok(r, 110, rows);
    }

    /**
     * The word's columns that wordlist3 rows and word book rows share, from column {@code at}:
     * [wordid, word, cn, phonetic, audio, audioUrl, exAudio, exAudioUrl, video, videoUrl, image,
     * imageUrl, ..., 17 example, 18 "example##exampleCn", 19 exAudio, 20 exAudioUrl, 22 pos,
     * 28 "##" group entries, 29 similarId, 30 groupId] (numbers counted from {@code at}).
     */
    private void putWord(Object[] v, int at, Word w) {
        v[at] = w.id;
        v[at + 1] = w.word;
        v[at + 2] = w.cn;
        v[at + 3] = w.ph;
        v[at + 4] = "w" + w.id + ".wav";
        v[at + 5] = media("w" + w.id + ".wav");
        v[at + 6] = "x" + w.id + ".wav";
        v[at + 7] = media("x" + w.id + ".wav");
        v[at + 8] = "wv" + w.id + "_3s.mp4";
        v[at + 9] = video("wv" + w.id + "_3s.mp4", w.id);
        v[at + 10] = "w" + w.id + ".png";
        v[at + 11] = media("w" + w.id + ".png");
        v[at + 17] = w.ex;
        v[at + 18] = w.ex + "##" + w.excn;
        v[at + 19] = "x" + w.id + ".wav";
        v[at + 20] = media("x" + w.id + ".wav");
        v[at + 22] = w.pos;
        List<String> group = new ArrayList<String>();
        for (Word g : db.bookWords()) {
            if (w.group > 0 && g.group == w.group) {
                group.add(g.word + " " + g.cn);
            }
        }
        v[at + 28] = join("##", group);
        v[at + 29] = w.similar;
        v[at + 30] = w.group;
    }

    /** Stars (0-5) of a score in tenths, as the app rates spelling and exercise answers (AppHelper.getRatingLevel). */
    static int stars(int tenths) {
        double s = tenths / 10.0;
        return s > 89.999 ? 5 : s > 79.999 ? 4 : s > 59.999 ? 3 : s > 49.999 ? 2 : s > 29.999 ? 1 : 0;
    }

    /** Stars of a reading score in tenths, as Scoring levels a recording. */
    static int readStars(int tenths) {
        double s = tenths / 10.0;
        return s <= 0 ? 0 : s >= 90 ? 5 : s >= 80 ? 4 : s >= 65 ? 3 : s >= 40 ? 2 : 1;
    }

    // rows of 28: [id, word, phonetic, cn, audio, url, exAudio, url, "", "", image, imageUrl, example, exampleCn, sentence, sentenceCn, "", "", "", level, 30, -1, 30, 0, unitid, 1, order, groupId]; [[-1]] for an unknown unit (danci/WordsFragment.onHttpResult 25)
    private Reply wordList(Req r) {
        Unit u = db.unit(r.p("unitid"));
        if (u == null) {
            return ok(r, 25, a(a(-1)));
        }
        Map<Integer, int[]> scores = Store.get(db.wordScores, r.i("userid", 0), new HashMap<Integer, int[]>());
        JsonArray rows = new JsonArray();
        int i = 0;
        for (Word w : u.words) {
            Sentence s = sentenceWith(u, w.word);
            rows.add(a(w.id, w.word, w.ph, w.cn, "w" + w.id + ".wav", media("w" + w.id + ".wav"), "x" + w.id + ".wav",
                    media("x" + w.id + ".wav"), "", "", "w" + w.id + ".png", media("w" + w.id + ".png"), w.ex, w.excn,
                    s == null ? "" : s.en, s == null ? "" : s.cn, "", "", "", scores.containsKey(w.id) ? 1 : 0, 30, -1, 30, 0,
                    u.id, 1, ++i, w.group));
        }
        return ok(r, 25, rows);
    }

    private static Sentence sentenceWith(Unit u, String word) {
        for (Sentence s : u.sentences) {
            if ((" " + s.en.toLowerCase(Locale.ROOT).replaceAll("[^a-z ]", " ") + " ").contains(" " + word.toLowerCase(Locale.ROOT) + " ")) {
                return s;
            }
        }
        return null;
    }

    // rows [id, letter, "", word, "", "", "", "", videoName, videoUrl?id, "", "", "", ""] (letter/LetterInduction.onDataLoaded 136)
    private Reply simpleWords(Req r) {
        JsonArray rows = new JsonArray();
        for (List<Object> l : db.site.letters) {
            int id = (int) num(l.get(0));
            String file = "letter" + id + "_6s.mp4";
            rows.add(a(id, l.get(1), "", l.get(2), "", "", "", "", file, video(file, id), "", "", "", ""));
        }
        return ok(r, 136, rows);
    }

    // [words, explanation] (word/WordMain.onRequestResult 73)
    private Reply wordSimilar(Req r) {
        int id = r.i("similarid", 0);
        for (Store.Similar s : db.site.similar) {
            if (s.id == id) {
                return ok(r, 73, a(s.words, s.text));
            }
        }
        return ok(r, 73, a("", "暂无近义词辨析。"));
    }

    // ["title|content##title|content..."] for the words of a group (word/WordMain.onRequestResult 74)
    private Reply wordGroup(Req r) {
        int g = r.i("groupid", 0);
        List<String> parts = new ArrayList<String>();
        for (Word w : db.bookWords()) {
            if (w.group == g) {
                parts.add(w.word + " " + w.cn + "|" + w.ex + "<br>" + w.excn);
            }
        }
        return ok(r, 74, a(join("##", parts)));
    }

    // rows [id, word, cn, pos, image, imageUrl, videoName, videoUrl?id] (wordvideo/WordvideoList.onServerResponse 117)
    private Reply wordVideoList(Req r) {
        JsonArray rows = new JsonArray();
        for (Word w : wordsFor(r.p("unitid"))) {
            String file = "wv" + w.id + "_3s.mp4";
            rows.add(a(w.id, w.word, w.cn, w.pos, "w" + w.id + ".png", media("w" + w.id + ".png"), file, video(file, w.id)));
        }
        return ok(r, 117, rows);
    }

    // rows [word, cn, phonetic, audio, audioUrl, exAudio, exAudioUrl, level 0/1/3/5] (tingxie/DtWordPaper, DtWordOnline.onServerResponse 33)
    private Reply dictationWords(Req r) {
        JsonArray rows = new JsonArray();
        for (Word w : wordsFor(r.p("unitid"))) {
            rows.add(a(w.word, w.cn, w.ph, "w" + w.id + ".wav", media("w" + w.id + ".wav"), "x" + w.id + ".wav",
                    media("x" + w.id + ".wav"), db.level(r.i("userid", 0), w.id)));
        }
        return ok(r, 33, rows);
    }

    // rows [n, english, chinese, mp3Name, mp3Url, startSec, endSec] (tingxie/DtTextPaper.onDataLoaded, DtTextOnline.onResponse 114)
    private Reply dictationText(Req r) {
        Unit u = db.unit(r.p("unitid"));
        JsonArray rows = new JsonArray();
        if (u != null) {
            int i = 0;
            for (Sentence s : u.sentences) {
                rows.add(a(++i, s.en, s.cn, u.audio, media(u.audio), String.valueOf(s.start), String.valueOf(s.end)));
            }
        }
        return ok(r, 114, rows);
    }

    // ---- exercises ----

    /** [id, type, question, content, iconUrlsCRLF, answer, key, keyUrl, option, hint, extra] */
    private JsonArray exRow(Exercise e) {
        List<String> icons = new ArrayList<String>();
        for (String line : e.content.split("\r\n")) {
            if (line.matches("[A-Za-z0-9_-]+\\.(png|wav)")) {
                icons.add(media(line));
            }
        }
        return a(e.id, e.type, e.question, e.content, join("\r\n", icons), e.answer, e.key,
                e.key.isEmpty() ? "" : media(e.key), e.option, e.hint, e.extra);
    }

    /** exRow plus [score5 or -1, score100, last answer or "-1"] from what was submitted. */
    private JsonArray exRowWithResult(int user, Exercise e) {
        JsonArray row = exRow(e);
        Store.ExerResult res = db.exerResults.get(user + ":" + e.id);
        row.add(res == null ? -1 : res.score5);
        row.add(res == null ? 0 : res.score100);
        row.add(res == null ? "-1" : res.answer);
        return row;
    }

    // rows [id, type, question, content, icons, answer, key, keyUrl, option, hint, extra] (exercise/exerStart.onDataReceived 128)
    private Reply exerList(Req r) {
        Unit u = db.unit(r.p("unitid"));
        List<Integer> types = idList(r.p("typelist").isEmpty() ? "(1,2,3,4,5,6,7,8,9,11,13,14,15,16)" : r.p("typelist"));
        List<Exercise> list = new ArrayList<Exercise>();
        if (u != null) {
            for (Exercise e : u.exercises) {
                if (types.contains(e.type)) {
                    list.add(e);
                }
            }
        }
        if (r.i("random", 0) == 1) {
            Collections.shuffle(list);
        }
        JsonArray rows = new JsonArray();
        for (Exercise e : list.subList(0, Math.min(list.size(), r.i("count", 20)))) {
            rows.add(exRow(e));
        }
        return ok(r, 128, rows);
    }

    // [count of exercises kept for the session] (no parser; ExerciseStartClickListener ignores it)
    private Reply exerInit(Req r) {
        int user = r.i("userid", 0);
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < r.i("size", 0); i++) {
            Exercise e = db.exerciseById.get(r.i("item" + i, 0));
            if (e != null) {
                ids.add(e.id);
                db.exerResults.remove(user + ":" + e.id);
            }
        }
        db.exerSessions.put(user + ":" + r.p("unitid"), ids);
        return ok(r, 129, a(ids.size()));
    }

    // rows exRow + [score5, score100, answer] of the last session (exercise/exerStart.onServerResponse 127)
    private Reply lastExer(Req r) {
        int user = r.i("userid", 0);
        JsonArray rows = new JsonArray();
        List<Integer> ids = db.exerSessions.get(user + ":" + r.p("unitid"));
        if (ids != null) {
            for (int id : ids) {
                rows.add(exRowWithResult(user, db.exerciseById.get(id)));
            }
        }
        return ok(r, 127, rows);
    }

    // [exerid, times answered] (no parser reads it; the exercise pages only send)
    private Reply submitExer(Req r) {
        int user = r.i("userid", 0);
        int id = r.i("exerid", 0);
        Store.ExerResult res = Store.get(db.exerResults, user + ":" + id, new Store.ExerResult());
        res.exerIndex = r.i("exerindex", 0);
        res.score5 = r.i("score5", 0);
        res.score100 = r.i("score100", 0);
        res.answer = r.p("answer");
        res.times++;
        return ok(r, 130, a(id, res.times));
    }

    // [unitid, score (tenths), rightrate] (no parser; exerFinish only sends)
    private Reply submitExerUnit(Req r) {
        Store.UnitScore s = Store.get(db.unitScores, r.i("userid", 0) + ":" + r.i("unitid", 0), new Store.UnitScore());
        s.score = r.i("score", 0);
        s.rightrate = r.p("rightrate").isEmpty() ? "0.0%" : r.p("rightrate");
        s.usetimes = r.i("usetimes", 0);
        return ok(r, 131, a(r.i("unitid", 0), s.score, s.rightrate));
    }

    // rows [unitid, lastScore, rightRate] for units with a submitted result (exercise/exerUnit.onRequestResult 126)
    private Reply unitScore(Req r) {
        int user = r.i("userid", 0);
        JsonArray rows = new JsonArray();
        for (Unit u : db.units) {
            Store.UnitScore s = db.unitScores.get(user + ":" + u.id);
            if (s != null) {
                rows.add(a(u.id, s.score, s.rightrate));
            }
        }
        return ok(r, 126, rows);
    }

    // message "OK" + nonce; payload [exerid, 1 in book/0 removed]; unitid -400 (the mistake book) removes (exerType1..16 132)
    private Reply addExercise(Req r) {
        int user = r.i("userid", 0);
        int id = r.i("exerid", 0);
        if (!db.exerciseById.containsKey(id)) {
            return envelope(r, 132, "NOTFOUND", a(id, 0));
        }
        LinkedHashSet<Integer> book = Store.get(db.wrongBook, user, new LinkedHashSet<Integer>());
        boolean remove = r.i("unitid", 0) == -400;
        if (remove) {
            book.remove(id);
        } else {
            book.add(id);
        }
        return ok(r, 132, a(id, remove ? 0 : 1));
    }

    // rows exRow + [score5, score100, answer] of the mistake book (exercise/exerBook.onServerResponse 133)
    private Reply exerBook(Req r) {
        int user = r.i("userid", 0);
        JsonArray rows = new JsonArray();
        for (int id : Store.get(db.wrongBook, user, new LinkedHashSet<Integer>())) {
            rows.add(exRowWithResult(user, db.exerciseById.get(id)));
        }
        return ok(r, 133, rows);
    }

    // ---- word book and word study ----

    // message "OK" + nonce; payload [wordid, size of word book]; unitid -100 (the word book) removes; wordtype 1 = dictionary word id (WordMain, WordRead, WordExercise1/2, Dictionary 72)
    private Reply addWord(Req r) {
        int user = r.i("userid", 0);
        int id = r.i("wordid", 0);
        if ("1".equals(r.p("wordtype")) && !db.wordById.containsKey(id)) {
            Integer last = db.lastDictWord.get(user);
            id = last == null ? id : last;
        }
        if (!db.wordById.containsKey(id)) {
            return envelope(r, 72, "NOTFOUND", a(id, 0));
        }
        LinkedHashSet<Integer> book = Store.get(db.wordBook, user, new LinkedHashSet<Integer>());
        if (r.i("unitid", 0) == -100) {
            book.remove(id);
        } else {
            book.add(id);
        }
        return ok(r, 72, a(id, book.size()));
    }

    // [page, pageSize, total, rowsInPage, rows[wordid, wordid, word, cn, phonetic, audio, audioUrl, exAudio, exAudioUrl, video, videoUrl,
    // image, imageUrl, ..., 18 collocation, 19 "example##exampleCn", 20 exAudio, 21 exAudioUrl, 23 usage, 29 "##" group entries,
    // 30 similarId, 31 groupId, 39 source shown as "来自", 40 type]] (danci/WordBook.onServerResponse 103)
    private Reply wordBook(Req r) {
        List<Integer> ids = new ArrayList<Integer>(Store.get(db.wordBook, r.i("userid", 0), new LinkedHashSet<Integer>()));
        int page = Math.max(1, r.i("pageindex", 1));
        int size = Math.max(1, r.i("pagesize", 20));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(ids.size(), page * size); i++) {
            Word w = db.wordById.get(ids.get(i));
            Object[] v = new Object[41];
            java.util.Arrays.fill(v, "");
            v[0] = w.id;
            putWord(v, 1, w);
            v[39] = w.unit == null ? "词典" : db.book.name + " " + w.unit.name;
            v[40] = "0";
            rows.add(a(v));
        }
        return ok(r, 103, a(page, size, ids.size(), rows.size(), rows));
    }

    // [wordid, words scored in the unit] (no parser; word pages only send)
    private Reply submitWord(Req r) {
        int user = r.i("userid", 0);
        int id = r.i("wordid", 0);
        Map<Integer, int[]> scores = Store.get(db.wordScores, user, new HashMap<Integer, int[]>());
        scores.put(id, new int[]{r.i("readscore", 0), r.i("writescore", 0), r.i("ex1score", 0), r.i("ex2score", 0)});
        Unit u = db.unit(r.p("unitid"));
        int n = 0;
        if (u != null) {
            for (Word w : u.words) {
                n += scores.containsKey(w.id) ? 1 : 0;
            }
        }
        return ok(r, 111, a(id, n));
    }

    // rows [title, html] (notes/notesList.onRequestResult 145)
    private Reply notes(Req r) {
        Unit u = db.unit(r.p("unitid"));
        JsonArray rows = new JsonArray();
        if (u != null) {
            for (Store.Note n : u.notes) {
                rows.add(a(n.title, n.html));
            }
        }
        return ok(r, 145, rows);
    }

    // ---- lessons, patterns, videos ----

    private Store.Lesson lesson(int id) {
        for (Unit u : db.units) {
            for (Store.Lesson l : u.lessons) {
                if (l.id == id) {
                    return l;
                }
            }
        }
        return null;
    }

    // rows [lessonid, file, fileUrl?id, name, sub, info, teacher, userType 1 free/0, lessonType] (ganhuo/classList.onRequestResult 146)
    private Reply lessonList(Req r) {
        Unit u = db.unit(r.p("unitid"));
        JsonArray rows = new JsonArray();
        if (u != null) {
            for (Store.Lesson l : u.lessons) {
                rows.add(a(l.id, l.file, video(l.file, l.id), l.name, l.sub, l.info, l.teacher, l.free, l.type));
            }
        }
        return ok(r, 146, rows);
    }

    // rows [n, startSec, imageName, imageUrl] (ganhuo/classMain.onRequestResult 147)
    private Reply slides(Req r) {
        Store.Lesson l = lesson(r.i("lessonid", 0));
        JsonArray rows = new JsonArray();
        if (l != null) {
            int i = 0;
            for (List<Object> s : l.slides) {
                rows.add(a(++i, String.valueOf(num(s.get(0))), s.get(1), media(String.valueOf(s.get(1)))));
            }
        }
        return ok(r, 147, rows);
    }

    // rows [id, startSec, type, question, content, icons, answer, key, keyUrl, option, hint] (ganhuo/classMain.onServerResponse 148)
    private Reply slideExer(Req r) {
        Store.Lesson lesson = lesson(r.i("lessonid", 0));
        List<Integer> types = idList(r.p("typelist").isEmpty() ? "(1,2,3,4,5,6)" : r.p("typelist"));
        JsonArray rows = new JsonArray();
        for (Unit u : db.units) {
            if (u.lessons.contains(lesson)) {
                int i = 0;
                for (Exercise e : u.exercises) {
                    if (types.contains(e.type)) {
                        JsonArray ex = exRow(e);
                        JsonArray row = a(e.id, String.valueOf(3 * ++i));
                        for (int k = 1; k < 10; k++) {
                            row.add(ex.get(k));
                        }
                        rows.add(row);
                    }
                }
            }
        }
        return ok(r, 148, rows);
    }

    // rows [id, sentence, translation, audio, audioUrl, image, imageUrl, unitid, video, videoUrl?id, follow lines, "", notesHtml] (pattern/patternList.onServerResponse 150)
    private Reply patterns(Req r) {
        Unit u = db.unit(r.p("unitid"));
        JsonArray rows = new JsonArray();
        if (u != null) {
            for (Store.Pattern p : u.patterns) {
                String v = "pt" + p.id + "_4s.mp4";
                rows.add(a(p.id, p.en, p.cn, "pt" + p.id + ".wav", media("pt" + p.id + ".wav"), "pt" + p.id + ".png",
                        media("pt" + p.id + ".png"), u.id, v, video(v, p.id), p.en, "", p.notes));
            }
        }
        return ok(r, 150, rows);
    }

    private JsonArray videoRow(Store.Song s, Object last) {
        return a(s.id, s.name, s.file, video(s.file, s.id), 1, s.script, 1, s.sub, last);
    }

    // rows [videoid, name, file, url?id, mediaType, script, part, sub, 0]; all songs when unitid is not a unit (video/videoList, videoMain, song/songList 149, rhyme/rhymeList 80)
    private Reply videoList(Req r) {
        Unit one = db.unit(r.p("unitid"));
        JsonArray rows = new JsonArray();
        for (Unit u : db.units) {
            if (one == null || one == u) {
                for (Store.Song s : u.songs) {
                    rows.add(videoRow(s, 0));
                }
            }
        }
        return ok(r, 80, rows);
    }

    // rows [lineid, startSec, endSec, text, words, file, n] (video/videoMain.onActionResult, song/songMain.onServerResponse 81)
    private Reply videoTrack(Req r) {
        int id = r.i("videoid", 0);
        Store.Song s = db.songById.get(id);
        JsonArray rows = new JsonArray();
        if (s != null) {
            db.videoViews.put(id, (db.videoViews.containsKey(id) ? db.videoViews.get(id) : 0) + 1);
            int i = 0;
            for (List<Object> t : s.tracks) {
                rows.add(a(id * 100 + i, num(t.get(0)), num(t.get(1)), t.get(2), t.get(3), s.file, i++));
            }
        }
        return ok(r, 81, rows);
    }

    // rows as videolist for songs whose name, subtitle or script contains the query (video/findVideo.onVideoListResult 107)
    private Reply findSong(Req r) {
        String q = r.p("querystring").trim().toLowerCase(Locale.ROOT);
        JsonArray rows = new JsonArray();
        for (Store.Song s : db.songById.values()) {
            if (!q.isEmpty() && (s.name + " " + s.sub + " " + s.script).toLowerCase(Locale.ROOT).contains(q)) {
                rows.add(videoRow(s, 0));
            }
        }
        return ok(r, 107, rows);
    }

    // [bookid, page, total, pageCount, rows[videoid, name, file, url?id, mediaType, script, part, sub, addTime]] (video/favoriteList.onVideoListResult 105)
    private Reply videoBook(Req r) {
        LinkedHashMap<Integer, Long> fav = Store.get(db.favourites, r.i("userid", 0), new LinkedHashMap<Integer, Long>());
        JsonArray rows = new JsonArray();
        for (Map.Entry<Integer, Long> e : fav.entrySet()) {
            Store.Song s = db.songById.get(e.getKey());
            if (s != null) {
                rows.add(videoRow(s, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(e.getValue()))));
            }
        }
        return ok(r, 105, a(db.book.id, r.i("pageindex", 0), rows.size(), rows.size() > 0 ? 1 : 0, rows));
    }

    // message "OK" + nonce; payload [videoid, favourites count]; unitid -200 (favourites) removes (video/videoMain.onActionResult 106)
    private Reply addVideo(Req r) {
        int id = r.i("videoid", 0);
        if (!db.songById.containsKey(id)) {
            return envelope(r, 106, "NOTFOUND", a(id, 0));
        }
        LinkedHashMap<Integer, Long> fav = Store.get(db.favourites, r.i("userid", 0), new LinkedHashMap<Integer, Long>());
        if (r.i("unitid", 0) == -200) {
            fav.remove(id);
        } else if (!fav.containsKey(id)) {
            fav.put(id, System.currentTimeMillis());
        }
        return ok(r, 106, a(id, fav.size()));
    }

    // ---- games ----

    /** Results are kept by user, game type and unit. */
    private static String gameKey(Req r, int unitid) {
        return r.i("userid", 0) + ":" + r.i("gametype", 0) + ":" + unitid;
    }

    // rows [unitid (0 or less: locked), unitid the game sends back, title, accuracy in hundredths of a percent, seconds]
    // + summary [0, 0, "", accuracy, levels passed] of the "continue" game (unitid 0), all of the game type asked (games/gameUnit.onServerResponse 122)
    private Reply gameUnits(Req r) {
        JsonArray rows = new JsonArray();
        for (Unit u : db.units) {
            Store.GameResult g = db.games.get(gameKey(r, u.id));
            rows.add(a(u.free > 0 ? u.id : -u.id, u.id, u.name + " " + u.title, g == null ? 0 : g.rate, g == null ? 0 : g.times));
        }
        Store.GameResult all = db.games.get(gameKey(r, 0));
        rows.add(a(0, 0, "", all == null ? 0 : all.rate, all == null ? 0 : all.times));
        return ok(r, 122, rows);
    }

    /** Words of the unit, or of the whole book when the unit is unknown, six per "index" page. */
    private List<Word> gameWords(Req r) {
        Unit u = db.unit(r.p("unitid"));
        List<Word> all = u != null ? u.words : db.bookWords();
        int pages = Math.max(1, (all.size() + 5) / 6);
        int page = Math.floorMod(r.i("index", 0), pages);
        return all.subList(page * 6, Math.min(all.size(), page * 6 + 6));
    }

    // rows [word, chinese] (games/gameLink.onGameDataReceived 123)
    private Reply gameLink(Req r) {
        JsonArray rows = new JsonArray();
        for (Word w : gameWords(r)) {
            rows.add(a(w.word, w.cn));
        }
        return ok(r, 123, rows);
    }

    // 31 values: [2] layout 0, [3] across word, [4]/[9] its meaning, [5] column of the down word, [18] down word, [14]/[19] its meaning, [20] row of the across word (games/gameCross.onGameDataLoaded 125)
    private Reply gameCross(Req r) {
        List<Word> ws = gameWords(r);
        Object[] v = new Object[31];
        java.util.Arrays.fill(v, "");
        for (int k : new int[]{0, 1, 5, 6, 7, 10, 11, 15, 20, 21, 22, 25, 26, 30}) {
            v[k] = 0;
        }
        v[2] = -1;
        for (int i = 0; i < ws.size() && (Integer) v[2] < 0; i++) {
            for (int j = 0; j < ws.size() && (Integer) v[2] < 0; j++) {
                String across = ws.get(i).word, down = ws.get(j).word;
                if (i == j) {
                    continue;
                }
                for (int x = 0; x < across.length() && (Integer) v[2] < 0; x++) {
                    int y = down.indexOf(across.charAt(x));
                    if (y >= 0) {
                        v[2] = 0;
                        v[3] = across;
                        v[4] = ws.get(i).cn;
                        v[9] = ws.get(i).cn;
                        v[5] = x + 1;
                        v[18] = down;
                        v[14] = ws.get(j).cn;
                        v[19] = ws.get(j).cn;
                        v[20] = y + 1;
                    }
                }
            }
        }
        return ok(r, 125, a(v));
    }

    // [unitid, times, rate] as stored per game type: times in seconds (levels passed for unitid 0), rate in hundredths of a percent (no parser; gameLink/gameCross only send)
    private Reply gameFinish(Req r) {
        Store.GameResult g = Store.get(db.games, gameKey(r, r.i("unitid", 0)), new Store.GameResult());
        g.times = r.i("times", 0);
        g.rate = r.i("rate", 0);
        return ok(r, 124, a(r.i("unitid", 0), g.times, g.rate));
    }

    // ---- abdc word levels ----

    // rows [wordid, unitid, word, cn, phonetic, audio, audioUrl, exAudio, exAudioUrl, image, imageUrl, level] for the units and levels asked (countdown/AbdcMain.onServerResponse 115)
    private Reply abdcWords(Req r) {
        int user = r.i("userid", 0);
        List<Integer> units = idList(r.p("units"));
        List<Integer> levels = idList(r.p("levels").isEmpty() ? "(0,1,3,5)" : r.p("levels"));
        JsonArray rows = new JsonArray();
        for (Unit u : db.units) {
            if (!units.contains(u.id)) {
                continue;
            }
            for (Word w : u.words) {
                int level = db.level(user, w.id);
                if (levels.contains(level)) {
                    rows.add(a(w.id, u.id, w.word, w.cn, w.ph, "w" + w.id + ".wav", media("w" + w.id + ".wav"), "x" + w.id + ".wav",
                            media("x" + w.id + ".wav"), "w" + w.id + ".png", media("w" + w.id + ".png"), level));
                }
            }
        }
        return ok(r, 115, rows);
    }

    // [wordid, level] (no parser; AbdcClickListener only sends)
    private Reply setWordLevel(Req r) {
        int level = Math.max(0, Math.min(5, r.i("wordlevel", 0)));
        Store.get(db.wordLevels, r.i("userid", 0), new HashMap<Integer, Integer>()).put(r.i("wordid", 0), level);
        return ok(r, 116, a(r.i("wordid", 0), level));
    }

    // ---- point reading (diandu2), page done, textbook ----

    // objects {_id, sectionname, sectioncn, photo, photourl, page_start, page_end} read by Gson into SectionData (diandu2/Diandu2Section.onResponse 112)
    private Reply sections(Req r) {
        Unit u = db.unit(r.p("unitid"));
        JsonArray rows = new JsonArray();
        if (u != null) {
            for (Store.Section s : u.sections) {
                JsonObject o = new JsonObject();
                o.addProperty("_id", s.id);
                o.addProperty("sectionname", s.name);
                o.addProperty("sectioncn", s.cn);
                o.addProperty("photo", "sec" + s.id + ".png");
                o.addProperty("photourl", media("sec" + s.id + ".png"));
                o.addProperty("page_start", 1);
                o.addProperty("page_end", 1);
                rows.add(o);
            }
        }
        return ok(r, 112, rows);
    }

    // rows of 23: [n, english, chinese, chinese, mp3, mp3Url, startSec, endSec, 0,0,0, "","","", "","","","", scored 1, roleKey, role, roleImage, roleImageUrl] (diandu2/Diandu2Main.onServerResponse 113)
    private Reply dialog(Req r) {
        int id = r.i("sectionid", 0);
        JsonArray rows = new JsonArray();
        for (Unit u : db.units) {
            for (Store.Section s : u.sections) {
                if (s.id != id) {
                    continue;
                }
                int i = 0;
                for (List<Object> line : s.lines) {
                    Sentence st = db.sentenceById.get((int) num(line.get(2)));
                    String role = String.valueOf(line.get(0));
                    rows.add(a(++i, st.en, st.cn, st.cn, u.audio, media(u.audio), String.valueOf(st.start), String.valueOf(st.end),
                            0, 0, 0, "", "", "", "", "", "", "", 1, role, line.get(1), "role" + role + ".png", media("role" + role + ".png")));
                }
            }
        }
        return ok(r, 113, rows);
    }

    // [pageid, pages done] (no parser; trackFragment only sends)
    private Reply pageDone(Req r) {
        LinkedHashSet<Integer> done = Store.get(db.pagesDone, r.i("userid", 0), new LinkedHashSet<Integer>());
        done.add(r.i("pageid", 0));
        return ok(r, 155, a(r.i("pageid", 0), done.size()));
    }

    // rows of 45: [id, section, section title, mp3, mp3Url, english, chinese, startSec, endSec, ..., 12 scored 1, ...] (textbook/TextbookMain.onServerResponse 118)
    private Reply sentenceList(Req r) {
        Unit u = db.unit(r.p("unitid"));
        if (u == null) {
            return ok(r, 118, a(a(0)));
        }
        JsonArray rows = new JsonArray();
        int i = 0;
        for (Sentence s : u.sentences) {
            Object[] v = new Object[45];
            java.util.Arrays.fill(v, "");
            v[0] = s.id;
            v[1] = s.section;
            v[2] = u.name + " " + u.title;
            v[3] = u.audio;
            v[4] = media(u.audio);
            v[5] = s.en;
            v[6] = s.cn;
            v[7] = s.start;
            v[8] = s.end;
            v[12] = 1;
            v[16] = 0;
            v[17] = i++;
            v[18] = 0;
            rows.add(a(v));
        }
        return ok(r, 118, rows);
    }

    // ---- dictionary (the app's own word lookup) ----

    // [spelling, meaning, key "" (none), region "", wordArray|null]; wordArray: [us, uk, audio, audioUrl, image, imageUrl, video, videoUrl, "", definitions^, "en##cn", exAudio, "", ..., 27 wordid] (columns/Dictionary.onResult 78)
    private Reply newDict(Req r) {
        Word w = db.findWord(r.p("word"));
        if (w == null) {
            return ok(r, 78, a(r.p("word"), "", "", "", null));
        }
        db.lastDictWord.put(r.i("userid", 0), w.id);
        Object[] v = new Object[28];
        java.util.Arrays.fill(v, "");
        v[0] = w.ph;
        v[1] = w.ph;
        v[2] = "w" + w.id + ".wav";
        v[3] = media("w" + w.id + ".wav");
        v[4] = "w" + w.id + ".png";
        v[5] = media("w" + w.id + ".png");
        v[9] = w.pos + " " + w.cn;
        v[10] = w.ex + "##" + w.excn;
        v[11] = "x" + w.id + ".wav";
        v[13] = w.word;
        v[27] = w.id;
        return ok(r, 78, a(w.word, w.cn, "", "", a(v)));
    }

    // from en: [1, ["", word, cn, phonetic], [[{uk,us}, [pos], [[cn]]]], {}, []]; from zh: [0, ["", text, english, ""], [english], [], [], {}]; [2, ["", word, "", ""]] not found (columns/Dictionary.onServerResponse 104 reads [1] always)
    private Reply dictTranslate(Req r) {
        Word w = db.findWord(r.p("word"));
        if (w == null) {
            return ok(r, 104, a(2, a("", r.p("word"), "", "")));
        }
        if ("zh".equals(r.p("from"))) {
            return ok(r, 104, a(0, a("", r.p("word"), w.word, ""), a(w.word), new JsonArray(), new JsonArray(), new JsonObject()));
        }
        JsonObject phon = new JsonObject();
        phon.addProperty("uk", w.ph.replace("/", ""));
        phon.addProperty("us", w.ph.replace("/", ""));
        return ok(r, 104, a(1, a("", w.word, w.cn, w.ph), a(a(phon, a(w.pos), a(a(w.cn)))), new JsonObject(), new JsonArray()));
    }

    // ---- pages, contact, market ----

    // rows [package, title, "", "", file, fileUrl, icon, iconUrl, pageUrl, 0, n, 0, 5, size]: [1] shown, [4]/[5] the local download, [6]/[7] the picture (columns/AppMarket.onServerResponse 34, MultiTypeAdapter 0, AppMarketClickListener)
    private Reply market(Req r) {
        JsonArray rows = new JsonArray();
        int i = 0;
        for (Store.MarketApp m : db.site.market) {
            rows.add(a(m.packageName, m.title, "", "", m.file, media(m.file), m.icon, media(m.icon), server.url() + "/app-download",
                    0, i++, 0, 5, m.size));
        }
        return ok(r, 34, rows);
    }

    // [html] (settings/productInfo.onRequestResult 101/102/108, login/ServerResponseCallback, login/ContactUs.onResponse 109)
    private Reply html(Req r) {
        String page = db.site.html.get(r.p("filename"));
        return page == null ? fail(1, "没有这个页面：" + r.p("filename")) : ok(r, 0, a(page));
    }

    // [wechatId, imageName, qrContentUrl, email] (login/ContactUs.onResponse 98)
    private Reply contact(Req r) {
        Store.Contact c = db.site.contact;
        return ok(r, 98, a(c.wechat, c.image, server.url() + "/s/share", c.email));
    }

    // [code]: the six-digit code the app sent, kept per device (login/ContactUs.onResponse 68)
    private Reply serviceCode(Req r) {
        String device = r.p("deviceid");
        int code = r.i("servcode", 0);
        if (code <= 0) {
            Integer old = db.serviceCodes.get(device);
            code = old != null ? old : 100000 + Math.floorMod(device.hashCode(), 900000);
        }
        db.serviceCodes.put(device, code);
        return ok(r, 68, a(code));
    }

    // ---- payments: orders are recorded, never paid ----

    // alireqpay [orderNo, "FAIL"] (goBuy 10); wxreqpay [0, "success", orderNo, {return_code FAIL, return_msg}]: goBuy 6 shows return_msg; getpaycode [1, "NOTPAY", orderNo, ""] (qcode/Qcodepay 47/48)
    private Reply payRequest(Req r, String path) {
        Store.Order o = new Store.Order();
        o.tradeNo = "SI" + System.currentTimeMillis() + "-" + db.nextOrder++;
        o.kind = path;
        o.userid = r.i("userid", 0);
        o.bookid = r.p("bookid");
        o.price = r.p("saleprice");
        o.created = System.currentTimeMillis();
        db.orders.put(o.tradeNo, o);
        if (path.endsWith("alireqpay")) {
            return ok(r, 10, a(o.tradeNo, "FAIL"));
        }
        if (path.endsWith("wxreqpay")) {
            JsonObject wx = new JsonObject();
            wx.addProperty("return_code", "FAIL");
            wx.addProperty("return_msg", "替身服务器不收款。");
            return ok(r, 6, a(0, "success", o.tradeNo, wx));
        }
        return ok(r, path.startsWith("/wxpay") ? 47 : 48, a(1, "NOTPAY", o.tradeNo, ""));
    }

    // WXpay [ "NOTPAY", 0, tradeNo, ""] (wxapi/WXPayEntryActivity 9, qcode/Qcodepay 9); ALIpay ["WAIT_BUYER_PAY", 0, tradeNo, ""] (aliapi/Alipayresult 12, Qcodepay 12)
    private Reply payQuery(Req r, String path) {
        String no = r.p("tradeno");
        String state = db.orders.containsKey(no) ? (path.startsWith("/alipay") ? "WAIT_BUYER_PAY" : "NOTPAY") : "ORDER_NOT_EXIST";
        return ok(r, path.startsWith("/alipay") ? 12 : 9, a(state, 0, no, ""));
    }
}
