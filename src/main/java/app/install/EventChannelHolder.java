/*
 * Pairs a nullable state value with a stream of Unit events; writers use the mutable flows while
 * readers get read-only views of both.
 */
package app.install;

import kotlin.Unit;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.StateFlow;
import static kotlinx.coroutines.flow.FlowKt.asSharedFlow;
import static kotlinx.coroutines.flow.FlowKt.asStateFlow;
import static kotlinx.coroutines.flow.SharedFlowKt.MutableSharedFlow;
import static kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow;

public final class EventChannelHolder {
   /**
    * Starts as null until a writer sets a value.
    */
   public final MutableStateFlow<Object> mutableState = MutableStateFlow(null);
   public final StateFlow<Object> state;
   /**
    * No replay and room for 8 pending events; when full the oldest is dropped, so tryEmit never
    * fails: nine unread events leave the last eight.
    */
   public final MutableSharedFlow<Unit> eventChannel = MutableSharedFlow(0, 8, BufferOverflow.DROP_OLDEST);
   public final SharedFlow<Unit> events;

   public EventChannelHolder() {
      // Read-only views are made once, in the constructor.
      this.state = asStateFlow(this.mutableState);
      this.events = asSharedFlow(this.eventChannel);
   }
}
