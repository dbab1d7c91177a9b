/*
 * Adds a horizontal list of downloaded books to a tool panel. Tapping a book loads its
 * `EPUBManager` through `EpubManagerCache` behind a progress dialog, then passes it to the
 * subclass's `onBookClick`. Validation requires a selected book, and clearing the fields deselects
 * it and scrolls back to the start.
 */
package com.welvitia.reader.annotations.panel.fragment.book;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.reader.annotations.ProgressDialogFrament;
import com.welvitia.reader.annotations.util.EpubManagerCache;

import rx.functions.Action1;

public abstract class AbstractBookPanelFragment extends AbstractToolPanelFragment {
  /**
   * Tag of the progress dialog in the activity's fragment manager, used to find an already-shown
   * dialog.
   */
  private static final String TAG_PROGRESS = "progress_fragment";

  protected RecyclerView books;
  protected LinearLayoutManager bookLayoutManager;
  protected BookAdapter bookAdapter;

  private ProgressDialogFrament progressDialogFrament;

  @Override
  public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

  @Override
  protected void initController(View view) {
    // The base setup runs first, so the button exists before the book list is built.
    super.initController(view);
    Context context = view.getContext();
    books = (RecyclerView) ButterKnife.findById(view, R.id.books);
    bookLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    books.setLayoutManager(bookLayoutManager);
    books.setItemAnimator(null);

    // The adapter is filled once from the downloaded books returned when the panel is initialised.
    bookAdapter = new BookAdapter(EPUBUtils.getDownloadedBooks());
    books.setAdapter(bookAdapter);
    bookAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position) {
        EPUBInfo book = bookAdapter.getItem(position);

        // The dialog is hidden after the manager is emitted and onBookClick has run, or on error.
        showProgress();
        EpubManagerCache.observable(book)
            .subscribe(new Action1<EPUBManager>() {
              @Override
              public void call(EPUBManager epubManager) {
                onBookClick(epubManager);
                hideProgress();
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                hideProgress();
              }
            });
      }
    });
  }

  protected abstract void onBookClick(EPUBManager book);

  /**
   * Reuses the cached dialog or one found by tag, so repeated taps show no second dialog.
   */
  protected void showProgress() {
    FragmentManager fm = getActivity().getSupportFragmentManager();
    if (progressDialogFrament == null) {
      progressDialogFrament = (ProgressDialogFrament) fm.findFragmentByTag(TAG_PROGRESS);
      if (progressDialogFrament == null) {
        progressDialogFrament = ProgressDialogFrament.newInstance();
        progressDialogFrament.show(fm, TAG_PROGRESS);
      }
    }
  }

  /**
   * May run from an observable callback after the fragment has left its activity, so it does
   * nothing without an activity. `dismissAllowingStateLoss` lets it dismiss even after state is
   * saved, and any error is ignored. The field is cleared so the next `showProgress` makes a fresh
   * dialog.
   */
  protected void hideProgress() {
    if (getActivity() != null) {
      FragmentManager fm = getActivity().getSupportFragmentManager();
      if (progressDialogFrament == null) {
        progressDialogFrament = (ProgressDialogFrament) fm.findFragmentByTag(TAG_PROGRESS);
      }
      if (progressDialogFrament != null) {
        try {
          progressDialogFrament.dismissAllowingStateLoss();
        } catch(Exception e) {
        }
        progressDialogFrament = null;
      }
    }
  }

  @Override
  protected void onClearFields() {
    super.onClearFields();

    // Position -1 means no book is selected, which `onValidate` treats as invalid.
    bookAdapter.setCheckedPosition(-1);
    bookLayoutManager.scrollToPosition(0);
  }

  @Override
  protected boolean onValidate() {
    return bookAdapter.getCheckedPosition() != -1 && super.onValidate();
  }
}
