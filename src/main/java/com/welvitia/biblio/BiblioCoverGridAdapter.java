/*
 * Adapter for the library's draggable cover grid that turns each EPUBInfo into a card. getView
 * reuses a view holder per cell, loads the cover, builds the licence and size line, and wires the
 * options menu, open, download, update and score actions back into BiblioActivity. Pending
 * installs and automatic downloads are posted with a one-second delay on the main-thread handler.
 * Each runnable checks that the recycled holder still shows the same book. Finally the download
 * area is shown or hidden from the book's online, downloading, installed and update state.
 */
package com.welvitia.biblio;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

/*
 * BiblioCoverGridAdapter lié au biblioCoverGrid du BiblioActivity
 */
public class BiblioCoverGridAdapter extends BaseDynamicGridAdapter{

  /**
   * Its methods are the only route the cards use to open, delete, download or install books.
   */
  private BiblioActivity activity;
  /**
   * Bound to the main looper, so the delayed runnables touch views on the UI thread.
   */
  private Handler downloadHandler;
  /**
   * Passed to downloadEpub only for automatic downloads; manual clicks always pass true.
   */
  private boolean checkInternet;

  /**
   * The activity must be a BiblioActivity or the cast throws ClassCastException; the grid starts
   * empty.
   */
  public BiblioCoverGridAdapter(AppCompatActivity activity, int columnCount) {
    super(activity, new ArrayList<>(), columnCount);
    downloadHandler = new Handler(Looper.getMainLooper());
    this.activity = (BiblioActivity) activity;
  }

  /**
   * A null list is turned into an empty one, so the grid is cleared instead of failing.
   */
  public void setEpubInfoList(List<EPUBInfo> epubInfoList) {
    if (epubInfoList == null) {
      epubInfoList = new ArrayList<>();
    }
    set(epubInfoList);
  }

  public void setCheckInternet(boolean checkInternet) {
      this.checkInternet = checkInternet;
  }

  @Override
  public View getView(final int position, View view, ViewGroup parent) {
     final BiblioGridViewHolder holder;
     TextView title;
     TextView info;

     // New cells inflate the layout and cache their widgets in a holder stored as the tag; reused
     // cells read the holder back.
     if (view == null) {
       holder = new BiblioGridViewHolder();
       //on applique la vue item_biblio_grid sur le view group de biblio_acivity
       view = this.activity.getLayoutInflater().inflate(R.layout.item_biblio_grid, null);

       //on recupere les widget sur la view du layout
       holder.title = ButterKnife.findById(view, R.id.card_title);
       holder.coverImageView = ButterKnife.findById(view, R.id.grid_epub_cover);
       holder.info = ButterKnife.findById(view, R.id.card_info);
       holder.cardOption = ButterKnife.findById(view, R.id.card_options);

       holder.downloadLayout = ButterKnife.findById(view, R.id.grid_epub_has_download);
       holder.downloadIcon = ButterKnife.findById(view, R.id.grid_epub_download_icon);
       holder.progressBar = ButterKnife.findById(view, R.id.grid_epub_progress);

       holder.btnUpdate = ButterKnife.findById(view, R.id.grid_epub_update);
       holder.btnScore = ButterKnife.findById(view, R.id.grid_epub_scores);

       view.setTag(holder);
    } else {
       holder = (BiblioGridViewHolder) view.getTag();
     }


    //widget view
    title=holder.title;
    info=holder.info;

    // Replaced on every bind; the delayed runnables below compare against it to detect recycling.
    holder.epubInfo = (EPUBInfo) getItem(position);


    //set title
    title.setText(holder.epubInfo.getTitle());

    //set cover
    String coverPath = ImageUtils.checkCoverPath(activity, holder.coverImageView, holder.epubInfo.getCover());
    // checkCoverPath picks the path; web URLs go straight to Picasso, while local paths are loaded
    // only if the file exists.
    if (! (URLUtil.isHttpsUrl(coverPath) || URLUtil.isHttpUrl(coverPath))) {
      // gerer par picasso
      // si le path existe, on affiche l'image (depuis SD), sinon on enleve l'image
      if (coverPath == null || !new File(coverPath).exists()) {
        // Resource 0 clears a cover left over from the cell's previous book.
        holder.coverImageView.setImageResource(0);
      } else {
        Picasso.with(activity).load(new File(coverPath)).into(holder.coverImageView);
      }
    } else {
      Picasso.with(activity).load(coverPath).into(holder.coverImageView);
    }
    // An online-only book is dimmed to half opacity when there is no connection; the else branch
    // restores full opacity for recycled cells.
    if (holder.epubInfo.isOnline() && !this.activity.checkHasInternet(false)) {
      holder.coverImageView.setAlpha(0.5f);
    } else {
      holder.coverImageView.setAlpha(1f);
    }

    //set info
    DateFormat dateFormat = new SimpleDateFormat("dd MMMyyyy");
    String dateFinLicence;
    String info_checker ;
    // Masking with 0xFFFFFF drops the alpha byte, so an accent colour of 0xFFFF4081 becomes
    // "#FF4081" for the HTML font tag.
    String color_of_info = String.format(
            "#%06X",
            (0xFFFFFF & ContextCompat.getColor(activity , R.color.material_color_accent))
            ); //color accent en code hex

    //message d'info : licence expiree, ou taille et date de fin de licence
    if(holder.epubInfo.isLicenseExpired()){
      // Expired books show only the expiry date, highlighted in the accent colour.
      info_checker = activity.getString(R.string.epub_list_license_expired)+" "+dateFormat.format(holder.epubInfo.getLicense());
      info_checker =  "<b><font color='"+color_of_info+"'>"+ info_checker +"</font></b>";
    }else {
      dateFinLicence = activity.getString(R.string.epub_list_license_expires) + " " + dateFormat.format(holder.epubInfo.getLicense());
      // Size is shown in whole MiB: 5,767,168 bytes is 5.5, rounded to 6 "Mo", followed by the
      // licence end date.
      info_checker = "<b><font color='"+ color_of_info +"'>" + Math.round(holder.epubInfo.getSize() / (float) (1024 * 1024)) + " Mo</font></b>" + " - " + dateFinLicence;
    }

    Spanned spantext;
    // From Android N the flagged fromHtml variant is used; older versions only have the
    // single-argument form.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
      spantext = Html.fromHtml(info_checker, Html.FROM_HTML_MODE_LEGACY);
    }else{
      spantext = Html.fromHtml(info_checker);
    }

    info.setText(spantext);

    //choix des options sur une carte particuliere
    holder.cardOption.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The menu is built on each click, so the delete item's visibility always matches the
        // book's current download state.
        PopupMenu cardPopupMenu = new PopupMenu(activity, v);

        cardPopupMenu.getMenuInflater().inflate(R.menu.biblio_card_options_menu, cardPopupMenu.getMenu());

        cardPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
              @Override
              public boolean onMenuItemClick(MenuItem item) {

                // Only delete and about are handled; any other item is consumed without action.
                switch (item.getItemId()){
                  case R.id.delete:
                    activity.openRemoveEpubPopup(holder.epubInfo);
                    break;
                  case R.id.popup_menu_about:
                    activity.openInfoEpubPopup(holder.epubInfo);
                }

                return true;
              }
        });

        // Nothing can be removed from a book that was never downloaded, so delete is hidden.
        if( holder.epubInfo.isDownloaded() == false) {
          cardPopupMenu.getMenu().findItem(R.id.delete).setVisible(false);
        }

        cardPopupMenu.show();


      }
    });

    // Click sur la Dashcard
    holder.onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View viewNullable) {
        // Expired books ignore clicks. Online books open in the web reader when connected, or show
        // a popup otherwise. Local books open only when no download is in progress.
        if (holder.epubInfo.isLicenseExpired()) {
          return;
        }

        if (holder.epubInfo.isOnline()) {
          if (activity.checkHasInternet(false) == true ) {
            activity.openEneWeb(holder.epubInfo, "");
          }else{

            activity.showEneWebPopup();
          }
        } else {
          if (holder.epubInfo.downloading) {
            return;
          }
          activity.openEPUB(holder.epubInfo);
        }
      }
    };
    // Shared by the download icon and the update button. It clears any manual binary path, starts
    // the download, hides the icon when downloadEpub returns true, and refreshes the grid so every
    // card is rebound.
    final View.OnClickListener downLoadListener = new View.OnClickListener() {
      @Override
      public void onClick(View view2) {
        if(holder.epubInfo.isLicenseExpired()){
          return;
        }

        holder.btnUpdate.setVisibility(View.INVISIBLE);
        holder.epubInfo.clearManuelBinaryFilePath();
        boolean ret;
        ret = activity.getEpubManagerForUpdate().downloadEpub(holder.epubInfo, holder.progressBar, true);
        if (ret == true) {
          holder.downloadIcon.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
      }
    };

    // affichage image expir
    if(holder.epubInfo.isLicenseExpired()){
      // The expiry overlay and the disabled score button must both be reset in the else branch for
      // recycled cells.
      view.findViewById(R.id.grid_epub_cover_expired).setVisibility(View.VISIBLE);
      holder.btnScore.setEnabled(false);
    }else {
      view.findViewById(R.id.grid_epub_cover_expired).setVisibility(View.GONE);
      holder.btnScore.setEnabled(true);
    }

    // AFFICHEAGE IMAGE NEW
    if(holder.epubInfo.getSavedContext() == null){
      // A book with no saved reading context counts as new and gets the badge.
      view.findViewById(R.id.grid_epub_cover_new).setVisibility(View.VISIBLE);
    } else {
      view.findViewById(R.id.grid_epub_cover_new).setVisibility(View.GONE);
    }

    holder.downloadIcon.setOnClickListener(downLoadListener);

    // click sur le bouton score
    if ("ENEWEB".equalsIgnoreCase(holder.epubInfo.getReaderLabel())) {
      // Only books whose reader label is ENEWEB, in any case, get a score button; it opens the web
      // reader on "?tab=1" under the same licence and connection checks as a card click.
      holder.btnScore.setVisibility(View.VISIBLE);
      holder.btnScore.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (holder.epubInfo.isLicenseExpired() || !holder.epubInfo.isOnline()) {
            return;
          }
          if(activity.checkHasInternet(false)){
            activity.openEneWeb(holder.epubInfo, "?tab=1");
          }else{
              activity.showEneWebPopup();
          }
        }
      });
    } else {
      holder.btnScore.setVisibility(View.INVISIBLE);
    }

      // affichage des bouton update
      if (holder.epubInfo.hasUpdate) {
          // Update reuses the download path, so an update is a fresh download of the same book.
          holder.btnUpdate.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  downLoadListener.onClick(view);
              }
          });
          holder.btnUpdate.setVisibility(View.VISIBLE);
      } else {

          holder.btnUpdate.setVisibility(View.INVISIBLE);
      }

    // Captured so each runnable can check, after the delay, that the holder was not rebound to
    // another book in the meantime.
    final EPUBInfo postedEpubInfo = holder.epubInfo;
    // A manually supplied binary is installed one second after binding instead of being
    // downloaded.
    if (holder.epubInfo.isManuelBinaryExists()) {
      downloadHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (holder.epubInfo != postedEpubInfo) {
            return;
          }
          activity.getEpubManagerForUpdate().installEpub(holder.epubInfo, holder.progressBar);
          holder.downloadIcon.setVisibility(View.GONE);
          if (!holder.epubInfo.hasUpdate) {
            holder.btnUpdate.setVisibility(View.INVISIBLE);
          }
        }
      }, 1000);
    } else if (holder.epubInfo.autoDownload) {
      // The flag is cleared before posting so rebinds during the delay do not queue a second
      // download. If the cell was recycled first, the runnable sets it back so the book's next
      // bind tries again.
      holder.epubInfo.autoDownload = false;
      downloadHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (holder.epubInfo != postedEpubInfo) {
            postedEpubInfo.autoDownload = true;
            return;
          }
          activity.getEpubManagerForUpdate().downloadEpub(holder.epubInfo, holder.progressBar, checkInternet);
          holder.downloadIcon.setVisibility(View.GONE);
          if (!holder.epubInfo.hasUpdate) {
            holder.btnUpdate.setVisibility(View.INVISIBLE);
          }
        }
      }, 1000);
    }
    // Order matters: online books never show download controls, and an active download shows its
    // progress bar. An installed book shows the icon only as an update marker, and anything else
    // gets the plain download icon.
    if (holder.epubInfo.isOnline()) {
      holder.downloadLayout.setVisibility(View.GONE);
      holder.downloadIcon.setVisibility(View.GONE);
    } else if (holder.epubInfo.downloading) {
      holder.progressBar.setVisibility(View.VISIBLE);
      holder.downloadLayout.setVisibility(View.VISIBLE);
      holder.downloadIcon.setVisibility(View.GONE);
    } else if (holder.epubInfo.isDownloaded() && holder.epubInfo.isInstalled()){
      // le livre a deja ete download
      if (holder.epubInfo.hasUpdate) {
        // mise en place de l'icon de mise a jour
        holder.downloadIcon.setBackgroundResource(R.drawable.book_grid_update);
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.downloadLayout.setVisibility(View.VISIBLE);
      } else {
        //lecture du livre en mettant a GONE le download
        holder.downloadIcon.setVisibility(View.GONE);
        holder.downloadLayout.setVisibility(View.GONE);
      }
    } else {
      // affichage normal du download
      holder.downloadLayout.setVisibility(View.VISIBLE);
      holder.downloadIcon.setVisibility(View.VISIBLE);
    }
    // Rebound on every call because a recycled progress bar may still be tied to the previous
    // book's EAN.
    activity.getEpubManagerForUpdate().bindDownloadProgressBar(holder.progressBar, holder.epubInfo.getEAN()); // lie la progressbar au telechargement de cet EAN
    return view;
  }

  /**
   * Caches the widgets of one inflated cell, together with the book and click listener it is
   * currently bound to.
   */
  public class BiblioGridViewHolder {

    ImageView coverImageView;
    TextView title;
    TextView info;
    ImageButton cardOption;
    RelativeLayout downloadLayout; // derriere
    ImageButton downloadIcon; // devant
    ProgressBar progressBar;
    Button btnUpdate;
    Button btnScore;
    EPUBInfo epubInfo;
    View.OnClickListener onClickListener;

  }

}
