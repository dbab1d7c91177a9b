/*
 * Table-driven state machine that also serves as the event bus. Subclasses register transitions
 * with addEdge, and postEvent looks up the next state from the current state and the event. An
 * unknown event leaves the state unchanged, and onStateChanged runs only on a real transition.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.core;

import android.util.Log;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public abstract class AbstractStateMachine<State> implements EventBus {

    private static final String TAG = "AbstractStateMachine";
    protected State state;
    /**
     * The outer map keys states by equals, while the inner maps are identity-keyed, so an event
     * matches only the exact instance that was registered.
     */
    private final Map<State, Map<Object, State>> edges = new HashMap<>();

    protected void addEdge(State from, Object event, State to) {
        Map<Object, State> e = edges.get(from);
        if (e == null) {
            e = new IdentityHashMap<>();
            edges.put(from, e);
        }
        e.put(event, to);
    }

    @Override
    public void postEvent(Object event) {
        try {
            State oldState = state;
            // When the current state has no edges, the chained get throws before the assignment;
            // the catch below logs this and the state stays as it was.
            state = edges.get(oldState).get(event);
            Log.d(TAG, String.format("From[%s] -[%s]-> To[%s]", oldState, event, state));
            if (state == null) { // invalid new state, go back to old state.
                Log.e(TAG, String.format("State is null, back to previous state [%s] -[%s]-> [%s]", oldState, event, oldState));
                state = oldState;
                return;
            }
            onStateChanged(oldState, event, state);
        } catch (NullPointerException e) {
            Log.e(TAG, String.format(String.format("Cannot change state from[%s] -[%s]-> *illegal state*", state, event)));
        }
    }

    public void onStateChanged(State oldState, Object event, State newState) {
    }

    /**
     * onStateChanged runs with a null event and before the field is updated, so inside it the
     * field still holds the old state.
     */
    public void setState(State state) {
        onStateChanged(this.state, null, state);
        this.state = state;
    }
}
