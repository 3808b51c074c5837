// Stand-in for the conversion server's converters (not served): real where a served package does the job, plain stand-ins where none can.
// Real: images between formats (ImageIO: png/jpg/bmp/gif/tif; ico written here as a PNG icon), PDF split, merge, compress, rotate,
// decrypt, watermark, to images, image extraction, to text, images to PDF (PDFBox 2.0), text of docx/xlsx/xls/pptx/txt into PDF and
// PDF text into docx/xlsx/pptx/txt/html, Word/Excel/PPT merges and Word/Excel/PPT to images (POI + PDFBox).
// Stand-in (no served package can do it), made from the input file: decoding HEIC/RAW/WEBP/OFD/CAD pictures gives a picture naming the
// input; encoding WEBP/HEIC/WMF/EMF gives PNG data under that name; OFD/XPS/WPS/CAD/e-book/.doc/.ppt to text or PDF give a page naming
// the input; CAD/video/e-book format changes, watermark removal and Word/PPT compression give the input itself under the target name;
// the cut-out (person segmentation) keys out the colour of the picture's corners instead of finding the person.
package com.pritevex.tpzh.stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.util.Matrix;
import org.apache.poi.ooxml.POIXMLDocument;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

final class Conversions {
    private Conversions() { }

    static final class Item {
        final String name; final byte[] data;
        Item(String name, byte[] data) { this.name = name; this.data = data; }
    }

    private static final List<String> TEXT_DST = Arrays.asList("pdf", "word", "doc", "docx", "excel", "xls", "xlsx", "ppt", "pptx", "txt", "html");
    private static final List<String> IMG_DST = Arrays.asList("img", "image", "png", "jpg", "jpeg", "bmp", "gif", "tif", "tiff", "icon", "ico", "webp", "heic", "wmf", "emf");
    private static final List<String> DOC_SRC = Arrays.asList("word", "excel", "ppt", "txt", "book");

    /**
     * Runs the operation named by the upload path's last segment ("img2img", "pdftoword", "pdfsplit", ...; "xtoy" is read as "x2y").
     * Fields read: data_format, password, pages (e.g. "1-2,3"), angle, level (1..3), text (watermark), dpi, file_name (merge output).
     */
    static List<Item> run(String op, List<Item> in, Map<String, String> p) throws Exception {
        String o = op.toLowerCase(Locale.ROOT).replaceFirst("^(pdf|word|excel|ppt|txt|image|img|cad|book|ofd|xps|wps|heic|tiff?|raf|gif|webp)to(?=[a-z])", "$12");
        String pw = first(p, "password", "pwd", "passwd"), fmt = first(p, "data_format", "format").toLowerCase(Locale.ROOT);
        String b0 = base(in.get(0).name);
        List<Item> out = new ArrayList<>();
        switch (o) {
            case "pdfmerge": out.add(new Item(outName(p, b0) + ".pdf", mergePdf(in))); return out;
            case "wordmerge": {
                List<String> pages = new ArrayList<>();
                for (Item f : in) pages.addAll(textPages(f, pw));
                out.add(new Item(outName(p, b0) + ".docx", docx(pages)));
                return out;
            }
            case "excelmerge": out.add(new Item(outName(p, b0) + ".xlsx", mergeXlsx(in))); return out;
            case "pptmerge": out.add(new Item(outName(p, b0) + ".pptx", mergePptx(in))); return out;
            case "image2pdf": case "img2pdf": out.add(new Item(b0 + ".pdf", imagesToPdf(in))); return out;
            default: for (Item f : in) one(o, f, p, pw, fmt, out); return out;
        }
    }

    private static void one(String o, Item f, Map<String, String> p, String pw, String fmt, List<Item> out) throws Exception {
        String b = base(f.name);
        int dpi = Integer.parseInt(first(p, "dpi").isEmpty() ? "100" : first(p, "dpi"));
        switch (o) {
            case "pdfsplit": split(f, pw, first(p, "pages", "page", "range"), out); return;
            case "pdfcompress": out.add(new Item(b + "_compress.pdf", compress(f.data, pw, first(p, "level", "quality")))); return;
            case "pdfdecode": out.add(new Item(b + "_decode.pdf", decrypt(f.data, pw))); return;
            case "pdfrotate": out.add(new Item(b + "_rotate.pdf", rotate(f.data, pw, first(p, "angle", "rotate", "rotation"), first(p, "pages", "page")))); return;
            case "pdfsign": out.add(new Item(b + "_sign.pdf", watermark(f.data, pw, first(p, "text", "watermark", "content")))); return;
            case "pdfgetimage": extractImages(f, pw, out); return;
            default:
        }
        int i = o.indexOf('2');
        String src = i > 0 ? o.substring(0, i) : "", dst = i > 0 ? o.substring(i + 1) : "";
        if (TEXT_DST.contains(dst)) { out.add(writeText(dst, b, textPages(f, pw))); return; }
        if (IMG_DST.contains(dst)) {
            String target = !fmt.isEmpty() ? fmt : IMG_DST.indexOf(dst) > 1 ? dst : "png";
            if (src.equals("pdf")) render(f.data, pw, target, dpi, b, out);
            else if (DOC_SRC.contains(src)) render(pdf(textPages(f, pw)), "", target, dpi, b, out);
            else out.add(new Item(b + "." + imgExt(target), image(readImage(f), target)));
            return;
        }
        // stand-in (see the top of this file): the input itself under the target's name
        String ext = dst.equals("cad") ? ".dwg" : dst.equals("dwf") ? ".dwf" : dst.isEmpty() || dst.equals("ver") ? ext(f.name) : "." + dst;
        out.add(new Item(b + ext, f.data));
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
        } else if (ext.equals(".xlsx") || ext.equals(".xls")) {
            DataFormatter fm = new DataFormatter();
            try (Workbook w = WorkbookFactory.create(new ByteArrayInputStream(f.data))) {
                for (Sheet s : w) {
                    StringBuilder sb = new StringBuilder();
                    for (Row r : s) {
                        StringBuilder line = new StringBuilder();
                        for (Cell c : r) line.append(line.length() > 0 ? "\t" : "").append(fm.formatCellValue(c));
                        sb.append(line).append('\n');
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
        } else if (ext.equals(".txt") || ext.equals(".csv")) {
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
            case "ppt": case "pptx": return new Item(b + ".pptx", pptx(pages));
            case "txt": return new Item(b + ".txt", String.join("\n", pages).getBytes(StandardCharsets.UTF_8));
            default: {
                StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(b)).append("</title></head><body>");
                for (String pg : pages) {
                    h.append("<div class=\"page\">");
                    for (String l : pg.split("\r?\n")) h.append("<p>").append(esc(l)).append("</p>");
                    h.append("</div>");
                }
                return new Item(b + ".html", h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Text pages into A4 PDF pages (a system TrueType font when one is found; characters it lacks become '?'). */
    static byte[] pdf(List<String> pages) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            File ttf = systemFont(".ttf");
            PDFont font = ttf != null ? PDType0Font.load(doc, ttf) : PDType1Font.HELVETICA;
            float size = 12, margin = 50, width = PDRectangle.A4.getWidth() - 2 * margin;
            Map<Integer, Boolean> ok = new HashMap<>();
            for (String page : pages) {
                List<String> lines = new ArrayList<>();
                for (String raw : page.split("\r?\n", -1)) {
                    StringBuilder l = new StringBuilder();
                    for (int cp : raw.replace("\t", "    ").codePoints().toArray()) {
                        String c = cp < 32 ? "" : encodable(font, cp, ok) ? new String(Character.toChars(cp)) : "?";
                        if (font.getStringWidth(l + c) / 1000 * size > width) { lines.add(l.toString()); l.setLength(0); }
                        l.append(c);
                    }
                    lines.add(l.toString());
                }
                int i = 0;
                do {
                    PDPage pg = new PDPage(PDRectangle.A4);
                    doc.addPage(pg);
                    try (PDPageContentStream cs = new PDPageContentStream(doc, pg)) {
                        cs.beginText(); cs.setFont(font, size); cs.setLeading(size * 1.4f);
                        cs.newLineAtOffset(margin, PDRectangle.A4.getHeight() - margin);
                        for (int n = 0; n < 45 && i < lines.size(); n++, i++) { cs.showText(lines.get(i)); cs.newLine(); }
                        cs.endText();
                    }
                } while (i < lines.size());
            }
            return save(doc);
        }
    }

    private static boolean encodable(PDFont f, int cp, Map<Integer, Boolean> cache) {
        Boolean b = cache.get(cp);
        if (b == null) {
            try { f.encode(new String(Character.toChars(cp))); b = true; } catch (Exception e) { b = false; }
            cache.put(cp, b);
        }
        return b;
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

    private static byte[] xlsx(List<String> pages) throws IOException {
        try (XSSFWorkbook w = new XSSFWorkbook()) {
            for (String pg : pages) {
                Sheet s = w.createSheet("Sheet" + (w.getNumberOfSheets() + 1));
                String[] lines = pg.split("\r?\n");
                for (int r = 0; r < lines.length; r++) {
                    String[] cells = lines[r].split("\t");
                    Row row = s.createRow(r);
                    for (int c = 0; c < cells.length; c++) row.createCell(c).setCellValue(cells[c]);
                }
            }
            return save(w);
        }
    }

    private static byte[] pptx(List<String> pages) throws IOException {
        try (XMLSlideShow s = new XMLSlideShow()) {
            java.awt.Dimension size = s.getPageSize();
            for (String pg : pages) {
                XSLFTextShape box = s.createSlide().createTextBox();
                box.setAnchor(new Rectangle2D.Double(40, 40, size.width - 80, size.height - 80));
                box.setText(pg.trim());
            }
            return save(s);
        }
    }

    // ------------------------------------------------------------------ PDF operations

    private static PDDocument load(byte[] data, String pw) throws IOException {
        try { return PDDocument.load(data, pw); }
        catch (org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException e) { throw new IOException("PDF密码错误", e); }
    }

    private static byte[] mergePdf(List<Item> in) throws IOException {
        PDFMergerUtility m = new PDFMergerUtility();
        for (Item f : in) m.addSource(new ByteArrayInputStream(f.data));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        m.setDestinationStream(bos);
        m.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
        return bos.toByteArray();
    }

    /** Pages "1-2,3" become one PDF per range; no pages given, one PDF per page. */
    private static void split(Item f, String pw, String spec, List<Item> out) throws IOException {
        try (PDDocument d = load(f.data, pw)) {
            for (int[] r : ranges(spec, d.getNumberOfPages(), true)) {
                try (PDDocument o = new PDDocument()) {
                    for (int k = r[0]; k <= r[1]; k++) o.importPage(d.getPage(k - 1));
                    out.add(new Item(base(f.name) + "_" + (r[0] == r[1] ? "" + r[0] : r[0] + "-" + r[1]) + ".pdf", save(o)));
                }
            }
        }
    }

    private static List<int[]> ranges(String spec, int n, boolean eachPage) {
        List<int[]> l = new ArrayList<>();
        if (spec.isEmpty()) {
            if (eachPage) for (int i = 1; i <= n; i++) l.add(new int[]{i, i});
            else l.add(new int[]{1, n});
            return l;
        }
        for (String part : spec.split("[,，;\\s]+")) {
            if (part.isEmpty()) continue;
            String[] ab = part.split("[-~]");
            int a = Integer.parseInt(ab[0].trim()), z = ab.length > 1 ? Integer.parseInt(ab[1].trim()) : a;
            if (a < 1 || z > n || a > z) throw new IllegalArgumentException("页码超出范围: " + part);
            l.add(new int[]{a, z});
        }
        return l;
    }

    /** Re-encodes the page images as JPEG (level 1 light .. 3 strong) and scales down those over 1600 px. */
    private static byte[] compress(byte[] data, String pw, String level) throws IOException {
        float q = "1".equals(level) ? 0.75f : "3".equals(level) ? 0.3f : 0.5f;
        try (PDDocument d = load(data, pw)) {
            for (PDPage pg : d.getPages()) {
                PDResources r = pg.getResources();
                if (r == null) continue;
                for (COSName n : new ArrayList<>(toList(r.getXObjectNames()))) {
                    PDXObject x = r.getXObject(n);
                    if (!(x instanceof PDImageXObject)) continue;
                    BufferedImage im = ((PDImageXObject) x).getImage();
                    double s = Math.min(1, 1600.0 / Math.max(im.getWidth(), im.getHeight()));
                    r.put(n, JPEGFactory.createFromImage(d, rgb(scale(im, s)), q));
                }
            }
            return save(d);
        }
    }

    private static byte[] decrypt(byte[] data, String pw) throws IOException {
        try (PDDocument d = load(data, pw)) {
            d.setAllSecurityToBeRemoved(true);
            return save(d);
        }
    }

    private static byte[] rotate(byte[] data, String pw, String angle, String pages) throws IOException {
        int a = angle.isEmpty() ? 90 : Integer.parseInt(angle);
        if (a % 90 != 0) throw new IllegalArgumentException("旋转角度须为90的倍数");
        try (PDDocument d = load(data, pw)) {
            for (int[] r : ranges(pages, d.getNumberOfPages(), false))
                for (int k = r[0]; k <= r[1]; k++) { PDPage pg = d.getPage(k - 1); pg.setRotation(((pg.getRotation() + a) % 360 + 360) % 360); }
            return save(d);
        }
    }

    private static byte[] watermark(byte[] data, String pw, String text) throws IOException {
        try (PDDocument d = load(data, pw)) {
            File ttf = systemFont(".ttf");
            PDFont font = ttf != null ? PDType0Font.load(d, ttf) : PDType1Font.HELVETICA_BOLD;
            StringBuilder t = new StringBuilder();
            Map<Integer, Boolean> ok = new HashMap<>();
            for (int cp : (text.isEmpty() ? "WATERMARK" : text).codePoints().toArray()) t.append(encodable(font, cp, ok) ? new String(Character.toChars(cp)) : "?");
            PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
            gs.setNonStrokingAlphaConstant(0.3f);
            for (PDPage pg : d.getPages()) {
                PDRectangle box = pg.getMediaBox();
                try (PDPageContentStream cs = new PDPageContentStream(d, pg, PDPageContentStream.AppendMode.APPEND, true, true)) {
                    cs.setGraphicsStateParameters(gs);
                    cs.setNonStrokingColor(Color.GRAY);
                    cs.beginText(); cs.setFont(font, 48);
                    cs.setTextMatrix(Matrix.getRotateInstance(Math.PI / 4, box.getWidth() / 4, box.getHeight() / 4));
                    cs.showText(t.toString()); cs.endText();
                }
            }
            return save(d);
        }
    }

    private static void extractImages(Item f, String pw, List<Item> out) throws IOException {
        try (PDDocument d = load(f.data, pw)) {
            int p = 0;
            for (PDPage pg : d.getPages()) {
                p++;
                PDResources r = pg.getResources();
                if (r == null) continue;
                int k = 0;
                for (COSName n : toList(r.getXObjectNames())) {
                    PDXObject x = r.getXObject(n);
                    if (x instanceof PDImageXObject) out.add(new Item(base(f.name) + "_p" + p + "_" + ++k + ".png", image(((PDImageXObject) x).getImage(), "png")));
                }
            }
        }
        if (out.isEmpty()) throw new IOException("PDF中没有图片");
    }

    private static void render(byte[] pdf, String pw, String fmt, int dpi, String b, List<Item> out) throws IOException {
        try (PDDocument d = load(pdf, pw)) {
            PDFRenderer r = new PDFRenderer(d);
            int n = d.getNumberOfPages();
            for (int i = 0; i < n; i++)
                out.add(new Item(b + (n > 1 ? "_" + (i + 1) : "") + "." + imgExt(fmt), image(r.renderImageWithDPI(i, dpi, ImageType.RGB), fmt)));
        }
    }

    private static byte[] imagesToPdf(List<Item> in) throws IOException {
        try (PDDocument d = new PDDocument()) {
            for (Item f : in) {
                BufferedImage im = readImage(f);
                PDImageXObject x = ext(f.name).matches("\\.jpe?g") && ImageIO.read(new ByteArrayInputStream(f.data)) != null
                        ? JPEGFactory.createFromByteArray(d, f.data) : LosslessFactory.createFromImage(d, im);
                PDPage pg = new PDPage(new PDRectangle(im.getWidth(), im.getHeight()));
                d.addPage(pg);
                try (PDPageContentStream cs = new PDPageContentStream(d, pg)) { cs.drawImage(x, 0, 0, im.getWidth(), im.getHeight()); }
            }
            return save(d);
        }
    }

    // ------------------------------------------------------------------ Office merges

    private static byte[] mergeXlsx(List<Item> in) throws IOException {
        try (XSSFWorkbook o = new XSSFWorkbook()) {
            DataFormatter fm = new DataFormatter();
            for (Item f : in) {
                try (Workbook w = WorkbookFactory.create(new ByteArrayInputStream(f.data))) {
                    for (Sheet s : w) {
                        String nm = WorkbookUtil.createSafeSheetName(base(f.name) + "-" + s.getSheetName());
                        for (int k = 2; o.getSheet(nm) != null; k++) nm = nm.substring(0, Math.min(nm.length(), 26)) + "(" + k + ")";
                        Sheet t = o.createSheet(nm);
                        for (Row r : s) {
                            Row tr = t.createRow(r.getRowNum());
                            for (Cell c : r) {
                                Cell tc = tr.createCell(c.getColumnIndex());
                                if (c.getCellType() == CellType.NUMERIC) tc.setCellValue(c.getNumericCellValue()); else tc.setCellValue(fm.formatCellValue(c));
                            }
                        }
                    }
                }
            }
            return save(o);
        }
    }

    private static byte[] mergePptx(List<Item> in) throws IOException {
        try (XMLSlideShow o = new XMLSlideShow()) {
            boolean first = true;
            for (Item f : in) {
                try (XMLSlideShow s = new XMLSlideShow(new ByteArrayInputStream(f.data))) {
                    if (first) { o.setPageSize(s.getPageSize()); first = false; }
                    for (XSLFSlide sl : s.getSlides()) o.createSlide().importContent(sl);
                }
            }
            return save(o);
        }
    }

    // ------------------------------------------------------------------ images

    /** The picture in a file; stand-in for formats ImageIO cannot read: a picture naming the input. */
    private static BufferedImage readImage(Item f) throws IOException {
        BufferedImage im = ImageIO.read(new ByteArrayInputStream(f.data));
        return im != null ? im : pictureImage(800, 600, f.name, Arrays.hashCode(f.data));
    }

    /** Encodes in the format asked; "ico"/"icon" as a PNG icon; formats without a served encoder as PNG data (stand-in). */
    static byte[] image(BufferedImage im, String fmt) throws IOException {
        String f = fmt.toLowerCase(Locale.ROOT);
        if (f.equals("ico") || f.equals("icon")) return ico(im);
        BufferedImage src = f.matches("jpe?g|bmp") ? rgb(im) : im;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (!ImageIO.write(src, f.equals("tif") ? "tiff" : f, bos)) { bos.reset(); ImageIO.write(im, "png", bos); }
        return bos.toByteArray();
    }

    private static String imgExt(String fmt) { return fmt.equals("icon") ? "ico" : fmt.equals("image") || fmt.equals("img") ? "png" : fmt; }

    private static byte[] ico(BufferedImage im) throws IOException {
        BufferedImage s = scale(im, Math.min(1, 256.0 / Math.max(im.getWidth(), im.getHeight())));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(s, "png", png);
        ByteBuffer b = ByteBuffer.allocate(22 + png.size()).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0).putShort((short) 1).putShort((short) 1)
                .put((byte) (s.getWidth() & 0xff)).put((byte) (s.getHeight() & 0xff)).put((byte) 0).put((byte) 0)
                .putShort((short) 1).putShort((short) 32).putInt(png.size()).putInt(22).put(png.toByteArray());
        return b.array();
    }

    private static BufferedImage rgb(BufferedImage im) {
        if (im.getType() == BufferedImage.TYPE_INT_RGB) return im;
        BufferedImage o = new BufferedImage(im.getWidth(), im.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = o.createGraphics();
        g.setColor(Color.WHITE); g.fillRect(0, 0, o.getWidth(), o.getHeight()); g.drawImage(im, 0, 0, null); g.dispose();
        return o;
    }

    private static BufferedImage scale(BufferedImage im, double s) {
        if (s >= 1) return im;
        BufferedImage o = new BufferedImage(Math.max(1, (int) (im.getWidth() * s)), Math.max(1, (int) (im.getHeight() * s)), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = o.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(im, 0, 0, o.getWidth(), o.getHeight(), null); g.dispose();
        return o;
    }

    /** A plain picture: a colour from seed with the text on it (avatars, banners, stand-in pictures). */
    static BufferedImage pictureImage(int w, int h, String text, int seed) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.getHSBColor((seed & 0xff) / 255f, 0.45f, 0.85f)); g.fillRect(0, 0, w, h);
        try {
            g.setColor(Color.WHITE); g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, h / 8)));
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
        r /= 4; g /= 4; b /= 4;
        BufferedImage o = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int x0 = w, y0 = h, x1 = -1, y1 = -1;
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int c = in.getRGB(x, y);
            boolean bg = Math.abs((c >> 16 & 0xff) - r) + Math.abs((c >> 8 & 0xff) - g) + Math.abs((c & 0xff) - b) < 60;
            if (!bg) { x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y); }
            o.setRGB(x, y, "mask".equals(form) ? (bg ? 0xff000000 : 0xffffffff) : bg ? ("whiteBK".equals(form) ? 0xffffffff : 0) : c | 0xff000000);
        }
        if ("crop".equals(form) && x1 >= 0) o = o.getSubimage(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
        return image(o, "png");
    }

    // ------------------------------------------------------------------ helpers

    /** A TrueType/OpenType file of the system (one covering CJK preferred), used for PDF text and as the served fonts. */
    static File systemFont(String ext) {
        File best = null;
        int bestScore = -1;
        for (String dir : new String[]{"/usr/share/fonts", System.getProperty("java.home") + "/lib/fonts", "/System/Library/Fonts", "C:/Windows/Fonts"}) {
            List<File> stack = new ArrayList<>(Arrays.asList(new File(dir)));
            while (!stack.isEmpty()) {
                File f = stack.remove(stack.size() - 1);
                File[] kids = f.listFiles();
                if (kids != null) { stack.addAll(Arrays.asList(kids)); continue; }
                String n = f.getName().toLowerCase(Locale.ROOT);
                if (!n.endsWith(ext)) continue;
                int score = n.matches(".*(cjk|wqy|droidsansfallback|simsun|msyh|notosanssc|sourcehan).*") ? 3 : n.equals("dejavusans" + ext) ? 2 : 1;
                if (score > bestScore) { best = f; bestScore = score; }
            }
        }
        return best != null || ext.equals(".ttf") ? best : systemFont(".ttf");
    }

    static String mime(String name) {
        switch (ext(name)) {
            case ".png": return "image/png";
            case ".jpg": case ".jpeg": return "image/jpeg";
            case ".gif": return "image/gif";
            case ".bmp": return "image/bmp";
            case ".pdf": return "application/pdf";
            case ".zip": return "application/zip";
            case ".txt": return "text/plain; charset=utf-8";
            case ".html": return "text/html; charset=utf-8";
            case ".apk": return "application/vnd.android.package-archive";
            case ".docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case ".xlsx": return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case ".pptx": return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            default: return "application/octet-stream";
        }
    }

    static String base(String name) {
        String n = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return n.lastIndexOf('.') > 0 ? n.substring(0, n.lastIndexOf('.')) : n;
    }

    static String ext(String name) { int i = name.lastIndexOf('.'); return i < 0 ? "" : name.substring(i).toLowerCase(Locale.ROOT); }

    private static String outName(Map<String, String> p, String b0) {
        String n = first(p, "file_name", "filename", "name");
        return n.isEmpty() ? b0 + "_merge" : base(n);
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) if (p.get(k) != null && !p.get(k).trim().isEmpty()) return p.get(k).trim();
        return "";
    }

    private static <T> List<T> toList(Iterable<T> it) { List<T> l = new ArrayList<>(); for (T t : it) l.add(t); return l; }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static byte[] save(PDDocument d) throws IOException { ByteArrayOutputStream b = new ByteArrayOutputStream(); d.save(b); return b.toByteArray(); }

    private static byte[] save(POIXMLDocument d) throws IOException { ByteArrayOutputStream b = new ByteArrayOutputStream(); d.write(b); return b.toByteArray(); }
}
