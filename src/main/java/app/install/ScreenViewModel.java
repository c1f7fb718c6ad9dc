package app.install;

import app.blocking.AppDescriptor;
import app.blocking.DevicePlan;
import app.blocking.PackageInstallWindow;
import app.blocking.ScreenTimeRule;
import app.blocking.SirenState;
import java.time.Instant;
import java.util.Collections;
import java.util.Set;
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

/**
 * Every mutable state is paired with a flow field built in the constructor, after the field
 * initializers have created the states.
 */
public final class ScreenViewModel {
   /** The device plan: each package's block state. */
   public final MutableStateFlow<DevicePlan> plan = MutableStateFlow(null);
   /** While true, no package is blocked. */
   public final MutableStateFlow<Boolean> suppressFlow = MutableStateFlow(false);
   /** Packages never blocked by the plan. */
   public final MutableStateFlow<Set<String>> blocked = MutableStateFlow(Collections.emptySet());
   public final MutableStateFlow<String> foregroundFlow = MutableStateFlow(null);
   /** Packages this app hid or manages. */
   public final MutableStateFlow<Set<String>> managedHidden = MutableStateFlow(Collections.emptySet());
   public final MutableStateFlow<Set<String>> pinnedPackages = MutableStateFlow(Collections.emptySet());
   public final MutableStateFlow<Set<String>> exemptPackages = MutableStateFlow(Collections.emptySet());
   public final MutableStateFlow<Boolean> homeExempt = MutableStateFlow(false);
   /** Play Store window inputs and its last applied state. */
   public final MutableStateFlow<Boolean> manualFlag = MutableStateFlow(false);
   public final MutableStateFlow<Instant> untilFlow = MutableStateFlow(null);
   public final MutableStateFlow<PackageInstallWindow> installWindow = MutableStateFlow(null);
   public final MutableStateFlow<ScreenTimeRule> schedule = MutableStateFlow(null);
   public final MutableStateFlow<Boolean> overrideFlag = MutableStateFlow(false);
   public final MutableStateFlow<Boolean> playStoreHidden = MutableStateFlow(false);
   /** Until when new installs are not reported (the saved instant). */
   public final MutableStateFlow<Instant> graceUntilFlow = MutableStateFlow(null);
   /** Maintenance: pending debugging and apps-control releases. */
   public final MutableStateFlow<Instant> debuggingRelease = MutableStateFlow(null);
   public final MutableStateFlow<Instant> controlAppsRelease = MutableStateFlow(null);
   public final MutableStateFlow<Boolean> maintenanceMode = MutableStateFlow(false);
   public final MutableStateFlow<Boolean> keepSystemHome = MutableStateFlow(false);
   /** Mirrors the stored release-all flag. */
   public final MutableStateFlow<Boolean> releaseAllFlow = MutableStateFlow(false);
   /** True when the launcher was already left during this boot. */
   public final MutableStateFlow<Boolean> bootMatched = MutableStateFlow(false);
   /** The end of the parent's temporary unlock. */
   public final MutableStateFlow<Instant> unlockUntil = MutableStateFlow(null);
   /** The end of the unlock-code lockout. */
   public final MutableStateFlow<Instant> lockout = MutableStateFlow(null);
   public final MutableStateFlow<Boolean> screenOnFlow = MutableStateFlow(true);
   /** The siren (PolicySnapshot.sirenState): while RINGING the siren plays and the overlay shows. */
   public final MutableStateFlow<SirenState> siren = MutableStateFlow(SirenState.OFF);
   public final MutableStateFlow<String> dialerPackage = MutableStateFlow(null);
   public final StateFlow<?> appFlow;
   public final MutableStateFlow<Object> appState = MutableStateFlow(null);
   public final StateFlow<?> hostFlow;
   public final MutableStateFlow<Object> hostState = MutableStateFlow(null);
   public final StateFlow<?> targetFlow;
   public final MutableStateFlow<Object> targetState = MutableStateFlow(null);
   public final StateFlow<?> descriptorFlow;
   /**
    * Starts from a non-null descriptor, unlike most states here, which start null.
    */
   public final MutableStateFlow<AppDescriptor> descriptor =
      MutableStateFlow(new AppDescriptor(Collections.emptyList(), Collections.emptySet()));
   public final StateFlow<?> selectedFlow;
   public final MutableStateFlow<Object> selectedState = MutableStateFlow(null);
   public final StateFlow<?> requestFlow;
   public final MutableStateFlow<Object> requestState = MutableStateFlow(null);
   public final StateFlow<?> loadingFlow;
   public final MutableStateFlow<Boolean> loadingState = MutableStateFlow(false);
   public final StateFlow<?> errorFlow;
   public final MutableStateFlow<Object> errorState = MutableStateFlow(null);
   public final StateFlow<?> pageFlow;
   public final MutableStateFlow<Set<String>> pageState = MutableStateFlow(Collections.emptySet());
   public final StateFlow<?> dismissedFlow;
   public final MutableStateFlow<Boolean> paused = MutableStateFlow(false);
   public final StateFlow<?> installerFlow;
   public final MutableStateFlow<Set<String>> installerState = MutableStateFlow(Collections.emptySet());
   public final StateFlow<?> permissionFlow;
   /**
    * Permission starts true, while loading, dismissed, visible and enabled start false.
    */
   public final MutableStateFlow<Boolean> permissionState = MutableStateFlow(true);
   public final StateFlow<?> rulesFlow;
   public final StateFlow<?> progressFlow;
   public final MutableStateFlow<Object> progressState = MutableStateFlow(null);
   public final StateFlow<?> messageFlow;
   public final MutableStateFlow<Object> messageState = MutableStateFlow(null);
   public final StateFlow<?> visibleFlow;
   public final MutableStateFlow<Boolean> visibleState = MutableStateFlow(false);
   public final StateFlow<?> warningsFlow;
   public final MutableStateFlow<Set<String>> pendingWarnings = MutableStateFlow(null);
   public final StateFlow<Set<String>> windowFlow;
   public final MutableStateFlow<Set<String>> windowState = MutableStateFlow(Collections.emptySet());
   public final StateFlow<?> enabledFlow;
   public final MutableStateFlow<Boolean> enabledState = MutableStateFlow(false);
   public final StateFlow<?> countFlow;
   /**
    * Starts as a Long, so later writes should also be Long values.
    */
   public final MutableStateFlow<Long> counter = MutableStateFlow(0L);
   /**
    * With DROP_OLDEST, an emission into a full buffer discards the oldest event instead of
    * waiting.
    */
   public final MutableSharedFlow<Unit> eventFlow = MutableSharedFlow(0, 1, BufferOverflow.DROP_OLDEST);
   public final SharedFlow<Unit> events;

   public ScreenViewModel() {
      this.appFlow = asStateFlow(this.appState);
      this.hostFlow = asStateFlow(this.hostState);
      this.targetFlow = asStateFlow(this.targetState);
      this.descriptorFlow = asStateFlow(this.descriptor);
      this.selectedFlow = asStateFlow(this.selectedState);
      this.requestFlow = asStateFlow(this.requestState);
      this.loadingFlow = asStateFlow(this.loadingState);
      this.errorFlow = asStateFlow(this.errorState);
      this.pageFlow = asStateFlow(this.pageState);
      this.dismissedFlow = asStateFlow(this.paused);
      this.installerFlow = asStateFlow(this.installerState);
      this.permissionFlow = asStateFlow(this.permissionState);
      // Only the read-only view of this state is kept.
      MutableStateFlow<Object> rulesState = MutableStateFlow(null);
      this.rulesFlow = asStateFlow(rulesState);
      this.progressFlow = asStateFlow(this.progressState);
      this.messageFlow = asStateFlow(this.messageState);
      this.visibleFlow = asStateFlow(this.visibleState);
      this.warningsFlow = asStateFlow(this.pendingWarnings);
      this.windowFlow = asStateFlow(this.windowState);
      this.enabledFlow = asStateFlow(this.enabledState);
      this.countFlow = asStateFlow(this.counter);
      this.events = asSharedFlow(this.eventFlow);
   }

   /** Publishes the pending-approval warnings and the apps installed in the window. */
   public final void publish(Set<String> warnings, Set<String> window) {
      // Warnings are written before the window, so a reader may briefly see the new warnings
      // with the old window.
      this.pendingWarnings.setValue(warnings);
      this.windowState.setValue(window);
   }

   /**
    * Unit carries no data; collectors learn only that an event happened, and a pending one can be
    * displaced.
    */
   public final void emitEvent() {
      this.eventFlow.tryEmit(Unit.INSTANCE);
   }

   /** The device plan, as the screen-time checks read it. */
   public final MutableStateFlow<DevicePlan> getConfig() {
      return this.plan;
   }

   /** While everything is released ("Liberar tudo"), no time limit applies. */
   public final MutableStateFlow<Boolean> getBypass() {
      return this.releaseAllFlow;
   }

   /** The Play Store override end, as the launcher's schedule reads it. */
   public final MutableStateFlow<Instant> getSchedules() {
      return this.untilFlow;
   }

   /** The parent's unlock end, the instant the block status line counts to. */
   public final MutableStateFlow<Instant> getTasks() {
      return this.unlockUntil;
   }

   /** The pending-approval warnings. */
   public final StateFlow<Set<String>> getAlerts() {
      return (StateFlow<Set<String>>) this.warningsFlow;
   }

   /** The apps installed in the open install window. */
   public final StateFlow<Set<String>> getNotices() {
      return this.windowFlow;
   }

   /** The install window, as the jalrezo install manager waits for it. */
   public final MutableStateFlow<PackageInstallWindow> getInstallState() {
      return this.installWindow;
   }
   public final void setDismissed(boolean dismissed) {
      this.paused.setValue(dismissed);
   }
}
