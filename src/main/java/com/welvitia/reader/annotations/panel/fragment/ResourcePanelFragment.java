/*
 * Panel for attaching a book resource: the base class lists books, and picking one fills a
 * horizontal list of that book's resources. Choosing a resource enables the panel's button and is
 * later written to the RESOURCES controller. When the controller already holds an entity,
 * onUpdateFields checks the entity's book by EAN and loads its manager through EpubManagerCache.
 * It then runs the same book-click path and checks the matching resource. Validation needs a
 * checked resource only while a resource list exists.
 */
package com.welvitia.reader.annotations.panel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.documents.resources.ResourceItemEntity;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.ResourcesPanelController;
import com.welvitia.reader.annotations.panel.fragment.book.AbstractBookPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.book.BaseAdapter;
import com.welvitia.reader.annotations.panel.fragment.book.ResourcesAdapter;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.EpubManagerCache;

import rx.functions.Action1;

public class ResourcePanelFragment extends AbstractBookPanelFragment {

    private LinearLayoutManager resourcesLayoutManager;
    private ResourcesAdapter resourcesAdapter;

    private RecyclerView resources;
    private View resourcesLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_panel_resources, container, false);
    }

    @Override
    protected void initController(View view) {
        super.initController(view);

        Context context = view.getContext();
        resources = (RecyclerView) ButterKnife.findById(view, R.id.resources);
        resourcesLayout = ButterKnife.findById(view, R.id.resources_layout);

        resourcesLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        resources.setLayoutManager(resourcesLayoutManager);
        resources.setItemAnimator(null);
    }

    @Override
    protected void onBookClick(EPUBManager manager) {
        // The adapter is created once and refreshed for each later book; choosing any item enables
        // the panel's button.
        if (resourcesAdapter == null) {
            resourcesAdapter = new ResourcesAdapter();
            resourcesAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    button.setEnabled(true);
                }
            });
        }

        resourcesAdapter.refresh(getActivity(), manager);
        resources.setAdapter(resourcesAdapter);
        // The selection is cleared to NO_POSITION so a resource checked for the previous book is
        // not carried over, and validation then runs again with nothing selected.
        navigateTo(RecyclerView.NO_POSITION);
        resourcesLayout.setVisibility(View.VISIBLE);
        validate();
    }

    @Override
    protected boolean onValidate() {
        if (!super.onValidate()) {
            return false;
        }

        if (resourcesAdapter == null) {
            return true;
        }
        // -1 is the value of RecyclerView.NO_POSITION, so any checked resource passes.
        return resourcesAdapter.getCheckedPosition() != -1;
    }

    @Override
    protected void onClearFields() {
        super.onClearFields();

        resources.setAdapter(null);
        resourcesAdapter = null;
        resourcesLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onUpdateFields() {
        super.onUpdateFields();

        final ResourceItemEntity entity = getController().getEntity();
        if (entity != null) {
            int position = bookAdapter.findByEAN(entity.getEpubEan());
            // The entity's book is not in the list, so nothing is checked.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            bookAdapter.setCheckedPosition(position);
            bookLayoutManager.scrollToPosition(position);

            EpubManagerCache.observable(bookAdapter.getItem(position))
                    .subscribe(new Action1<EPUBManager>() {
                        @Override
                        public void call(EPUBManager manager) {
                            // This must run first because onBookClick clears the resource
                            // selection; the entity's resource is checked only after that reset.
                            ResourcePanelFragment.this.onBookClick(manager);
                            // This shadows the outer book position; it is the index in the
                            // resource list, found by matching the entity.
                            int position = resourcesAdapter.findByEntity(entity);
                            if (position != RecyclerView.NO_POSITION) {
                                resourcesAdapter.setCheckedPosition(position);
                                resources.scrollToPosition(position);
                            }
                        }
                    });
        }
    }

    /**
     * Needs resourcesAdapter to be non-null; its one caller, onBookClick, creates the adapter
     * first.
     */
    private void navigateTo(int position) {
        resourcesAdapter.setCheckedPosition(position);
        resourcesLayoutManager.scrollToPosition(position);
    }

    @Override
    protected void updateControllerValues() {
        super.updateControllerValues();

        if (resourcesAdapter != null) {
            int pos = resourcesAdapter.getCheckedPosition();
            // With nothing checked, the controller keeps whatever entity it already had.
            if (pos != RecyclerView.NO_POSITION) {
                ResourceItemEntity item = resourcesAdapter.getItem(pos);
                getController().setEntity(item);
            }
        }
    }

    @Override
    protected ResourcesPanelController getController() {
        return (ResourcesPanelController) PanelControllerFactory.getInstance().get(ToolType.RESOURCES);
    }

    @Override
    protected void onEditClick() {
        super.onEditClick();
        ResourceItemEntity entity = getController().getEntity();
        getController().setEntity(entity);
        if (resourcesAdapter != null) {
            // Rebinds every row instead of only the edited one.
            resourcesAdapter.notifyDataSetChanged();
        }
    }
}
