/*
 * Table-driven state machine that is also its own event bus: addEdge registers transitions,
 * setState sets the start state, and each posted event follows the edge from the current state and
 * then calls onStateChanged. Events with no edge leave the state unchanged and are only logged.
 */
package com.welvitia.reader.annotations.editor.sm.core;

import android.util.Log;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public abstract class AbstractStateMachine<State> implements EventBus {
    private final static String TAG = "AbstractStateMachine";

    /**
     * Inner maps are IdentityHashMaps, so an event matches only the very object that was
     * registered, not an equal one.
     */
    private final Map<State, Map<Object, State>> edges = new HashMap<>();
    protected State state;

    protected void addEdge(State from, Object event, State to) {

        Map<Object, State> innerMap = edges.get(from);
        if (null == innerMap) {
            innerMap = new IdentityHashMap<>();
            edges.put(from, innerMap);
        }
        innerMap.put(event, to);
    }

    @Override
    public void postEvent(Object event) {
        try {  // suit la transition de l'état courant pour cet évent
            State from = state;
            // If from has no edges at all, this lookup throws and the catch below only logs,
            // keeping the current state.
            state = edges.get(from).get(event);
            Log.d(TAG, String.format("From[%s] -[%s]-> To[%s]", from, event, state));
            if (null == state) { //log erreur
                Log.e(TAG, String.format("State is null, back to previous state [%s] -[%s]-> [%s]", from, event,
                        from));
                state = from;
            } else {
                onStateChanged(from, event, state);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, String.format(String.format(
                    "Cannot change state from[%s] -[%s]-> *illegal state*", state, event)));
        }
    }

    public void setState(State state) {          //permet de définir un état
        // The hook runs before the field is assigned, so it sees the old state as currentState and
        // a null event.
        onStateChanged(this.state, null, state);
        this.state = state;
    }

    public void onStateChanged(State currentState, Object event, State nextState) {
    }
}
