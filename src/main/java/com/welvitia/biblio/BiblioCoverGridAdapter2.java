/*
 * Binds a list of EPUBInfo entries to the cells of a reorderable grid, showing each book's cover,
 * license and size line, options menu, and its download, update and install controls. getView
 * reuses or inflates a cell with its BiblioGridViewHolder, then derives every control's visibility
 * from the entry's state: online, downloading, downloaded and installed, or update available.
 * Online entries are dimmed to half opacity when the activity reports no internet. It may also
 * post an install or an automatic download, run 250 ms later on the main thread. Each holder
 * registers itself with the shared DownloadService and keeps only events whose EAN matches its
 * bound entry, updating its progress bar, overlay and loading text.
 */
package com.welvitia.biblio;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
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
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.download.DownloadErrorEvent;
import com.welvitia.service.download.DownloadEvent;
import com.welvitia.service.download.DownloadProgressEvent;
import com.welvitia.service.download.DownloadService;
import com.welvitia.service.download.DownloadServiceListener;
import com.welvitia.service.download.DownloadStatusEvent;
import com.welvitia.service.download.InstallEvent;
import com.welvitia.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class BiblioCoverGridAdapter2 extends BaseDynamicGridAdapter{
	// ============================================================================================
	// Ivars
	// ============================================================================================
    private BiblioActivity activity;
    /**
     * Passed to downloadEpub only for automatic downloads; the manual download button always
     * passes true.
     */
    private boolean checkInternet;
    /**
     * Fetched once per adapter; holders reach it through getDownloadService to register and to
     * query status.
     */
    private DownloadService downloadService = ServiceProvider.get(DownloadService.class);
	/**
	 * Bound to the main looper so the delayed install and download runnables can touch views.
	 */
	private Handler downloadHandler = new Handler(Looper.getMainLooper());


	// ============================================================================================
    // Constructors
    // ============================================================================================
    public BiblioCoverGridAdapter2(AppCompatActivity context, int columnCount) {
        // Starts empty; entries arrive through setEpubInfoList.
        super(context, new ArrayList<EPUBInfo>(), columnCount);
        // The context must be a BiblioActivity or this cast throws; its screen-specific methods
        // are used throughout binding and click handling.
        activity = (BiblioActivity) context;
    }


    // ============================================================================================
    // Setters
    // ============================================================================================
    public void setEpubInfoList(List<EPUBInfo> epubInfoList) {
        // A null list becomes an empty one so the base adapter never holds null.
        super.set(epubInfoList == null ? new ArrayList<EPUBInfo>(0) : epubInfoList);
    }

    public void setCheckInternet(boolean checkInternet) {
        this.checkInternet = checkInternet;
    }

    /**
     * Package-private so the inner holder can register with the service and read download status.
     */
    DownloadService getDownloadService() {
    	return downloadService;
	}


	// ============================================================================================
	// Methods From Super Class
	// ============================================================================================
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// View holder part
		final BiblioGridViewHolder viewHolder;

		// A new cell looks up its child views once and stores them in a holder kept as the view's
		// tag; creating the holder also registers it with the download service.
		if (view == null) {
			viewHolder = new BiblioGridViewHolder();
			view = activity.getLayoutInflater()
					.inflate(R.layout.item_biblio_grid2, null);
			viewHolder.title = (TextView) ButterKnife.findById(view, R.id.card_title);
			viewHolder.coverImageView = (ImageView) ButterKnife.findById(view, R.id.grid_epub_cover);
			viewHolder.info = (TextView) ButterKnife.findById(view, R.id.card_info);
			viewHolder.cardOption = (ImageButton) ButterKnife.findById(view, R.id.card_options);
			viewHolder.downloadLayout = (RelativeLayout) ButterKnife.findById(view, R.id.grid_epub_has_download);
			viewHolder.downloadIcon = (ImageButton) ButterKnife.findById(view, R.id.grid_epub_download_icon);
			// Keeps the icon's original background so each bind can restore it after the update
			// state replaced it with book_grid_update.
			viewHolder.defaultDownloadBackground = viewHolder.downloadIcon.getBackground();
			viewHolder.progressBar = (ProgressBar) ButterKnife.findById(view, R.id.grid_epub_progress);
			viewHolder.indeterminateProgressBar = (ProgressBar) ButterKnife.findById(view, R.id.indeterminateProgressBar);
			viewHolder.btnUpdate = (Button) ButterKnife.findById(view, R.id.grid_epub_update);
			viewHolder.btnScore = (Button) ButterKnife.findById(view, R.id.grid_epub_scores);

			viewHolder.overlayView = ButterKnife.findById(view, R.id.grid_epub_overlay);
			viewHolder.loadingTitleView = (TextView) ButterKnife.findById(view, R.id.loadingTitleView);

			view.setTag(viewHolder);

		} else {
			// A recycled cell may still show another entry, so every field below is rebound
			// explicitly.
			viewHolder = (BiblioGridViewHolder) view.getTag();
		}
		// Data part
		viewHolder.epubInfo = (EPUBInfo) getItem(position);
		viewHolder.title.setText(viewHolder.epubInfo.getTitle());
        // Set cover
        String coverFilePath = ImageUtils.checkCoverPath(activity,
                viewHolder.coverImageView, viewHolder.epubInfo.getCover());
        // An http or https path is loaded remotely, an existing local file is loaded from disk,
        // and anything else clears the image with resource 0.
        if (URLUtil.isHttpsUrl(coverFilePath) || URLUtil.isHttpUrl(coverFilePath)) {
            Picasso.with(activity)
                    .load(coverFilePath)
                    .into(viewHolder.coverImageView);

        } else if (coverFilePath != null && new File(coverFilePath).exists()) {
            Picasso.with(activity)
                    .load(new File(coverFilePath))
                    .into(viewHolder.coverImageView);

        } else {
            viewHolder.coverImageView.setImageResource(0);
        }

		// check online status
		if (!viewHolder.epubInfo.isOnline() || activity.checkHasInternet(false))
			viewHolder.coverImageView.setAlpha(1f);
		else
			viewHolder.coverImageView.setAlpha(0.5f);

		// Set info
		// Define the expiration message
		DateFormat dateFormat = new SimpleDateFormat("dd MMMyyyy");
		// Masking off the alpha byte leaves six hex digits for the HTML font tag: 0xFF3F51B5 &
		// 0xffffff gives 0x3F51B5, formatted as "#3F51B5".
		int expirationColor = ContextCompat.getColor(activity,
				R.color.material_color_accent);
		expirationColor &= 0xffffff;
		String hex = String.format("#%06X", expirationColor);

		String infoText = "";

		// An expired entry shows its label and the license date in bold accent colour; the date
		// pattern has no space between month and year.
		if (viewHolder.epubInfo.isLicenseExpired()) {
			// EPUB EXPIRE
			infoText = activity.getString(R.string.epub_list_license_expired)
					+ " "
					+ dateFormat.format(viewHolder.epubInfo.getLicense());
			// set color
			infoText = "<b><font color='" + hex + "'>" + infoText
					+ "</font></b>";

		} else {
			// User can use epub
			infoText = activity.getString(R.string.epub_list_license_expires) + " " +
					dateFormat.format(viewHolder.epubInfo.getLicense());
			// Bytes are divided by 1048576 (2^20) and rounded: 5,767,168 bytes gives 5.5, which
			// rounds to 6 and shows "6 Mo" in bold before the expiry text.
			String sizeStr = "" + Math.round(((float) viewHolder.epubInfo.getSize())
					/ 1048576f) + " Mo";
			infoText = "<b><font color='" + hex + "'>" + sizeStr + "</font></b>"
					+ " - " + infoText;
		}
		Spanned htmlInfoText;
		// API 24 and later take the mode argument; older releases use the one-argument form.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			htmlInfoText = Html.fromHtml(infoText, Html.FROM_HTML_MODE_LEGACY);
		} else {
			htmlInfoText = Html.fromHtml(infoText);
		}
		viewHolder.info.setText(htmlInfoText);

		// The listeners read holder.epubInfo at click time, so they act on whatever entry the cell
		// shows then, not on the position bound here.
		final BiblioGridViewHolder holder = viewHolder;

		viewHolder.cardOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//creating a popup menu
				PopupMenu popup = new PopupMenu(activity, view);
				//inflating menu from xml resource
				popup.getMenuInflater().inflate(R.menu.biblio_card_options_menu, popup.getMenu());
				//adding click listener
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
							case R.id.popup_menu_about:
								activity.openInfoEpubPopup(holder.epubInfo);
								break;
							case R.id.delete:
								activity.openRemoveEpubPopup(holder.epubInfo);
								break;
						}
						// Every item, matched or not, is reported as consumed.
						return true;
					}
				});
				// Allow to remove only epubs which were downloaded
				if (!holder.epubInfo.isDownloaded()) {
					// Hidden before show, so the delete action is never offered for an entry that
					// was not downloaded.
					Menu menu = popup.getMenu();
					MenuItem menuItem = menu.findItem(R.id.delete);
					menuItem.setVisible(false);
				}
				//displaying the popup
				popup.show();
			}
		});

        // Stored on the holder rather than set on a view here. Expired entries do nothing, online
        // entries open the web reader or its popup depending on connectivity, and other entries
        // open unless a download is running.
        viewHolder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.epubInfo.isLicenseExpired()) {
                    return;
                }
                if (holder.epubInfo.isOnline()) {
                    // ENEWEB
                    if (activity.checkHasInternet(false)) {
                        activity.openEneWeb(holder.epubInfo, "");
                    } else {
                        activity.showEneWebPopup();
                    }
                } else {
                    // EPUB CLASSIQUE
                    // case epub
                    if (!holder.epubInfo.downloading) {
                        activity.openEPUB(holder.epubInfo);
                    }
                }
            }
        };

		// DOWNLOAD
		final View.OnClickListener downloadListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (holder.epubInfo.isLicenseExpired()) {
					// EPUB expired
					return;
				}

				// Clearing the manual binary path comes before the download; the install branch
				// below runs only when isManuelBinaryExists is true.
				holder.btnUpdate.setVisibility(View.INVISIBLE);

				holder.epubInfo.clearManuelBinaryFilePath();

				// The icon hides only if the manager reports that the download started;
				// notifyDataSetChanged then rebinds every cell so the downloading state shows.
				boolean launchDwnd = activity.getEpubManagerForUpdate().downloadEpub(holder.epubInfo, true);
				if (launchDwnd)
					holder.downloadIcon.setVisibility(View.GONE);

                notifyDataSetChanged();
			}
		};

		// EPUB LICENSE EXPIRED
		if (viewHolder.epubInfo.isLicenseExpired()) {
			// Both branches set the overlay and the score button because the view may be recycled
			// from an entry in the other state.
			view.findViewById(R.id.grid_epub_cover_expired)
					.setVisibility(View.VISIBLE);
			viewHolder.btnScore.setEnabled(false);
		} else {
			view.findViewById(R.id.grid_epub_cover_expired)
					.setVisibility(View.GONE);
			viewHolder.btnScore.setEnabled(true);
		}

		// Show new icon
		if (viewHolder.epubInfo.getSavedContext() == null) {
			// The "new" badge shows while the entry has no saved reading context.
			view.findViewById(R.id.grid_epub_cover_new).setVisibility(
                    View.VISIBLE);
		} else {
			view.findViewById(R.id.grid_epub_cover_new).setVisibility(
                    View.GONE);
		}

		viewHolder.downloadIcon.setOnClickListener(downloadListener);

		// The score button exists only for the "ENEWEB" reader label, compared case-insensitively;
		// it opens the web reader on "?tab=1" when online with internet.
		if ("ENEWEB".equalsIgnoreCase(viewHolder.epubInfo
				.getReaderLabel())) {
			viewHolder.btnScore.setVisibility(View.VISIBLE);
			viewHolder.btnScore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (holder.epubInfo.isLicenseExpired()) {
						// EPUB expired
                        return;
					} else if (holder.epubInfo.isOnline()) {
						// ENEWEB
						if (activity.checkHasInternet(false)) {
                            activity.openEneWeb(holder.epubInfo, "?tab=1");
						} else {
                            activity.showEneWebPopup();
						}
					}
				}
			});

		} else {
			viewHolder.btnScore.setVisibility(View.GONE);
		}


		// Reset icon
		viewHolder.downloadIcon
				.setImageResource(R.drawable.icon_download);
		//noinspection deprecation
		viewHolder.downloadIcon.setBackgroundDrawable(viewHolder.defaultDownloadBackground);
		// EPUB has update
        if (viewHolder.epubInfo.isUpdateAvailable() && viewHolder.epubInfo.isInstalled()) {
			// An update reuses downloadListener, so updating is a fresh download of the same
			// entry.
			viewHolder.btnUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadListener.onClick(v);
				}
			});

			viewHolder.btnUpdate.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's layout space, unlike GONE.
			viewHolder.btnUpdate.setVisibility(View.INVISIBLE);
		}

		// install binary if zip was downloaded
		if (viewHolder.epubInfo.isManuelBinaryExists()) {
			// Install runs 250 ms later on the main thread, on the item bound now. Row views
			// change only if the holder still shows that item.
			final EPUBInfo installInfo = viewHolder.epubInfo;
			downloadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					activity.getEpubManagerForUpdate().installEpub(installInfo, holder.progressBar);
					if (holder.epubInfo != installInfo)
						return;
					holder.downloadIcon.setVisibility(View.GONE);

					if (!holder.epubInfo.isUpdateAvailable())
						holder.btnUpdate.setVisibility(View.INVISIBLE);
				}
			}, 250);

		} else if (viewHolder.epubInfo.autoDownload) {

			// The flag is cleared before posting so a rebind, for example from
			// notifyDataSetChanged, does not schedule a second download. An entry with an
			// installable binary takes the branch above and keeps its flag.
			viewHolder.epubInfo.autoDownload = false;
			final EPUBInfo downloadInfo = viewHolder.epubInfo;

			// Same pattern as the install: the download targets the captured entry, and view
			// changes apply only if the holder still shows it.
			downloadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.getEpubManagerForUpdate().downloadEpub(downloadInfo, checkInternet);

					if (holder.epubInfo != downloadInfo)
						return;
					holder.downloadIcon.setVisibility(View.GONE);

					if (!holder.epubInfo.isUpdateAvailable())
						holder.btnUpdate.setVisibility(View.INVISIBLE);
				}
			}, 250);
		}

		// Order matters: online wins, then downloading, then downloaded and installed; anything
		// else shows the download icon. This runs synchronously, so the delayed runnables' GONE
		// arrives later and overrides it.
		if (viewHolder.epubInfo.isOnline()) {
			viewHolder.downloadLayout.setVisibility(View.GONE);
			viewHolder.downloadIcon.setVisibility(View.GONE);

		} else if (viewHolder.epubInfo.downloading) {
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.downloadLayout.setVisibility(View.VISIBLE);
			viewHolder.downloadIcon.setVisibility(View.GONE);
			viewHolder.btnUpdate.setVisibility(View.INVISIBLE);

		} else if (viewHolder.epubInfo.isDownloaded() && viewHolder.epubInfo.isInstalled()) {
			if (viewHolder.epubInfo.isUpdateAvailable()) {
				// The swapped background stays until the next bind, which restores the default at
				// the reset step above.
				viewHolder.downloadIcon
						.setBackgroundResource(R.drawable.book_grid_update);
				viewHolder.downloadIcon.setVisibility(View.VISIBLE);
				viewHolder.downloadLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.downloadIcon.setVisibility(View.GONE);
				viewHolder.downloadLayout.setVisibility(View.GONE);
			}

		} else {
			viewHolder.downloadLayout.setVisibility(View.VISIBLE);
			viewHolder.downloadIcon.setVisibility(View.VISIBLE);

		}

		// Runs last, so the progress bar and overlay end up following the download service status
		// rather than the branches above.
		viewHolder.reloadViews();

		return view;
	}


	// ============================================================================================
	// Supporting Classes
	// ============================================================================================
    public class BiblioGridViewHolder implements DownloadServiceListener {
        TextView title;
        TextView info;
        ImageButton downloadIcon;
        ProgressBar progressBar;
        ProgressBar indeterminateProgressBar;
        ImageView coverImageView;
        RelativeLayout downloadLayout;
        ImageButton cardOption;
        Button btnUpdate;
        Button btnScore;
        /**
         * Rebound on each getView; incoming events are matched against its EAN.
         */
        EPUBInfo epubInfo;
        View.OnClickListener onClickListener;
        Drawable defaultDownloadBackground;
        View overlayView;
        TextView loadingTitleView;

        public BiblioGridViewHolder() {
            initialize();
        }

		void initialize() {
			getDownloadService().addListener(this);
		}

		void uninitialize() {
			getDownloadService().removeListener(this);
		}

        void reloadViews() {
            // The overlay hides for unknown or completed status and shows otherwise; the progress
            // bar shows for pending, running, successful or unzipping. The non-short-circuit |
            // evaluates every comparison and gives the same result as ||.
            int status = getDownloadService().getStatus(epubInfo.getEAN());
            int overlayVisibility = (status == DownloadService.STATUS_UNKNOWN
                | status == DownloadService.STATUS_COMPLETED) ? View.GONE : View.VISIBLE;
            int progressbarVisibility = (status == DownloadService.STATUS_PENDING
                | status == DownloadService.STATUS_RUNNING | status == DownloadService.STATUS_SUCCESSFUL
                | status == DownloadService.STATUS_UNZIPPING) ? View.VISIBLE : View.GONE;

            overlayView.setVisibility(overlayVisibility);
            progressBar.setVisibility(progressbarVisibility);
            // Reapplied on every reload to tint the spinner white.
            indeterminateProgressBar.getIndeterminateDrawable()
                .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onInstallComplete(InstallEvent e) {
            // Marks the entry complete and saves it before rebinding every cell from the new
            // state.
            if (isNotMine(e)) { return; }
            epubInfo.markAsComplete();
            epubInfo.save();
			notifyDataSetChanged();
        }

        @Override
        public void onProgressChanged(DownloadProgressEvent e) {
            if (isNotMine(e)) { return; }

            // A zero progress value starts a phase, so the drawable is chosen only then: download
            // style for TYPE_DOWNLOAD, install style otherwise, and the local-install style
            // whenever the event is alternative.
            if (e.getProgress() == 0) {
                // type 0: download
                Drawable progressDrawable = ContextCompat.getDrawable(progressBar.getContext(),
                    (e.getType() == DownloadProgressEvent.TYPE_DOWNLOAD) ?
                        R.drawable.download_progressbar : R.drawable.install_progressbar);
                if (e.isAlternative()) {
                    progressDrawable = ContextCompat.getDrawable(progressBar.getContext(),
                        R.drawable.install_local_progressbar);
                }
                progressBar.setProgressDrawable(progressDrawable);
            }

            loadingTitleView.setText(getLoadingText(e.getType()));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The fraction is scaled and truncated: 0.427 becomes 42.7 and then 42. API 24 and
                // later animate the change.
                progressBar.setProgress((int)(e.getProgress() * 100.0), true);
            } else {
                //noinspection deprecation
                progressBar.setProgress((int)(e.getProgress() * 100.0));
            }
            // Any progress event forces the bar visible and the download icon hidden.
            if (progressBar.getVisibility() != View.VISIBLE) { progressBar.setVisibility(View.VISIBLE); }
            if (downloadIcon.getVisibility() == View.VISIBLE) { downloadIcon.setVisibility(View.GONE); }
        }

        @Override
        public void onError(DownloadErrorEvent e) {
            if (isNotMine(e)) { return; }
            // Only code -10 is handled here: the entry is cancelled and the grid rebinds; other
            // codes are ignored.
            if (e.getCode() == -10) {
                epubInfo.cancel();
				notifyDataSetChanged();
            }
        }

        @Override
        public void onStatusChanged(DownloadStatusEvent e) {
            if (isNotMine(e)) { return; }
            reloadViews();
        }

        boolean isNotMine(DownloadEvent e) {
            return !isMine(e);
        }

        boolean isMine(DownloadEvent e) {
            // A detached cell ignores every event, which keeps a recycled or off-screen holder
            // from updating views that are not displayed.
            return overlayView.isAttachedToWindow() && epubInfo.getEAN().equals(e.getEan());
        }

        // type 0: download, 1: install, 2: copy
        String getLoadingText(int type) {
            // Any type other than these three gives an empty label.
            if (type == DownloadProgressEvent.TYPE_DOWNLOAD) {
                return "Téléchargement en cours...";
            } else if (type == DownloadProgressEvent.TYPE_RESOURCES) {
                return "Copie des fichiers...";
            } else if (type == DownloadProgressEvent.TYPE_UNZIP) {
                return "Installation en cours...";
            }
            return "";
        }
    }
}
