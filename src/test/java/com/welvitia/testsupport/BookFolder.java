package com.welvitia.testsupport;

import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.product;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static com.welvitia.testsupport.TestSupport.write;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.db.EPUBTable;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.user.models.UserAuthentification.UserDetails;
import com.welvitia.user.models.UserProduct;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An extracted book as the installer leaves it under app_extractedepubs/EAN: the container, the
 * OPF under OEBPS/ with its pages (text(i), 600x800 unless set, thumbnails vignettes/Page_N.jpg),
 * a navigation page and a resources page, META-INF/toc.xml (chapters at pages 1 and 4),
 * ressources.xml and reader.xml. Resources: r-img (image, page 2), r-html (HTML popup with a zip
 * twin to save), r-zoom, r-audio, r-video, r-pdf, r-calques, r-plans. The first page stands alone on
 * the right, the others face each other in pairs (2-3, 4-5, 6).
 */
public final class BookFolder {

    public final String ean;
    public final String title;
    public final File dir;
    /** rendition:spread of the OPF: "none" single pages, "both" two pages a view. */
    public String spread = "none";
    public int pages = 6;
    /** The pages' size (their viewport). */
    public int width = 600;
    public int height = 800;
    /** The reader.xml "textbook" value: "fxl" (native only) or "mixed" (native and web view). */
    public String textbook = "fxl";
    /** Whether page 2 holds an interactive element, r-ud, listed as a "ud" resource. */
    public boolean ud = false;
    /** Whether reader.xml lets the reader show its settings button. */
    public boolean settings = true;

    public BookFolder(String ean, String title) {
        this.ean = ean;
        this.title = title;
        this.dir = EPUBManager.getEpubRootDirectory(ean);
    }

    /** The text of page i (0-based). */
    public static String text(int i) {
        return "page" + (i + 1) + " of the book, about " + (i == 2 ? "volcanoes and lava" : i == 4 ? "the éruption of a volcano" : "rivers");
    }

    public BookFolder writeFiles() throws IOException {
        write(dir, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
                + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>");
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        StringBuilder toc = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            String id = "p" + (i + 1);
            manifest.append("<item id=\"").append(id).append("\" href=\"page").append(i + 1)
                    .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"").append(id).append("\" properties=\"page-spread-")
                    .append(i % 2 == 1 ? "left" : "right").append("\"/>");
            toc.append("<page idref=\"").append(id).append("\" page=\"").append(i + 1).append("\" name=\"")
                    .append(i + 1).append("\" level=\"").append(i % 3 == 0 ? 1 : 2).append("\" istoc=\"")
                    .append(i % 3 == 0).append("\"").append(i % 3 == 0 ? "" : " idparent=\"p" + (i / 3 * 3 + 1) + "\"")
                    .append("><description>").append(i % 3 == 0 ? "Chapter " + (i / 3 + 1) : "Section " + (i + 1))
                    .append("</description></page>");
            write(dir, "OEBPS/page" + (i + 1) + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta name=\"viewport\""
                    + " content=\"width=" + width + ", height=" + height + "\"/><title>Page " + (i + 1) + "</title></head>"
                    + "<body><p>" + text(i) + "</p>" + (ud && i == 1 ? "<div id=\"r-ud\">Quiz</div>" : "") + "</body></html>");
        }
        write(dir, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">" + ean
                + "</dc:identifier><dc:title>" + title + "</dc:title><dc:creator>A. Author</dc:creator>"
                + "<dc:publisher>School Press</dc:publisher><dc:language>fr</dc:language>"
                + "<meta property=\"rendition:layout\">pre-paginated</meta>"
                + "<meta property=\"rendition:spread\">" + spread + "</meta></metadata>"
                + "<manifest>" + manifest
                + "<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"tocres\" href=\"toc_mini-ressources.html\" media-type=\"text/html\"/>"
                + "<item id=\"cover\" href=\"images/cover.jpg\" properties=\"cover-image\" media-type=\"image/jpeg\"/>"
                + "</manifest><spine>" + spine + "</spine></package>");
        write(dir, "OEBPS/nav.xhtml", "<html><body><nav>Contents</nav></body></html>");
        write(dir, "OEBPS/toc_mini-ressources.html", "<html><body>Resources</body></html>");
        write(dir, "OEBPS/images/cover.jpg", "cover");
        write(dir, "META-INF/toc.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><toc><pages>" + toc
                + "</pages></toc>");
        write(dir, "META-INF/reader.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><reader><metadata>"
                + "<meta name=\"textbook\">" + textbook + "</meta>"
                + "<meta name=\"thumb-pattern\">vignettes/Page_%page%.jpg</meta>"
                + "<meta name=\"credits\">Credits of " + title + "</meta>"
                + "<meta name=\"support\">support@publisher.example</meta></metadata><navigation>"
                + "<nav name=\"reader-toolbar-toc\" enabled=\"true\"/><nav name=\"reader-toolbar-back\" enabled=\"true\"/>"
                + "<nav name=\"reader-toolbar-search\" enabled=\"true\"/>"
                + "<nav name=\"reader-toolbar-bookmarks\" enabled=\"true\"/><nav name=\"reader-toolbar-brightness\" enabled=\"true\"/>"
                + "<nav name=\"reader-toolbar-settings\" enabled=\"" + settings + "\"/></navigation></reader>");
        write(dir, "META-INF/ressources.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ressources>"
                + resource("r-img", "image", "res/map.jpg", "p2", "A map", "")
                + resource("r-html", "html", "res/quiz.html", "p3", "A quiz", "")
                + resource("r-zoom", "image", "res/zoom.jpg", "p3", "A zoomed map", "")
                + resource("r-audio", "audio", "res/song.mp3", "p4", "A song", "<shares><share>download</share></shares>")
                + resource("r-video", "video", "res/film.mp4", "p4", "A film", "<shares><share>download</share></shares>")
                + resource("r-pdf", "pdf", "res/sheet.pdf", "p5", "A sheet", "<shares><share>download</share></shares>")
                + resource("r-calques", "html", "res/calques.html", "p5", "Layers", "")
                + resource("r-plans", "html", "res/plans.html", "p6", "Plans", "")
                + (ud ? resource("r-ud", "ud", "page2.xhtml", "p2", "A quiz on the page", "") : "")
                + "</ressources>");
        write(dir, "OEBPS/res/map.jpg", "jpeg bytes");
        write(dir, "OEBPS/res/zoom.jpg", "jpeg bytes");
        write(dir, "OEBPS/res/quiz.html", "<html><body>Quiz</body></html>");
        write(dir, "OEBPS/res/quiz.zip", "zip bytes");
        write(dir, "OEBPS/res/song.mp3", "mp3 bytes");
        write(dir, "OEBPS/res/film.mp4", "mp4 bytes");
        write(dir, "OEBPS/res/sheet.pdf", "%PDF-1.4\n%%EOF\n");
        write(dir, "OEBPS/res/calques.html", "<html><body>Layers</body></html>");
        write(dir, "OEBPS/res/plans.html", "<html><body>Plans</body></html>");
        for (int i = 0; i < pages; i++) {
            write(dir, "OEBPS/vignettes/Page_" + (i + 1) + ".jpg", "thumb");
        }
        return this;
    }

    private static String resource(String id, String type, String href, String page, String title, String more) {
        return "<ressource id=\"" + id + "\" type=\"" + type + "\" href=\"" + href + "\" lien-page=\"" + page
                + "\"><titre>" + title + "</titre><legende>Legend of " + title + "</legende>" + more + "</ressource>";
    }

    /**
     * Gives the user the books (their product rows, in one synchronisation as the library makes
     * it), writes their folders and completes their installation as the installer does once an
     * archive is extracted.
     */
    public static void install(UserDetails user, BookFolder... books) throws Exception {
        Thread installer = installing(user, books);
        waitFor("the installation", () -> !installer.isAlive());
    }

    /** Starts the installation of the books on a thread of its own, as the installer runs it. */
    public static Thread installing(UserDetails user, BookFolder... books) throws Exception {
        List<UserProduct> products = new ArrayList<>();
        for (BookFolder book : books) {
            products.add(new UserProduct(product(book.ean, book.title, "2099-12-31 00:00:00")));
            book.writeFiles();
        }
        new UserEPUBTable(context()).sync(user, products);
        Thread installer = new Thread(() -> {
            for (BookFolder book : books) {
                new EPUBManager(EPUBTable.getEpubInfo(context(), book.ean), context()).completeInstallation(null);
            }
        });
        installer.start();
        return installer;
    }

    /** Installs the book as install(user, books) does, and gives it as the library reads it, in its folder. */
    public EPUBInfo install(UserDetails user) throws Exception {
        install(user, this);
        EPUBInfo book = EPUBInfo.loadEpubInfo(ean, context());
        book.setDirectory(dir.getAbsolutePath());
        return book;
    }
}
