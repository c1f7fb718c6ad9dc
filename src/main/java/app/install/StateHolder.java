/*
 * Holds the pending Guardian update as a nullable state, written through mutableState and read
 * through the read-only state view.
 */
package app.install;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import static kotlinx.coroutines.flow.FlowKt.asStateFlow;
import static kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow;

public final class StateHolder {
   public final MutableStateFlow<PendingGuardianUpdate> mutableState = MutableStateFlow(null);
   public final StateFlow<PendingGuardianUpdate> state;

   /** The pending Guardian update, as the launcher footer reads it. */
   public final StateFlow<PendingGuardianUpdate> getPending() {
      return this.state;
   }

   public StateHolder() {
      // The view wraps mutableState itself, so writes to it show up in getPending.
      this.state = asStateFlow(this.mutableState);
   }
}
