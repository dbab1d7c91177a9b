/*
 * Runs an annotation tool panel made of a checkable toggle button and a fragment area
 * (R.id.fragment_panel) whose content comes from a PanelController. Checking the toggle slides it
 * off screen and tells the OnToolbarCheckedCallback; unchecking slides it back. setToggleButton
 * must come before bindContainer, because init wires the toggle listener only if the button is
 * already set. Tool types registered through addEpubSwitchableToolType first show a
 * ManuelSelectorFragment while currentEpubInfo is null. Once an EPUB is chosen they show the
 * controller's own fragment under an EPUB header with a back button, and each switch rebuilds the
 * panel through setController and then open. quite removes the fragment, fires the quit callback
 * and clears all content in PanelControllerFactory.
 */
package com.welvitia.reader.annotations;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.custome.widget.CheckableImageButton;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.OnToolbarCheckedCallback;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.AttachmentFragment;
import com.welvitia.reader.annotations.panel.fragment.CapturePanelFragment;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.KeyboardUtils;
import com.welvitia.reader.drawerfragments.EPUBSelectionFragment;
import com.welvitia.reader.drawerfragments.ManuelSelectorFragment;

import java.util.HashMap;
import java.util.Map;

public class ToolPanelController {

    private static final String FRAGMENT_TAG = "tool_panel_fragment";
    private View panel;
    private FragmentActivity activity;

    private View palette;

    private TextView title;
    private View backBtn;

    private CheckableImageButton toggleButton;

    private OnToolbarCheckedCallback mCallback;

    private CheckableImageButton.OnCheckedChangeListener toggleListener;

    private View.OnClickListener onBackClickListener;

    /**
     * Maps each tool type whose panel needs an EPUB chosen first to the filter listener given to
     * its selector fragment; adding the same type again replaces its listener.
     */
    private Map<ToolType, ManuelSelectorFragment.EpubFilterListener> epubSwitchableToolTypeSet = new HashMap<>();

    /**
     * Null means a switchable tool shows the selector; it is set by a selection, by
     * setCurrentEpubInfo or by reloadController from the controller's ean, and it is cleared by
     * the back button.
     */
    private EPUBInfo currentEpubInfo;

    private View layout;

    public ToolPanelController(FragmentActivity activity) {
        this.activity = activity;
    }

    private OnControllerQuitCallback onControllerQuitCallback;

    public void setOnControllerQuitCallback(OnControllerQuitCallback onControllerQuitCallback) {
        this.onControllerQuitCallback = onControllerQuitCallback;
    }

    /**
     * Must be called after setToggleButton, since init attaches the checked listener only to a
     * button that is already set.
     */
    public void bindContainer(View container) {
        this.layout = container;
        init();
    }

    public void addEpubSwitchableToolType(ToolType toolType, ManuelSelectorFragment.EpubFilterListener listener) {
        this.epubSwitchableToolTypeSet.put(toolType, listener);
    }

    public void setCurrentEpubInfo(EPUBInfo currentEpubInfo) {
        this.currentEpubInfo = currentEpubInfo;
    }

    public void setupCallback(OnToolbarCheckedCallback callback){
        this.mCallback = callback;
    }

    /**
     * A button set after bindContainer gets no checked listener, so checking it neither calls
     * mCallback nor moves it.
     */
    public void setToggleButton(CheckableImageButton button){
        this.toggleButton = button;;
    }


    private void init(){

        title = (TextView) ButterKnife.findById(layout, R.id.toolbox_panel_title);
        backBtn = ButterKnife.findById(layout, R.id.back_button);

        panel = layout.findViewById(R.id.panel);
        palette = layout.findViewById(R.id.palette_layout);

        // Checked calls onChecked and slides the toggle away; unchecked calls onUnChecked and
        // slides it back; the keyboard is closed in both cases.
        toggleListener = new CheckableImageButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableImageButton button, boolean checked) {
                if(checked){
                    if(mCallback != null){
                        mCallback.onChecked(button);
                    }
                    hideToggle();
                } else{
                    if(mCallback != null){
                        mCallback.onUnChecked(button);
                    }
                    showToggle();
                }
                hideKeyboard();
            }
        };

        if(toggleButton != null) {
            toggleButton.setOnCheckedChangeListener(toggleListener);
        }

        // Forwards to onBackClickListener, which getFragment sets only when it shows the EPUB
        // header, so clicks before that do nothing.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onBackClickListener != null) {
                    onBackClickListener.onClick(v);
                }
            }
        });
    }

    private void showToggle() {
        if(toggleButton != null) {
            // Visibility is set when the animation starts, so the button can be seen as it slides
            // back to x 0.
            toggleButton.animate().translationX(0).withStartAction(new Runnable() {
                @Override
                public void run() {
                    toggleButton.setVisibility(View.VISIBLE);
                }
            }).start();
        }
    }

    private void hideToggle() {
        if(toggleButton != null) {
            // Slides left by the button's own width, for example 48 px gives translationX -48;
            // GONE is set only when the animation ends so the slide stays visible.
            toggleButton.animate().translationX(-toggleButton.getWidth()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    toggleButton.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    public void hideKeyboard() {
        if (KeyboardUtils.isKeyboardVisible(activity)) {
            KeyboardUtils.hideKeyboard(activity);
            // Gives focus to the window's decor view, taking it away from the input that had
            // raised the keyboard.
            activity.getWindow().getDecorView().requestFocus();
        }
    }

    private void setToggleChecked(boolean checked) {
        if(toggleButton != null) {
            toggleButton.setChecked(checked);
        }
    }

    /**
     * Unchecks the toggle, hides it, removes the panel fragment, notifies the quit callback and
     * clears the factory's controller content, in that order.
     */
    public void quite() {

        setToggleChecked(false);
        if(toggleButton != null) {
            // The slide-out is posted to the button's queue, so it starts only after this call
            // returns.
            toggleButton.post(new Runnable() {
                @Override
                public void run() {
                    toggleButton.animate().translationX(-toggleButton.getWidth()).withEndAction(new Runnable() {@Override
                    public void run() {
                        toggleButton.setVisibility(View.GONE);
                    }
                    });
                }
            });
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_panel);
        if(fragment != null){
            // commit schedules the removal, so the fragment may still be attached when the
            // callback below runs.
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
        if(onControllerQuitCallback != null){
            onControllerQuitCallback.callback();
        }
        PanelControllerFactory.getInstance().clearAllControllerContent();
    }

    /**
     * Makes the toggle visible at once instead of waiting for the start action of showToggle.
     */
    public void close(){
        setToggleChecked(false);
        showToggle();
        if(toggleButton != null) {
            toggleButton.setVisibility(View.VISIBLE);
        }
    }

    public void open(){
        hideToggle();
        setToggleChecked(true);
    }

    /**
     * Resets the toggle to visible and unchecked, then loads the controller's fragment through
     * reloadController.
     */
    public void showController(PanelController panelController, ToolType toolType) {
        hideWithoutAnimation();
        showOnlyToggle();
        reloadController(panelController);
    }

    public void hideWithoutAnimation() {
        setToggleChecked(false);
    }

    public void showOnlyToggle(){
        if(toggleButton != null) {
            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.animate().translationX(0);
        }
        setToggleChecked(false);
    }

    /**
     * Hides the EPUB header first; getFragment shows it again when a switchable tool already has
     * an EPUB. The toggle's tag stores the controller's class name.
     */
    public void setController(PanelController panelController) {
        hideEpunInfoView();
        if(toggleButton != null) {
            toggleButton.setImageResource(panelController.getIconId());
            toggleButton.setTag(panelController.getClass().getCanonicalName());
        }
        setToggleChecked(false);
        if(title != null) {
            title.setText(panelController.getTitleId());
        }
        Fragment fragment = getFragment(panelController);
        if(fragment != null) {
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_panel, fragment).commit();
        }
    }

    /**
     * Unlike setController, this leaves the toggle's checked state unchanged. It also sets the
     * title without a null check, so bindContainer must have run first.
     */
    public void reloadController(PanelController panelController) {
        hideEpunInfoView();
        if(toggleButton != null) {
            toggleButton.setImageResource(panelController.getIconId());
            toggleButton.setTag(panelController.getClass().getCanonicalName());
        }
        title.setText(panelController.getTitleId());

        ToolType toolType = PanelControllerFactory.getInstance().getToolType(panelController);
        Fragment fragment;
        // For switchable tools a non-empty ean from the controller reloads currentEpubInfo; an
        // empty or null ean keeps the EPUB already chosen.
        if (epubSwitchableToolTypeSet.keySet().contains(toolType)) {
            String ean = panelController.getEan();
            if (!TextUtils.isEmpty(ean))
                currentEpubInfo = EPUBInfo.loadEpubInfo(ean, activity);

            fragment = getFragment(panelController);
            if(fragment != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment oldFragment = fragmentManager.findFragmentById(R.id.fragment_panel);
                fragmentManager.beginTransaction().replace(R.id.fragment_panel, fragment).commit();
            }
        } else {
            fragment = getFragment(panelController);
            if(fragment != null) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment oldFragment = fragmentManager.findFragmentById(R.id.fragment_panel);
                fragmentManager.beginTransaction().replace(R.id.fragment_panel, fragment).commit();
            }
        }
    }

    /**
     * Does nothing before bindContainer has found the views.
     */
    private void hideEpunInfoView() {
        if (layout != null && backBtn != null && title != null) {
            layout.findViewById(R.id.epub_info).setVisibility(View.GONE);
            backBtn.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while no EPUB is chosen. The title is made INVISIBLE, not GONE, so it still
     * takes up its space behind the header.
     */
    private void showEpunInfoView() {
        if (currentEpubInfo != null) {
            layout.findViewById(R.id.epub_info).setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            title.setVisibility(View.INVISIBLE);
            EPUBSelectionFragment.setEpubCover((ImageView) ButterKnife.findById(layout, R.id.epub_cover), currentEpubInfo);
            TextView tv = ButterKnife.findById(layout, R.id.epub_description);
            tv.setText(currentEpubInfo.getTitle());
        }
    }

    /**
     * Picks the fragment for a controller. For a switchable tool with no EPUB it builds a
     * selector; choosing EPUB X sets currentEpubInfo to X and calls setController again, so this
     * method now returns the controller's own fragment with the header; back then sets it to null
     * and the selector returns. Other tools get the controller's fragment unchanged.
     */
    protected Fragment getFragment(final PanelController panelController) {
        ToolType toolType = PanelControllerFactory.getInstance().getToolType(panelController);
        AbstractPanelFragment panelFragment = panelController.getFragment();
        if (epubSwitchableToolTypeSet.keySet().contains(toolType)) {
            if (currentEpubInfo == null) {
                panelFragment = new ManuelSelectorFragment();
                ManuelSelectorFragment.EpubFilterListener filterListener = epubSwitchableToolTypeSet.get(toolType);
                ((ManuelSelectorFragment) panelFragment).setFilterListener(filterListener);
                ((ManuelSelectorFragment) panelFragment).setSelectListener(new ManuelSelectorFragment.OnEpubSelectListener() {
                    @Override
                    public void onSelect(EPUBInfo epubInfo) {
                        currentEpubInfo = epubInfo;
                        setController(panelController);
                        open();
                    }
                });
            } else {
                // The listener keeps this panelController, so back always reloads the controller
                // that showed the header.
                onBackClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentEpubInfo = null;
                        setController(panelController);
                        open();
                    }
                };
                showEpunInfoView();
            }
        }
        // Attachment and capture fragments receive the current EPUB, which is null for tools that
        // are not switchable and have no EPUB set.
        if (panelFragment instanceof AttachmentFragment) {
            ((AttachmentFragment) panelFragment).setEpubInfo(currentEpubInfo);
        }
        if (panelFragment instanceof CapturePanelFragment) {
            ((CapturePanelFragment) panelFragment).setEpubInfo(currentEpubInfo);
        }
        return panelFragment;
    }

    /**
     * Counts as shown when there is no toggle button at all.
     */
    public boolean isShown() {
        return toggleButton == null || toggleButton.isChecked();
    }

    public interface OnControllerQuitCallback {
        void callback();
    }
}
