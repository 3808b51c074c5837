// Stand-in for the conversion server's converters (not served): real where a served package does the job, plain stand-ins where none can.
// Real: images between formats (ImageIO png/jpg/bmp/gif/tif, WebP read by TwelveMonkeys imageio-webp; .ico written here around
// a PNG); PDF split, merge, compress, rotate, decrypt, watermark, to images, image extraction, to text, images to PDF (PDFBox 2.0);
// text of docx/xlsx/xls/pptx/txt into PDF and PDF text into docx/xlsx/pptx/txt/html, Word/Excel/PPT merges, Word/Excel/PPT to
// images (POI + PDFBox). PDF text is written in a system font, Chinese in DroidSansFallback from Robolectric's native runtime.
// Stand-ins (no served package can do them), made from the input file: pictures ImageIO cannot read (HEIC, RAW, OFD, CAD) become
// a picture naming the input; WEBP/HEIC/WMF/EMF output is PNG data under that name; OFD/XPS/WPS/CAD/e-book/.doc/.ppt to text or PDF
// give a page naming the input; CAD/video/e-book format changes, watermark removal and Word/PPT compression return the input under the
// target name; the cut-out keys out the colour of the picture's corners instead of finding the person.
package com.pritevex.tpzh.stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.*;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.*;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.*;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.rendering.*;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.util.Matrix;
import org.apache.poi.ooxml.POIXMLDocument;
import org.apache.poi.ss.usermodel.*;
import org.apache.poi.xslf.usermodel.*;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.*;

final class Conversions {
    private Conversions() { }

    static final class Item {
        final String name; final byte[] data;
        Item(String name, byte[] data) { this.name = name; this.data = data; }
    }

    private static final List<String> TEXT = Arrays.asList("pdf", "word", "doc", "docx", "excel", "xls", "xlsx", "ppt", "pptx", "txt", "html");
    private static final List<String> IMG = Arrays.asList("img", "image", "png", "jpg", "jpeg", "bmp", "gif", "tif", "tiff", "icon", "ico", "webp", "heic", "wmf", "emf");
    private static final List<String> DOCS = Arrays.asList("word", "excel", "ppt", "txt", "book");

    /**
     * Runs the operation the upload path's last segment names ("img2img", "pdftoword", "pdfsplit", ...; "xtoy" reads as "x2y").
     * Fields read: data_format, password, pages ("1-2,3"), angle, level (1..3), text (watermark), dpi, file_name (merge output).
     */
    static List<Item> run(String op, List<Item> in, Map<String, String> p) throws Exception {
        String o = op.toLowerCase(Locale.ROOT).replaceFirst("^(pdf|word|excel|ppt|txt|image|img|cad|book|ofd|xps|wps|heic|tiff?|raf)to(?=[a-z])", "$12");
        String pw = first(p, "password", "pwd"), fmt = first(p, "data_format", "format").toLowerCase(Locale.ROOT);
        String merged = first(p, "file_name", "filename").isEmpty() ? base(in.get(0).name) + "_merge" : base(first(p, "file_name", "filename"));
        List<Item> out = new ArrayList<>();
        List<String> pages = new ArrayList<>();
        if (o.matches("(word|excel)merge")) for (Item f : in) pages.addAll(textPages(f, pw));
        switch (o) {
            case "pdfmerge": {
                PDFMergerUtility m = new PDFMergerUtility();
                for (Item f : in) m.addSource(new ByteArrayInputStream(f.data));
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                m.setDestinationStream(bos);
                m.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
                out.add(new Item(merged + ".pdf", bos.toByteArray()));
                return out;
            }
            case "wordmerge": out.add(new Item(merged + ".docx", docx(pages))); return out;
            case "excelmerge": out.add(new Item(merged + ".xlsx", xlsx(pages))); return out;
            case "pptmerge":
                try (XMLSlideShow s = new XMLSlideShow()) {
                    for (Item f : in) {
                        try (XMLSlideShow src = new XMLSlideShow(new ByteArrayInputStream(f.data))) {
                            if (s.getSlides().isEmpty()) s.setPageSize(src.getPageSize());
                            for (XSLFSlide sl : src.getSlides()) s.createSlide().importContent(sl);
                        }
                    }
                    out.add(new Item(merged + ".pptx", save(s)));
                }
                return out;
            case "image2pdf": case "img2pdf": out.add(new Item(base(in.get(0).name) + ".pdf", imagesToPdf(in))); return out;
            default: for (Item f : in) one(o, f, p, pw, fmt, out); return out;
        }
    }

    private static void one(String o, Item f, Map<String, String> p, String pw, String fmt, List<Item> out) throws Exception {
        String b = base(f.name);
        if (o.matches("pdf(split|compress|decode|rotate|sign|getimage)")) {
            try (PDDocument d = load(f.data, pw)) {
                switch (o) {
                    case "pdfsplit":
                        for (int[] r : ranges(first(p, "pages", "page"), d.getNumberOfPages(), true)) {
                            try (PDDocument part = new PDDocument()) {
                                for (int k = r[0]; k <= r[1]; k++) part.importPage(d.getPage(k - 1));
                                out.add(new Item(b + "_" + r[0] + (r[0] == r[1] ? "" : "-" + r[1]) + ".pdf", save(part)));
                            }
                        }
                        return;
                    case "pdfgetimage": {
                        int n = 0;
                        for (PDPage pg : d.getPages()) for (PDImageXObject x : images(pg)) out.add(new Item(b + "_" + ++n + ".png", image(x.getImage(), "png")));
                        if (n == 0) throw new IOException("PDF中没有图片");
                        return;
                    }
                    case "pdfcompress": compress(d, first(p, "level", "quality")); break;
                    case "pdfdecode": d.setAllSecurityToBeRemoved(true); break;
                    case "pdfrotate": {
                        int a = Integer.parseInt(first(p, "angle", "rotate").isEmpty() ? "90" : first(p, "angle", "rotate"));
                        if (a % 90 != 0) throw new IllegalArgumentException("旋转角度须为90的倍数");
                        for (int[] r : ranges(first(p, "pages", "page"), d.getNumberOfPages(), false))
                            for (int k = r[0]; k <= r[1]; k++) d.getPage(k - 1).setRotation(((d.getPage(k - 1).getRotation() + a) % 360 + 360) % 360);
                        break;
                    }
                    default: watermark(d, first(p, "text", "watermark", "content"));
                }
                out.add(new Item(b + "_" + o.substring(3) + ".pdf", save(d)));
            }
            return;
        }
        int i = o.indexOf('2');
        String src = i > 0 ? o.substring(0, i) : "", dst = i > 0 ? o.substring(i + 1) : "";
        if (TEXT.contains(dst)) { out.add(writeText(dst, b, textPages(f, pw))); return; }
        if (IMG.contains(dst)) {
            String target = !fmt.isEmpty() ? fmt : IMG.indexOf(dst) > 1 ? dst : "png";
            if (src.equals("pdf") || DOCS.contains(src)) {
                try (PDDocument d = load(src.equals("pdf") ? f.data : pdf(textPages(f, pw)), src.equals("pdf") ? pw : "")) {
                    PDFRenderer r = new PDFRenderer(d);
                    int n = d.getNumberOfPages(), dpi = Integer.parseInt(first(p, "dpi").isEmpty() ? "100" : first(p, "dpi"));
                    for (int k = 0; k < n; k++)
                        out.add(new Item(b + (n > 1 ? "_" + (k + 1) : "") + "." + imgExt(target), image(r.renderImageWithDPI(k, dpi, ImageType.RGB), target)));
                }
            } else out.add(new Item(b + "." + imgExt(target), image(readImage(f), target)));
            return;
        }
        // stand-in (see the top of this file): the input itself under the target's name
        out.add(new Item(b + (dst.equals("cad") ? ".dwg" : dst.isEmpty() || dst.equals("ver") ? ext(f.name) : "." + dst), f.data));
    }

    // ------------------------------------------------------------------ text in and out

    /** The text of a document, one string per page (PDF page, sheet or slide; one for Word and text files). */
    static List<String> textPages(Item f, String pw) throws Exception {
        String ext = ext(f.name);
        List<String> pages = new ArrayList<>();
        if (ext.equals(".pdf")) {
            try (PDDocument d = load(f.data, pw)) {
                PDFTextStripper t = new PDFTextStripper();
                for (int i = 1; i <= d.getNumberOfPages(); i++) { t.setStartPage(i); t.setEndPage(i); pages.add(t.getText(d)); }
            }
        } else if (ext.equals(".docx")) {
            try (XWPFDocument d = new XWPFDocument(new ByteArrayInputStream(f.data))) { pages.add(new XWPFWordExtractor(d).getText()); }
        } else if (ext.matches("\\.xlsx?")) {
            DataFormatter fm = new DataFormatter();
            try (Workbook w = WorkbookFactory.create(new ByteArrayInputStream(f.data))) {
                for (Sheet s : w) {
                    StringBuilder sb = new StringBuilder();
                    for (Row r : s) {
                        for (Cell c : r) sb.append(c.getColumnIndex() > 0 ? "\t" : "").append(fm.formatCellValue(c));
                        sb.append('\n');
                    }
                    pages.add(sb.toString());
                }
            }
        } else if (ext.equals(".pptx")) {
            try (XMLSlideShow s = new XMLSlideShow(new ByteArrayInputStream(f.data))) {
                for (XSLFSlide sl : s.getSlides()) {
                    StringBuilder sb = new StringBuilder();
                    for (XSLFShape sh : sl.getShapes()) if (sh instanceof XSLFTextShape) sb.append(((XSLFTextShape) sh).getText()).append('\n');
                    pages.add(sb.toString());
                }
            }
        } else if (ext.matches("\\.(txt|csv)")) {
            pages.add(new String(f.data, StandardCharsets.UTF_8).replace("\uFEFF", ""));
        } else { // stand-in: a page naming the input
            pages.add(f.name + "\n" + f.data.length + " bytes");
        }
        return pages;
    }

    private static Item writeText(String dst, String b, List<String> pages) throws Exception {
        switch (dst) {
            case "pdf": return new Item(b + ".pdf", pdf(pages));
            case "word": case "doc": case "docx": return new Item(b + ".docx", docx(pages));
            case "excel": case "xls": case "xlsx": return new Item(b + ".xlsx", xlsx(pages));
            case "txt": return new Item(b + ".txt", String.join("\n", pages).getBytes(StandardCharsets.UTF_8));
            case "html": {
                StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
                for (String pg : pages) for (String l : pg.split("\r?\n")) h.append("<p>").append(l.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
                return new Item(b + ".html", h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
            }
            default:
                try (XMLSlideShow s = new XMLSlideShow()) {
                    for (String pg : pages) {
                        XSLFTextBox box = s.createSlide().createTextBox();
                        box.setAnchor(new Rectangle2D.Double(40, 40, s.getPageSize().width - 80, s.getPageSize().height - 80));
                        box.setText(pg.trim());
                    }
                    return new Item(b + ".pptx", save(s));
                }
        }
    }

    /** Text pages into A4 PDF pages, in the fonts of fonts() (characters none has become '?'). */
    static byte[] pdf(List<String> pages) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            List<PDFont> fonts = fonts(doc, PDType1Font.HELVETICA);
            float size = 12, margin = 50, width = PDRectangle.A4.getWidth() - 2 * margin;
            for (String page : pages) {
                List<String> lines = new ArrayList<>();
                for (String raw : page.split("\r?\n", -1)) {
                    StringBuilder l = new StringBuilder();
                    float lineWidth = 0;
                    for (char c : encodable(fonts, raw.replace("\t", "    ")).toCharArray()) {
                        float w = fontFor(fonts, c).getStringWidth(String.valueOf(c)) / 1000 * size;
                        if (lineWidth + w > width) { lines.add(l.toString()); l.setLength(0); lineWidth = 0; }
                        l.append(c);
                        lineWidth += w;
                    }
                    lines.add(l.toString());
                }
                int i = 0;
                do {
                    PDPage pg = new PDPage(PDRectangle.A4);
                    doc.addPage(pg);
                    try (PDPageContentStream cs = new PDPageContentStream(doc, pg)) {
                        cs.beginText(); cs.setLeading(size * 1.4f);
                        cs.newLineAtOffset(margin, PDRectangle.A4.getHeight() - margin);
                        for (int n = 0; n < 45 && i < lines.size(); n++, i++) { show(cs, fonts, size, lines.get(i)); cs.newLine(); }
                        cs.endText();
                    }
                } while (i < lines.size());
            }
            return save(doc);
        }
    }

    /**
     * The fonts PDF text is written in, first that can show a character: a system TrueType font when there is one (else
     * the given standard font), then DroidSansFallback from Robolectric's native runtime (on the class path) for Chinese.
     */
    private static List<PDFont> fonts(PDDocument d, PDFont standard) throws IOException {
        File ttf = systemFont(".ttf");
        try (InputStream cjk = Conversions.class.getResourceAsStream("/fonts/DroidSansFallback.ttf")) {
            return Arrays.asList(ttf != null ? PDType0Font.load(d, ttf) : standard, PDType0Font.load(d, cjk));
        }
    }

    private static PDFont fontFor(List<PDFont> fonts, char c) {
        for (PDFont f : fonts) {
            try { f.encode(String.valueOf(c)); return f; } catch (Exception e) { /* next font */ }
        }
        return null;
    }

    /** Drops control characters and puts '?' for those no font can show (surrogate pairs are left out). */
    private static String encodable(List<PDFont> fonts, String s) {
        StringBuilder o = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= 32) o.append(fontFor(fonts, c) != null ? c : '?');
        }
        return o.toString();
    }

    /** Shows encodable text in runs of the font that can show each character. */
    private static void show(PDPageContentStream cs, List<PDFont> fonts, float size, String s) throws IOException {
        for (int i = 0, j; i < s.length(); i = j) {
            PDFont f = fontFor(fonts, s.charAt(i));
            for (j = i + 1; j < s.length() && fontFor(fonts, s.charAt(j)) == f; j++) { }
            cs.setFont(f, size);
            cs.showText(s.substring(i, j));
        }
    }

    static byte[] docx(List<String> pages) throws IOException {
        try (XWPFDocument d = new XWPFDocument()) {
            for (int i = 0; i < pages.size(); i++) {
                if (i > 0) d.createParagraph().createRun().addBreak(BreakType.PAGE);
                for (String l : pages.get(i).split("\r?\n")) d.createParagraph().createRun().setText(l);
            }
            return save(d);
        }
    }

    /** One sheet per page, one row per line, cells split at tabs. */
    private static byte[] xlsx(List<String> pages) throws IOException {
        try (XSSFWorkbook w = new XSSFWorkbook()) {
            for (String pg : pages) {
                Sheet s = w.createSheet("Sheet" + (w.getNumberOfSheets() + 1));
                String[] lines = pg.split("\r?\n");
                for (int r = 0; r < lines.length; r++) {
                    String[] cells = lines[r].split("\t");
                    for (int c = 0; c < cells.length; c++) (c == 0 ? s.createRow(r) : s.getRow(r)).createCell(c).setCellValue(cells[c]);
                }
            }
            return save(w);
        }
    }

    // ------------------------------------------------------------------ PDF operations

    private static PDDocument load(byte[] data, String pw) throws IOException {
        try { return PDDocument.load(data, pw); }
        catch (org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException e) { throw new IOException("PDF密码错误", e); }
    }

    /** "1-2,3": the ranges asked for; none asked: each page (eachPage) or all pages as one range. */
    private static List<int[]> ranges(String spec, int n, boolean eachPage) {
        List<int[]> l = new ArrayList<>();
        if (spec.isEmpty()) for (int i = 1; i <= n; i = eachPage ? i + 1 : n + 1) l.add(new int[]{i, eachPage ? i : n});
        for (String part : spec.isEmpty() ? new String[0] : spec.split("[,，;\\s]+")) {
            String[] ab = part.split("[-~]");
            int a = Integer.parseInt(ab[0].trim()), z = ab.length > 1 ? Integer.parseInt(ab[1].trim()) : a;
            if (a < 1 || z > n || a > z) throw new IllegalArgumentException("页码超出范围: " + part);
            l.add(new int[]{a, z});
        }
        return l;
    }

    private static List<PDImageXObject> images(PDPage pg) throws IOException {
        List<PDImageXObject> l = new ArrayList<>();
        PDResources r = pg.getResources();
        if (r != null) for (COSName n : r.getXObjectNames()) { PDXObject x = r.getXObject(n); if (x instanceof PDImageXObject) l.add((PDImageXObject) x); }
        return l;
    }

    /** Re-encodes the page images as JPEG (level 1 light .. 3 strong), scaling down those over 1600 px. */
    private static void compress(PDDocument d, String level) throws IOException {
        float q = "1".equals(level) ? 0.75f : "3".equals(level) ? 0.3f : 0.5f;
        for (PDPage pg : d.getPages()) {
            PDResources r = pg.getResources();
            if (r == null) continue;
            List<COSName> names = new ArrayList<>();
            for (COSName n : r.getXObjectNames()) names.add(n);
            for (COSName n : names) {
                PDXObject x = r.getXObject(n);
                if (!(x instanceof PDImageXObject)) continue;
                BufferedImage im = ((PDImageXObject) x).getImage();
                r.put(n, JPEGFactory.createFromImage(d, rgb(im, Math.min(1, 1600.0 / Math.max(im.getWidth(), im.getHeight()))), q));
            }
        }
    }

    private static void watermark(PDDocument d, String text) throws IOException {
        List<PDFont> fonts = fonts(d, PDType1Font.HELVETICA_BOLD);
        PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
        gs.setNonStrokingAlphaConstant(0.3f);
        for (PDPage pg : d.getPages()) {
            PDRectangle box = pg.getMediaBox();
            try (PDPageContentStream cs = new PDPageContentStream(d, pg, PDPageContentStream.AppendMode.APPEND, true, true)) {
                cs.setGraphicsStateParameters(gs);
                cs.setNonStrokingColor(Color.GRAY);
                cs.beginText();
                cs.setTextMatrix(Matrix.getRotateInstance(Math.PI / 4, box.getWidth() / 4, box.getHeight() / 4));
                show(cs, fonts, 48, encodable(fonts, text.isEmpty() ? "WATERMARK" : text)); cs.endText();
            }
        }
    }

    private static byte[] imagesToPdf(List<Item> in) throws IOException {
        try (PDDocument d = new PDDocument()) {
            for (Item f : in) {
                BufferedImage im = readImage(f);
                PDPage pg = new PDPage(new PDRectangle(im.getWidth(), im.getHeight()));
                d.addPage(pg);
                try (PDPageContentStream cs = new PDPageContentStream(d, pg)) { cs.drawImage(LosslessFactory.createFromImage(d, im), 0, 0, im.getWidth(), im.getHeight()); }
            }
            return save(d);
        }
    }

    // ------------------------------------------------------------------ images

    /** The picture in a file; stand-in for what ImageIO cannot read: a picture naming the input. */
    private static BufferedImage readImage(Item f) throws IOException {
        BufferedImage im = ImageIO.read(new ByteArrayInputStream(f.data));
        return im != null ? im : pictureImage(800, 600, f.name, Arrays.hashCode(f.data));
    }

    /** Encodes in the format asked; "ico"/"icon" as a PNG icon; formats without a served encoder as PNG data (stand-in). */
    static byte[] image(BufferedImage im, String fmt) throws IOException {
        String f = fmt.toLowerCase(Locale.ROOT);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (f.matches("ico|icon")) {
            double k = 256.0 / Math.max(im.getWidth(), im.getHeight());
            BufferedImage s = k < 1 ? rgb(im, k) : im;
            ImageIO.write(s, "png", bos);
            ByteBuffer b = ByteBuffer.allocate(22 + bos.size()).order(ByteOrder.LITTLE_ENDIAN);
            b.putShort((short) 0).putShort((short) 1).putShort((short) 1).put((byte) s.getWidth()).put((byte) s.getHeight()).putShort((short) 0)
                    .putShort((short) 1).putShort((short) 32).putInt(bos.size()).putInt(22).put(bos.toByteArray());
            return b.array();
        }
        if (!ImageIO.write(f.matches("jpe?g|bmp") ? rgb(im, 1) : im, f.equals("tif") ? "tiff" : f, bos)) { bos.reset(); ImageIO.write(im, "png", bos); }
        return bos.toByteArray();
    }

    private static String imgExt(String fmt) { return fmt.equals("icon") ? "ico" : fmt.matches("img|image") ? "png" : fmt; }

    /** Scaled by s; at scale 1 an opaque copy on white (for JPEG/BMP). */
    private static BufferedImage rgb(BufferedImage im, double s) {
        BufferedImage o = new BufferedImage(Math.max(1, (int) (im.getWidth() * s)), Math.max(1, (int) (im.getHeight() * s)),
                s < 1 ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = o.createGraphics();
        if (s >= 1) { g.setColor(Color.WHITE); g.fillRect(0, 0, o.getWidth(), o.getHeight()); }
        g.drawImage(im, 0, 0, o.getWidth(), o.getHeight(), null);
        g.dispose();
        return o;
    }

    /** A plain picture: a colour from seed with the text on it (avatars, banners, stand-in pictures). */
    static BufferedImage pictureImage(int w, int h, String text, int seed) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.getHSBColor((seed & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, w, h);
        try {
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, h / 8)));
            g.drawString(text == null ? "" : text, w / 12, h / 2);
        } catch (Throwable ignored) { } // no fonts: the colour alone
        g.dispose();
        return im;
    }

    static byte[] picture(int w, int h, String text, int seed) throws IOException { return image(pictureImage(w, h, text, seed), "png"); }

    /**
     * Stand-in for imageseg's segmentation: pixels near the average colour of the four corners become transparent; ReturnForm
     * "crop" crops to what is left, "whiteBK" puts it on white, "mask" gives the black/white mask.
     */
    static byte[] cutOut(byte[] data, String form) throws IOException {
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(data));
        if (in == null) throw new IOException("not a picture");
        int w = in.getWidth(), h = in.getHeight(), r = 0, g = 0, b = 0;
        for (int c : new int[]{in.getRGB(0, 0), in.getRGB(w - 1, 0), in.getRGB(0, h - 1), in.getRGB(w - 1, h - 1)}) { r += c >> 16 & 0xff; g += c >> 8 & 0xff; b += c & 0xff; }
        BufferedImage o = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int x0 = w, y0 = h, x1 = -1, y1 = -1;
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int c = in.getRGB(x, y);
            boolean bg = Math.abs((c >> 16 & 0xff) - r / 4) + Math.abs((c >> 8 & 0xff) - g / 4) + Math.abs((c & 0xff) - b / 4) < 60;
            if (!bg) { x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y); }
            o.setRGB(x, y, "mask".equals(form) ? (bg ? 0xff000000 : 0xffffffff) : bg ? ("whiteBK".equals(form) ? 0xffffffff : 0) : c | 0xff000000);
        }
        if ("crop".equals(form) && x1 >= 0) o = o.getSubimage(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
        return image(o, "png");
    }

    // ------------------------------------------------------------------ helpers

    /** A font file of the system (one covering CJK preferred), for PDF text and as the served fonts. */
    static File systemFont(String ext) {
        File best = null;
        int bestScore = 0;
        Deque<File> todo = new ArrayDeque<>(Arrays.asList(new File("/usr/share/fonts"), new File(System.getProperty("java.home"), "lib/fonts")));
        while (!todo.isEmpty()) {
            File f = todo.pop();
            File[] kids = f.listFiles();
            if (kids != null) todo.addAll(Arrays.asList(kids));
            String n = f.getName().toLowerCase(Locale.ROOT);
            int score = !n.endsWith(ext) ? 0 : n.matches(".*(cjk|wqy|droidsansfallback|simsun|notosanssc|sourcehan).*") ? 3 : n.equals("dejavusans" + ext) ? 2 : 1;
            if (score > bestScore) { best = f; bestScore = score; }
        }
        return best != null || ext.equals(".ttf") ? best : systemFont(".ttf");
    }

    static String mime(String name) {
        String e = ext(name);
        return e.matches("\\.(png|gif|bmp)") ? "image/" + e.substring(1) : e.matches("\\.jpe?g") ? "image/jpeg" : e.equals(".pdf") ? "application/pdf"
                : e.equals(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
    }

    static String base(String name) {
        String n = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return n.lastIndexOf('.') > 0 ? n.substring(0, n.lastIndexOf('.')) : n;
    }

    static String ext(String name) { int i = name.lastIndexOf('.'); return i < 0 ? "" : name.substring(i).toLowerCase(Locale.ROOT); }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) if (p.get(k) != null && !p.get(k).trim().isEmpty()) return p.get(k).trim();
        return "";
    }

    private static byte[] save(PDDocument d) throws IOException { ByteArrayOutputStream b = new ByteArrayOutputStream(); d.save(b); return b.toByteArray(); }

    private static byte[] save(POIXMLDocument d) throws IOException { ByteArrayOutputStream b = new ByteArrayOutputStream(); d.write(b); return b.toByteArray(); }
}
