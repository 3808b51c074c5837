// Stand-in for FFmpegKit (not served): does the still-image conversions `-i <in> [-y] <out>` on the calling thread.
package com.arthenica.ffmpegkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The input is read with BitmapFactory, or with the small baseline TIFF reader below (8-bit
 * gray/palette/RGB/RGBA and 1-bit gray; uncompressed, PackBits, LZW or Deflate) that BitmapFactory lacks.
 * The output format follows the output extension: png, jpg/jpeg and webp through Bitmap.compress,
 * bmp (24-bit) and gif (216-colour web palette, one frame) written here. Other output formats, and
 * inputs that cannot be decoded, fail with return code 1 as ffmpeg does for what it cannot handle.
 */
public final class FFmpegKit {
    private static final int FAILURE = 1;

    private FFmpegKit() {
    }

    public static FFmpegSession executeWithArguments(String[] arguments) {
        return new FFmpegSession(new ReturnCode(run(arguments)));
    }

    private static int run(String[] args) {
        String input = null;
        boolean overwrite = false;
        for (int i = 0; args != null && i < args.length; i++) {
            if ("-i".equals(args[i]) && i + 1 < args.length) {
                input = args[++i];
            } else if ("-y".equals(args[i])) {
                overwrite = true;
            }
        }
        String output = args == null || args.length == 0 ? null : args[args.length - 1];
        if (input == null || output == null || output.startsWith("-") || output.equals(input)) {
            return FAILURE;
        }
        File out = new File(output);
        if (out.exists() && !overwrite) {
            return FAILURE;
        }
        Bitmap bitmap = decode(input);
        if (bitmap == null) {
            return FAILURE;
        }
        String ext = output.substring(output.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        boolean ok;
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            switch (ext) {
                case "png": ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os); break;
                case "jpg":
                case "jpeg": ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os); break;
                case "webp": ok = bitmap.compress(Bitmap.CompressFormat.WEBP, 75, os); break;
                case "bmp": writeBmp(bitmap, os); ok = true; break;
                case "gif": writeGif(bitmap, os); ok = true; break;
                default: ok = false; break;
            }
        } catch (IOException e) {
            ok = false;
        }
        if (!ok) {
            out.delete();
        }
        return ok ? ReturnCode.SUCCESS : FAILURE;
    }

    private static Bitmap decode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            return bitmap;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return decodeTiff(bytes.toByteArray());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // ---- BMP: BITMAPINFOHEADER, 24-bit BGR, bottom-up rows padded to 4 bytes ----

    private static void writeBmp(Bitmap bitmap, OutputStream os) throws IOException {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int rowSize = (w * 3 + 3) & ~3;
        ByteBuffer b = ByteBuffer.allocate(54 + rowSize * h).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(54 + rowSize * h).putInt(0).putInt(54);
        b.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0)
                .putInt(rowSize * h).putInt(2835).putInt(2835).putInt(0).putInt(0);
        int[] row = new int[w];
        for (int y = h - 1; y >= 0; y--) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                b.put((byte) row[x]).put((byte) (row[x] >> 8)).put((byte) (row[x] >> 16));
            }
            for (int p = w * 3; p < rowSize; p++) {
                b.put((byte) 0);
            }
        }
        os.write(b.array());
    }

    // ---- GIF89a: web-safe 6x6x6 palette (+ index 216 for transparent pixels), LZW with a clear code every 250 pixels ----

    private static void writeGif(Bitmap bitmap, OutputStream os) throws IOException {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write("GIF89a".getBytes("US-ASCII"));
        le16(o, w);
        le16(o, h);
        o.write(0xF7);
        o.write(0);
        o.write(0);
        for (int i = 0; i < 256; i++) {
            int v = i < 216 ? i : 0;
            o.write(v / 36 * 51);
            o.write(v / 6 % 6 * 51);
            o.write(v % 6 * 51);
        }
        o.write(new byte[]{0x21, (byte) 0xF9, 4, 1, 0, 0, (byte) 216, 0});
        o.write(0x2C);
        le16(o, 0);
        le16(o, 0);
        le16(o, w);
        le16(o, h);
        o.write(0);
        o.write(8);
        // Codes stay 9 bits wide: a clear code (256) comes before the table could grow to 512 entries.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[] bits = new int[2];
        for (int i = 0; i < px.length; i++) {
            if (i % 250 == 0) {
                emit(data, bits, 256);
            }
            int c = px[i];
            emit(data, bits, (c >>> 24) < 128 ? 216
                    : ((c >> 16 & 0xFF) + 25) / 51 * 36 + ((c >> 8 & 0xFF) + 25) / 51 * 6 + ((c & 0xFF) + 25) / 51);
        }
        emit(data, bits, 257);
        if (bits[1] > 0) {
            data.write(bits[0] & 0xFF);
        }
        byte[] d = data.toByteArray();
        for (int p = 0; p < d.length; p += 255) {
            int n = Math.min(255, d.length - p);
            o.write(n);
            o.write(d, p, n);
        }
        o.write(0);
        o.write(0x3B);
        os.write(o.toByteArray());
    }

    /** Appends a 9-bit code, least significant bit first; bits = {pending bits, pending count}. */
    private static void emit(ByteArrayOutputStream data, int[] bits, int code) {
        bits[0] |= code << bits[1];
        bits[1] += 9;
        while (bits[1] >= 8) {
            data.write(bits[0] & 0xFF);
            bits[0] >>>= 8;
            bits[1] -= 8;
        }
    }

    private static void le16(ByteArrayOutputStream o, int v) {
        o.write(v & 0xFF);
        o.write(v >> 8 & 0xFF);
    }

    // ---- Baseline TIFF reader (first image only) ----

    private static Bitmap decodeTiff(byte[] bytes) {
        if (bytes.length < 8 || bytes[0] != bytes[1] || (bytes[0] != 'I' && bytes[0] != 'M')) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(bytes).order(bytes[0] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        if (b.getShort(2) != 42) {
            return null;
        }
        int ifd = b.getInt(4);
        int count = b.getShort(ifd) & 0xFFFF;
        Map<Integer, long[]> tags = new HashMap<>();
        for (int i = 0; i < count; i++) {
            int e = ifd + 2 + 12 * i;
            tags.put(b.getShort(e) & 0xFFFF, values(b, e));
        }
        int w = (int) first(tags.get(256), 0);
        int h = (int) first(tags.get(257), 0);
        int bits = (int) first(tags.get(258), 1);
        int compression = (int) first(tags.get(259), 1);
        int photometric = (int) first(tags.get(262), 1);
        int spp = (int) first(tags.get(277), 1);
        int predictor = (int) first(tags.get(317), 1);
        long[] offsets = tags.get(273);
        long[] counts = tags.get(279);
        if (w <= 0 || h <= 0 || offsets == null || counts == null || first(tags.get(284), 1) != 1
                || !(bits == 8 || bits == 1 && spp == 1 && photometric <= 1)) {
            return null;
        }
        int rowBytes = (w * spp * bits + 7) / 8;
        byte[] raw = new byte[rowBytes * h];
        int pos = 0;
        for (int s = 0; s < offsets.length && pos < raw.length; s++) {
            int off = (int) offsets[s];
            int len = (int) Math.min(counts[s], bytes.length - off);
            byte[] strip;
            if (compression == 1) {
                strip = new byte[len];
                System.arraycopy(bytes, off, strip, 0, len);
            } else if (compression == 32773) {
                strip = packBits(bytes, off, len);
            } else if (compression == 5) {
                strip = lzw(bytes, off, len);
            } else if (compression == 8 || compression == 32946) {
                strip = inflate(bytes, off, len);
            } else {
                return null;
            }
            int n = Math.min(strip.length, raw.length - pos);
            System.arraycopy(strip, 0, raw, pos, n);
            pos += n;
        }
        if (predictor == 2 && bits == 8) {
            for (int y = 0; y < h; y++) {
                for (int i = y * rowBytes + spp; i < (y + 1) * rowBytes; i++) {
                    raw[i] += raw[i - spp];
                }
            }
        }
        long[] map = tags.get(320);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * rowBytes + x * spp;
                int argb;
                if (bits == 1) {
                    int bit = raw[y * rowBytes + x / 8] >> (7 - x % 8) & 1;
                    int v = (bit ^ (photometric == 0 ? 1 : 0)) * 255;
                    argb = 0xFF000000 | v * 0x010101;
                } else if (spp >= 3) {
                    int a = spp >= 4 ? raw[i + 3] & 0xFF : 0xFF;
                    argb = a << 24 | (raw[i] & 0xFF) << 16 | (raw[i + 1] & 0xFF) << 8 | (raw[i + 2] & 0xFF);
                } else if (photometric == 3 && map != null && map.length >= 768) {
                    int v = raw[i] & 0xFF;
                    argb = 0xFF000000 | (int) (map[v] >> 8) << 16 | (int) (map[256 + v] >> 8) << 8 | (int) (map[512 + v] >> 8);
                } else {
                    int v = raw[i] & 0xFF;
                    v = photometric == 0 ? 255 - v : v;
                    argb = 0xFF000000 | v * 0x010101;
                }
                pixels[y * w + x] = argb;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static long first(long[] v, long def) {
        return v == null || v.length == 0 ? def : v[0];
    }

    /** The values of one IFD entry (BYTE, SHORT or LONG types; inline when they fit in 4 bytes). */
    private static long[] values(ByteBuffer b, int entry) {
        int type = b.getShort(entry + 2);
        int n = b.getInt(entry + 4);
        int size = type == 3 ? 2 : type == 4 ? 4 : 1;
        int at = size * n <= 4 ? entry + 8 : b.getInt(entry + 8);
        long[] v = new long[Math.max(0, n)];
        for (int i = 0; i < v.length; i++) {
            v[i] = size == 2 ? b.getShort(at + 2 * i) & 0xFFFF : size == 4 ? b.getInt(at + 4 * i) & 0xFFFFFFFFL : b.get(at + i) & 0xFF;
        }
        return v;
    }

    private static byte[] inflate(byte[] in, int off, int len) {
        Inflater inflater = new Inflater();
        inflater.setInput(in, off, len);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            for (int n; !inflater.finished() && (n = inflater.inflate(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            // Keep what was decoded.
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private static byte[] packBits(byte[] in, int off, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int end = off + len;
        for (int p = off; p < end; ) {
            int n = in[p++];
            if (n >= 0) {
                int m = Math.min(n + 1, end - p);
                out.write(in, p, m);
                p += m;
            } else if (n != -128 && p < end) {
                for (int k = 0; k < 1 - n; k++) {
                    out.write(in[p]);
                }
                p++;
            }
        }
        return out.toByteArray();
    }

    /** TIFF LZW: MSB-first codes of 9 to 12 bits, clear 256, end 257, widths grow one code early. */
    private static byte[] lzw(byte[] in, int off, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[][] table = new byte[4096][];
        for (int i = 0; i < 256; i++) {
            table[i] = new byte[]{(byte) i};
        }
        int next = 258;
        int width = 9;
        byte[] prev = null;
        long bitPos = (long) off * 8;
        long end = (long) (off + len) * 8;
        while (bitPos + width <= end) {
            int code = 0;
            for (int k = 0; k < width; k++, bitPos++) {
                code = code << 1 | (in[(int) (bitPos >> 3)] >> (7 - (int) (bitPos & 7)) & 1);
            }
            if (code == 257) {
                break;
            }
            if (code == 256) {
                next = 258;
                width = 9;
                prev = null;
                continue;
            }
            byte[] entry;
            if (code < next && table[code] != null) {
                entry = table[code];
            } else if (prev != null && code == next) {
                entry = concat(prev, prev[0]);
            } else {
                break;
            }
            if (prev != null && next < 4096) {
                table[next++] = concat(prev, entry[0]);
                width = next >= 2047 ? 12 : next >= 1023 ? 11 : next >= 511 ? 10 : 9;
            }
            out.write(entry, 0, entry.length);
            prev = entry;
        }
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte b) {
        byte[] r = new byte[a.length + 1];
        System.arraycopy(a, 0, r, 0, a.length);
        r[a.length] = b;
        return r;
    }
}
