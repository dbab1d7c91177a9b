package com.welvitia.v9.service.context;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Implémentation du service {@link ContextService}.
 */
public class ContextServiceImpl implements ContextService {
    // Fields.

    /**
     * Le contexte.
     */
    private final WeakReference<Context> contextWeakReference;

    // Constructor.

    /**
     * Constructeur.
     *
     * @param context Le contexte.
     */
    public ContextServiceImpl(Context context) {
        // Null is rejected here so the failure shows at construction rather than later, at the
        // first getContext call.
        if (context == null) {
            throw new IllegalArgumentException("context");
        }

        // Held weakly so this service does not keep the context alive.
        this.contextWeakReference = new WeakReference<Context>(context);
    }

    // ContextService.

    /**
     * {@inheritDoc}
     */
    @Override
    public Context getContext() {
        // Returns null once the context has been collected.
        return this.contextWeakReference.get();
    }

    // Service.

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uninitialize() {

    }
}
