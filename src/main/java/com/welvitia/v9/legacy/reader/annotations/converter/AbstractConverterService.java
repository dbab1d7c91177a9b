/*
 * Holds a registry of converters keyed by a (model class, entity class) pair and dispatches
 * conversions to them. It passes itself to each converter, so a converter can convert nested
 * objects through the same service. Lookups fall back along the superclass chain of the side being
 * converted from.
 */
package com.welvitia.v9.legacy.reader.annotations.converter;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class AbstractConverterService<C> {
    /**
     * android.util.Pair compares both members, so equal class pairs find the same entry.
     */
    private Map<Pair<Class, Class>, AbstractConverter> converters = new HashMap<>();
    /**
     * One entity per model and one model per entity: a later addConverter with the same key
     * overwrites the value, so when several models share an entity class the last registered model
     * wins.
     */
    private Map<Class, Class> mapModelToEntity = new HashMap<>();
    private Map<Class, Class> mapEntityToModel = new HashMap<>();

    @SuppressWarnings("unchecked")
    public void addConverter(Class model, Class entity, AbstractConverter converter) {
        converters.put(Pair.create(model, entity), converter);
        mapModelToEntity.put(model, entity);
        mapEntityToModel.put(entity, model);
    }

    public <E> E convertModelToEntity(C context, Object model, Class<E> entity) {
        // Uses the runtime class of model, so a null model throws.
        return convertModelToEntity(context, model, entity, model.getClass());
    }

    public <M> M convertEntityToModel(C context, Object entity, Class<M> model) {
        return convertEntityToModel(context, entity, model, entity.getClass());
    }

    @SuppressWarnings("unchecked")
    public <E> E convertModelToEntity(C context, Object model, Class<E> entity, Class modelClazz) {
        Pair<Class, Class> classesPair = search(modelClazz, entity, true);
        AbstractConverter converter = converters.get(classesPair);

        E convert = (E) converter.convertModelToEntity(this, context, model);
        return convert;
    }

    @SuppressWarnings("unchecked")
    public <M> M convertEntityToModel(C context, Object entity, Class<M> model, Class entityClazz) {
        Pair<Class, Class> classesPair = search(model, entityClazz, false);
        AbstractConverter converter = converters.get(classesPair);
        return (M) converter.convertEntityToModel(this, context, entity);
    }

    /**
     * Walks up the superclass chain of the source side only, the model for model-to-entity and the
     * entity for entity-to-model, so an unlisted subclass resolves to its nearest registered
     * ancestor. If the chain reaches null, the original pair comes back with no entry,
     * converters.get yields null and the caller's call throws NullPointerException.
     */
    private Pair<Class, Class> search(Class model, Class entity, boolean isModelToEntity) {
        Pair<Class, Class> classes = Pair.create(model, entity);
        if (converters.containsKey(classes)) {
            return classes;
        }

        Class model2 = isModelToEntity ? model.getSuperclass() : model;
        Class entity2 = !isModelToEntity ? entity.getSuperclass() : entity;

        Pair<Class, Class> classes2 = Pair.create(model2, entity2);
        if (classes2.first == null || classes2.second == null) {
            return classes;
        }
        return search(classes2.first, classes2.second, isModelToEntity);
    }

    /**
     * Returns null for an unregistered class; no superclass fallback applies here.
     */
    public Class findEntityClass(Class model) {
        Class aClass = mapModelToEntity.get(model);
        return aClass;
    }

    public Class findModelClass(Class entity) {
        Class aClass = mapEntityToModel.get(entity);
        return aClass;
    }
}
