package com.welvitia.workspaces.personal.drawerfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.reader.drawerfragments.DesktopFragment;

import rx.functions.Action1;

/**
 * Cart-table drawer of the personal workspace: the desktop's cart-table panel (book list, then the
 * chosen book's items). When the workspace was opened from a book, the drawer arguments carry its
 * ean under "tag_ean" and that book's items are shown at once, if the book is downloaded.
 */
public class CoursCarttableFragment extends DesktopFragment {

    private static final String ARG_EAN = "tag_ean";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        String ean = args == null ? null : args.getString(ARG_EAN);
        if (ean == null) {
            return;
        }

        EpubManagerCache.observable(ean).subscribe(new Action1<EPUBManager>() {
            @Override
            public void call(EPUBManager epubManager) {
                // A book that is not downloaded gives null and the book list stays shown.
                if (epubManager != null && getView() != null) {
                    onBookClick(epubManager);
                }
            }
        });
    }
}
