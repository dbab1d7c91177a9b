/*
 * Shows the link tool's panel, where a radio group chooses between web and EPUB link types and the
 * matching child panel is swapped into a container below it. updateControllers checks the button
 * for the controller's current link type, installs a listener that swaps the child whenever a new
 * button becomes checked, and then shows the child for the starting type. Child panels are created
 * by reflection on first use and kept in a per-type cache. The cache and the child fragments are
 * dropped when this panel detaches, and onRefresh passes the refresh on to whichever child is
 * shown.
 */
package com.welvitia.reader.annotations.panel.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.LinkController;
import com.welvitia.reader.annotations.panel.fragment.link.EPUBLinkPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.link.WebLinkPanelFragment;
import com.welvitia.reader.annotations.shape.LinkType;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkPanelFragment extends AbstractPanelFragment {

    private static final String TAG = "LinkPanelFragment";
    /**
     * The tag under which the shown child is added to the child fragment manager, so onRefresh can
     * find the current child by it.
     */
    private static final String FRAGMENT_TAG = "link_type_fragment";

    /**
     * getFragment indexes this list by LinkType ordinal, so the order of adds in the constructor
     * must match the enum's declaration order.
     */
    private List<Class<? extends AbstractPanelFragment>> fragments = new ArrayList<>();
    /**
     * Holds one child instance per link type, so switching back to a type reuses the same instance
     * instead of creating a new one.
     */
    private Map<LinkType, AbstractPanelFragment> fragmentsCache = new HashMap<>();

    /**
     * Must stay the exact inverse of ID_TO_TYPE, because the radio check uses one map and the
     * listener reads the other.
     */
    private Map<LinkType, Integer> TYPE_TO_ID = new HashMap<LinkType, Integer>() {{
        put(LinkType.WEB, R.id.web);
        put(LinkType.EPUB, R.id.epub);
    }};

    private Map<Integer, LinkType> ID_TO_TYPE = new HashMap<Integer, LinkType>() {{
        put(R.id.web, LinkType.WEB);
        put(R.id.epub, LinkType.EPUB);
    }};

    /**
     * Filled in onViewCreated so the checked-change listener can look up the button for an id.
     */
    private Map<Integer, RadioButton> ID_TO_RADIOBUTTON = new HashMap<>();

    public LinkPanelFragment() {
        fragments.add(WebLinkPanelFragment.class);
        fragments.add(EPUBLinkPanelFragment.class);
    }

    public static LinkPanelFragment newInstance() {
        return new LinkPanelFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_link, null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the children and the cache means the next attach starts with no child and
        // builds new instances.
        FragmentHelper.removeChildFragments(this);
        fragmentsCache.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ID_TO_RADIOBUTTON.put(R.id.web, ButterKnife.<RadioButton>findById(view, R.id.web));
        ID_TO_RADIOBUTTON.put(R.id.epub, ButterKnife.<RadioButton>findById(view, R.id.epub));
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // This is null until replaceCurrentFragment has committed a child under FRAGMENT_TAG.
        AbstractPanelFragment current = (AbstractPanelFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (current != null) {
            current.refresh();
        }
    }

    @Override
    protected void updateControllers(final View view) {
        super.updateControllers(view);

        LinkController controller = getController();
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.type);

        // The button is checked before the listener exists, so this initial check swaps nothing;
        // the explicit replace at the end shows the first child.
        radioGroup.check(TYPE_TO_ID.get(controller.getLinkType()));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            // Starts at 0, so the first notification for a real button id always passes the repeat
            // check.
            private int lastCheckedId;

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = ID_TO_RADIOBUTTON.get(checkedId);

                // Skips a repeated notification for the id already handled and acts only when the
                // button is really checked.
                if (checkedId != lastCheckedId && rb.isChecked()) {
                    replaceCurrentFragment(ID_TO_TYPE.get(checkedId));
                    KeyboardUtils.hideKeyboard(view);
                }
                lastCheckedId = checkedId;
            }
        });

        replaceCurrentFragment(controller.getLinkType());
    }

    @Override
    protected <T extends PanelController> T getController() {
        return (T) PanelControllerFactory.getInstance().get(ToolType.LINK);
    }

    private void replaceCurrentFragment(LinkType type) {
        FragmentManager fm = getChildFragmentManager();
        AbstractPanelFragment fragment = getFragment(type);
        if (fragment != null) {
            // The child is refreshed before the transaction; commit() schedules the replace
            // instead of running it immediately.
            fragment.refresh();
            fm.beginTransaction()
                    .replace(R.id.link_type_container, fragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    private AbstractPanelFragment getFragment(LinkType type) {
        AbstractPanelFragment fragment = null;
        try {
            fragment = fragmentsCache.get(type);
            if (fragment == null) {
                // Creates the child through its public no-argument constructor; any failure is
                // logged and null is returned, so replaceCurrentFragment leaves the current child
                // in place.
                fragment = fragments.get(type.ordinal()).newInstance();
                fragmentsCache.put(type, fragment);
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot create fragment", e);
        }
        return fragment;
    }
}
