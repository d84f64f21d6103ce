package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Placeholder media made on request (sine-tone WAV, solid-colour PNG, one-frame MP4) and the
 * analysis of uploaded recordings used for pronunciation scoring. Part of the stand-in for the app's
 * servers, for runs and tests on this machine; not the vendor's server.
 */
final class Media {
    private Media() {
    }

    /**
     * Bytes for a media name: ".wav" tone, ".png" image, ".mp4" video, "Letter.data" the letter sound
     * bank; null for other names.
     */
    static byte[] forName(String name) {
        String n = name.toLowerCase();
        if (n.equals("letter.data")) {
            return letterBank();
        }
        if (n.endsWith(".wav") || n.endsWith(".mp3")) {
            return wav(toneSeconds(n), 300 + Math.abs(n.hashCode() % 500));
        }
        if (n.endsWith(".png") || n.endsWith(".jpg")) {
            int h = n.hashCode();
            return png(48, 48, 120 + (h & 0x7f), 120 + ((h >> 8) & 0x7f), 120 + ((h >> 16) & 0x7f));
        }
        if (n.endsWith(".mp4")) {
            return mp4(toneSeconds(n) < 1 ? 10 : toneSeconds(n));
        }
        return null;
    }

    /**
     * The letter sound bank the app spells words from (its ResourceTables.SAMPLE_OFFSETS cut it into
     * 104 letter clips ending at byte 809741): here one quiet 8-bit tone per 8000 bytes, no headers.
     */
    static byte[] letterBank() {
        byte[] b = new byte[809741];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (128 + 40 * Math.sin(2 * Math.PI * (400 + (i / 8000) * 10) * (i % 8000) / 8000.0));
        }
        return b;
    }

    /** A name such as "unit1001_8s.wav" lasts 8 seconds; other names last 0.6 seconds. */
    static double toneSeconds(String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(\\d+)s\\.").matcher(name);
        return m.find() ? Math.min(60, Integer.parseInt(m.group(1))) : 0.6;
    }

    /** 8 kHz 8-bit mono sine tone with short fades. */
    static byte[] wav(double seconds, int hz) {
        int rate = 8000;
        int n = (int) (rate * seconds);
        byte[] pcm = new byte[n];
        for (int i = 0; i < n; i++) {
            double fade = Math.min(1.0, Math.min(i, n - i) / 400.0);
            pcm[i] = (byte) (128 + 90 * fade * Math.sin(2 * Math.PI * hz * i / rate));
        }
        return wavFile(pcm, rate, 8);
    }

    static byte[] wavFile(byte[] pcm, int rate, int bits) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int block = bits / 8;
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII), 0, 4);
        le32(out, 36 + pcm.length);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, 8);
        le32(out, 16);
        le16(out, 1);
        le16(out, 1);
        le32(out, rate);
        le32(out, rate * block);
        le16(out, block);
        le16(out, bits);
        out.write("data".getBytes(StandardCharsets.US_ASCII), 0, 4);
        le32(out, pcm.length);
        out.write(pcm, 0, pcm.length);
        return out.toByteArray();
    }

    private static void le16(ByteArrayOutputStream o, int v) {
        o.write(v & 0xff);
        o.write((v >> 8) & 0xff);
    }

    private static void le32(ByteArrayOutputStream o, int v) {
        le16(o, v & 0xffff);
        le16(o, (v >>> 16) & 0xffff);
    }

    /** Solid-colour RGB PNG. */
    static byte[] png(int w, int h, int r, int g, int b) {
        try {
            byte[] raw = new byte[h * (1 + 3 * w)];
            for (int y = 0, p = 0; y < h; y++) {
                raw[p++] = 0;
                for (int x = 0; x < w; x++) {
                    raw[p++] = (byte) r;
                    raw[p++] = (byte) g;
                    raw[p++] = (byte) b;
                }
            }
            Deflater d = new Deflater(9);
            d.setInput(raw);
            d.finish();
            byte[] buf = new byte[raw.length + 64];
            int len = d.deflate(buf);
            d.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            byte[] idat = new byte[len];
            System.arraycopy(buf, 0, idat, 0, len);
            chunk(out, "IDAT", idat);
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    // ---- one-frame H.264 (baseline, a single I_PCM macroblock of 16x16) in an MP4 ----

    /** Bit writer for the H.264 parameter sets and slice. */
    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int cur;
        int n;

        void bit(int b) {
            cur = (cur << 1) | (b & 1);
            if (++n == 8) {
                out.write(cur);
                cur = 0;
                n = 0;
            }
        }

        void u(int bits, int v) {
            for (int i = bits - 1; i >= 0; i--) {
                bit(v >> i);
            }
        }

        void ue(int v) {
            int x = v + 1;
            int len = 32 - Integer.numberOfLeadingZeros(x);
            u(len - 1, 0);
            u(len, x);
        }

        void se(int v) {
            ue(v <= 0 ? -2 * v : 2 * v - 1);
        }

        void align0() {
            while (n != 0) {
                bit(0);
            }
        }

        byte[] trailing() {
            bit(1);
            align0();
            return out.toByteArray();
        }
    }

    /** NAL unit with header byte and emulation-prevention bytes. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(header);
        int zeros = 0;
        for (byte x : rbsp) {
            int v = x & 0xff;
            if (zeros >= 2 && v <= 3) {
                o.write(3);
                zeros = 0;
            }
            o.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
        return o.toByteArray();
    }

    static byte[] mp4(double seconds) {
        Bits sps = new Bits();
        sps.u(8, 66);
        sps.u(8, 0xC0);
        sps.u(8, 10);
        sps.ue(0);          // seq_parameter_set_id
        sps.ue(0);          // log2_max_frame_num_minus4
        sps.ue(2);          // pic_order_cnt_type
        sps.ue(1);          // max_num_ref_frames
        sps.u(1, 0);        // gaps_in_frame_num_value_allowed_flag
        sps.ue(0);          // pic_width_in_mbs_minus1
        sps.ue(0);          // pic_height_in_map_units_minus1
        sps.u(1, 1);        // frame_mbs_only_flag
        sps.u(1, 1);        // direct_8x8_inference_flag
        sps.u(1, 0);        // frame_cropping_flag
        sps.u(1, 0);        // vui_parameters_present_flag
        byte[] spsNal = nal(0x67, sps.trailing());
        Bits pps = new Bits();
        pps.ue(0);
        pps.ue(0);
        pps.u(1, 0);        // CAVLC
        pps.u(1, 0);
        pps.ue(0);          // num_slice_groups_minus1
        pps.ue(0);
        pps.ue(0);
        pps.u(1, 0);
        pps.u(2, 0);
        pps.se(0);
        pps.se(0);
        pps.se(0);
        pps.u(1, 0);        // deblocking_filter_control_present_flag
        pps.u(1, 0);
        pps.u(1, 0);
        byte[] ppsNal = nal(0x68, pps.trailing());
        Bits sl = new Bits();
        sl.ue(0);           // first_mb_in_slice
        sl.ue(7);           // slice_type I
        sl.ue(0);           // pic_parameter_set_id
        sl.u(4, 0);         // frame_num
        sl.ue(0);           // idr_pic_id
        sl.u(1, 0);         // no_output_of_prior_pics_flag
        sl.u(1, 0);         // long_term_reference_flag
        sl.se(0);           // slice_qp_delta
        sl.ue(25);          // mb_type I_PCM
        sl.align0();
        for (int i = 0; i < 256; i++) {
            sl.u(8, 60 + (i % 16) * 8);     // luma gradient
        }
        for (int i = 0; i < 128; i++) {
            sl.u(8, i < 64 ? 110 : 160);    // Cb, Cr
        }
        byte[] sliceNal = nal(0x65, sl.trailing());
        int dur = (int) Math.round(seconds * 1000);

        byte[] sample = cat(be32(sliceNal.length), sliceNal);
        byte[] ftyp = box("ftyp", cat("isom".getBytes(StandardCharsets.US_ASCII), be32(0x200),
                "isomiso2avc1mp41".getBytes(StandardCharsets.US_ASCII)));
        byte[] mdat = box("mdat", sample);
        int chunkOffset = ftyp.length + 8;
        byte[] matrix = cat(be32(0x10000), be32(0), be32(0), be32(0), be32(0x10000), be32(0),
                be32(0), be32(0), be32(0x40000000));
        byte[] mvhd = box("mvhd", cat(be32(0), be32(0), be32(0), be32(1000), be32(dur),
                be32(0x10000), be16(0x100), new byte[10], matrix, new byte[24], be32(2)));
        byte[] tkhd = box("tkhd", cat(be32(3), be32(0), be32(0), be32(1), be32(0), be32(dur),
                new byte[8], be16(0), be16(0), be16(0), be16(0), matrix, be32(16 << 16), be32(16 << 16)));
        byte[] mdhd = box("mdhd", cat(be32(0), be32(0), be32(0), be32(1000), be32(dur), be16(0x55c4), be16(0)));
        byte[] hdlr = box("hdlr", cat(be32(0), be32(0), "vide".getBytes(StandardCharsets.US_ASCII),
                new byte[12], "VideoHandler\0".getBytes(StandardCharsets.US_ASCII)));
        byte[] vmhd = box("vmhd", cat(be32(1), new byte[8]));
        byte[] dinf = box("dinf", box("dref", cat(be32(0), be32(1), box("url ", be32(1)))));
        byte[] avcC = box("avcC", cat(new byte[]{1, 66, (byte) 0xC0, 10, (byte) 0xFF, (byte) 0xE1},
                be16(spsNal.length), spsNal, new byte[]{1}, be16(ppsNal.length), ppsNal));
        byte[] avc1 = box("avc1", cat(new byte[6], be16(1), new byte[16], be16(16), be16(16),
                be32(0x480000), be32(0x480000), be32(0), be16(1), new byte[32], be16(0x18), be16(0xffff), avcC));
        byte[] stbl = box("stbl", cat(
                box("stsd", cat(be32(0), be32(1), avc1)),
                box("stts", cat(be32(0), be32(1), be32(1), be32(dur))),
                box("stss", cat(be32(0), be32(1), be32(1))),
                box("stsc", cat(be32(0), be32(1), be32(1), be32(1), be32(1))),
                box("stsz", cat(be32(0), be32(0), be32(1), be32(sample.length))),
                box("stco", cat(be32(0), be32(1), be32(chunkOffset)))));
        byte[] moov = box("moov", cat(mvhd, box("trak", cat(tkhd,
                box("mdia", cat(mdhd, hdlr, box("minf", cat(vmhd, dinf, stbl))))))));
        return cat(ftyp, mdat, moov);
    }

    private static byte[] box(String type, byte[] body) {
        return cat(be32(body.length + 8), type.getBytes(StandardCharsets.US_ASCII), body);
    }

    private static byte[] be32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] be16(int v) {
        return new byte[]{(byte) (v >>> 8), (byte) v};
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            o.write(p, 0, p.length);
        }
        return o.toByteArray();
    }

    // ---- analysis of an uploaded recording ----

    /** What was measured in a recording: length, and per 20 ms frame whether there was voice. */
    static final class Recording {
        double seconds;
        boolean[] voiced = new boolean[0];
        double rms;
        String kind = "unknown";

        double voicedFraction() {
            int v = 0;
            for (boolean b : voiced) {
                if (b) {
                    v++;
                }
            }
            return voiced.length == 0 ? 0 : (double) v / voiced.length;
        }
    }

    /** Measures WAV/raw PCM by energy, AMR by its speech frames, MP3 by its frame contents. */
    static Recording analyse(byte[] data, String format) {
        String f = format == null ? "" : format.toLowerCase();
        if (startsWith(data, 0, "RIFF") && startsWith(data, 8, "WAVE")) {
            return wavRecording(data);
        }
        if (startsWith(data, 0, "#!AMR")) {
            return amrRecording(data);
        }
        if (f.contains("mp3") || startsWith(data, 0, "ID3") || (data.length > 1 && (data[0] & 0xff) == 0xff)) {
            return mp3Recording(data);
        }
        return pcmRecording(data, 0, data.length, 16000, 16, 1);
    }

    private static boolean startsWith(byte[] d, int at, String s) {
        if (d.length < at + s.length()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (d[at + i] != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int u16(byte[] d, int i) {
        return (d[i] & 0xff) | (d[i + 1] & 0xff) << 8;
    }

    private static int u32(byte[] d, int i) {
        return u16(d, i) | u16(d, i + 2) << 16;
    }

    private static Recording wavRecording(byte[] d) {
        int rate = 16000, bits = 16, channels = 1;
        int p = 12;
        while (p + 8 <= d.length) {
            int size = u32(d, p + 4);
            if (startsWith(d, p, "fmt ") && p + 24 <= d.length) {
                channels = Math.max(1, u16(d, p + 10));
                rate = Math.max(1, u32(d, p + 12));
                bits = u16(d, p + 22);
            } else if (startsWith(d, p, "data")) {
                int len = Math.max(0, Math.min(size, d.length - p - 8));
                return pcmRecording(d, p + 8, len, rate, bits, channels);
            }
            if (size < 0) {
                break;
            }
            p += 8 + size + (size & 1);
        }
        return pcmRecording(d, 44, Math.max(0, d.length - 44), rate, bits, channels);
    }

    /** 8-bit unsigned or 16-bit signed little-endian samples; the first channel is measured. */
    static Recording pcmRecording(byte[] d, int off, int len, int rate, int bits, int channels) {
        Recording r = new Recording();
        r.kind = "pcm";
        int bytes = bits <= 8 ? 1 : 2;
        int step = bytes * channels;
        int samples = len / step;
        r.seconds = (double) samples / rate;
        int frame = Math.max(1, rate / 50);
        int frames = samples / frame;
        double[] e = new double[frames];
        double total = 0;
        double peak = 0;
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int i = 0; i < frame; i++) {
                int at = off + (f * frame + i) * step;
                double s = bytes == 1 ? ((d[at] & 0xff) - 128) / 128.0 : ((short) u16(d, at)) / 32768.0;
                sum += s * s;
            }
            e[f] = Math.sqrt(sum / frame);
            total += sum;
            peak = Math.max(peak, e[f]);
        }
        r.rms = frames == 0 ? 0 : Math.sqrt(total / (frames * (double) frame));
        double threshold = Math.max(0.01, peak * 0.15);
        r.voiced = new boolean[frames];
        for (int f = 0; f < frames; f++) {
            r.voiced[f] = e[f] >= threshold;
        }
        return r;
    }

    /** AMR-NB/WB storage format: one 20 ms frame per header byte; SID/no-data frames are silence. */
    private static Recording amrRecording(byte[] d) {
        boolean wb = startsWith(d, 0, "#!AMR-WB\n");
        int[] nb = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        int[] wbs = {17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0};
        int[] sizes = wb ? wbs : nb;
        int speechTypes = wb ? 9 : 8;
        int p = wb ? 9 : 6;
        java.util.List<Boolean> frames = new java.util.ArrayList<Boolean>();
        while (p < d.length) {
            int ft = (d[p] >> 3) & 0x0f;
            frames.add(ft < speechTypes);
            p += 1 + sizes[ft];
        }
        Recording r = new Recording();
        r.kind = wb ? "amr-wb" : "amr";
        r.seconds = frames.size() * 0.02;
        r.voiced = new boolean[frames.size()];
        for (int i = 0; i < r.voiced.length; i++) {
            r.voiced[i] = frames.get(i);
        }
        r.rms = r.voicedFraction() * 0.1;
        return r;
    }

    /** MPEG audio frames; a frame whose main data is almost all zero bytes counts as silence. */
    private static Recording mp3Recording(byte[] d) {
        int[][] kbps = {
                {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0},
                {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}};
        int[][] rates = {{44100, 48000, 32000, 0}, {22050, 24000, 16000, 0}, {11025, 12000, 8000, 0}};
        int p = 0;
        if (startsWith(d, 0, "ID3") && d.length > 10) {
            p = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
        }
        double seconds = 0;
        java.util.List<Boolean> frames = new java.util.ArrayList<Boolean>();
        while (p + 4 <= d.length) {
            int h = (d[p] & 0xff) << 24 | (d[p + 1] & 0xff) << 16 | (d[p + 2] & 0xff) << 8 | (d[p + 3] & 0xff);
            if ((h >>> 21) != 0x7ff) {
                p++;
                continue;
            }
            int version = (h >>> 19) & 3;
            int bi = (h >>> 12) & 15;
            int si = (h >>> 10) & 3;
            if (version == 1 || ((h >>> 17) & 3) != 1 || si == 3 || bi == 0 || bi == 15) {
                p++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int rate = rates[mpeg1 ? 0 : (version == 2 ? 1 : 2)][si];
            int bitrate = kbps[mpeg1 ? 0 : 1][bi] * 1000;
            int samplesPerFrame = mpeg1 ? 1152 : 576;
            int len = samplesPerFrame / 8 * bitrate / rate + ((h >>> 9) & 1);
            if (len < 8) {
                p++;
                continue;
            }
            int nonZero = 0;
            int end = Math.min(d.length, p + len);
            for (int i = p + 4 + (mpeg1 ? 32 : 17); i < end; i++) {
                if (d[i] != 0 && d[i] != 0x55 && d[i] != (byte) 0xaa && d[i] != (byte) 0xff) {
                    nonZero++;
                }
            }
            frames.add(nonZero > len / 8);
            seconds += (double) samplesPerFrame / rate;
            p += len;
        }
        Recording r = new Recording();
        r.kind = "mp3";
        r.seconds = seconds;
        r.voiced = new boolean[frames.size()];
        for (int i = 0; i < r.voiced.length; i++) {
            r.voiced[i] = frames.get(i);
        }
        r.rms = r.voicedFraction() * 0.1;
        return r;
    }
}
