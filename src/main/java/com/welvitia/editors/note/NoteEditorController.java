/*
 * Holds the note being edited and performs its data work for NoteEditorActivity. The note is read
 * by id from the shared CoreDataManager and written back through its push method. Before the
 * content is saved, a thumbnail of the activity's edit panel is captured into the note's cover.
 * doOpenLinkPanel builds a dialog for choosing a link target. A radio group switches between a web
 * section and an EPUB section. The EPUB section lists downloaded books, and choosing a book loads
 * that book's pages into a second horizontal list.
 */
package com.welvitia.editors.note;

import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.PopupBuilder;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.reader.annotations.panel.fragment.book.BaseAdapter;
import com.welvitia.reader.annotations.panel.fragment.book.BookAdapter;
import com.welvitia.reader.annotations.panel.fragment.book.PageAdapter;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.reader.annotations.util.KeyboardUtils;
import com.welvitia.utils.ThumbUtils;

import rx.functions.Action1;

public class NoteEditorController
{

    private NoteEditorActivity view;
    private NoteItemModel note;
    /**
     * Replaced with a new adapter each time a book is chosen in the link dialog.
     */
    PageAdapter pageAdapter;

    public NoteEditorController(NoteEditorActivity view)
    {
        this.view = view;
    }

    public NoteItemModel getNote()
    {
        return note;
    }

    public void updateNote()
    {
        note.push();
    }

    public boolean loadNote(int noteId)
    {
        // Returns false when the data manager finds no note for the id, which makes the activity
        // skip the rest of its setup.
        note = CoreDataManager.getInstance().getNoteDataManager().read(noteId);
        return (note != null);
    }

    public void doSavePreviewThumb()
    {
        // Depends on the activity's edit panel having been created; the activity only calls this
        // from doSaveData after checking that the panel is not null.
        ThumbUtils.saveView(view, view.getEditPanel(), note.getCover());
    }

    public void doOpenLinkPanel()
    {
        PopupBuilder builder = new PopupBuilder(view);
        builder.setTitle(view.getString(R.string.panel_link));

        LayoutInflater inflater = view.getLayoutInflater();
        final View content = inflater.inflate(R.layout.popup_create_link, null);
        builder.setContent(content);

        View footer = inflater.inflate(R.layout.popup_shared_footer_valid_finish_cancel, null);
        builder.setFooter(footer);

        final AlertDialog dialog = builder.create();

        // The layout manager is kept in a final local so that the book-click callback can scroll
        // the page list back to its start; item animations are turned off for both lists.
        final RecyclerView pages = (RecyclerView) ButterKnife.findById(content, R.id.pages);
        final LinearLayoutManager pagesLayoutManager = new LinearLayoutManager(view, LinearLayoutManager.HORIZONTAL, false);
        pages.setLayoutManager(pagesLayoutManager);
        pages.setItemAnimator(null);

        RecyclerView booksList = (RecyclerView) ButterKnife.findById(content, R.id.books);
        booksList.setLayoutManager(new LinearLayoutManager(view, LinearLayoutManager.HORIZONTAL, false));
        booksList.setItemAnimator(null);

        // Initialiser et définir l'adaptateur.
        final BookAdapter bookAdapter = new BookAdapter(EPUBUtils.getDownloadedBooks());
        booksList.setAdapter(bookAdapter);
        final View pageLayout = ButterKnife.findById(content, R.id.page_layout);

        bookAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                final EPUBInfo book = bookAdapter.getItem(position);

                // Pages are only built once the cached observable for the chosen book delivers its
                // EPUBManager; each new book replaces the previous page adapter.
                EpubManagerCache.observable(book).subscribe(new Action1<EPUBManager>()
                {
                    @Override
                    public void call(EPUBManager epubManager)
                    {
                        pageAdapter = new PageAdapter(epubManager);
                        pageAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(int position)
                            {
                            }
                        });

                        pages.setAdapter(pageAdapter);
                        // The first page is pre-checked and scrolled into view, and the page
                        // section is made visible only now that it has content.
                        pageAdapter.setCheckedPosition(0);
                        pagesLayoutManager.scrollToPosition(0);
                        pageLayout.setVisibility(View.VISIBLE);
                    }

                });
            }
        });


        RadioGroup radiogroup = (RadioGroup) content.findViewById(R.id.type);
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Any checked id other than the web button shows the EPUB section, so exactly one
                // of the two containers is visible after each change.
                if (checkedId == R.id.web) {
                    content.findViewById(R.id.link_web_container).setVisibility(View.VISIBLE);
                    content.findViewById(R.id.link_epub_container).setVisibility(View.GONE);
                } else {
                    content.findViewById(R.id.link_epub_container).setVisibility(View.VISIBLE);
                    content.findViewById(R.id.link_web_container).setVisibility(View.GONE);
                }

                // Hides the keyboard on every type switch, so a keyboard opened for the web
                // section does not stay over the book lists.
                KeyboardUtils.hideKeyboard(view);

            }
        });


        // Both footer buttons just dismiss the dialog.
        footer.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        footer.findViewById(R.id.popup_finish).setOnClickListener(new View
                .OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
