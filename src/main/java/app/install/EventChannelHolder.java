package app.install;

import kotlinx.coroutines.channels.BufferOverflow;

public final class EventChannelHolder {
   public final Y1.o0_2 mutableState = Y1.r.c(null);
   public final Y1.W_2 state;
   /**
    * With DROP_OLDEST, a full buffer discards its oldest event rather than suspending the sender.
    */
   public final Y1.a0_2 eventChannel = Y1.r.b(0, 8, BufferOverflow.DROP_OLDEST, 1);
   public final Y1.V events;

   public EventChannelHolder() {
      this.state = new Y1.W_2(this.mutableState);
      this.events = new Y1.V(this.eventChannel);
   }
}
