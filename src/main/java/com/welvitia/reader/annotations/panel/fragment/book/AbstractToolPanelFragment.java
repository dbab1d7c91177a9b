/*
 * Base for annotation tool panels with one action button that either adds a new shape or applies
 * changes to the one being edited. Binding controllers finds the button and sets its label and
 * click handler from the controller's edit mode. It then either fills the fields and disables the
 * button (edit mode) or enables it according to `onValidate`. An add click copies the field values
 * to the controller, creates a shape, puts it centred into the activity's editor and makes it
 * active. Subclasses fill in the empty hooks.
 */
package com.welvitia.reader.annotations.panel.fragment.book;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.GraphicEditor;
import com.welvitia.reader.annotations.editor.Editor;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.util.KeyboardUtils;

public abstract class AbstractToolPanelFragment extends AbstractPanelFragment {
  protected Button button;

  @Override
  protected void updateControllers(View view) {
    super.updateControllers(view);
    PanelController panelController = getController();

    // Has to run before the branch below, because it assigns `button`, which both branches use.
    initController(view);

    if (panelController.isEditMode()) {
      onUpdateFields();
      button.setEnabled(false);
    } else {
      validate();
    }
  }

  /**
   * Does nothing while `button` is null. Each click copies the field values into the controller
   * first, so `onEditClick` or `onAddClick` sees current values, and then hides the keyboard.
   */
  protected void refreshButtonState() {
    PanelController panelController = getController();
    if (button != null) {
      if (panelController.isEditMode()) {
        button.setText(R.string.panel_modify);
        button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            updateControllerValues();
            onEditClick();
            KeyboardUtils.hideKeyboard(getView());
          }
        });
      } else {
        button.setText(R.string.panel_add);
        button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            updateControllerValues();
            onAddClick();
            KeyboardUtils.hideKeyboard(getView());
          }
        });
      }
    }
  }

  protected void initController(View view) {
    button = (Button) view.findViewById(R.id.button);
    refreshButtonState();
  }

  /**
   * Enables the button only when the subclass's `onValidate` passes; it needs `initController` to
   * have run first.
   */
  protected void validate() {
    boolean valid = onValidate();
    button.setEnabled(valid);
  }

  protected void updateControllerValues() {
  }

  protected boolean onValidate() {
    return true;
  }

  protected void onUpdateFields() {
  }

  protected void onEditClick() {
    button.setEnabled(false);
  }

  protected void onClearFields() {
  }

  /**
   * The shape comes from the controller's current values. Afterwards the fields are cleared and
   * the button is disabled until input is valid again.
   */
  protected void onAddClick() {
    final Shape shape = getController().create();
    addShape(shape);

    onClearFields();
    button.setEnabled(false);
  }

  /**
   * Only acts when the hosting activity is a `GraphicEditor`. The shape is centred before it is
   * added, and it is made active in a posted runnable, so that happens after the current pass of
   * the UI thread.
   */
  protected void addShape(final Shape shape) {
    FragmentActivity activity = getActivity();
    if (activity instanceof GraphicEditor) {
      final Editor editor = ((GraphicEditor) activity).getEditor();
      editor.centerShape(shape);
      editor.add(shape);
      getView().post(new Runnable() {
        @Override
        public void run() {
          editor.setActiveShape(shape);
        }
      });
      editor.invalidate();
    }
  }

  /**
   * Removes the shape from the editor and redraws; it does nothing outside a `GraphicEditor`
   * activity.
   */
  protected void removeShap(final Shape shape) {
    FragmentActivity activity = getActivity();
    if (activity instanceof GraphicEditor) {
      Editor editor = ((GraphicEditor) activity).getEditor();
      editor.remove(shape);
      editor.invalidate();
    }
  }

  @Override
  public void refresh() {
    super.refresh();
  }

  protected void editorInvalidate() {

    if (getActivity() instanceof GraphicEditor) {
      ((GraphicEditor) getActivity()).getEditor().invalidate();
    }

  }
}
