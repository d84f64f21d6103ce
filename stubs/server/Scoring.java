package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import server.StandInServer.Reply;
import server.StandInServer.Req;

/**
 * Pronunciation score of an uploaded recording, computed from the recording itself: its length
 * against the length the expected text needs, and how much of it carries voice (energy for
 * WAV/PCM, speech frames for AMR, non-empty frames for MP3). Part of the stand-in for the app's
 * servers, for runs and tests on this machine; not the vendor's server.
 */
final class Scoring {
    private Scoring() {
    }

    /** English words of the expected text; the recording's own file name is not a text. */
    static List<String> words(String text, String fileName) {
        List<String> w = new ArrayList<String>();
        if (text == null || text.equals(fileName) || text.matches("[A-Za-z0-9_.-]*\\d[A-Za-z0-9_.-]*")) {
            return w;
        }
        for (String t : text.split("[^A-Za-z']+")) {
            if (!t.isEmpty()) {
                w.add(t);
            }
        }
        return w;
    }

    // [0, token, 21, nonce, [score "87.5", message, level 1-5, "word:score ..."]] (utilitis/RevealInfo.onScoreResult; diandu/TextDialog)
    static Reply score(Req r) {
        if (r.file == null || r.file.length == 0) {
            return Api.fail(1, "没有收到录音。");
        }
        Media.Recording rec = Media.analyse(r.file, r.p("format"));
        List<String> words = words(r.fileText, r.fileName);
        double expected = words.isEmpty() ? Math.max(0.5, rec.seconds) : Math.min(30, 0.6 + 0.45 * words.size());
        double voiced = rec.voicedFraction();
        double lengthFit = rec.seconds <= 0 ? 0 : Math.exp(-1.2 * Math.abs(Math.log(rec.seconds / expected)));
        double activity = Math.min(1.0, voiced / 0.5);
        double score = rec.seconds < 0.2 || voiced < 0.02 ? 100 * voiced : 15 + 85 * lengthFit * activity;
        score = Math.max(0, Math.min(100, Math.round(score * 10) / 10.0));
        int level = score >= 90 ? 5 : score >= 80 ? 4 : score >= 65 ? 3 : score >= 40 ? 2 : 1;
        boolean silent = rec.seconds < 0.2 || voiced < 0.02;
        String message = silent ? "没有听到声音，请再录一次。"
                : !words.isEmpty() && rec.seconds < expected * 0.5 ? "录音太短了，请读完整句。"
                : !words.isEmpty() && rec.seconds > expected * 2 ? "录音太长了，请只读这一句。"
                : level == 5 ? "太棒了！" : level == 4 ? "很好！" : level == 3 ? "不错，继续加油！" : "再试一次吧。";
        StringBuilder detail = new StringBuilder();
        int n = rec.voiced.length;
        for (int i = 0; i < words.size(); i++) {
            int from = n * i / words.size(), to = Math.max(from + 1, n * (i + 1) / words.size());
            int v = 0;
            for (int k = from; k < Math.min(to, n); k++) {
                v += rec.voiced[k] ? 1 : 0;
            }
            double part = n == 0 ? 0 : (double) v / (to - from);
            int ws = silent ? 0 : (int) Math.round(Math.min(100, 15 + 85 * lengthFit * Math.min(1.0, part / 0.5)));
            detail.append(i == 0 ? "" : " ").append(words.get(i)).append(':').append(ws);
        }
        return Api.ok(r, 21, Api.a(String.format(Locale.ROOT, "%.1f", score), message, level, detail.toString()));
    }
}
