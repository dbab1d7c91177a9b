package com.welvitia.testsupport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small book, as files (path to bytes), and the two archive forms the installer reads: a plain
 * EPUB zip and a HEEB ".datas.binary". The HEEB layout is the one HEEBArchive reads: each file
 * raw-deflated one after the other, then the table of contents (an AMF3 byte array holding the
 * raw-deflated AMF3 object {DIRS: [{RELATIVE_PATH}], FILES: [{START, SIZE, PATH, NAME}]}), then a
 * 255-byte tail: Base64 of IV + AES-CBC of the contents' offset (decimal, zero-padded to a block)
 * and a '~'. The AES key is the Base64-decoded book key, zero-padded to 16 bytes (AESKey's rule).
 */
public final class BookFiles {

    /** The key HEEBArchive uses for a book that has none. */
    public static final String DEFAULT_KEY = "THEO2009";

    private BookFiles() {
    }

    /** The files of a one-page book: container, package document, page and cover. */
    public static Map<String, byte[]> book(String ean, String title) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("mimetype", bytes("application/epub+zip"));
        files.put("META-INF/container.xml", bytes("<?xml version=\"1.0\"?><container version=\"1.0\""
                + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>"));
        files.put("OEBPS/content.opf", bytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">" + ean
                + "</dc:identifier><dc:title>" + title + "</dc:title><dc:language>fr</dc:language></metadata>"
                + "<manifest><item id=\"p1\" href=\"page1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"cover\" href=\"images/cover.png\" properties=\"cover-image\" media-type=\"image/png\"/>"
                + "</manifest><spine><itemref idref=\"p1\"/></spine></package>"));
        files.put("OEBPS/page1.xhtml", bytes("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>"
                + title + "</p></body></html>"));
        files.put("OEBPS/images/cover.png", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        return files;
    }

    /** A zip of the files (path to bytes), in their order. */
    public static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** The HEEB archive of the files, its contents' offset sealed with the Base64 key. */
    public static byte[] heeb(Map<String, byte[]> files, String key) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<String> dirs = new ArrayList<>();
        Amf3 entries = new Amf3();
        entries.arrayHeader(files.size());
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            String path = file.getKey();
            int slash = path.lastIndexOf('/');
            String dir = slash < 0 ? "" : "/" + path.substring(0, slash);
            for (int i = dir.indexOf('/', 1); ; i = dir.indexOf('/', i + 1)) {
                String parent = i < 0 ? dir : dir.substring(0, i);
                if (!parent.isEmpty() && !dirs.contains(parent)) {
                    dirs.add(parent);
                }
                if (i < 0) {
                    break;
                }
            }
            byte[] data = deflate(file.getValue());
            entries.object("START", out.size(), "SIZE", data.length, "PATH", dir.replace('/', '\\'),
                    "NAME", path.substring(slash + 1));
            out.write(data);
        }
        Amf3 dirList = new Amf3();
        dirList.arrayHeader(dirs.size());
        for (String dir : dirs) {
            dirList.object("RELATIVE_PATH", dir.replace('/', '\\'));
        }
        Amf3 toc = new Amf3();
        toc.objectStart();
        toc.string("DIRS");
        toc.out.write(dirList.out.toByteArray());
        toc.string("FILES");
        toc.out.write(entries.out.toByteArray());
        toc.string("");
        Amf3 wrapped = new Amf3();
        wrapped.byteArray(deflate(toc.out.toByteArray()));

        long offset = out.size();
        out.write(wrapped.out.toByteArray());
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 7);
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(Base64.getDecoder().decode(key), 16), "AES"),
                new IvParameterSpec(iv));
        byte[] sealed = aes.doFinal(Arrays.copyOf(bytes(String.valueOf(offset)), 16));
        byte[] ivAndSealed = new byte[32];
        System.arraycopy(iv, 0, ivAndSealed, 0, 16);
        System.arraycopy(sealed, 0, ivAndSealed, 16, 16);
        byte[] tail = new byte[255];
        Arrays.fill(tail, (byte) ' ');
        byte[] text = bytes(Base64.getEncoder().encodeToString(ivAndSealed) + "~");
        System.arraycopy(text, 0, tail, 0, text.length);
        out.write(tail);
        return out.toByteArray();
    }

    static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    /** The AMF3 values the contents are made of, always written inline. */
    static final class Amf3 {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        void u29(int value) {
            if (value < 0x80) {
                out.write(value);
            } else if (value < 0x4000) {
                out.write(value >> 7 | 0x80);
                out.write(value & 0x7F);
            } else if (value < 0x200000) {
                out.write(value >> 14 | 0x80);
                out.write(value >> 7 & 0x7F | 0x80);
                out.write(value & 0x7F);
            } else {
                out.write(value >> 22 | 0x80);
                out.write(value >> 15 & 0x7F | 0x80);
                out.write(value >> 8 & 0x7F | 0x80);
                out.write(value & 0xFF);
            }
        }

        /** A string without its marker, as names are written. */
        void string(String text) {
            byte[] utf8 = bytes(text);
            u29(utf8.length << 1 | 1);
            out.write(utf8, 0, utf8.length);
        }

        void arrayHeader(int count) {
            out.write(9);
            u29(count << 1 | 1);
            string("");
        }

        /** An anonymous dynamic object whose members follow as name, value pairs. */
        void objectStart() {
            out.write(10);
            u29(0x0B);
            string("");
        }

        void object(Object... members) {
            objectStart();
            for (int i = 0; i < members.length; i += 2) {
                string((String) members[i]);
                if (members[i + 1] instanceof Integer) {
                    out.write(4);
                    u29((Integer) members[i + 1]);
                } else {
                    out.write(6);
                    string((String) members[i + 1]);
                }
            }
            string("");
        }

        void byteArray(byte[] data) {
            out.write(12);
            u29(data.length << 1 | 1);
            out.write(data, 0, data.length);
        }
    }
}
