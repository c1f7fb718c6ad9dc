package app.install;

import app.blocking.AppDescriptor;
import java.util.Set;
import kotlin.Unit;
import kotlinx.coroutines.channels.BufferOverflow;

/**
 * Every mutable state is paired with a flow field built in the constructor, after the field
 * initializers have created the states.
 */
public final class ScreenViewModel {
   public final Y1.W_2 appFlow;
   public final Y1.o0_2 appState = Y1.r.c(null);
   public final Y1.W_2 hostFlow;
   public final Y1.o0_2 hostState = Y1.r.c(null);
   public final Y1.W_2 targetFlow;
   public final Y1.o0_2 targetState = Y1.r.c(null);
   public final Y1.W_2 descriptorFlow;
   /**
    * Starts from a non-null descriptor, unlike most states here, which start null.
    */
   public final Y1.o0_2 descriptorState = Y1.r.c(new AppDescriptor(z1.y_2.d, z1.A.d));
   public final Y1.W_2 selectedFlow;
   public final Y1.o0_2 selectedState = Y1.r.c(null);
   public final Y1.W_2 requestFlow;
   public final Y1.o0_2 requestState = Y1.r.c(null);
   public final Y1.W_2 loadingFlow;
   public final Y1.o0_2 loadingState = Y1.r.c(false);
   public final Y1.W_2 errorFlow;
   public final Y1.o0_2 errorState = Y1.r.c(null);
   public final Y1.W_2 pageFlow;
   public final Y1.o0_2 pageState = Y1.r.c(z1.A.d);
   public final Y1.W_2 dismissedFlow;
   public final Y1.o0_2 dismissedState = Y1.r.c(false);
   public final Y1.W_2 installerFlow;
   public final Y1.o0_2 installerState = Y1.r.c(z1.A.d);
   public final Y1.W_2 permissionFlow;
   /**
    * Permission starts true, while loading, dismissed, visible and enabled start false.
    */
   public final Y1.o0_2 permissionState = Y1.r.c(true);
   public final Y1.W_2 rulesFlow;
   public final Y1.W_2 progressFlow;
   public final Y1.o0_2 progressState = Y1.r.c(null);
   public final Y1.W_2 messageFlow;
   public final Y1.o0_2 messageState = Y1.r.c(null);
   public final Y1.W_2 visibleFlow;
   public final Y1.o0_2 visibleState = Y1.r.c(false);
   public final Y1.W_2 stageFlow;
   public final Y1.o0_2 stageState = Y1.r.c(null);
   public final Y1.W_2 tokenFlow;
   public final Y1.o0_2 tokenState = Y1.r.c(z1.A.d);
   public final Y1.W_2 enabledFlow;
   public final Y1.o0_2 enabledState = Y1.r.c(false);
   public final Y1.W_2 countFlow;
   /**
    * Starts as a Long, so later writes should also be Long values.
    */
   public final Y1.o0_2 countState = Y1.r.c(0L);
   /**
    * With DROP_OLDEST, an emission into a full buffer discards the oldest event instead of
    * waiting.
    */
   public final Y1.a0_2 eventFlow = Y1.r.b(0, 1, BufferOverflow.DROP_OLDEST, 1);
   public final Y1.V events;

   public ScreenViewModel() {
      this.appFlow = new Y1.W_2(this.appState);
      this.hostFlow = new Y1.W_2(this.hostState);
      this.targetFlow = new Y1.W_2(this.targetState);
      this.descriptorFlow = new Y1.W_2(this.descriptorState);
      this.selectedFlow = new Y1.W_2(this.selectedState);
      this.requestFlow = new Y1.W_2(this.requestState);
      this.loadingFlow = new Y1.W_2(this.loadingState);
      this.errorFlow = new Y1.W_2(this.errorState);
      this.pageFlow = new Y1.W_2(this.pageState);
      this.dismissedFlow = new Y1.W_2(this.dismissedState);
      this.installerFlow = new Y1.W_2(this.installerState);
      this.permissionFlow = new Y1.W_2(this.permissionState);
      // Only the read-only view of this state is kept.
      Y1.o0_2 rulesState = Y1.r.c(null);
      this.rulesFlow = new Y1.W_2(rulesState);
      this.progressFlow = new Y1.W_2(this.progressState);
      this.messageFlow = new Y1.W_2(this.messageState);
      this.visibleFlow = new Y1.W_2(this.visibleState);
      this.stageFlow = new Y1.W_2(this.stageState);
      this.tokenFlow = new Y1.W_2(this.tokenState);
      this.enabledFlow = new Y1.W_2(this.enabledState);
      this.countFlow = new Y1.W_2(this.countState);
      this.events = new Y1.V(this.eventFlow);
   }

   public final void updateSets(Set newSet, Set enabledSet) {
      // Stage is written before token, so a reader may briefly see the new stage with the old
      // token.
      this.stageState.j(newSet);
      this.tokenState.k(null, enabledSet);
   }

   /**
    * Unit carries no data; collectors learn only that an event happened, and a pending one can be
    * displaced.
    */
   public final void emitEvent() {
      this.eventFlow.d(Unit.INSTANCE);
   }

   public final void setDismissed(boolean dismissed) {
      this.dismissedState.k(null, dismissed);
   }
}
