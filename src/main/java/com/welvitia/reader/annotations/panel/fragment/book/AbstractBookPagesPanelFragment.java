/*
 * Extends the book picker with a horizontal page strip and a page-number field for linking to a
 * page inside the chosen book. After a book's manager is loaded, `onBookClick` sets up the field's
 * hint, range filter and listeners. Both the keyboard Done action and live typing convert the
 * 1-based number to a 0-based position and mark and scroll the page strip. Subclasses create
 * `pageAdapter`. `onClearFields` resets the page views along with the book selection.
 */
package com.welvitia.reader.annotations.panel.fragment.book;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.util.InputFilterMinMax;
import com.welvitia.reader.annotations.util.KeyboardUtils;

public abstract class AbstractBookPagesPanelFragment extends AbstractBookPanelFragment {
    protected View pageLayout;
    protected EditText pageNavigation;
    protected RecyclerView pages;
    protected LinearLayoutManager pagesLayoutManager;
    protected PageAdapter pageAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_link_epub, container, false);
    }


    /**
     * The base setup finds the book list and the button; the page views found here must exist in
     * the inflated layout.
     */
    @Override
    protected void initController(View view) {
        super.initController(view);

        Context context = view.getContext();
        pageLayout = ButterKnife.findById(view, R.id.page_layout);
        pageNavigation = (EditText) ButterKnife.findById(view, R.id.page_navigation);
        pages = (RecyclerView) ButterKnife.findById(view, R.id.pages);
        pagesLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pages.setLayoutManager(pagesLayoutManager);
        // Removing the item animator stops item changes from playing an animation.
        pages.setItemAnimator(null);
    }

    @Override
    protected void onBookClick(EPUBManager book) {
        initPageNavigation(book);
    }

    /**
     * The hint shows the page count, and `InputFilterMinMax` limits typed values to 1 through the
     * total page count.
     */
    protected void initPageNavigation(final EPUBManager book) {
        pageNavigation.setHint(getString(R.string.panel_page_max_formatter, book.getTotalPageCount()));
        pageNavigation.setFilters(new InputFilter[]{new InputFilterMinMax(1, book.getTotalPageCount())});

        // Done with text present navigates, hides the keyboard and returns true to consume the
        // action. Done on an empty field, or any other action, returns false and is left to the
        // default handling.
        pageNavigation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String value = pageNavigation.getText().toString();
                    if (!TextUtils.isEmpty(value)) {
                        // The field is 1-based and positions are 0-based: typing "12" gives
                        // position 11.
                        int page = Integer.parseInt(value) - 1;
                        navigateToPage(page);

                        KeyboardUtils.hideKeyboard(v);
                        return true;
                    }
                }
                return false;
            }
        });
        pageNavigation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The empty check covers deleting all digits and the `setText(null)` in
                // `onClearFields`, which would otherwise try to navigate after `pageAdapter` is
                // nulled.
                if (!TextUtils.isEmpty(s)) {
                    int page = Integer.parseInt(s.toString()) - 1;
                    navigateToPage(page);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Marks the page in the adapter and scrolls the strip to it, using the same 0-based position.
     */
    protected void navigateToPage(int position) {
        pageAdapter.setCheckedPosition(position);
        pagesLayoutManager.scrollToPosition(position);
    }

    protected abstract void onNavigateToPage(int position);

    @Override
    protected void onClearFields() {
        super.onClearFields();

        // The adapter is detached and dropped before the text is cleared; the empty-text guard in
        // the watcher keeps that clear from reaching `navigateToPage`.
        pages.setAdapter(null);
        pageAdapter = null;
        pageNavigation.setText(null);
        pageNavigation.setHint(null);
        pageLayout.setVisibility(View.GONE);
    }
}
