/*
 * Holds one nullable state value, read-only to readers and writable through mutableState.
 */
package app.install;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import static kotlinx.coroutines.flow.FlowKt.asStateFlow;
import static kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow;

public final class ObservableStateHolder {
   public final MutableStateFlow<Object> mutableState = MutableStateFlow(null);
   public final StateFlow<Object> state;

   public ObservableStateHolder() {
      // The read-only view wraps the same flow, so every write is seen through it.
      this.state = asStateFlow(this.mutableState);
   }
}
