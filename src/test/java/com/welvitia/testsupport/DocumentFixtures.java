package com.welvitia.testsupport;

import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.ownBook;
import static com.welvitia.testsupport.TestSupport.product;
import static com.welvitia.testsupport.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.db.EPUBTable;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.user.models.UserAuthentification.UserDetails;
import com.welvitia.workspaces.personal.PersonalWorkspaceActivity;

import org.robolectric.Robolectric;

import java.io.File;

/** Installed books and the screens the personal documents are reached from. */
public final class DocumentFixtures {

    private DocumentFixtures() {
    }

    /**
     * Gives the user the book and puts it on disk as an installed book with the given number of
     * pages (OEBPS/p1.xhtml ...), marked downloaded as the library does after an install.
     */
    public static EPUBInfo installedBook(UserDetails user, String ean, String title, int pages) throws Exception {
        ownBook(user, product(ean, title, "2099-12-31 00:00:00"));
        File dir = new File(context().getDir("extractedepubs", Context.MODE_PRIVATE), ean);
        write(dir, "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        StringBuilder toc = new StringBuilder();
        for (int i = 1; i <= pages; i++) {
            manifest.append("<item id=\"p").append(i).append("\" href=\"p").append(i).append(".xhtml\"/>");
            spine.append("<itemref idref=\"p").append(i).append("\"/>");
            toc.append("<page idref=\"p").append(i).append("\" page=\"").append(i).append("\" name=\"").append(i)
                    .append("\" level=\"1\" istoc=\"true\"><description>Page ").append(i).append("</description></page>");
            write(dir, "OEBPS/p" + i + ".xhtml", "<html><head><meta name=\"viewport\" content=\"width=600,height=800\"/>"
                    + "</head><body>Page " + i + "</body></html>");
        }
        write(dir, "META-INF/toc.xml", "<?xml version=\"1.0\"?><toc><pages>" + toc + "</pages></toc>");
        write(dir, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package version=\"3.0\"><metadata><dc:title>"
                + title + "</dc:title></metadata><manifest>" + manifest + "</manifest><spine>" + spine
                + "</spine></package>");
        EPUBTable epubs = new EPUBTable(context());
        epubs.open();
        epubs.setDownloaded(epubs.getByEan(ean));
        epubs.close();
        return EPUBInfo.loadEpubInfo(ean, context());
    }

    /** Picks the toolbar's "courses" tab of a screen: the personal workspace opens. */
    public static PersonalWorkspaceActivity openWorkspace(Activity from, int toolbar) {
        TabLayout tabs = from.findViewById(toolbar).findViewById(R.id.toolbar_tabs);
        tabs.getTabAt(1).select();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PersonalWorkspaceActivity.class.getName(), next.getComponent().getClassName());
        PersonalWorkspaceActivity workspace = Robolectric.buildActivity(PersonalWorkspaceActivity.class, next)
                .setup().get();
        TestSupport.settle(300);
        return workspace;
    }
}
