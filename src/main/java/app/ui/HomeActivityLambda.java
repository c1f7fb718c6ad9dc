package app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import app.blocking.LauncherAppearance;
import app.blocking2.SharedMethodReference;
import app.status.StatusScreenKt;
import br.com.brasalix.kidsguardian.feature.launcher.HomeActivity;

/**
 * Composable body shared by two call sites. The variant picks which body runs: 0 draws the screen
 * for the current home mode, and any other value draws the activity content once an appearance is
 * known.
 */
public final class HomeActivityLambda implements L1.e_2 {
    public final int variant;
    public final HomeActivity activity;

    public HomeActivityLambda(HomeActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    /**
     * The first argument must be a Composer and the second a Number holding the change flags. Both
     * branches always return the same shared result value.
     */
    @Override
    public final Object invoke(Object o, Object o1) {
        y1.p_2 unit = y1.p_2.a;
        HomeActivity activity = this.activity;
        switch (variant) {
            case 0:
                {
                    Composer composer = (Composer) o;
                    int changed = ((Number) o1).intValue();
                    // Nothing changed and the composer allows skipping.
                    if ((changed & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(1333984350, changed, -1,
                                    "br.com.example.kidsguardian.feature.launcher.HomeActivity.Content.<anonymous>.<anonymous> (HomeActivity.kt:87)");
                        }
                        int stability = HomeActivity.stability;
                        // Picks the screen for the current home mode.
                        int ordinal = ((HomeMode) M0.n_2.m(activity.guardianViewModel().mode, composer).getValue()).ordinal();
                        // Ordinals 0 to 3 each open their own replace group with a distinct key,
                        // so switching modes replaces the whole subtree instead of reusing slots
                        // from another screen.
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                if (ordinal != 2) {
                                    if (ordinal != 3) {
                                        // Any ordinal above 3 throws. The group is opened and
                                        // closed first so start and end calls stay paired.
                                        composer.startReplaceGroup(1928998558);
                                        composer.endReplaceGroup();
                                        throw new V1.t_2();
                                    }
                                    composer.startReplaceGroup(1929026657);
                                    HomeViewModel homeViewModel = activity.homeViewModel();
                                    composer.startReplaceGroup(1929029824);
                                    HomeActivity pickReceiver = this.activity;
                                    // The callback is rebuilt only when the activity instance
                                    // changed or nothing is stored yet. Passing the same reference
                                    // across recompositions lets the screen skip when nothing else
                                    // changed.
                                    boolean pickChanged = composer.changedInstance(pickReceiver);
                                    Object pickRemembered = composer.rememberedValue();
                                    if (pickChanged || pickRemembered == Composer.Companion.getEmpty()) {
                                        pickRemembered = new SharedMethodReference(1, pickReceiver, HomeActivity.class, "pickPhotoFor",
                                                "pickPhotoFor(Lbr/com/example/kidsguardian/uikit/wallpaper/WallpaperSlot;)V",
                                                0, 2);
                                        composer.updateRememberedValue(pickRemembered);
                                    }
                                    R1.e_2 pickFunction = (R1.e_2) pickRemembered;
                                    composer.endReplaceGroup();
                                    L1.c_2 onPickPhoto = (L1.c_2) pickFunction;
                                    GuardianViewModel guardianViewModel = activity.guardianViewModel();
                                    composer.startReplaceGroup(1929031393);
                                    // This remembered slot is keyed on the view model instance,
                                    // not the activity, so a new view model gives a fresh
                                    // reference to its back method.
                                    boolean backChanged = composer.changedInstance(guardianViewModel);
                                    Object backRemembered = composer.rememberedValue();
                                    if (backChanged || backRemembered == Composer.Companion.getEmpty()) {
                                        ScreenMethodReference backReference = new ScreenMethodReference(0, guardianViewModel, GuardianViewModel.class, "back", "back()V", 0, 1);
                                        composer.updateRememberedValue(backReference);
                                        backRemembered = backReference;
                                    }
                                    R1.e_2 backFunction = (R1.e_2) backRemembered;
                                    composer.endReplaceGroup();
                                    // The view model is read from the activity again here rather
                                    // than reusing the local fetched above. Both are passed to the
                                    // screen.
                                    PersonalizeScreenKt.PersonalizeScreen(homeViewModel, onPickPhoto, (L1.a_2) backFunction, activity.guardianViewModel(), composer, 8);
                                    composer.endReplaceGroup();
                                } else {
                                    composer.startReplaceGroup(1929009565);
                                    GuardianViewModel guardianViewModel = activity.guardianViewModel();
                                    // Bit 2 of ApplicationInfo.flags is FLAG_DEBUGGABLE. The panel
                                    // receives true only for debuggable builds.
                                    boolean debuggable = (activity.getApplicationInfo().flags & 2) != 0;
                                    // Three actions that differ only in their variant, 1, 2 and 3.
                                    // Each has its own group and remembered slot so none
                                    // overwrites another's stored value.
                                    composer.startReplaceGroup(1929015716);
                                    boolean firstChanged = composer.changedInstance(activity);
                                    Object firstRemembered = composer.rememberedValue();
                                    if (firstChanged || firstRemembered == Composer.Companion.getEmpty()) {
                                        firstRemembered = new HomeActivityAction(activity, 1);
                                        composer.updateRememberedValue(firstRemembered);
                                    }
                                    L1.a_2 firstAction = (L1.a_2) firstRemembered;
                                    composer.endReplaceGroup();
                                    composer.startReplaceGroup(1929018719);
                                    boolean secondChanged = composer.changedInstance(activity);
                                    Object secondRemembered = composer.rememberedValue();
                                    if (secondChanged || secondRemembered == Composer.Companion.getEmpty()) {
                                        secondRemembered = new HomeActivityAction(activity, 2);
                                        composer.updateRememberedValue(secondRemembered);
                                    }
                                    L1.a_2 secondAction = (L1.a_2) secondRemembered;
                                    composer.endReplaceGroup();
                                    composer.startReplaceGroup(1929022500);
                                    boolean thirdChanged = composer.changedInstance(activity);
                                    Object thirdRemembered = composer.rememberedValue();
                                    if (thirdChanged || thirdRemembered == Composer.Companion.getEmpty()) {
                                        thirdRemembered = new HomeActivityAction(activity, 3);
                                        composer.updateRememberedValue(thirdRemembered);
                                    }
                                    L1.a_2 thirdAction = (L1.a_2) thirdRemembered;
                                    composer.endReplaceGroup();
                                    // The actions are passed in variant order 1, 2, 3. Swapping
                                    // them changes which panel control triggers which action.
                                    GuardianPanelKt.GuardianPanel(guardianViewModel, debuggable, firstAction, secondAction, thirdAction, composer, 0);
                                    composer.endReplaceGroup();
                                }
                            } else {
                                composer.startReplaceGroup(1929006667);
                                StatusScreenKt.StatusScreen(activity.guardianViewModel(), composer, 0);
                                composer.endReplaceGroup();
                            }
                        } else {
                            // Launcher mode binds launchApp and openGuardianMain to this activity.
                            // Each is remembered separately and recreated only when the activity
                            // instance changes.
                            composer.startReplaceGroup(1928999463);
                            GuardianViewModel guardianViewModel = activity.guardianViewModel();
                            composer.startReplaceGroup(1929002301);
                            HomeActivity launchReceiver = this.activity;
                            boolean launchChanged = composer.changedInstance(launchReceiver);
                            Object launchRemembered = composer.rememberedValue();
                            if (launchChanged || launchRemembered == Composer.Companion.getEmpty()) {
                                SharedMethodReference launchReference = new SharedMethodReference(1, launchReceiver, HomeActivity.class, "launchApp",
                                        "launchApp(Ljava/lang/String;)Z", 0, 1);
                                composer.updateRememberedValue(launchReference);
                                launchRemembered = launchReference;
                            }
                            R1.e_2 launchFunction = (R1.e_2) launchRemembered;
                            composer.endReplaceGroup();
                            L1.c_2 onLaunchApp = (L1.c_2) launchFunction;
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
                            R1.e_2 openFunction = (R1.e_2) openRemembered;
                            composer.endReplaceGroup();
                            LauncherScreenKt.LauncherScreen(guardianViewModel, onLaunchApp, (L1.a_2) openFunction, composer, 0);
                            composer.endReplaceGroup();
                        }
                        // Closes the trace opened above. It is guarded by the same check so start
                        // and end stay balanced.
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                    return unit;
                }
            // Every variant other than 0 lands here, not only 1.
            default:
                {
                    Composer composer = (Composer) o;
                    int changed = ((Number) o1).intValue();
                    if ((changed & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(1246708623, changed, -1,
                                    "br.com.example.kidsguardian.feature.launcher.HomeActivity.onCreate.<anonymous> (HomeActivity.kt:76)");
                        }
                        int stability = HomeActivity.stability;
                        // Collecting the appearance as state makes this body recompose whenever
                        // the appearance changes.
                        LauncherAppearance value = (LauncherAppearance) M0.n_2.m(activity.homeViewModel().appearance, composer).getValue();
                        // While the appearance is still null nothing is drawn, and Content never
                        // receives null.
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
