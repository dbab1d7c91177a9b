/*
 * Holds the page's annotation shapes in an EditorModel, draws them, and routes touches through a
 * TouchStateMachine. That machine also receives scale and rotate gestures from two detectors,
 * which two flags keep from acting at the same time. Undo and redo keep serialized snapshots of
 * the model in a list with a cursor: saveUndo must run before each recorded change, and undo
 * stores the live model before rolling back so redo can return to it. Selecting a shape opens its
 * tool panel and wires panel edits back to that shape. The popup, panel and rich-text controllers
 * are injected through setters and must be set before the methods that use them.
 */
package com.welvitia.reader.annotations.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.RichTextEditorController;
import com.welvitia.reader.annotations.ToolPanelController;
import com.welvitia.reader.annotations.converter.ConstantConverterContext;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.converter.ConverterServiceFactory;
import com.welvitia.reader.annotations.converter.IdenticalContext;
import com.welvitia.reader.annotations.database.PageUtils;
import com.welvitia.reader.annotations.editor.sm.EditorContext;
import com.welvitia.reader.annotations.editor.sm.Event;
import com.welvitia.reader.annotations.editor.sm.OnUpdateListener;
import com.welvitia.reader.annotations.editor.sm.ResizeType;
import com.welvitia.reader.annotations.editor.sm.TouchStateMachine;
import com.welvitia.reader.annotations.event.CaptureUpdatedEvent;
import com.welvitia.reader.annotations.geometry.Circle;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.multitouch.RotateGestureDetector;
import com.welvitia.reader.annotations.panel.OnDataChangedListener;
import com.welvitia.reader.annotations.panel.PanelController;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.shape.RecordingShape;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.tool.ShapeProvider;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.ResourcesUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Shape container.
 */
public class Editor extends AbstractEditor {

	/**
	 * Caps history on each side of the cursor: shortenHistory keeps at most this many snapshots
	 * before historyPosition and at most this many after it.
	 */
	private static final int MAX_HISTORY_SIZE = 50;

	public interface UndoRedoListener {
		void update(boolean canUndo, boolean canRedo);
	}

	/**
	 * Snapshots of the model serialized by PageUtils with the 1x1 converter context, oldest first;
	 * historyPosition indexes the current baseline, and entries after it are redo states.
	 */
	private final List<String> historyList = new ArrayList<String>();

	private int historyPosition;

	/**
	 * Model of shapes.
	 */
	private EditorModel model = new EditorModel();

	/**
	 * last opened panel.
	 */
	private ToolType lastOpenedToolType;

	/**
	 * Detector for scaling events.
	 */
	private ScaleGestureDetector scaleGestureDetector;

	/**
	 * Detector for rotation events.
	 */
	private RotateGestureDetector rotateGestureDetector;

	/**
	 * Listener for stateMachine to detects scale events.
	 */
	private ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		// Starts a center-anchored resize in the state machine unless a rotation already owns the
		// gesture; returning false tells the detector not to treat this as a scale.
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			if (!isRotateInProgress) {
				stateMachine.postEvent(ResizeType.CENTER);
				return true;
			}
			return false;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (!isRotateInProgress) {
				// A factor within 0.001 of 1 counts as no change, so a two-finger touch becomes a
				// scale only once it actually moves; e.g. 1.0005 is ignored, 1.002 sets the flag.
				if (Math.abs(detector.getScaleFactor() - 1) > 0.001f) {
					isScaleInProgress = true;
				}

				// Once set, the flag stays true until onScaleEnd, so later factors close to 1
				// still reach the state machine.
				if (isScaleInProgress) {
					stateMachine.onScale(detector.getScaleFactor());
				}
				return true;
			}
			return false;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// IDLE is posted only if a real scale happened; a gesture that never passed the
			// threshold ends without it.
			if (!isRotateInProgress && isScaleInProgress) {
				stateMachine.postEvent(Event.IDLE);
			}
			isScaleInProgress = false;
		}
	};


	/**
	 * Set while a rotation drives the state machine; scale callbacks return false during it, and
	 * the rotate listener checks isScaleInProgress the same way.
	 */
	private boolean isRotateInProgress;

	private boolean isScaleInProgress;

	/**
	 * Listener for stateMachine to detects rotation events.
	 */
	private RotateGestureDetector.OnRotateGestureListener rotateGestureListener = new RotateGestureDetector.OnRotateGestureListener() {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {

			if (!isScaleInProgress) {
				// Rotation starts only after a delta above 1 degree; ROTATE is posted once, on the
				// first such delta, and the flag then forwards every later delta, however small.
				if (Math.abs(detector.getRotationDegreesDelta()) > 1) {
					if (!isRotateInProgress) {
						stateMachine.postEvent(Event.ROTATE);
					}
					isRotateInProgress = true;
				}

				if (isRotateInProgress) {
					stateMachine.onRotate(detector.getRotationDegreesDelta());
				}
				return true;
			}
			return false;
		}

		@Override
		public boolean onRotateBegin(RotateGestureDetector detector) {
			// Each new rotate gesture starts unarmed until onRotate sees a delta past the
			// threshold.
			isRotateInProgress = false;
			return true;
		}

		@Override
		public void onRotateEnd(RotateGestureDetector detector) {

			// Ends the rotation state with IDLE only if this gesture actually rotated and no scale
			// is running.
			if (!isScaleInProgress) {
				if (isRotateInProgress) {
					stateMachine.postEvent(Event.IDLE);
				}
			}
			isRotateInProgress = false;
		}
	};

	/**
	 * Default constructor.
	 *
	 * @param context {@link Context}
	 */
	public Editor(Context context) {
		// The context is built around this editor before the state machine. The shape provider is
		// then attached so the machine can create shapes of the selected tool type through that
		// type's panel controller.
		EditorContext stateMachineContext = new EditorContext(this);
		stateMachine = new TouchStateMachine(stateMachineContext);
		stateMachineContext.setShapeProvider(new ShapeProvider() {
			@Override
			public <T extends Shape> T create(ToolType toolType) {
				// Unchecked cast: the caller's expected type must match what the tool's panel
				// controller creates, or a ClassCastException surfaces where the result is used.
				return (T) PanelControllerFactory.getInstance().get(toolType).create();
			}
		});

		scaleGestureDetector = new ScaleGestureDetector(context, scaleGestureListener);
		rotateGestureDetector = new RotateGestureDetector(context, rotateGestureListener);

		// Stored in the inherited context field, which the methods below use for the active shape.
		this.context = stateMachineContext;
	}

	/**
	 * Sets update listener for editor.
	 *
	 * @param onUpdateListener {@link OnUpdateListener}
	 */
	@Override
	public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
		this.onUpdateListener = onUpdateListener;
	}

	@Override
	public void setViewPort(Rect rect) {
		// Keeps the viewport at the origin and remembers its offset; e.g. rect (100,50)-(400,300)
		// gives viewPort (0,0)-(300,250) and translate (100,50), which translateRect adds back for
		// screen-placed UI.
		viewPortTranslate = rect.getLeftTop();
		viewPort = new Rect(rect);
		viewPort.offset(viewPortTranslate.opposite());
		invalidate();
	}

	@Override
	public void renderShapes(Canvas canvas) {
		// Draws in list order, so later shapes are painted over earlier ones; findShape searches
		// from the end to match this.
		for (Shape shape : model.shapes) {
			shape.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gesture detectors see events only outside preview mode; the base class still receives
		// every event.
		if (!isPreviewMode()) {
			scaleGestureDetector.onTouchEvent(event);
			rotateGestureDetector.onTouchEvent(event);
		}
		// A new touch while the tool panel is shown closes the soft keyboard first.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& toolPanelController.isShown()) {
			toolPanelController.hideKeyboard();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * clear all data from editor.
	 */
	@Override
	public void clear() {
		// Clears the selection before the shapes so no active shape outlives the list; no undo
		// snapshot is taken.
		context.clearActiveShape();
		model.shapes.clear();
	}

	@Override
	public void setEnable(boolean enable) {
		super.setEnable(enable);
		// Disabling ends any edit in progress and drops the selection; enabling only passes to the
		// base class.
		if (!enable) {
			stateMachine.onEditDisable();
			context.clearActiveShape();
		}
	}

	@Override
	public void setPreviewMode(boolean previewMode) {
		// Entering preview drops the selection and hides the text editor before the base class
		// switches mode.
		if (previewMode) {
			context.clearActiveShape();
			hideEditor();
		}
		super.setPreviewMode(previewMode);
	}

	public void hideEditor() {
		richTextEditorController.hide();
	}

	public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
		this.undoRedoListener = undoRedoListener;
	}

	private UndoRedoListener undoRedoListener;

	public void undo() {
		// Trace: after two adds, history is [S0,S1] at position 1 with live model S2. S2 differs
		// from S1, so it is appended as [S0,S1,S2] and S1 is loaded, with position still 1. A
		// second undo finds the live S1 equal to entry 1, so position drops to 0 and S0 is loaded.
		if (canUndo()) {
			String historyModelStr = PageUtils.saveModel(ConstantConverterContext._1x1, model);

			String firstStateFromhistory = historyList.get(historyPosition);
			if (!PageUtils.equals(firstStateFromhistory, historyModelStr)) { //на последнем сохранении, чаще всего при первом undo
				//отрезаем все что после positon
				while(historyPosition+1<historyList.size()){
					historyList.remove(historyList.size()-1);
				}

				historyList.add(historyModelStr);
			} else {
				// The live model already matches the baseline, so step back one snapshot; canUndo
				// guarantees position is at least 1.
				firstStateFromhistory = historyList.get(historyPosition - 1);
				historyPosition--;
			}
			// Loads a new model instance from the snapshot string in place of the current one,
			// then drops the selection.
			setModelForse(PageUtils.loadModel(ConstantConverterContext._1x1, firstStateFromhistory));
		}
		shortenHistory();
		notifyUndoRedoEnabled();
	}

	public boolean canUndo() {
		// Needs a snapshot before the cursor; with a single entry at position 0 nothing can be
		// undone.
		return historyPosition > 0 && historyPosition < historyList.size();
	}

	/**
	 * Swaps the model without the null-list check and tool reset that setModel performs; used by
	 * undo and redo, which load from snapshots.
	 */
	private void setModelForse(EditorModel editorModel) {
		model = editorModel;
		context.clearActiveShape();
		invalidate();
	}

	private void shortenHistory() {
		// Drops the oldest snapshots and shifts the cursor with them so it keeps pointing at the
		// same entry, then trims redo entries from the far end.
		while (historyPosition > MAX_HISTORY_SIZE) {
			historyList.remove(0);
			historyPosition--;
		}
		while ((historyList.size() - 1 - historyPosition) > MAX_HISTORY_SIZE) {
			historyList.remove(historyList.size() - 1);
		}
	}

	private void notifyUndoRedoEnabled() {
		if (undoRedoListener != null) {
			undoRedoListener.update(canUndo(), canRedo());
		}
	}

	public boolean canRedo() {
		// True while at least one snapshot lies after the cursor, such as the live state stored by
		// undo.
		return historyPosition < historyList.size() - 1;
	}

	public void redo() {
		if (canRedo()) {
			// Loads the next snapshot directly; the live model is not saved first.
			String redoHistorySave = historyList.get(historyPosition + 1);
			historyPosition++;
			setModelForse(PageUtils.loadModel(ConstantConverterContext._1x1, redoHistorySave));
		}
		shortenHistory();
		notifyUndoRedoEnabled();
	}

	public void add(Shape shape) {
		// Snapshot first, so undo restores the list without this shape.
		saveUndo();
		model.shapes.add(shape);
	}

	/**
	 * Called before a mutation, so the snapshot holds the state the change can be undone to. The
	 * redo entries are discarded first. A snapshot equal to the one at historyPosition is not
	 * stored; a differing one becomes the new position. With an empty list the snapshot is
	 * appended and the position stays 0.
	 */
	public void saveUndo() {
		String historyModelStr = PageUtils.saveModel(ConstantConverterContext._1x1, model);
		if(historyPosition < historyList.size() ){ //есть история undo

			String firstStateFromhistory = historyList.get(historyPosition);
			while(historyPosition+1<historyList.size()){
				historyList.remove(historyList.size()-1);
			}
			if (!PageUtils.equals(firstStateFromhistory, historyModelStr)) { //не последнее сохранение и отличается чем-то от того что на его место пытаются вставить
				historyList.add(historyModelStr);
				historyPosition++;
			}
		} else {//нет history undo
			historyList.add(historyModelStr);
		}
		shortenHistory();
		notifyUndoRedoEnabled();
	}

	public EditorModel getModel() {
		return model;
	}

	public void setModel(EditorModel editorModel) {
		model = editorModel;
		// Accepts a model whose shape list is null by giving it an empty list, so renderShapes and
		// findShape can iterate it.
		if (editorModel.getShapes() == null) {
			editorModel.setShapes(new ArrayList<Shape>());
		}
		clearTool();
		context.clearActiveShape();
		invalidate();
	}

	public Shape findShape(Point point) {
		// Searches from the last shape, the one drawn on top, so overlapping shapes resolve to the
		// visible one; null when none contains the point.
		for (int i = model.shapes.size() - 1; i >= 0; i--) {
			Shape shape = model.shapes.get(i);
			if (shape.contains(point)) {
				return shape;
			}
		}
		return null;
	}

	public Shape findShape(Circle circle) {
		// Same topmost-first order, testing intersection with the circle instead of containment.
		for (int i = model.shapes.size() - 1; i >= 0; i--) {
			Shape shape = model.shapes.get(i);
			if (shape.intersects(circle)) {
				return shape;
			}
		}
		return null;
	}

	public void selectTool(ToolType toolType) {
		// Drops the selection and leaves edit mode before the base class switches tools.
		context.clearActiveShape(false);
		PanelControllerFactory.getInstance().setEditMode(false);
		super.selectTool(toolType);
	}

	public void remove(Shape shape) {
		// Snapshot before removal, so undo brings the shape back.
		saveUndo();
		model.shapes.remove(shape);
	}

	private RichTextEditorController richTextEditorController;

	private ToolPanelController toolPanelController;

	public void setRichTextEditorController(RichTextEditorController richTextEditorController) {
		this.richTextEditorController = richTextEditorController;
	}

	public void setToolPanelController(ToolPanelController toolPanelController) {
		this.toolPanelController = toolPanelController;
	}

	public void showEditor(Rect frame, CharSequence text) {
		// The frame is in viewport coordinates; it is shifted by the viewport offset before the
		// controller places the text editor.
		richTextEditorController.show(translateRect(frame), text);
	}

	private Rect translateRect(Rect frame) {
		frame = new Rect(frame);
		frame.offset(viewPortTranslate);
		return frame;
	}

	public CharSequence getEditorText() {
		return richTextEditorController.getText();
	}

	public void onShapeSelected(final Shape shape) {
		PanelControllerFactory factory = PanelControllerFactory.getInstance();
		// Only shapes whose type is a ToolType open a panel; a non-null shape of another type
		// changes nothing.
		if (shape != null) {
			Object type = shape.getType();
			if (type instanceof ToolType) {
				factory.setEditMode(true);

				final ToolType toolType = (ToolType) type;
				lastOpenedToolType = toolType;
				final PanelController panelController = factory.get(toolType);
				// The listener captures this shape. A change the controller can apply in place is
				// saved to it; otherwise the shape is replaced by a fresh one from the controller,
				// centered, added and selected. Because remove and add each take an undo snapshot,
				// the replacement records two.
				panelController.setOnDataChangedListener(new OnDataChangedListener() {
					@Override
					public void onChanged(PanelController controller) {
						if (controller.isSavable(shape)) {
							controller.save(shape);
						} else {
							remove(shape);
							Shape newShape = controller.create();
							centerShape(newShape);
							add(newShape);
							setActiveShape(newShape);
						}
						invalidate();
					}
				});
				// Fills the panel from the shape before it is shown.
				panelController.load(shape, false);
				toolPanelController.showController(panelController, toolType);
				fireOnEditModeOn();
			}
		} else {
			// A null shape means deselection: edit mode off, panel closed, listeners told.
			factory.setEditMode(false);
			toolPanelController.quite();
			fireOnEditModeOff();
		}
	}

	@Subscribe
	public void onCaptureUpdatedEvent(CaptureUpdatedEvent event) {
		invalidate();
	}

	/**
	 * Releases the recordings of recording shapes before clearing the list; unlike add and remove,
	 * this takes no undo snapshot.
	 */
	public void removeAll() {
		if (model != null && model.shapes != null) {
			for (Shape shape : model.shapes) {
				if (shape instanceof RecordingShape) {
					((RecordingShape) shape).getRecording().remove();
				}
			}
			model.shapes.clear();
		}
		invalidate();
	}

	private ShapeActionPopupController shapeActionPopupController;

	public void setShapeActionPopupController(ShapeActionPopupController shapeActionPopupController) {
		this.shapeActionPopupController = shapeActionPopupController;
	}

	public void showPopup() {
		Shape activeShape = context.getActiveShape();
		if (shapeActionPopupController != null && activeShape != null) {
			Rect frame = translateRect(activeShape.getFrame());
			// Anchor point is the horizontal center of the top edge in screen coordinates; e.g.
			// frame left 100 and width 60 give x 130. The untranslated frame is passed along for
			// the position popup.
			int x = (int) (frame.left + frame.width() / 2.0f);
			int y = (int) frame.top;
			shapeActionPopupController.show(x, y, activeShape.getFrame());
		}
	}

	public void changeActiveShapePosition(int position) {
		Shape activeShape = context.getActiveShape();
		if (activeShape != null) {
			EditorModel editorModel = this.model;
			List<Shape> shapes = null;
			if (editorModel != null) {
				shapes = editorModel.shapes;
			}
			if (shapes != null) {
				shapes.remove(activeShape);
				// Removing first shortens the list, so any index at or past the new size appends;
				// e.g. with four shapes and position 3, the shape goes last and is drawn on top.
				// No undo snapshot is taken.
				if (position < shapes.size()) {
					shapes.add(position, activeShape);
				} else {
					shapes.add(activeShape);
				}
				invalidate();
			}
		}
	}

	public void removeActiveShape() {
		Shape activeShape = context.getActiveShape();
		if (activeShape != null) {
			if (model != null && model.shapes != null) {
				// Removed directly, without an undo snapshot, then the tool and selection are
				// cleared.
				model.shapes.remove(activeShape);
			}
			clearTool();
			context.clearActiveShape(false);
		}
	}

	public void duplicateActiveShape() {
		Shape activeShape = context.getActiveShape();
		if (activeShape != null) {
			EditorModel editorModel = this.model;
			List<Shape> shapes = null;
			if (editorModel != null) {
				shapes = editorModel.shapes;
			}
			if (shapes != null) {
				Shape newShape = copyShape(activeShape);
				if (newShape != null) {
					Matrix offsetMatrix = new Matrix();
					// The copy is shifted by the same dimension on both axes so it sits offset
					// from the original, then appended on top and selected; no undo snapshot is
					// taken.
					float offset = ResourcesUtil.getDimension(R.dimen.editor_shape_offset);
					offsetMatrix.reset();
					offsetMatrix.setTranslate(offset, offset);
					newShape.transform(offsetMatrix);
					shapes.add(newShape);
					context.setActiveShape(newShape);
					invalidate();
				}
			}
		}
	}

	private Shape copyShape(Shape activeShape) {
		// Builds the duplicate by converting the shape to a ShapeEntity and back with an
		// IdenticalContext; duplicateActiveShape skips a null result.
		ConverterService service = ConverterServiceFactory.getInstance().getConverterService();
		IdenticalContext identicalContext = new IdenticalContext();
		ShapeEntity entity = service.convertModelToEntity(identicalContext, activeShape, ShapeEntity.class);
		return service.convertEntityToModel(identicalContext, entity, Shape.class);
	}

	public boolean isPanelShown() {
		return toolPanelController.isShown();
	}

	public Shape getActiveShape() {
		return context.getActiveShape();
	}

	public void setActiveShape(Shape shape) {
		// The context is updated before SELECT_SHAPE is posted so the state machine sees the new
		// shape.
		context.setActiveShape(shape);
		stateMachine.postEvent(Event.SELECT_SHAPE);
	}
}
