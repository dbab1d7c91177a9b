package com.welvitia.reader.annotations.converter;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of converters keyed by (model class, entity class), with reverse maps for exact class
 * lookups.
 */
public class AbstractConverterService<C> {

    private Map<Pair<Class, Class>, AbstractConverter> converters = new HashMap<>();

    private Map<Class, Class> mapEntityToModel = new HashMap<>();
    private Map<Class, Class> mapModelToEntity = new HashMap<>();

    /**
     * @param mClass mClass
     * @param eClass eClass
     * @param con    con
     */
    public void addConverter(Class mClass, Class eClass, AbstractConverter con) {
        // Registering the same pair again replaces its converter. Each reverse map keeps only the
        // last class registered against a key.
        converters.put(Pair.create(mClass, eClass), con);
        mapEntityToModel.put(eClass, mClass);
        mapModelToEntity.put(mClass, eClass);
    }

    /**
     * @param context      context
     * @param object       object
     * @param entityClazz  entityClazz
     * @param <E>          E
     * @return E
     */
    public <E> E convertModelToEntity(C context, Object object, Class<E> entityClazz) {
        // Uses the runtime class of object, so a null object throws.
        return convertModelToEntity(context, object, entityClazz, object.getClass());
    }

    /**
     * @param context       context
     * @param object        object
     * @param modelClazz    modelClazz
     * @param <M>           M
     * @return M
     */
    public <M> M convertEntityToModel(C context, Object object, Class<M> modelClazz) {
        return convertEntityToModel(context, object, modelClazz, object.getClass());
    }

    /**
     * @param context         context
     * @param object          object
     * @param entityClazz     entityClazz
     * @param modelClazz      modelClazz
     * @param <E>             E
     * @return                E
     */
    public <E> E convertModelToEntity(C context, Object object, Class<E> entityClazz, Class modelClazz) {
        Pair<Class, Class> query = search(modelClazz, entityClazz, true);
        // If no pair matches, get returns null and this line throws NullPointerException.
        return (E) converters.get(query).convertModelToEntity(this, context, object);
    }

    /**
     * @param context        context
     * @param object         object
     * @param modelClazz     modelClazz
     * @param entityClazz    entityClazz
     * @param <M>            M
     * @return               M
     */
    public <M> M convertEntityToModel(C context, Object object, Class<M> modelClazz, Class entityClazz) {
        Pair<Class, Class> query = search(modelClazz, entityClazz, false);
        return (M) converters.get(query).convertEntityToModel(this, context, object);
    }

    private Pair<Class, Class> search(Class mClass, Class eClass, boolean modelToEntity) {
        Pair<Class, Class> pair = Pair.create(mClass, eClass);
        if (converters.containsKey(pair)) {
            return pair;
        }
        // Model-to-entity climbs the model class with the entity class fixed. Entity-to-model
        // climbs the entity class. The first registered pair wins. Reaching a null superclass ends
        // the walk with a pair that has no converter.
        Pair<Class, Class> superPair = Pair.create(getSuperClass(modelToEntity, mClass), getSuperClass(!modelToEntity, eClass));
        if (superPair.first != null && superPair.second != null) {
            return search(superPair.first, superPair.second, modelToEntity);
        }
        return pair;
    }

    private Class getSuperClass(boolean modelToEntity, Class eClass) {
        return modelToEntity ? eClass.getSuperclass() : eClass;
    }

    /**
     * @param sourceClass sourceClass
     * @return            Class
     */
    public Class findEntityClass(Class sourceClass) {
        // Exact class only, with no superclass walk. Null if never registered.
        return mapModelToEntity.get(sourceClass);
    }

    /**
     * @param sourceClass sourceClass
     * @return            Class
     */
    public Class findModelClass(Class sourceClass) {
        return mapEntityToModel.get(sourceClass);
    }
}
