/*
 * Shows a navigation drawer that forwards every item click to one listener set by the host, and
 * colors the selected entry. onViewCreated builds the list of entries that can be highlighted,
 * reads the selected id from the arguments and routes each clickable view to onClick. onStart then
 * recolors those entries. The host installs its listener with setOnClickListener, and clicks that
 * arrive while no listener is set are dropped.
 */
package com.welvitia.biblio.drawerfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.workspaces.personal.PersonalWorkspaceActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class MenuDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key under which a caller passes the view id of the drawer item to highlight; when
     * it is absent, the home item is used.
     */
    public static String DEFAULT_SELECTED_ITEM = "default_selected_item";

    /**
     * View id of the highlighted item; onViewCreated sets it before onStart reads it.
     */
    private int selectedDrawerItemId;
    /**
     * Only these ids take part in highlighting, so every other clickable entry keeps its layout
     * color.
     */
    private ArrayList<Integer> drawerItems;
    /**
     * May stay null, in which case onClick ignores the click.
     */
    private View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drawer_biblio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Home and my-class are the only entries that can be highlighted;
        // refreshSelectedDrawerItem casts each of them to TextView, so any id added here must be a
        // TextView in the layout.
        drawerItems = new ArrayList<>(Arrays.asList(
                R.id.drawer_home, R.id.drawer_my_class));

        // An id that is not in drawerItems leaves every listed entry in the neutral tint.
        if (getArguments() != null) {
            selectedDrawerItemId = getArguments().getInt(DEFAULT_SELECTED_ITEM, R.id.drawer_home);
        } else {
            selectedDrawerItemId = R.id.drawer_home;
        }
        // Each view registered here goes to this fragment's onClick, which passes it to
        // mOnClickListener; the host tells entries apart by view id.
        view.findViewById(R.id.drawer_close).setOnClickListener(this);

        view.findViewById(R.id.drawer_about).setOnClickListener(this);
        view.findViewById(R.id.drawer_disconnect).setOnClickListener(this);
        view.findViewById(R.id.drawer_help).setOnClickListener(this);
        view.findViewById(R.id.drawer_home).setOnClickListener(this);
        view.findViewById(R.id.drawer_my_class).setOnClickListener(this);
        view.findViewById(R.id.drawer_profile).setOnClickListener(this);
        view.findViewById(R.id.drawer_cgu).setOnClickListener(this);
        view.findViewById(R.id.drawer_save_restore).setOnClickListener(this);
        view.findViewById(R.id.drawer_privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.drawer_legal_notice).setOnClickListener(this);
        view.findViewById(R.id.drawer_contact).setOnClickListener(this);
        view.findViewById(R.id.drawer_delete_epubs).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the colors are applied again whenever the fragment comes back to
        // the foreground.
        refreshSelectedDrawerItem();
    }

    @Override
    public void onClick(View view) {
        if (mOnClickListener != null)
            mOnClickListener.onClick(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void refreshSelectedDrawerItem() {
        // Returns early when the fragment is not attached, because getActivity and getContext are
        // used below.
        if (!isAdded()) return;

        // The personal workspace does not highlight any drawer item
        if (!(getActivity() instanceof PersonalWorkspaceActivity)) {
            // Example: with selectedDrawerItemId equal to drawer_my_class, my-class gets the
            // accent color and home gets the text_tint color state list.
            for (int i : drawerItems) {
                if (i == selectedDrawerItemId) {
                    if (getView() != null)
                        ((TextView) getView().findViewById(i))
                                .setTextColor(ContextCompat.getColor(getContext(), R.color.material_color_accent));
                } else {
                    if (getView() != null)
                        ((TextView) getView().findViewById(i))
                                .setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_tint));
                }
            }
        }
    }
}
