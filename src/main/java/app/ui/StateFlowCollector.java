/*
 * Copies each emitted home popup into a Compose state, so readers of that state see the latest
 * one. Both kinds do the same thing, and emit never suspends.
 */
package app.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class StateFlowCollector implements FlowCollector {
    public final int kind;
    public final MutableState state;

    public StateFlowCollector(MutableState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        MutableState state = this.state;
        switch (this.kind) {
            case 0:
                // A value that is not a HomePopup throws ClassCastException before the state
                // changes.
                HomePopup homePopup = (HomePopup) value;
                state.setValue(homePopup);
                return unit;
            default:
                state.setValue((HomePopup) value);
                return unit;
        }
    }
}
