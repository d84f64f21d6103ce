package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import server.StandInServer.Reply;
import server.StandInServer.Req;
import server.Store.Sentence;
import server.Store.Unit;
import server.Store.Word;

/**
 * Translation answered from the stand-in's own words and sentences: the translator-style
 * /dictionary/lookup and /dictionary/examples (from the translator's own words in site.json too),
 * and the app's translatetext / translateimg / translateaudio. No OCR or speech recognition is
 * done. Part of the stand-in for the app's servers, for runs and tests on this machine; not the
 * vendor's server.
 */
final class Translator {
    private Translator() {
    }

    private static boolean fromChinese(Req r) {
        return r.p("from").toLowerCase(Locale.ROOT).startsWith("zh") || r.p("source").startsWith("zh");
    }

    private static JsonArray bodyArray(Req r) {
        return r.json != null && r.json.isJsonArray() ? r.json.getAsJsonArray() : new JsonArray();
    }

    private static String text(JsonElement e, String key) {
        if (e == null || !e.isJsonObject() || !e.getAsJsonObject().has(key)) {
            return "";
        }
        return e.getAsJsonObject().get(key).getAsString();
    }

    private static String posTag(String pos) {
        // Only NOUN, ADJ, VERB, PRON and OTHER can come out, chosen by how the part-of-speech text
        // starts, so adverbs, prepositions, conjunctions and the like are all reported as OTHER,
        // unlike the translator-style lookup this answers for, which has its own tags for those.
        return pos.startsWith("n") ? "NOUN" : pos.startsWith("adj") ? "ADJ" : pos.startsWith("v") ? "VERB"
                : pos.startsWith("pron") ? "PRON" : "OTHER";
    }

    // [{normalizedSource, displaySource, translations[{normalizedTarget, displayTarget, posTag, confidence, prefixWord, backTranslations[{normalizedText, displayText, numExamples, frequencyCount}]}]}] (columns/TranslateResultHandler)
    static Reply lookup(Store db, Req r) {
        boolean zh = fromChinese(r);
        JsonArray out = new JsonArray();
        for (JsonElement item : bodyArray(r)) {
            String src = text(item, "Text").trim();
            JsonObject o = new JsonObject();
            o.addProperty("normalizedSource", zh ? src : src.toLowerCase(Locale.ROOT));
            o.addProperty("displaySource", src);
            JsonArray translations = new JsonArray();
            Word w = db.translatorWord(src);
            if (w != null) {
                String target = zh ? w.word : w.cn;
                JsonObject t = new JsonObject();
                t.addProperty("normalizedTarget", target);
                t.addProperty("displayTarget", target);
                t.addProperty("posTag", posTag(w.pos));
                // Confidence, example count and frequency are fixed values here, and each source
                // gets at most one translation, where a real dictionary lookup can list several
                // with computed scores.
                t.addProperty("confidence", 1.0);
                t.addProperty("prefixWord", "");
                JsonArray back = new JsonArray();
                JsonObject b = new JsonObject();
                b.addProperty("normalizedText", zh ? src : src.toLowerCase(Locale.ROOT));
                b.addProperty("displayText", src);
                b.addProperty("numExamples", 1);
                b.addProperty("frequencyCount", 10);
                back.add(b);
                t.add("backTranslations", back);
                translations.add(t);
            }
            o.add("translations", translations);
            out.add(o);
        }
        return Reply.json(out.toString());
    }

    // [{normalizedSource, normalizedTarget, examples[{sourcePrefix, sourceTerm, sourceSuffix, targetPrefix, targetTerm, targetSuffix}]}] (app/example/ExampleResponseHandler)
    static Reply examples(Store db, Req r) {
        boolean zh = fromChinese(r);
        JsonArray out = new JsonArray();
        for (JsonElement item : bodyArray(r)) {
            String src = text(item, "Text");
            String tr = text(item, "Translation");
            JsonObject o = new JsonObject();
            o.addProperty("normalizedSource", src);
            o.addProperty("normalizedTarget", tr);
            JsonArray examples = new JsonArray();
            Word w = db.translatorWord(src);
            if (w != null) {
                String enTerm = w.word, cnTerm = w.cn.replace("的", "");
                String en = w.ex, cn = w.excn;
                int ei = en.toLowerCase(Locale.ROOT).indexOf(enTerm.toLowerCase(Locale.ROOT));
                int ci = cn.indexOf(cnTerm);
                // Each entry gets at most one example, cut from the word's own example sentence.
                // There is none when the term can't be found in both the English and the Chinese
                // sentence, where a real examples call can return several from its own corpus.
                if (ei >= 0 && ci >= 0) {
                    String[] e3 = {en.substring(0, ei), en.substring(ei, ei + enTerm.length()), en.substring(ei + enTerm.length())};
                    String[] c3 = {cn.substring(0, ci), cnTerm, cn.substring(ci + cnTerm.length())};
                    String[] s = zh ? c3 : e3;
                    String[] t = zh ? e3 : c3;
                    JsonObject ex = new JsonObject();
                    ex.addProperty("sourcePrefix", s[0]);
                    ex.addProperty("sourceTerm", s[1]);
                    ex.addProperty("sourceSuffix", s[2]);
                    ex.addProperty("targetPrefix", t[0]);
                    ex.addProperty("targetTerm", t[1]);
                    ex.addProperty("targetSuffix", t[2]);
                    examples.add(ex);
                }
            }
            o.add("examples", examples);
            out.add(o);
        }
        return Reply.json(out.toString());
    }

    private static String plain(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[\\p{Punct}\\s，。！？、“”：；]+", " ").trim();
    }

    /** Whole sentences from the book first, then word by word; "" when nothing is known. */
    static String translate(Store db, String text, boolean zhToEn) {
        String key = plain(text);
        for (Unit u : db.units) {
            for (Sentence s : u.sentences) {
                if (plain(zhToEn ? s.cn : s.en).equals(key)) {
                    return zhToEn ? s.en : s.cn;
                }
            }
        }
        List<String> out = new ArrayList<String>();
        boolean known = false;
        if (zhToEn) {
            String t = text.replaceAll("[\\s，。！？、“”：；,.!?]", "");
            int i = 0;
            while (i < t.length()) {
                Word best = null;
                int bestLen = 0;
                for (Word w : db.wordById.values()) {
                    for (String cn : new String[]{w.cn, w.cn.replace("的", "")}) {
                        if (cn.length() > bestLen && t.startsWith(cn, i)) {
                            best = w;
                            bestLen = cn.length();
                        }
                    }
                }
                if (best == null) {
                    i++;
                } else {
                    out.add(best.word);
                    known = true;
                    i += bestLen;
                }
            }
            return known ? join(out, " ") : "";
        }
        for (String token : key.split(" ")) {
            Word w = token.isEmpty() ? null : db.findWord(token);
            if (w != null) {
                known = true;
            }
            out.add(w == null ? token : w.cn);
        }
        return known ? join(out, "") : "";
    }

    private static String join(List<String> parts, String sep) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) {
            if (b.length() > 0) {
                b.append(sep);
            }
            b.append(p);
        }
        return b.toString();
    }

    // [0, translation, "tt<nonce>.wav", ""] then a WAV (Json-Length/File-Length framing) (translate/TranslateFragment.handleResponse 156)
    static Reply text(Store db, Req r) {
        String src = r.p("usrtext");
        boolean zhToEn = r.p("source").startsWith("zh") || (!r.p("source").startsWith("en") && src.matches(".*\\p{IsHan}.*"));
        String result = translate(db, src, zhToEn);
        if (result.isEmpty()) {
            return Api.ok(r, 156, Api.a(0, "", "", "")).withFile(new byte[0]);
        }
        byte[] speech = Media.wav(Math.min(6, 0.4 + 0.12 * result.length()), 440);
        return Api.ok(r, 156, Api.a(0, result, "tt" + r.p("nonce") + ".wav", "")).withFile(speech);
    }

    // [0, [] (no text boxes: no OCR here), uploadedFileName] (translate/TranslateFragment.handleResponse 159)
    static Reply image(Req r) {
        if (r.file == null || r.file.length == 0) {
            return Api.ok(r, 159, Api.a(-1, Api.a(), ""));
        }
        return Api.ok(r, 159, Api.a(0, new JsonArray(), r.fileName));
    }

    // [-1] when the recording holds no voice, else [0, "", "", ""] (heard but not recognised: no ASR here); framed, no file (translate/TranslateFragment.handleResponse 158)
    static Reply audio(Req r) {
        Media.Recording rec = Media.analyse(r.file == null ? new byte[0] : r.file, r.p("format"));
        int code = rec.voicedFraction() < 0.05 || rec.seconds < 0.2 ? -1 : 0;
        return Api.ok(r, 158, Api.a(code, "", "", "")).withFile(new byte[0]);
    }
}
