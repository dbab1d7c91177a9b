/*
 * Hosts the tool panel's view inside a drawer and connects it to a ToolPanelController. The
 * controller can arrive before or after the view exists. setupToolpanelController binds at once
 * when a view is present, and onViewCreated binds otherwise. In both cases the close button is
 * wired to the controller's close().
 */
package com.welvitia.reader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitia.components.drawer.AbstractDrawerWrapper;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.ToolPanelController;

public class AnnotationControllerPanelFragment extends Fragment implements AbstractDrawerWrapper.CallbackFragment {

    private static final String FRAGMENT_TAG = "tool_panel_fragment";

    private AbstractDrawerWrapper.Callback callback;
    private ToolPanelController toolPanelController;

    /**
     * Returns a new fragment on every call, not a shared instance.
     */
    public static AnnotationControllerPanelFragment getInstance() {
        return new AnnotationControllerPanelFragment();
    }

    public void setupToolpanelController(ToolPanelController controller) {
        this.toolPanelController = controller;
        if (getView() != null) {
            toolPanelController.bindContainer(getView());
            getView().findViewById(R.id.drawer_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolPanelController.close();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.fragment_drawer_annotation_panel, null);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a controller yet, the view stays unbound until setupToolpanelController is
        // called.
        if (toolPanelController!=null) {
            toolPanelController.bindContainer(view);
            view.findViewById(R.id.drawer_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toolPanelController.close();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A callback set through setCallback runs once, on the next resume, and is then dropped.
        // Later resumes do nothing until a new callback is set.
        if (callback != null) {
            callback.callback();
        }
        callback = null;
    }

    @Override
    public void setCallback(AbstractDrawerWrapper.Callback callback) {
        this.callback = callback;
    }
}
