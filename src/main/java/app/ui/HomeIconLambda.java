/*
 * Draws a 20 dp white lock icon with a Portuguese content description for the guardians' code. One
 * shared instance serves as a stateless composable body.
 */
package app.ui;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.unit.Dp;

import br.com.brasalix.kidsguardian.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class HomeIconLambda implements Function2 {
    public static final HomeIconLambda INSTANCE = new HomeIconLambda();

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int changed = ((Number) p2).intValue();
        // Drawing is skipped only when the low two bits of changed equal 2 and the composer
        // reports it may skip. Any other combination draws the icon.
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                // The trace key matches the key this lambda is registered with in HomeComposables.
                ComposerKt.traceEventStart(2090093551, changed, -1, "br.com.brasalix.kidsguardian.feature.launcher.ComposableSingletons$HomeScreenKt.lambda-2.<anonymous> (HomeScreen.kt:143)");
            }
            Painter painter = PainterResources_androidKt.painterResource(R.drawable.ic_lock, composer, 0);
            // 0xFFFFFFFF is opaque white in ARGB.
            long white = ColorKt.Color(0xFFFFFFFF);
            Modifier.Companion companion = Modifier.Companion;
            ComposeValues.tintedIcon(painter, "Código dos responsáveis", ComposeValues.sizeOf(companion, 20), white, composer, 3504);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skipping moves the composer past this group, so the icon emitted earlier stays in
            // place.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
