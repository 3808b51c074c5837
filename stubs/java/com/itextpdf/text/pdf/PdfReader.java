// Stand-in for iText 5 PdfReader (AGPL, not used): opens the PDF with pdfbox-android, so a wrong password throws an IOException.
package com.itextpdf.text.pdf;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public class PdfReader {
    /** @param password the user or owner password bytes (platform charset), or null for none */
    public PdfReader(String filename, byte[] password) throws IOException {
        String pwd = password == null ? "" : new String(password, Charset.defaultCharset());
        PDDocument document;
        try {
            document = PDDocument.load(new File(filename), pwd);
        } catch (InvalidPasswordException e) {
            // Same message as iText's BadPasswordException; callers look for "password" in it.
            throw new IOException("Bad user password", e);
        }
        // The document is closed at once, so this object only checks that the file opens, unlike
        // iText's PdfReader.
        document.close();
    }
}
