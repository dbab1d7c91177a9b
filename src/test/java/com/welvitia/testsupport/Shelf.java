package com.welvitia.testsupport;

import static com.welvitia.testsupport.TestSupport.context;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.biblio.BiblioActivity;
import com.welvitia.db.EPUBTable;
import com.welvitia.hereaderepubv2.R;

import java.io.File;
import java.io.IOException;

/** The library screen as the tests of its books use it, and the books it shows. */
public final class Shelf {

    private Shelf() {
    }

    /** The grid cell of the book with that title, once the library shows it (scrolled to it). */
    public static View card(BiblioActivity library, String title) {
        GridView grid = library.findViewById(R.id.covers_grid);
        View[] found = new View[1];
        TestSupport.waitFor("the card of " + title, () -> {
            for (int i = 0; i < grid.getCount(); i++) {
                if (title.equals(((EPUBInfo) grid.getItemAtPosition(i)).getTitle())
                        && (i < grid.getFirstVisiblePosition() || i > grid.getLastVisiblePosition())) {
                    grid.setSelection(i);
                }
            }
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView name = grid.getChildAt(i).findViewById(R.id.card_title);
                if (title.contentEquals(name.getText())) {
                    found[0] = grid.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Where a book is installed: app_extractedepubs/EAN. */
    public static File bookDir(String ean) {
        return new File(context().getDir("extractedepubs", Context.MODE_PRIVATE), ean);
    }

    /** Whether the book's folder holds an extracted book (the mark the app checks). */
    public static boolean extracted(String ean) {
        return new File(bookDir(ean), "META-INF/container.xml").isFile();
    }

    /** A book of the user as the installer leaves it: extracted, its row marked downloaded. */
    public static void installed(String ean, String title) throws IOException {
        new BookFolder(ean, title).writeFiles();
        EPUBInfo row = row(ean);
        row.markAsComplete();
        EPUBTable.upsert(context(), row);
    }

    public static EPUBInfo row(String ean) {
        return EPUBTable.getEpubInfo(context(), ean);
    }

    /** Waits until the book's folder holds an extracted book and its row says downloaded. */
    public static void waitInstalled(String ean) {
        TestSupport.waitFor(ean + " installed", () -> extracted(ean)
                && row(ean) != null && Boolean.TRUE.equals(row(ean).isDownloaded()));
        assertTrue(new File(bookDir(ean), "OEBPS/content.opf").isFile());
    }
}
