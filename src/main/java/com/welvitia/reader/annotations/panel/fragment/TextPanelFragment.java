/*
 * Shows the text tool's settings panel and swaps a child fragment that edits the chosen text frame
 * style. When controllers are bound, `initController` fills the style picker from the shared TEXT
 * controller and attaches the fragment for the current style. Picking another style writes it to
 * the controller, swaps the child fragment and redraws the preview. The child fragment is always
 * kept under the single tag `FRAGMENT_TAG`, so at most one is looked up and replaced at a time.
 * Each attached child gets `onUpdatePreviewListener`, which routes its changes back to
 * `updatePreview`.
 */
package com.welvitia.reader.annotations.panel.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.OnUpdatePreviewListener;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.TextController;
import com.welvitia.reader.annotations.panel.fragment.frame.AbstractFrameFragment;
import com.welvitia.reader.annotations.panel.fragment.frame.BorderFrameFragment;
import com.welvitia.reader.annotations.panel.fragment.frame.BubbleFrameFragment;
import com.welvitia.reader.annotations.panel.fragment.frame.NoFrameFragment;
import com.welvitia.reader.annotations.panel.fragment.frame.PostInFrameFragment;
import com.welvitia.reader.annotations.shape.TextFrameStyle;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.widget.ToolStyleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextPanelFragment extends AbstractBasePanelFragment {
  private static final String TAG = "TextPanelFragment";

  /**
   * The one tag under which the current frame child fragment is stored in the child fragment
   * manager; `setCurrentFragment` finds the existing child by it.
   */
  private String FRAGMENT_TAG = "extra_fragment";
  /**
   * Child fragment classes indexed by `TextFrameStyle.ordinal()` in `getFragment`, so the order of
   * this list has to match the enum's declaration order.
   */
  private List<Class<? extends AbstractFrameFragment>> fragments = new ArrayList<>();
  /**
   * Shared by every attached frame fragment so that edits inside a child refresh this panel's
   * preview.
   */
  private OnUpdatePreviewListener onUpdatePreviewListener = new OnUpdatePreviewListener() {
    @Override
    public void onUpdatePreview() {
      updatePreview();
    }
  };

  public TextPanelFragment() {
    fragments.add(NoFrameFragment.class);
    fragments.add(BorderFrameFragment.class);
    fragments.add(PostInFrameFragment.class);
    fragments.add(BubbleFrameFragment.class);
  }

  public static TextPanelFragment newInstance() {
    return new TextPanelFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_panel_text, null);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Child frame fragments are removed on detach so none is left behind when the panel is
    // reattached.
    FragmentHelper.removeChildFragments(this);
  }

  @Override
  protected void updateControllers(View view) {
    super.updateControllers(view);
    // The base call runs first; the controller is then taken from the factory and cast to
    // `TextController`, because this panel is registered for `ToolType.TEXT`.
    initController(view, (TextController) getController());
  }

  protected void initController(View view, final TextController controller) {
    // Attaches the child fragment for the stored style before the picker is built, so the panel
    // shows the saved style's options.
    setCurrentFragment(controller.getFrameStyle());


    final ToolStyleView styleView = (ToolStyleView) view.findViewById(R.id.frameStyle);
    styleView.setItems(Arrays.asList(
        new ToolStyleView.Item(R.drawable.ic_frame_none, TextFrameStyle.NONE),
        new ToolStyleView.Item(R.drawable.ic_frame_border, TextFrameStyle.BORDER),
        new ToolStyleView.Item(R.drawable.ic_frame_post_2, TextFrameStyle.POST_IN),
        new ToolStyleView.Item(R.drawable.ic_frame_bubble_stroke, TextFrameStyle.BUBBLE)));
    // A change in the picker updates the controller first, then swaps the child so the new
    // fragment reads the updated style, then redraws the preview.
    styleView.setOnItemChangeListener(new ToolStyleView.OnItemChangeListener() {
      @Override
      public void onItemChanged(ToolStyleView.Item item) {
        TextFrameStyle frameStyle = (TextFrameStyle) item.getValue();
        controller.setFrameStyle(frameStyle);
        setCurrentFragment(frameStyle);
        updatePreview();
      }
    });
    // Selecting the stored style marks the right item in the picker.
    styleView.selectItem(controller.getFrameStyle());
    styleView.setTitle(R.string.panel_text_frame_style);
  }

  /**
   * Keeps the existing child if it already edits this style: it is re-wired to the listener and
   * refreshed. Otherwise its listener is cleared, so the outgoing fragment can no longer trigger
   * previews, it is removed, and a new child is created.
   */
  private void setCurrentFragment(TextFrameStyle frameStyle) {
    FragmentManager fragmentManager = getChildFragmentManager();
    AbstractFrameFragment frameFragment = (AbstractFrameFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    if (frameFragment != null) {
      if (frameFragment.getFrameStyle() == frameStyle) {
        frameFragment.setOnUpdatePreviewListener(onUpdatePreviewListener);
        frameFragment.refresh();
      } else {
        frameFragment.setOnUpdatePreviewListener(null);
        fragmentManager.beginTransaction().remove(frameFragment).commit();

        replaceCurrentFragment(frameStyle);
      }
    } else {
      replaceCurrentFragment(frameStyle);
    }
  }

  /**
   * If `getFragment` fails and returns null, the current container is left unchanged. Otherwise
   * the new child is wired and refreshed, then replaces whatever the container holds, under
   * `FRAGMENT_TAG`.
   */
  private void replaceCurrentFragment(TextFrameStyle frameStyle) {
    FragmentManager fragmentManager = getChildFragmentManager();
    AbstractFrameFragment frameFragment = getFragment(frameStyle);
    if (frameFragment != null) {
      frameFragment.setOnUpdatePreviewListener(onUpdatePreviewListener);
      frameFragment.refresh();
      fragmentManager.beginTransaction()
          .replace(R.id.frame_style_container, frameFragment, FRAGMENT_TAG)
          .commit();
    }
  }

  /**
   * Builds a child by reflection from the ordinal-indexed list. For example, the fourth constant
   * maps to index 3, which is `BubbleFrameFragment`. Any failure, including an index outside the
   * list, is logged and yields null.
   */
  private AbstractFrameFragment getFragment(TextFrameStyle frameStyle) {
    try {
      return fragments.get(frameStyle.ordinal()).newInstance();
    } catch (Exception e) {
      Log.e(TAG, "Cannot create fragment", e);
      return null;
    }
  }

  @Override
  protected void onRefresh() {
    super.onRefresh();
  }

  @Override
  protected <T extends PanelController> T getController() {
    return (T)PanelControllerFactory.getInstance().get(ToolType.TEXT);
  }
}
