package com.welvitia.reader.annotations.panel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.OnUpdatePreviewListener;
import com.welvitia.reader.annotations.panel.PanelController;

/**
 * Classe mère de tous les fragments qui configurent les controllers.
 *
 * Le controller est configuré via les widgets déclarés dans le XML.
 */
public abstract class AbstractPanelFragment extends Fragment {

    /**
     * A no-argument Handler binds to the creating thread's looper. refresh() posts onto it, so
     * onRefresh runs on that thread.
     */
    protected Handler handler = new Handler();
    private OnUpdatePreviewListener onUpdatePreviewListener;

    protected int panelWidth;

    private Runnable refreshCallback = new Runnable() {
        @Override
        public void run() {
            onRefresh();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Controllers are bound before the first preview, so the preview shows the current values.
        updateControllers(view);
        updatePreview();
    }

    /**
     * Retourne le controller du panel.
     */
    protected abstract <T extends PanelController> T getController();

    /**
     * Met à jour le controller et la vue du panel.
     *
     * Base class : utilise la méthode {@link #initController(View, PanelController)} pour configurer
     * le controller du panel.
     *
     * @param view La vue du panel.
     */
    protected void updateControllers(View view) {
        PanelController controller = getController();
        initController(view, controller);
    }

    /**
     * Initialise le controller du panel.
     *
     * A implémenter dans les classes dérivées.
     */
    protected void initController(View view, PanelController controller) {

    }

    /**
     * Demande une mise à jour de la prévisualisation.
     */
    protected void updatePreview() {
        // Without a listener the request is dropped; nothing is queued for later.
        if (onUpdatePreviewListener != null) {
            onUpdatePreviewListener.onUpdatePreview();
        }
    }

    public void setOnUpdatePreviewListener(OnUpdatePreviewListener onUpdatePreviewListener) {
        this.onUpdatePreviewListener = onUpdatePreviewListener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here because getResources() needs the fragment attached. onStart applies the value.
        panelWidth = (int) getResources().getDimension(R.dimen.panel_width);
    }

    @Override
    public void onStart() {
        // Walks up to the drawer_left container and sets its width to panelWidth. It stops at the
        // first match and changes nothing if there is none.
        View view = getView();
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof View) {
                View parentView = (View) parent;
                if (parentView.getId() == R.id.drawer_left) {
                    ViewGroup.LayoutParams lp = parentView.getLayoutParams();
                    lp.width = panelWidth;
                    parentView.setLayoutParams(lp);
                    break;
                }
            }
            parent = parent.getParent();
        }
        super.onStart();
    }

    public void refresh() {
        // Removing before posting merges repeated calls into a single pending onRefresh.
        handler.removeCallbacks(refreshCallback);
        handler.post(refreshCallback);
    }

    protected void onRefresh() {
        View view = getView();
        // The view may be gone by the time the posted callback runs. The preview is still updated.
        if(view != null) {
            updateControllers(view);
        }
        updatePreview();
    }
}
