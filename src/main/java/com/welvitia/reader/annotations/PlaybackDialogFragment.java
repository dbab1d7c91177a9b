/*
 * Shows a dialog that plays an audio file at the top of the screen, with no dimming and with
 * touches outside it passed to the reader behind. The static show and newInstance methods keep one
 * static instance: each call dismisses the previous dialog and builds a fresh fragment. The new
 * fragment gets the file path and, for an EPUB resource, the book's EAN, page, resource id and
 * attachable flag in its arguments bundle. onViewCreated reads them back, starts playback and,
 * when a resource is present, wires share, compare and bookmark actions. A background check then
 * decides whether the share and download buttons appear.
 */
package com.welvitia.reader.annotations;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.comparator.ComparatorInvocationPopupController;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.BookmarkController;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.OnToolbarCheckedCallback;
import com.welvitia.reader.ResourceDownloadController;
import com.welvitia.reader.ResourceSharedController;
import com.welvitia.reader.annotations.widget.PlaybackControlsView;
import com.welvitia.utils.DisplayUtils;
import com.welvitia.utils.StringUtils;
import com.dralavio.database.HelperFactory;

import java.io.IOException;

public class PlaybackDialogFragment extends NoTitleDialogFrament {


    /**
     * Most recent fragment created by the static factories; on every later call its dialog is
     * dismissed and it is replaced.
     */
    private static PlaybackDialogFragment instance;
    private static final String ARG_PATH = "arg_path";
    private static final String ARG_RESOURCE_EAN = "arg_resource_ean";
    private static final String ARG_RESOURCE_PAGE = "arg_resource_page";
    private static final String ARG_RESOURCE_ID = "arg_resource_id";
    private static final String ARG_ATTACHABLE = "arg_attachable";
    private EPUBRessource ressource;
    private EPUBManager epubManager;
    private ComparatorInvocationPopupController compareController;

    private ResourceSharedController resourceSharedController = null;
    /**
     * Static so the static Downloadresource can reach it; each onViewCreated overwrites it with a
     * controller bound to that fragment's activity.
     */
    private static ResourceDownloadController resourceDownloadController;

    private BookmarkController bookmarkController;
    /**
     * Path-only entry: a null or empty path shows nothing, and with no resource or EPUB manager
     * the resource actions are skipped and the share and download buttons end up hidden.
     */
    public static void show(String path, FragmentManager fm) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if(null == instance) {
            instance = new PlaybackDialogFragment();
        }
        else {
            // getDialog is null before the old fragment has been shown, so only a live dialog is
            // dismissed.
            Dialog dialog = instance.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            instance = null;
            instance = new PlaybackDialogFragment();
        }

        instance.setSource(path).show(fm, null);
    }
    /**
     * Resource entry: plays the resource's file resolved from its href and records its page,
     * falling back to page 0 when getPage returns null.
     */
    public static void show(EPUBManager epubManager, EPUBRessource ressource, FragmentManager fm) {

        if(null == instance) {
            instance = new PlaybackDialogFragment();
        }
        else {
            Dialog dialog = instance.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            instance = null;
            instance = new PlaybackDialogFragment();
        }

        // Held as a plain field rather than in the arguments bundle, so only this object carries
        // it.
        instance.ressource = ressource;
        Integer page = ressource.getPage(epubManager);
        instance.setResource(epubManager, page == null ? 0 : page, ressource.id, ressource.isAttachable())
                .setSource(EPUBRessource.getResourceFile(epubManager, ressource.href).toString())
                .show(fm, null);
    }
    /**
     * Same setup as the resource show, but the caller gets the fragment back and must show it.
     */
    public static PlaybackDialogFragment newInstance(EPUBManager epubManager, EPUBRessource ressource) {

        if(null == instance) {
            instance = new PlaybackDialogFragment();
        }
        else {
            Dialog dialog = instance.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            instance = null;
            instance = new PlaybackDialogFragment();
        }

        instance.ressource = ressource;
        Integer page = ressource.getPage(epubManager);
        instance.setResource(epubManager, page == null ? 0 : page, ressource.id, ressource.isAttachable())
                .setSource(EPUBRessource.getResourceFile(epubManager, ressource.href).toString());

        return instance;
    }

    public PlaybackDialogFragment setSource(String path) {
        putExtraString(ARG_PATH, path);
        return this;
    }
    /**
     * Keeps the manager in a field and writes the rest into the arguments; epubManager must not be
     * null, since its EPUB is read here.
     */
    public PlaybackDialogFragment setResource(EPUBManager epubManager, int page, String idResource, boolean attachable) {
        this.epubManager = epubManager;
        putExtraString(ARG_RESOURCE_EAN, epubManager.getEpub().getEAN());
        putExtraInt(ARG_RESOURCE_PAGE, page);
        putExtraString(ARG_RESOURCE_ID, idResource);
        putExtraBoolean(ARG_ATTACHABLE, attachable);
        return this;
    }

    /**
     * Reuses the existing bundle when there is one, so chained calls add keys instead of replacing
     * earlier ones; the factories make these calls before show.
     */
    protected void putExtraString(String key, String value) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString(key, value);
        setArguments(args);
    }
    protected void putExtraInt(String key, int value) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(key, value);
        setArguments(args);
    }
    protected void putExtraBoolean(String key, boolean value) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean(key, value);
        setArguments(args);
    }


    /**
     * Subclasses swap the layout here while keeping the playback wiring of onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.popup_playback, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        //here we set layout params
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Zero dim keeps the reader behind the dialog at full brightness.
        params.dimAmount = 0.0f;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Anchors the dialog at the top, centered horizontally.
        getDialog().getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        String path = getExtraString(ARG_PATH);
        // Without a path nothing is played and no buttons are wired.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        final PlaybackControlsView playbackControlsView = ButterKnife.findById(view, R.id.playback_controls_view);

        // prepare comes before startPlay, so playback begins as soon as the view is set up.
        playbackControlsView.prepare(path);
        playbackControlsView.startPlay();

        String ean = getExtraString(ARG_RESOURCE_EAN);
        int page = getExtraInt(ARG_RESOURCE_PAGE);
        String id = getExtraString(ARG_RESOURCE_ID);

        // attacher lab
        final View favorisBtn = playbackControlsView.findViewById(R.id.button_add_favoris);

        // SHARE
        if (ressource != null) {
            // Share, compare and bookmark actions exist only for a resource; the path-only entry
            // leaves ressource null.
            playbackControlsView.setOnShareClickListener(new PlaybackControlsView.OnShareClickListener() {
                @Override
                public void onShareClick() {
                    ressource.share(getActivity(), epubManager);
                }
            });

            //Lab compare  ;

            compareController = new ComparatorInvocationPopupController(getActivity());
            // The compare popup is given the current book and resource before its toggle can be
            // used; onStop hides it.
            compareController.setCurrentEpub(epubManager.getEpub());
            compareController.setCurrentResource(ressource);

            playbackControlsView.setOnCompareClickListener(new PlaybackControlsView.OnCompareClickListener() {
                @Override
                public void onCompareClick(View view) {
                    compareController.toggle();
                }
            });

            //Lab bookmarks resource
            bookmarkController = new BookmarkController((AppCompatActivity)getActivity(),epubManager);
            bookmarkController.setCurrentResource(ressource);

            // Tapping bookmark opens the add-favourite dialog; only its checked callback toggles
            // the bookmark on favorisBtn, and an uncheck does nothing.
            playbackControlsView.setOnBookmarkClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    bookmarkController.showAddResourceFavoriDialog(new OnToolbarCheckedCallback(){

                        @Override
                        public void onChecked(View view) {
                            bookmarkController.toggleResourceBookmarked(favorisBtn);
                        }

                        @Override
                        public void onUnChecked(View view) {

                        }
                    });
                }
            });

            // Also called once during setup with the favourite button found above, before any tap.
            bookmarkController.toggleResourceBookmarked(favorisBtn);

        }
        if(ressource != null && StringUtils.isSet(ressource.titre)) {
            playbackControlsView.setTitle(ressource.titre);
        }
         // Both controllers are rebuilt each time the view is created; the download one replaces
         // the static field.
         resourceSharedController = new ResourceSharedController(getActivity());
         resourceDownloadController = new ResourceDownloadController(getActivity());

        // bouton  partage et téléchargement
        final View sharedBtn = playbackControlsView.findViewById(R.id.button_share);
        final View downloadBtn = playbackControlsView.findViewById(R.id.button_download);

        // Decides button visibility off the main thread: doInBackground asks whether the resource
        // is shared for the connected user and this book, and returns false when there is no EPUB
        // manager.
        new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Skips the update when the fragment is no longer attached, since getContext is
                // then null.
                if (getContext() == null) {
                    return;
                }
                // True shows download everywhere and share on tablets only; false hides both.
                if(aBoolean) {
                    boolean isTablet = DisplayUtils.isTablet(getContext());
                    if(isTablet)
                        sharedBtn.setVisibility(View.VISIBLE);
                    else
                        sharedBtn.setVisibility(View.GONE);

                    downloadBtn.setVisibility(View.VISIBLE);
                }

                else {
                    sharedBtn.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.GONE);
                }
            }

            @Override
            protected Boolean doInBackground(String... params) {

                int idContact = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
                // The resource id comes from the arguments; it is null on the path-only entry, but
                // that entry also has no manager, so the check is not made.
                String idRessoure = getArguments().getString(ARG_RESOURCE_ID);
                boolean isEpubShared =  false;
                if(epubManager != null)
                    isEpubShared =  resourceSharedController.setResourceEpubShared(idContact, epubManager.getEpub().getEAN(), idRessoure);
                return isEpubShared;
            }
        }.execute();

        sharedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resourceSharedController.openShareResourcePopup();
            }
        });

        // Reachable only after the background check returned true, which needs epubManager; on the
        // factory paths ressource is set as well.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resourceDownloadController.setUrlResource(epubManager.getEpub().getDirectory(), ressource.href);
                resourceDownloadController.setFileName(ressource.href);
                resourceDownloadController.openExplorer(1);

            }
        });



        // Annotate closes this dialog first and then asks the host, which must be an
        // EPUBReaderActivity, to enter annotation mode.
        View buttonAnnotate = playbackControlsView.findViewById(R.id.button_annoter);
        buttonAnnotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getDialog().dismiss();
                ((EPUBReaderActivity) getActivity()).activeAnnoteModeEx();

            }
        });

        // Close tells the reader the player closed, with the resource id or null, then stops audio
        // in the activity and dismisses.
        playbackControlsView.setOnCloseClickListener(new PlaybackControlsView.OnCloseClickListener() {
            @Override
            public void onCloseClick() {
                FragmentActivity activity = getActivity();

                if(PlaybackDialogFragment.this.ressource != null)
                {
                    ((EPUBReaderActivity) activity).postMessage("{'eventType': 'player_audio_closed', params: {'idresource': '"+ PlaybackDialogFragment.this.ressource.id +"'}}");
                }
                else
                {
                    ((EPUBReaderActivity) activity).postMessage("{'eventType': 'player_audio_closed', params: {'idresource': null}}");
                }
                ((EPUBReaderActivity) getActivity()).setCloseAudio();
                getDialog().dismiss();
            }
        });

        // Not-touch-modal lets touches outside the dialog reach the reader behind while audio
        // keeps playing.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

    }

    /**
     * Copies the file at path using the download controller of the most recently created view; an
     * IOException becomes a short download_error toast.
     */
    public static void Downloadresource(String path)

    {
        resourceDownloadController.setPathFile(path);
        try {
            resourceDownloadController.startCopyResource();
        } catch (IOException e) {
            String message = e.getMessage();
            Toast.makeText(Application.getContext(), R.string.download_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Null when there are no arguments; getExtraInt gives 0 in that case and for a missing key.
     */
    protected String getExtraString(String key) {
        Bundle args = getArguments();
        return args == null ? null : args.getString(key);
    }
    protected int getExtraInt(String key) {
        Bundle args = getArguments();
        return args == null ? 0 : args.getInt(key);
    }

    /**
     * Hides the compare popup when the dialog stops, if one was created.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (compareController != null) {
            compareController.hide();
        }
    }
}
