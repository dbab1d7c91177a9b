/*
 * Shows the reader's drawer menu and forwards its close, home, table-of-contents and resources
 * buttons to the host activity. The host is used only if it implements MenuDrawerCallback, which
 * onAttach checks. Otherwise clicks do nothing, and the resources row keeps its layout visibility.
 * On every resume the resources button and its separator are shown or hidden together, according
 * to the callback.
 */
package com.welvitia.reader.drawerfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitia.hereaderepubv2.R;

public class MenuDrawerFragment extends Fragment implements
        View.OnClickListener {

    private View tocButton;
    private View closeButton;
    private View homeButton;
    private View resourcesButton;

    private View resourcesSeparator;

    private MenuDrawerCallback callback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the container's layout params apply
        // while the fragment manager adds the view itself.
        return inflater.inflate(R.layout.fragment_drawer_epub_reader, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(R.id.drawer_close);
        homeButton = view.findViewById(R.id.drawer_home);
        tocButton = view.findViewById(R.id.drawer_toc);
        resourcesButton = view.findViewById(R.id.drawer_resources);
        resourcesSeparator = view.findViewById(R.id.drawer_resources_separator);
        closeButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        tocButton.setOnClickListener(this);
        resourcesButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (callback != null) {
            // The callback is asked once for the button and once for the separator, so both follow
            // its current answer at each resume.
            resourcesButton.setVisibility(callback.isResourcesAvailable() ? View.VISIBLE : View.GONE);
            resourcesSeparator.setVisibility(callback.isResourcesAvailable() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Without a host callback, every click is ignored.
        if (callback == null) {
            return;
        }

        // Buttons are told apart by reference to the views found in onViewCreated, so a click from
        // any other view matches no branch.
        if (view == homeButton) {
            callback.onNavigateHome();
        } else if (view == tocButton) {
            callback.onNavigateToc();
        } else if (view == resourcesButton) {
            callback.onNavigateResources();
        } else if (view == closeButton) {
            callback.onCloseDrawer();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves callback null.
        if (context instanceof MenuDrawerCallback) {
            this.callback = (MenuDrawerCallback) context;
        }
    }

    /**
     * Callbacks des clics.
     */
    public interface MenuDrawerCallback {

        public void onNavigateToc();

        public void onNavigateHome();

        public void onNavigateResources();

        public void onCloseDrawer();

        public boolean isResourcesAvailable();
    }
}
