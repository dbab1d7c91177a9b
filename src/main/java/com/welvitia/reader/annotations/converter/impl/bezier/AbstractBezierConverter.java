/*
 * Converts the segment list of a Bézier shape to and from a flat list of curve entities. Saving
 * walks each Segment with a TranslateConverterVisitor, which appends two entities per segment.
 * Loading reads the list back two entries at a time through the chain of converters made by
 * BezierConverterFactory. Both directions wrap the context in ScaleContextWrapper, so curve points
 * are converted as scaled offsets rather than absolute positions.
 */
package com.welvitia.reader.annotations.converter.impl.bezier;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.converter.impl.AbstractLineStyleConverter;
import com.welvitia.reader.annotations.geometry.Segment;
import com.welvitia.reader.annotations.model.AbstractBezierEntity;
import com.welvitia.reader.annotations.model.AbstractCurveEntity;
import com.welvitia.reader.annotations.shape.BezierShape;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBezierConverter<M extends BezierShape, E extends AbstractBezierEntity> extends AbstractLineStyleConverter<M, E> {

	@Override
	protected void convertModelToEntity(ConverterService converterService, Context context, M model, E entity) {
		super.convertModelToEntity(converterService, context, model, entity);

		List<Segment> curves = model.getCurves();
		// A null segment list is stored as null curves, and an empty list is stored as an empty
		// list.
		List<AbstractCurveEntity> absCurvesE = null;
		if(curves!=null) {
			absCurvesE = new ArrayList<>();
			// The visitor appends into absCurvesE directly, so the list is complete once the loop
			// ends.
			ScaleContextWrapper contextWrapper = new ScaleContextWrapper(context);
			TranslateConverterVisitor translateVisitor = new TranslateConverterVisitor(absCurvesE, model, converterService, contextWrapper);
			for(Segment segment : curves) {
				segment.accept(translateVisitor);
			}
		}
		entity.setCurves(absCurvesE);
	}

	@Override
	protected void convertEntityToModel(ConverterService converterService, Context context, M model, E entity) {
		super.convertEntityToModel(converterService, context, model, entity);

		List<AbstractCurveEntity> curvesE = entity.getCurves();
		List<Segment> segments = null;
		if(curvesE!=null) {
			segments = new ArrayList<>();
			BezierConverterFactory factory = new BezierConverterFactory(converterService, new ScaleContextWrapper(context));
			// The factory's product is cast so that the chain's convert can be called on each
			// pair.
			AbstractChainConverter converter = (AbstractChainConverter) factory.create();
			int index = 0;
			// each segment is stored as a pair: a move-to entity followed by its drawing entity
			while(index<curvesE.size()-1) {
				// A trailing unpaired entity is skipped: with five entities, pairs 0-1 and 2-3 are
				// converted and index 4 is ignored.
				Segment segment = converter.convert(curvesE.subList(index, index+2));
				segments.add(segment);
				index += 2;
			}
		}

		model.setCurves(segments);
	}
}
