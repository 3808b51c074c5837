/*
 * Maps file extensions and tool names to icons, MIME types, accepted-extension filters, follow-up
 * tool menus and activity launches for a document conversion app. getMenuInfor turns a tool key
 * into a display name (e.g. "PDF转Word") and a lowercase id (e.g. "pdftoword"). The display name is
 * what the boolean predicates, getImageTextList and goToZhuanhuan compare against, while the id is
 * what getEndName switches on. Extension checks fold case and search for the extension as a
 * substring of the slash-joined lists declared at the top, so the order of if/else tests decides
 * which list wins when an extension appears in several. One lazily created instance is shared
 * through getInstance; besides that field it holds only private parallel arrays of titles and
 * drawable ids, which no method writes.
 */
package com.pritevex.tpzh.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.pritevex.tpzh.R;
import com.pritevex.tpzh.activity.ui.activity.kt.PdfCompressActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PdfSplitActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PdfToImageActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PdfToWordActivity;
import com.pritevex.tpzh.bean.FileInForBean;
import com.pritevex.tpzh.bean.ImageTextBean;
import com.pritevex.tpzh.bean.MenuInforBean;
import com.pritevex.tpzh.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * No method except getInstance writes a field, so the methods can be called in any order and from
 * any thread once the instance exists.
 */
public class FilesImageManager {
    /**
     * These lists are shared by getFileImage, getEndName, getType, isNoYulanFileType and others. Changing
     * one entry changes matching in all of them. Each list is dot-prefixed extensions joined by
     * "/".
     */
    public static String book = ".epub/.mobi/.txt/.pdf/.docx";
    /**
     * Includes ".zip"; isNoYulanFileType and getEndName("unzipfile") use this full archive list,
     * and getFileImage picks the yasuo icons for its entries.
     */
    public static String yasuo = ".zip/.rar/.arj/.gz/.z/.7z/.br";
    /**
     * Same entries as yasuo without ".zip", so isNoUnZip is true for the other listed archive
     * types and false for zip, e.g. "rar" gives true and "zip" gives false.
     */
    public static String noyasuo = ".rar/.arj/.gz/.z/.7z/.br";
    /**
     * Includes ".wps", so getEndName("wordtopdf") accepts .wps files and the private getFileType
     * classifies "wps" as "word".
     */
    public static String word = ".doc/.docx/.wps";
    /**
     * Includes ".et", which getType maps to the same MIME type as ".xls".
     */
    public static String excel = ".xls/.xlsx/.et";
    public static String ppt = ".ppt/.pptx/.dps";
    public static String video = ".mp4/.wmv/.avi/.mov/.flv/.m4v/.mkv/.mpg/.rmvb/.3gp";
    /**
     * html, txt and pdf hold one extension each and are concatenated with the multi-entry lists in
     * getEndName("fileread") and isYulanType.
     */
    public static String html = ".html";
    public static String txt = ".txt";
    public static String pdf = ".pdf";
    //受支持格式>>>image
    public static String image = ".jpg/.jpeg/.png/.bmp/.wmf/.tif/.gif/.emf/.ico/.heic/.webp";
    //cad
    public static String cad = ".dwg/.dxf/.dwf";
    //raw
    public static String pic = ".raf/.dng/.cr2";
    /**
     * volatile is needed for the double-checked locking in getInstance: under the Java memory
     * model it makes a thread that sees a non-null value also see the fully constructed object.
     */
    private static volatile FilesImageManager mInstance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private FilesImageManager() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check, made while
     * holding the class lock, stops two threads that both passed the outer check from each
     * creating an instance.
     */
    public static FilesImageManager getInstance() {
        if (mInstance == null) {
            synchronized (FilesImageManager.class) {
                if (mInstance == null) {
                    mInstance = new FilesImageManager();
                }
            }
        }
        return mInstance;
    }
    /**
     * Looks up one tool key and returns a bean holding its display name, its internal id and its
     * icon. receiverType must be non-null because toUpperCase is called on it. A key with no case
     * keeps its own text as the name, gets the id "weizhi" and the weizhi3 icon.
     */
    public MenuInforBean getMenuInfor(Context context, String receiverType) {
        MenuInforBean bean = new MenuInforBean();
        // These three defaults are what an unmatched key ends up with, since no default branch
        // overwrites them.
        int url = R.drawable.weizhi3;
        String name = receiverType;
        String receivertype="weizhi";

        // The key is upper-cased before matching, so "pdf转word" and "PDF转Word" both reach
        // "PDF转WORD" while Chinese characters are unchanged. Every case label must therefore be
        // written in upper case or it can never match.
        switch (receiverType.toUpperCase()) {
            case "PDF转WORD":
                url = R.drawable.pdftoword2;
                // The display name restores mixed case ("Word"), and that exact spelling is what
                // isHavePiLiang, goToZhuanhuan and getTitleType compare against.
                name = "PDF转Word";
                receivertype = "pdftoword";
                break;
            case "PDF转EXCEL":
                url = R.drawable.pdftoexcel2;
                name = "PDF转Excel";
                receivertype = "pdftoexcel";
                break;
            case "PDF转PPT":
                url = R.drawable.pdftoppt2;
                name = "PDF转PPT";
                receivertype = "pdftoppt";
                break;
            case "PDF转HTML":
                url = R.drawable.pdftohtml2;
                name = "PDF转Html";
                receivertype = "pdftohtml";
                break;
            case "PDF转图片":
                url = R.drawable.pdftoimage2;
                name = "PDF转图片";
                receivertype = "pdftoimage";
                break;
            case "PDF转TXT":
                url = R.drawable.pdftotxt2;
                name = "PDF转TXT";
                receivertype = "pdftotxt";
                break;
            case "WORD转PDF":
                url = R.drawable.wordtopdf2;
                name = "Word转PDF";
                receivertype = "wordtopdf";
                break;
            case "EXCEL转PDF":
                url = R.drawable.exceltopdf2;
                name = "Excel转PDF";
                receivertype = "exceltopdf";
                break;
            case "PPT转PDF":
                url = R.drawable.ppttopdf2;
                name = "PPT转PDF";
                receivertype = "ppttopdf";
                break;
            case "图片转PDF":
                url = R.drawable.imagetopdf2;
                name = "图片转PDF";
                receivertype = "imagetopdf";
                break;
            case "TXT转PDF":
                url = R.drawable.txttopdf2;
                name = "TXT转PDF";
                receivertype = "txttopdf";
                break;
            case "XPS转PDF":
                url = R.drawable.xpstopdf2;
                name = "XPS转PDF";
                receivertype = "xpstopdf";
                break;
            case "WPS转PDF":
                url = R.drawable.wpstopdf2;
                name = "WPS转PDF";
                receivertype = "wpstopdf";
                break;
            case "文档阅读":
                url = R.drawable.readword2;
                name = "文档阅读";
                receivertype = "fileread";
                break;
            case "PDF合并":
                url = R.drawable.pdfmerge2;
                name = "PDF合并";
                receivertype = "pdfmerge";
                break;
            case "WORD合并":
                url = R.drawable.wordmerge2;
                name = "Word合并";
                receivertype = "wordmerge";
                break;
            case "PPT合并":
                url = R.drawable.pptmerge2;
                name = "PPT合并";
                receivertype = "pptmerge";
                break;
            case "EXCEL合并":
                url = R.drawable.excelmerge2;
                name = "Excel合并";
                receivertype = "excelmerge";
                break;
            // The key "PDF分割" produces the display name "PDF拆分", which is the spelling isNoYulan,
            // goToZhuanhuan and getTitleType expect.
            case "PDF分割":
                url = R.drawable.pdfsplit2;
                name = "PDF拆分";
                receivertype = "pdfsplit";
                break;
            case "PDF压缩":
                url = R.drawable.pdfcompress2;
                name = "PDF压缩";
                receivertype = "pdfcompress";
                break;
            // The key "PDF密码解除" produces "PDF解密", which goToZhuanhuan sends to PdfToWordActivity
            // and getTitleType maps back to "pdfdecode".
            case "PDF密码解除":
                url = R.drawable.pdfdecode2;
                name = "PDF解密";
                receivertype = "pdfdecode";
                break;
            case "PDF图片获取":
                url = R.drawable.pdfgetimage2;
                name = "PDF图片获取";
                receivertype = "pdfgetimage";
                break;
            case "PDF旋转":
                url = R.drawable.pdfxuanzhuan2;
                name = "PDF旋转";
                receivertype = "pdfrotate";
                break;
            case "图片格式转换":
                url = R.drawable.imageformat2;
                name = "图片格式转换";
                receivertype = "imagegeshi";
                break;
            case "WORD转图片":
                url = R.drawable.wordtoimage2;
                name = "Word转图片";
                receivertype = "wordtoimage";
                break;
            case "PPT转图片":
                url = R.drawable.ppttoimage2;
                name = "PPT转图片";
                receivertype = "ppttoimage";
                break;
            case "EXCEL转图片":
                url = R.drawable.exceltoimage2;
                name = "Excel转图片";
                receivertype = "exceltoimage";
                break;
            case "图片压缩":
                url = R.drawable.imagecompress2;
                name = "图片压缩";
                receivertype = "imagecompress";
                break;
            case "WORD压缩":
                url = R.drawable.wordcompress2;
                name = "Word压缩";
                receivertype = "wordcompress";
                break;
            case "PPT压缩":
                url = R.drawable.pptcompress2;
                name = "PPT压缩";
                receivertype = "pptcompress";
                break;
            case "视频压缩":
                url = R.drawable.videocompress2;
                name = "视频压缩";
                receivertype = "videocompress";
                break;
            case "PDF转CAD":
                url = R.drawable.pdftocad2;
                name = "PDF转CAD";
                receivertype = "pdftocad";
                break;
            case "CAD转PDF":
                url = R.drawable.cadtopdf2;
                name = "CAD转PDF";
                receivertype = "cadtopdf";
                break;
            case "CAD转图片":
                url = R.drawable.cadtoimage2;
                name = "CAD转图片";
                receivertype = "cadtoimage";
                break;
            case "CAD版本转换":
                url = R.drawable.cadversion2;
                name = "CAD版本转换";
                receivertype = "cadversion";
                break;
            case "CAD转DWF":
                url = R.drawable.cadtodwf2;
                name = "CAD转DWF";
                receivertype = "cadtodwf";
                break;
            case "转成PDF":
                url = R.drawable.booktopdf2;
                name = "转成PDF";
                receivertype = "booktopdf";
                break;
            case "转成TXT":
                url = R.drawable.booktotxt2;
                name = "转成TXT";
                receivertype = "booktotxt";
                break;
            case "转成WORD":
                url = R.drawable.booktoword2;
                name = "转成Word";
                receivertype = "booktoword";
                break;
            case "PDF删减水印":
                url = R.drawable.delsign;
                name = "PDF删减水印";
                receivertype = "pdfdelsign";
                break;
            case "PDF添加水印":
                url = R.drawable.addsign;
                name = "PDF添加水印";
                receivertype = "pdfsign";
                break;
            case "解压文件":
                url = R.drawable.yasuo3;
                name = "解压文件";
                receivertype = "unzipfile";
                break;
            case "HEIC转图片":
                url = R.drawable.heic_icon_b;
                name = "HEIC转图片";
                receivertype = "heic2img";
                break;
            case "OFD转图片":
                url = R.drawable.ofdtoimage_icon;
                name = "OFD转图片";
                receivertype = "ofd2img";
                break;
            case "OFD转PDF":
                url = R.drawable.odftopdf_icon;
                name = "OFD转PDF";
                receivertype = "ofd2pdf";
                break;
            case "图片转HEIC":
                url = R.drawable.imagetoheic_icon;
                name = "图片转HEIC";
                receivertype = "image2heic";
                break;
            case "图片转WEBP":
                url = R.drawable.imagetowebp_icon;
                name = "图片转WEBP";
                receivertype = "image2webp";
                break;
        }
        // name feeds the display-name predicates; type is the id getEndName switches on.
        bean.setName(name);
        bean.setType(receivertype);
        // The drawable is resolved through the caller's context, so the same resource id can
        // render differently under different themes.
        bean.setDrawable(ContextCompat.getDrawable(context, url));
        return bean;
    }
    /**
     * Upper-cases both sides and searches the type inside the joined list, so "rar", ".RAR" and
     * "7z" all give true.
     */
    public boolean isNoUnZip(String type) {
        return noyasuo.toUpperCase().contains(type.toUpperCase());
    }

    /**
     * Chooses an icon for an extension. type == 1 selects the first icon variant for pdf, word,
     * archive and unknown files; any other value selects the "2" variants. The other branches
     * ignore type.
     */
    public Drawable getFileImage(Context context, String fileType, int type) {
        // Only an initial value: every branch below, including the final else, assigns fileRes.
        int fileRes=R.drawable.video2;
         // The test asks whether the constant contains fileType, so "ofd" and ".ofd" both match.
         if(".ofd".toUpperCase().contains(fileType.toUpperCase())){
            fileRes = R.drawable.ofdtopdf3;
        }else if(".emf".toUpperCase().contains(fileType.toUpperCase())){
            fileRes = R.drawable.emf_icon;
        }else if(".wmf".toUpperCase().contains(fileType.toUpperCase())){
            fileRes = R.drawable.wmf_icon;
        }else if(".tif".toUpperCase().contains(fileType.toUpperCase())){
            fileRes = R.drawable.tif_icon;
        }else if(pic.toUpperCase().contains(fileType.toUpperCase())){
            fileRes = R.drawable.jpg;
        }else if (pdf.toUpperCase().contains(fileType.toUpperCase())) {
            fileRes = type == 1 ? R.drawable.pdf : R.drawable.pdf2;
        } else if (image.toUpperCase().contains(fileType.toUpperCase())) {
            fileRes = R.drawable.jpg;
        } else if (word.toUpperCase().contains(fileType.toUpperCase())) {
            fileRes = type == 1 ? R.drawable.word : R.drawable.word2;
        } else if (ppt.toUpperCase().contains(fileType.toUpperCase())) {
            fileRes = R.drawable.ppt2;
        } else if (excel.toUpperCase().contains(fileType.toUpperCase())) {
            fileRes = R.drawable.excel2;
        } else if (txt.toUpperCase().contains(fileType.toUpperCase()) || book.toUpperCase().contains(fileType.toUpperCase())) {
            fileRes = R.drawable.txt;
        } else if (cad.toUpperCase().contains(fileType.toUpperCase())) {
            fileRes = R.drawable.cad2;
        } else if (video.toUpperCase().contains(fileType.toUpperCase())) {
            fileRes = R.drawable.video2;
        } else if (html.toUpperCase().contains(fileType.toUpperCase())) {
            fileRes = R.drawable.weizhi2;
        } else if (yasuo.toUpperCase().contains(fileType.toUpperCase())) {
            fileRes = type == 1 ? R.drawable.yasuo : R.drawable.yasuo2;
        } else {
            fileRes = type == 1 ? R.drawable.weizhi : R.drawable.weizhi2;
        }
        return ContextCompat.getDrawable(context, fileRes);
    }

    /**
     * Maps an internal id (as produced by getMenuInfor or getTitleType) to the upper-cased,
     * slash-joined extensions that tool accepts. Matching is exact and case-sensitive. An id with
     * no case returns "", e.g. "imagetopdf" or the fallback "weizhi".
     */
    public String getEndName(String type) {
        String endname = "";
        switch (type) {
            case "pdftoword":
            case "pdftocad":
            case "pdftoppt":
            case "pdftohtml":
            case "pdftotxt":
            case "pdftoimage":
            case "pdftoexcel":
            case "pdfgetimage":
            case "pdfmerge":
            case "pdfcompress":
            case "pdfsplit":
            case "pdfdecode":
            case "pdfrotate":
            case "pdfsign":
            case "pdfdelsign":
                // All PDF tools accept only ".PDF".
                endname = pdf.toUpperCase();
                break;
            case "wordtopdf":
            case "wordtoimage":
            case "wordcompress":
            case "wordmerge":
                endname = word.toUpperCase();
                break;
            case "exceltopdf":
            case "exceltoimage":
            case "excelmerge":
                endname = excel.toUpperCase();
                break;
            case "ppttopdf":
            case "ppttoimage":
            case "pptcompress":
            case "pptmerge":
                endname = ppt.toUpperCase();
                break;
            case "txttopdf":
                endname = txt.toUpperCase();
                break;
            case "xpstopdf":
                endname = ".XPS";
                break;
            case "wpstopdf":
                endname = ".WPS";
                break;
            case "cadtopdf":
            case "cadtodwf":
            case "cadtoimage":
            case "cadversion":
                endname = cad.toUpperCase();
                break;
            case "videocompress":
                endname = video.toUpperCase();
                break;
            case "fileread":
                // Evaluates to ".PDF/.DOC/.DOCX/.WPS/.PPT/.PPTX/.DPS/.XLS/.XLSX/.ET/.EPUB/.TXT".
                endname = (pdf + "/" + word + "/" + ppt + "/" + excel + "/" + ".epub/.txt").toUpperCase();
                break;
            case "booktopdf":
                // Each book conversion leaves out its own target format: booktopdf drops .pdf,
                // booktoword drops .docx and booktotxt drops .txt.
                endname = ".epub/.mobi/.txt/.docx".toUpperCase();
                break;
            case "booktoword":
                endname = ".epub/.mobi/.txt/.pdf".toUpperCase();
                break;
            case "bookgeshi":
                endname = book.toUpperCase();
                break;
            case "booktotxt":
                endname = ".epub/.mobi/.pdf/.docx".toUpperCase();
                break;
            case "unzipfile":
                endname = yasuo.toUpperCase();
                break;
            case "tiff2img":
                endname = ".tif".toUpperCase();
                break;
            case "heic2img":
                endname = ".heic".toUpperCase();
                break;
            case "imagegeshi":
                endname = ".tif".toUpperCase();
                break;
            case "raf2img":
                endname = pic.toUpperCase();
                break;
            case "ofd2img":
                endname = ".ofd".toUpperCase();
                break;
            case "ofd2pdf":
                endname = ".ofd".toUpperCase();
                break;
            case "toufang":
                endname = image.toUpperCase();
                break;
        }
        // Empty when the id matched no case.
        return endname;
    }

    /**
     * 判断是否不需要预览
     */
    public boolean isNoYulan(String type) {
        // Exact, case-sensitive display names, so "PDF转Html" (as getMenuInfor spells it) matches
        // but "PDF转HTML" does not.
        return "PDF转Html".equals(type) || "PDF转CAD".equals(type)
                || "视频压缩".equals(type) || "PDF拆分".equals(type)
                || "CAD转DWF".equals(type) || "CAD版本转换".equals(type)
                || "GIF转图片".equals(type);
    }

    /**
     * 是否有权限
     */
    public boolean isShuiYinVipPower(String type) {
        // Exact display names of the two watermark tools.
        return "PDF添加水印".equals(type)||"PDF删减水印".equals(type);
    }
    /**
     * 是否有权限
     */
    public boolean isMergeFilePower(String type) {
        // Compares against the mixed-case names getMenuInfor emits ("Word合并"), not its upper-case
        // keys.
        return "Excel合并".equals(type)||"Word合并".equals(type)||"PPT合并".equals(type);
    }


    /**
     * 批量转换是否显示
     */
    public boolean isHavePiLiang(String type) {
        // Exact display-name match; a name missing from this chain returns false.
        return "PDF转Word".equals(type) || "PDF转Excel".equals(type)
                || "PDF转PPT".equals(type) || "CAD转DWF".equals(type)
                || "转成PDF".equals(type) || "转成TXT".equals(type)
                || "PDF转Html".equals(type) || "PDF转TXT".equals(type)
                || "Word转PDF".equals(type) || "Excel转PDF".equals(type)
                || "PPT转PDF".equals(type) || "TXT转PDF".equals(type)
                || "视频压缩".equals(type) || "PDF转CAD".equals(type)
                || "CAD转PDF".equals(type) || "转成Word".equals(type)
                || "PDF删减水印".equals(type) || "PDF转图片".equals(type)
                || "Excel转图片".equals(type) || "Word转图片".equals(type)
                || "PPT转图片".equals(type) || "CAD转图片".equals(type)
                || "PDF压缩".equals(type) || "Word压缩".equals(type)
                || "PPT压缩".equals(type) ||
                "HEIC转图片".equals(type) ||  "TIF转图片".equals(type) ||
                "RAW转图片".equals(type) ||  "OFD转图片".equals(type) ||  "OFD转PDF".equals(type);
    }

    /**
     * 按接收类型判断是否不需要预览
     */
    public boolean isNoYulanReceiverType(String receiverType) {
        // Exact, case-sensitive comparison against the ids listed here only.
        return "pdf2html".equals(receiverType) || "pdf2cad".equals(receiverType)
                || "videocompress".equals(receiverType) || "split".equals(receiverType)
                || "cad2dwf".equals(receiverType) || "cad2ver".equals(receiverType);
    }

    public boolean isNoYulanFileType(String type) {
        // Lower-cases both sides and looks the type up in the html, cad, video and archive lists,
        // e.g. "MP4", "dwg" and "zip" give true and "pdf" gives false.
        return html.toLowerCase().contains(type.toLowerCase()) ||
                cad.toLowerCase().contains(type.toLowerCase()) ||
                video.toLowerCase().contains(type.toLowerCase()) ||
                yasuo.toLowerCase().contains(type.toLowerCase());
    }

    public boolean isSaveImage(String receiverType) {
        // Exact display names of the tools whose output is images.
        return "PDF转图片".equals(receiverType) || "PDF图片获取".equals(receiverType)
                || "Word转图片".equals(receiverType) || "PPT转图片".equals(receiverType)
                || "Excel转图片".equals(receiverType);
    }

    public boolean isImageDefault(String filepath) {
        // Uses contains on the extension returned by MyUtils.getFileType, so "tiff" also counts as
        // "tif". The extension is fetched again for each of the three tests.
        return MyUtils.getFileType(filepath).toUpperCase().contains("tif".toUpperCase())
                || MyUtils.getFileType(filepath).toUpperCase().contains("emf".toUpperCase())
                || MyUtils.getFileType(filepath).toUpperCase().contains("wmf".toUpperCase());
    }

    public boolean isNoFFmpegFormat(String fileType) {
        // Exact, case-sensitive: "wmf" gives true, "WMF" gives false.
        return "wmf".equals(fileType) || "emf".equals(fileType) || "icon".equals(fileType) || "heic".equals(fileType);
    }

    /**
     * 是否在本地处理
     */
    public boolean isLocal(String type) {
        // Exact display-name match against the listed tools; anything else returns false.
        return "图片压缩".equals(type) || "视频压缩".equals(type) || "CAD转PDF".equals(type)
                || "CAD版本转换".equals(type) || "CAD转图片".equals(type)
                || "CAD转DWF".equals(type) || "ZIP压缩".equals(type) || "解压文件".equals(type)
                || "TIF转图片".equals(type) || "RAW转图片".equals(type)
                || "OFD转图片".equals(type) || "WEBP转图片".equals(type)
                || "图片格式转换".equals(type) || "JPG转PNG".equals(type);
    }

    /**
     * Builds the follow-up tool menu for a file: it picks a title/icon array pair by the file's
     * kind and returns every entry except the one equal to type. For example, type "PDF拆分" with a
     * .pdf file gives the other 11 PDF tools.
     */
    public List<ImageTextBean> getImageTextList(String type, String filepath) {
        List<ImageTextBean> list = new ArrayList<>();

        // PDF is tested first by substring on the upper-cased extension; word, excel and ppt then
        // go through the private getFileType, and txt and epub are tested last.
        if (MyUtils.getFileType(filepath).toUpperCase().contains("PDF")) {
            for (int i = 0; i < pdfTitleList.length; i++) {
                // Skips the entry whose title equals type, so the tool already in use is not
                // offered again.
                if (!pdfTitleList[i].equals(type)) {
                    ImageTextBean bean = new ImageTextBean();
                    bean.setTitle(pdfTitleList[i]);
                    bean.setUrl(pdfImageList[i]);
                    list.add(bean);
                }
            }
        } else if (getFileType(filepath).equals("word")) {
            for (int i = 0; i < wordTitleList.length; i++) {
                if (!wordTitleList[i].equals(type)) {
                    ImageTextBean bean = new ImageTextBean();
                    bean.setTitle(wordTitleList[i]);
                    bean.setUrl(wordImageList[i]);
                    list.add(bean);
                }
            }
        } else if (getFileType(filepath).equals("excel")) {
            for (int i = 0; i < excelTitleList.length; i++) {
                if (!excelTitleList[i].equals(type)) {
                    ImageTextBean bean = new ImageTextBean();
                    bean.setTitle(excelTitleList[i]);
                    bean.setUrl(excelImageList[i]);
                    list.add(bean);
                }
            }
        } else if (getFileType(filepath).equals("ppt")) {
            for (int i = 0; i < pptTitleList.length; i++) {
                if (!pptTitleList[i].equals(type)) {
                    ImageTextBean bean = new ImageTextBean();
                    bean.setTitle(pptTitleList[i]);
                    bean.setUrl(pptImageList[i]);
                    list.add(bean);
                }
            }
        } else if (MyUtils.getFileType(filepath).toUpperCase().contains("TXT")) {
            // txtTitleList has one entry, so a .txt file with type "TXT转PDF" yields an empty list.
            for (int i = 0; i < txtTitleList.length; i++) {
                if (!txtTitleList[i].equals(type)) {
                    ImageTextBean bean = new ImageTextBean();
                    bean.setTitle(txtTitleList[i]);
                    bean.setUrl(txtImageList[i]);
                    list.add(bean);
                }
            }
        } else if (MyUtils.getFileType(filepath).toUpperCase().contains("epub".toUpperCase())) {
            for (int i = 0; i < bookTitleList.length; i++) {
                if (!bookTitleList[i].equals(type)) {
                    ImageTextBean bean = new ImageTextBean();
                    bean.setTitle(bookTitleList[i]);
                    bean.setUrl(bookImageList[i]);
                    list.add(bean);
                }
            }
        }
        // Files of any other kind, e.g. ".jpg", get an empty list.
        return list;
    }
    /**
       * 是否保存到相册
       */
      public boolean isSaveXiangce(String type) {
          // Exact, case-sensitive id comparison.
          return "imagephoto".equals(type) || "imagecrop".equals(type) || "imagesign".equals(type) || "imagemat".equals(type) || "imagesize".equals(type);
      }

    /**
     * 根据文件后缀获取MIME类型
     */
    public String getType(String filepath) {
        String mimeType = "*/*";
        // The case labels are lower-case, dot-less extensions and match only an identical string.
        switch (MyUtils.getFileType(filepath)) {
            case "doc":
                mimeType = "application/msword";
                break;
            case "docx":
                mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                break;
            case "wps":
                mimeType = "application/vnd.ms-works";
                break;
            case "xls":
            case "et":
                mimeType = "application/vnd.ms-excel";
                break;
            case "xlsx":
                mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                break;
            case "pdf":
                mimeType = "application/pdf";
                break;
            case "ppt":
            case "dps":
                mimeType = "application/vnd.ms-powerpoint";
                break;
            case "pptx":
                mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                break;
            case "html":
                mimeType = "text/html";
                break;
            case "txt":
            case "epub":
                mimeType = "text/plain";
                break;
            case "z":
                mimeType = "application/x-compress";
                break;
            case "zip":
                mimeType = "application/x-zip-compressed";
                break;
            case "dxf":
                mimeType = "application/x-dxf";
                break;
            case "dwg":
                mimeType = "application/x-dwg";
                break;
        }
        if (image.toLowerCase().contains(MyUtils.getFileType(filepath).toLowerCase())) {
            mimeType = "image/*";
        } else if (video.toLowerCase().contains(MyUtils.getFileType(filepath).toLowerCase())) {
            mimeType = "video/*";
        }
        return mimeType;
    }



    /**
     * Classifies a path as "word", "excel" or "ppt" from its extension, or returns "" when none
     * fits. getImageTextList relies on these exact strings.
     */
    private String getFileType(String filepath) {
        // Splitting ".doc/.docx/.wps" on "/" gives [".doc", ".docx", ".wps"].
        String[] pp1 = word.split("/");
        String[] pp2 = excel.split("/");
        String[] pp3 = ppt.split("/");
        String type = "";
        for (int i = 0; i < pp1.length; i++) {
            // Each entry is searched for the upper-cased extension, so "docx" matches ".DOCX" and
            // stops the loop with "word".
            if (pp1[i].toUpperCase().contains(MyUtils.getFileType(filepath).toUpperCase())) {
                type = "word";
                break;
            }
        }
        // The excel list is tried only when the word loop found nothing, and ppt only after both,
        // so word wins any overlap.
        if (TextUtils.isEmpty(type)) {
            for (int i = 0; i < pp2.length; i++) {
                if (pp2[i].toUpperCase().contains(MyUtils.getFileType(filepath).toUpperCase())) {
                    type = "excel";
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(type)) {
            for (int i = 0; i < pp3.length; i++) {
                if (pp3[i].toUpperCase().contains(MyUtils.getFileType(filepath).toUpperCase())) {
                    type = "ppt";
                    break;
                }
            }
        }
        // "" for extensions such as "pdf" that are in none of the three lists.
        return type;
    }

    /**
     * The title and image arrays are parallel: index i of one pairs with index i of the other.
     * getImageTextList bounds its loop by the title array and indexes the image array with the
     * same i, so both arrays must keep the same length and order (12 each here).
     */
    private String[] pdfTitleList = {"PDF转Word", "PDF转Excel", "PDF转PPT", "PDF转Html", "PDF转图片", "PDF转TXT", "PDF拆分", "PDF压缩", "PDF解密", "PDF图片获取", "PDF旋转","PDF转CAD",};
    private int[] pdfImageList = {R.drawable.pdftoword2, R.drawable.pdftoexcel2, R.drawable.pdftoppt2, R.drawable.pdftohtml2, R.drawable.pdftoimage2, R.drawable.pdftotxt2, R.drawable.pdfsplit2, R.drawable.pdfcompress2, R.drawable.pdfdecode2, R.drawable.pdfgetimage2, R.drawable.pdfxuanzhuan2,R.drawable.pdftocad2};
    private String[] wordTitleList = {"Word转PDF", "Word转图片", "Word压缩"};
    private int[] wordImageList = {R.drawable.wordtopdf2, R.drawable.wordtoimage2, R.drawable.wordcompress2};
    private String[] excelTitleList = {"Excel转PDF", "Excel转图片"};
    private int[] excelImageList = {R.drawable.exceltopdf2, R.drawable.exceltoimage2};
    private String[] pptTitleList = {"PPT转PDF", "PPT转图片", "PPT压缩"};
    private int[] pptImageList = {R.drawable.ppttopdf2, R.drawable.ppttoimage2, R.drawable.pptcompress2};
    /**
     * The trailing comma adds no element; the array has exactly one entry, as does the book list
     * with three.
     */
    private String[] txtTitleList = {"TXT转PDF",};
    private int[] txtImageList = {R.drawable.txttopdf2};
    private String[] bookTitleList = {"转成PDF", "转成TXT", "转成Word",};
    private int[] bookImageList = {R.drawable.booktopdf2, R.drawable.booktotxt2, R.drawable.booktoword2};


    /**
     * Packs the file's path, name, modification time and size into a FileInForBean and starts the
     * activity chosen by the display name in type. The extras are title, password, the bean as
     * JSON, the internal id and isYuLan set to true. A type not listed in the switch launches
     * nothing.
     */
    public void goToZhuanhuan(Context context, String type, String password, String filepath){
        File file=new File(filepath);
        FileInForBean fb = new FileInForBean();
        fb.setPath(filepath);
        fb.setName(file.getName());
        // java.io.File.lastModified returns 0 when the file does not exist, so a missing path
        // still produces a bean.
        fb.setTime(file.lastModified());
        long filesize = FileUtils.getFileLength(file);
        fb.setSize(filesize);
        Intent intent = new Intent();
        // Computed before the switch; every display name the switch dispatches has a case in
        // getTitleType, so each launched activity receives a non-empty id.
        String titletype=getTitleType(type);
       // Exact, case-sensitive match on display names as produced by getMenuInfor.
       switch (type){
           case "PDF转Word":
           case "PDF转Excel":
           case "PDF转PPT":
           case "PDF转Html":
           case "PDF转TXT":
           case "PDF转CAD":
           case "Word转PDF":
           case "Excel转PDF":
           case "PPT转PDF":
           case "TXT转PDF":
           case "转成PDF":
           case "转成TXT":
           case "转成Word":
           // Decryption goes to the same activity as the format conversions.
           case "PDF解密":
               intent.setClass(context, PdfToWordActivity.class);
               intent.putExtra("title",type);
               intent.putExtra("password",password);
               // The bean travels as JSON text in the "data" extra, built with Gson from its
               // fields.
               intent.putExtra("data", new Gson().toJson(fb));
               intent.putExtra("type",titletype);
               intent.putExtra("isYuLan",true);
               context.startActivity(intent);
               break;
           case "PDF图片获取":
           case "PDF旋转":
           case "PDF转图片":
           case "Word转图片":
           case "Excel转图片":
           case "PPT转图片":
               intent.setClass(context, PdfToImageActivity.class);
               intent.putExtra("title",type);
               intent.putExtra("password",password);
               intent.putExtra("data", new Gson().toJson(fb));
               intent.putExtra("type",titletype);
               intent.putExtra("isYuLan",true);
               context.startActivity(intent);
               break;
           case "PDF压缩":
           case "Word压缩":
           case "PPT压缩":
               intent.setClass(context, PdfCompressActivity.class);
               intent.putExtra("title",type);
               intent.putExtra("password",password);
               intent.putExtra("data", new Gson().toJson(fb));
               intent.putExtra("type",titletype);
               intent.putExtra("isYuLan",true);
               context.startActivity(intent);
               break;
           case "PDF拆分":
               intent.setClass(context, PdfSplitActivity.class);
               intent.putExtra("title",type);
               intent.putExtra("password",password);
               intent.putExtra("data", new Gson().toJson(fb));
               intent.putExtra("type",titletype);
               intent.putExtra("isYuLan",true);
               context.startActivity(intent);
               break;
       }
    }
    /**
     * True when receiverType appears, case-insensitively, within the joined
     * pdf/word/ppt/excel/html/epub/txt list, e.g. "docx" and "html" give true and "mp4" gives
     * false.
     */
    public boolean isYulanType(String receiverType){
        return (pdf+"/"+word+"/"+ppt+"/"+excel+"/"+html+"/"+".epub/.txt").toUpperCase().contains(receiverType.toUpperCase());
    }

    /**
     * Turns a display name into the internal id used by getEndName and passed as the "type" extra,
     * e.g. "PDF旋转" gives "pdfrotate". Names with no case return "".
     */
    private String getTitleType(String type) {
        String titletype="";
        switch (type) {
            case "PDF转Word":
                titletype="pdftoword";
                break;
            case "PDF转Excel":
                titletype="pdftoexcel";
                break;
             case "PDF转PPT":
                   titletype="pdftoppt";
                   break;
             case "PDF转Html":
                   titletype="pdftohtml";
                   break;
             case "PDF转TXT":
                   titletype="pdftotxt";
                   break;
             case "PDF转CAD":
                   titletype="pdftocad";
                   break;
             case "Word转PDF":
                   titletype="wordtopdf";
                   break;
             case "Excel转PDF":
                   titletype="exceltopdf";
                   break;
             case "PPT转PDF":
                   titletype="ppttopdf";
                   break;
             case "TXT转PDF":
                   titletype="txttopdf";
                   break;
             case "转成PDF":
                   titletype="booktopdf";
                   break;
             case "转成TXT":
                   titletype="booktotxt";
                   break;
             case "转成Word":
                   titletype="booktoword";
                   break;
             case "PDF解密":
                   titletype="pdfdecode";
                   break;
            case "PDF拆分":
                   titletype="pdfsplit";
                   break;
            case "PDF压缩":
                   titletype="pdfcompress";
                   break;
            case "Word压缩":
                   titletype="wordcompress";
                   break;
            case "PPT压缩":
                   titletype="pptcompress";
                   break;
            case "PDF转图片":
                   titletype="pdftoimage";
                   break;
            case "PDF图片获取":
                   titletype="pdfgetimage";
                   break;
            case "PDF旋转":
                   titletype="pdfrotate";
                   break;
            case "Word转图片":
                   titletype="wordtoimage";
                   break;
            case "Excel转图片":
                   titletype="exceltoimage";
                   break;
            case "PPT转图片":
                   titletype="ppttoimage";
                   break;
        }
        return titletype;
    }
}
