/*
 * Composable bodies for the launcher home activity, selected by variant. Variant 0 reads the
 * current Screen mode from the guardian view model and, for ordinals 0 to 3, shows the launcher,
 * code entry, maintenance or personalize screen. Any other variant reads the launcher appearance
 * and calls activity.Content once that value is non-null. Both branches skip their work when
 * Compose reports unchanged inputs and wrap the body in optional trace events. Callbacks handed to
 * the screens are cached with rememberedValue and rebuilt only when their receiver instance
 * changes.
 */
package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.SnapshotStateKt;

import app.blocking.LauncherAppearance;
import app.blocking2.BlockerCallbacks;
import app.install2.AppUtils;
import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.reflect.KFunction;

public final class HomeActivityLambda implements Function2 {
    /**
     * 0 selects the mode switch shown inside Content; any other value selects the appearance-gated
     * root.
     */
    public final int variant;
    public final HomeActivity activity;

    /**
     * The activity supplies both view models and the targets of every callback built below.
     */
    public HomeActivityLambda(HomeActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Unit unit = Unit.INSTANCE;
        HomeActivity activity = this.activity;
        switch (variant) {
            case 0:
                {
                    Composer composer = (Composer) o;
                    // o1 arrives as a boxed Number holding the packed Compose change mask.
                    int changed = ((Number) o1).intValue();
                    // Nothing changed and the composer allows skipping.
                    if ((changed & 3) == 2 && composer.getSkipping()) {
                        // Skipping keeps the previous output in place, so no screen below is
                        // composed on this pass.
                        composer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            // This key equals the one LauncherSlotLambda uses when it remembers
                            // this lambda, and the matching traceEventEnd runs after the selected
                            // screen.
                            ComposerKt.traceEventStart(1333984350, changed, -1,
                                    "br.com.example.kidsguardian.feature.launcher.HomeActivity.Content.<anonymous>.<anonymous> (HomeActivity.kt:87)");
                        }
                        // Picks the screen for the current home mode.
                        int ordinal = ((Screen) SnapshotStateKt.collectAsState(activity.guardianViewModel().getMode(), null, composer, 0, 1).getValue()).ordinal();
                        // collectAsState subscribes to getMode, so a new mode recomposes this
                        // block. Ordinal 0 (launcher) is handled in the outermost else, 1 is code
                        // entry, 2 is maintenance and 3 is personalize.
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                if (ordinal != 2) {
                                    if (ordinal != 3) {
                                        // An ordinal past 3 opens and closes an empty group,
                                        // keeping the composer's group stack balanced, before it
                                        // throws.
                                        composer.startReplaceGroup(1928998558);
                                        composer.endReplaceGroup();
                                        throw new NoWhenBranchMatchedException();
                                    }
                                    // Ordinal 3 is the personalize screen. Each branch has its own
                                    // replace-group key, so Compose can tell the branches apart
                                    // when the mode changes.
                                    composer.startReplaceGroup(1929026657);
                                    HomeViewModel homeViewModel = activity.personalizeViewModel();
                                    composer.startReplaceGroup(1929029824);
                                    HomeActivity pickReceiver = this.activity;
                                    // The reference is rebuilt only when changedInstance reports a
                                    // different activity or nothing is remembered yet; otherwise
                                    // the cached one is reused, so PersonalizeScreen does not
                                    // receive a new callback on every pass.
                                    boolean pickChanged = composer.changedInstance(pickReceiver);
                                    Object pickRemembered = composer.rememberedValue();
                                    if (pickChanged || pickRemembered == Composer.Companion.getEmpty()) {
                                        // A bound reference to the activity's pickPhotoFor, which
                                        // takes one wallpaper slot.
                                        pickRemembered = new BlockerCallbacks(1, pickReceiver, HomeActivity.class, "pickPhotoFor",
                                                "pickPhotoFor(Lbr/com/example/kidsguardian/uikit/wallpaper/WallpaperSlot;)V",
                                                0, 2);
                                        composer.updateRememberedValue(pickRemembered);
                                    }
                                    KFunction pickFunction = (KFunction) pickRemembered;
                                    composer.endReplaceGroup();
                                    Function1 onPickPhoto = (Function1) pickFunction;
                                    // The back reference is bound to the view model rather than
                                    // the activity, so it gets its own group and its own change
                                    // check.
                                    GuardianViewModel guardianViewModel = activity.guardianViewModel();
                                    composer.startReplaceGroup(1929031393);
                                    boolean backChanged = composer.changedInstance(guardianViewModel);
                                    Object backRemembered = composer.rememberedValue();
                                    if (backChanged || backRemembered == Composer.Companion.getEmpty()) {
                                        ScreenMethodReference backReference = new ScreenMethodReference(0, guardianViewModel, GuardianViewModel.class, "back", "back()V", 0, 1);
                                        composer.updateRememberedValue(backReference);
                                        backRemembered = backReference;
                                    }
                                    KFunction backFunction = (KFunction) backRemembered;
                                    composer.endReplaceGroup();
                                    PersonalizeScreenKtKt.PersonalizeScreen(homeViewModel, onPickPhoto, (Function0) backFunction, activity.guardianViewModel(), composer, 8);
                                    composer.endReplaceGroup();
                                } else {
                                    // Ordinal 2 is the maintenance screen.
                                    composer.startReplaceGroup(1929009565);
                                    GuardianViewModel guardianViewModel = activity.guardianViewModel();
                                    // Value 2 in ApplicationInfo.flags is FLAG_DEBUGGABLE, so
                                    // debuggable is true only for a debuggable build of the app.
                                    boolean debuggable = (activity.getApplicationInfo().flags & 2) != 0;
                                    // Three HomeActivityAction callbacks with indexes 1, 2 and 3
                                    // are each built in their own group, so their cached values
                                    // cannot collide.
                                    composer.startReplaceGroup(1929015716);
                                    boolean firstChanged = composer.changedInstance(activity);
                                    Object firstRemembered = composer.rememberedValue();
                                    if (firstChanged || firstRemembered == Composer.Companion.getEmpty()) {
                                        firstRemembered = new HomeActivityAction(activity, 1);
                                        composer.updateRememberedValue(firstRemembered);
                                    }
                                    Function0 firstAction = (Function0) firstRemembered;
                                    composer.endReplaceGroup();
                                    composer.startReplaceGroup(1929018719);
                                    boolean secondChanged = composer.changedInstance(activity);
                                    Object secondRemembered = composer.rememberedValue();
                                    if (secondChanged || secondRemembered == Composer.Companion.getEmpty()) {
                                        secondRemembered = new HomeActivityAction(activity, 2);
                                        composer.updateRememberedValue(secondRemembered);
                                    }
                                    Function0 secondAction = (Function0) secondRemembered;
                                    composer.endReplaceGroup();
                                    composer.startReplaceGroup(1929022500);
                                    boolean thirdChanged = composer.changedInstance(activity);
                                    Object thirdRemembered = composer.rememberedValue();
                                    if (thirdChanged || thirdRemembered == Composer.Companion.getEmpty()) {
                                        thirdRemembered = new HomeActivityAction(activity, 3);
                                        composer.updateRememberedValue(thirdRemembered);
                                    }
                                    Function0 thirdAction = (Function0) thirdRemembered;
                                    composer.endReplaceGroup();
                                    // The actions are passed in index order 1, 2, 3.
                                    MaintenanceScreenKt.MaintenanceScreen(guardianViewModel, debuggable, firstAction, secondAction, thirdAction, composer, 0);
                                    composer.endReplaceGroup();
                                }
                            } else {
                                // Ordinal 1 is the code entry screen, which needs only the view
                                // model.
                                composer.startReplaceGroup(1929006667);
                                AppUtils.showCodeEntry(activity.guardianViewModel(), composer, 0);
                                composer.endReplaceGroup();
                            }
                        } else {
                            // Ordinal 0 is the launcher screen. It gets a launchApp reference that
                            // takes a String and returns a boolean, and an openGuardianMain
                            // reference with no arguments.
                            composer.startReplaceGroup(1928999463);
                            GuardianViewModel guardianViewModel = activity.guardianViewModel();
                            composer.startReplaceGroup(1929002301);
                            HomeActivity launchReceiver = this.activity;
                            boolean launchChanged = composer.changedInstance(launchReceiver);
                            Object launchRemembered = composer.rememberedValue();
                            if (launchChanged || launchRemembered == Composer.Companion.getEmpty()) {
                                BlockerCallbacks launchReference = new BlockerCallbacks(1, launchReceiver, HomeActivity.class, "launchApp",
                                        "launchApp(Ljava/lang/String;)Z", 0, 1);
                                composer.updateRememberedValue(launchReference);
                                launchRemembered = launchReference;
                            }
                            KFunction launchFunction = (KFunction) launchRemembered;
                            composer.endReplaceGroup();
                            Function1 onLaunchApp = (Function1) launchFunction;
                            composer.startReplaceGroup(1929003780);
                            HomeActivity openReceiver = this.activity;
                            boolean openChanged = composer.changedInstance(openReceiver);
                            Object openRemembered = composer.rememberedValue();
                            if (openChanged || openRemembered == Composer.Companion.getEmpty()) {
                                ScreenMethodReference openReference = new ScreenMethodReference(0, openReceiver, HomeActivity.class, "openGuardianMain",
                                        "openGuardianMain()V", 0, 0);
                                composer.updateRememberedValue(openReference);
                                openRemembered = openReference;
                            }
                            KFunction openFunction = (KFunction) openRemembered;
                            composer.endReplaceGroup();
                            LauncherScreenKt.LauncherScreen(guardianViewModel, onLaunchApp, (Function0) openFunction, composer, 0);
                            composer.endReplaceGroup();
                        }
                        // This closes the trace opened above, whichever screen was shown.
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                    return unit;
                }
            default:
                {
                    // The default variant is the top-level content set from onCreate.
                    Composer composer = (Composer) o;
                    int changed = ((Number) o1).intValue();
                    if ((changed & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(1246708623, changed, -1,
                                    "br.com.example.kidsguardian.feature.launcher.HomeActivity.onCreate.<anonymous> (HomeActivity.kt:76)");
                        }
                        // Collecting the appearance as state makes this block recompose whenever
                        // the appearance changes.
                        LauncherAppearance value = (LauncherAppearance) SnapshotStateKt.collectAsState(activity.personalizeViewModel().getAppearance(), null, composer, 0, 1).getValue();
                        // Content runs only while the collected appearance is non-null, and
                        // receives it as its argument.
                        if (value != null) {
                            activity.Content(value, composer, 0);
                        }
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                    return unit;
                }
        }
    }
}
