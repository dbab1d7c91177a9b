/*
 * Drives an annotation toolbar and the graphic editor for the current page. Opening the editor
 * zooms the page out, hides navigation, sets the editor viewport, clears the page's editor layer,
 * loads saved annotations and locks orientation. Closing it shows navigation, renders and saves
 * the annotations, updates the page when preview is enabled, saves panel settings and allows
 * rotation again. isEditorActive records which state is current, and stopEditor and onPageChanged
 * branch on it.
 */
package com.welvitia.reader;

import android.content.pm.ActivityInfo;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.reader.annotations.RecordingController;
import com.welvitia.reader.annotations.database.AnnotationController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.utils.DisplayUtils;

public class ToolbarAnnotationWrapper extends AbstractToolbarToolboxController implements ToolbarWrapper
{
	private Toolbar	annotationToolbar;
	private boolean isEditorActive;
	
	protected EPUBManager epubManager;

	private EPUBReaderActivity mActivity;
	
	ToolbarAnnotationWrapper(EPUBReaderActivity activity, Toolbar toolbar)
	{
		super(activity,toolbar);
		this.mActivity = activity;
		this.annotationToolbar = toolbar;
		epubManager = mActivity.getEpubManager();
	}

	@Override
	public void show()
	{
		annotationToolbar.setVisibility(View.VISIBLE);
		annotationToolbar.animate()
			.translationY(0)
			.setInterpolator(new DecelerateInterpolator())
			.start();
		// The audio tool is enabled at full opacity only when recording is allowed; otherwise it
		// is disabled and dimmed to half opacity.
		if(RecordingController.isAllowed(mActivity))
		{
			layout.findViewById(R.id.tb_toolbox_audio).setEnabled(true);
			layout.findViewById(R.id.tb_toolbox_audio).animate().alpha(1f);
		}
		else
		{
			layout.findViewById(R.id.tb_toolbox_audio).setEnabled(false);
			layout.findViewById(R.id.tb_toolbox_audio).animate().alpha(0.5f);
		}
	}

	@Override
	public void hide()
	{
		// Slides the toolbar up by its bottom coordinate, which moves it entirely above its top
		// edge.
		annotationToolbar.animate()
				.translationY(-annotationToolbar.getBottom())
				.setInterpolator(new AccelerateInterpolator())
				.start();
			annotationToolbar.setVisibility(View.GONE);
	}
	
	public void onQuiteAnnotationMode(View.OnClickListener listener)
	{
		annotationToolbar.findViewById(R.id.tb_toolbox_close).setOnClickListener(listener);
	}
	
	public void onPageChanged()
	{
		// On a page change an active editor is closed, which saves its annotations; otherwise only
		// the current tool is cleared.
		if(isEditorActive)
			stopEditor();
		else
			graphicEditor.getEditor().clearTool();
	}

	
	@Override
	public void showEditor()
	{
		// Set first so that isEditing and stopEditor see the editor as active.
		isEditorActive = true;
		zoomOut();
		
		super.showEditor();
		
		hideNavigation();
		
		// The viewport comes from the EPUB and the page number. The page's editor layer is cleared
		// before saved annotations are loaded into the editor.
		int pageNum = mActivity.getCurrentPageFragment().getPageNumber();
		graphicEditor.getEditor().setViewPort(EPUBUtils.calculateEditorViewport(epubManager, pageNum));
		mActivity.getCurrentPageFragment().editorClear();
		new AnnotationController(graphicEditor.getEditor(), epubManager, pageNum).load();
		
		DisplayUtils.lockOrientation(mActivity);
	}
	
	private void showNavigation()
	{
		mActivity.showNavigationController();
	}
	
	private void enableScreenRotation()
	{
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	private void zoomOut()
	{
		mActivity.getCurrentPageFragment().zoomOut();
	}
	
	private void hideNavigation()
	{
		mActivity.hideNavigationController();
	}

	@Override
	public void hideEditor()
	{
		isEditorActive = false;
		showNavigation();
		
		super.hideEditor();
		
		// Annotations are rendered and saved for the current page before the preview update reads
		// them.
		int pageNum = mActivity.getCurrentPageFragment().getPageNumber();
		EPUBUtils.render(graphicEditor.getEditor(), epubManager, pageNum);
		new AnnotationController(graphicEditor.getEditor(), epubManager, pageNum, mActivity.getCurrentPageFragment()).save();
		
		if(mActivity.isPreviewEnabled())
			mActivity.getCurrentPageFragment().editorUpdate();
		
		PanelControllerFactory.getInstance().saveSettings();
		
		enableScreenRotation();
	}
	

	@Override
	protected void stopEditor()
	{
		super.stopEditor();
		
		// After the base stop this acts as a toggle: it closes an active editor and opens an
		// inactive one.
		if(isEditorActive)
			hideEditor();
		else
			showEditor();
	}

	public boolean isEditing()
	{
		return isEditorActive;
	}
}
