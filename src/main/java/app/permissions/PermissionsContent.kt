/*
 * Renders the permissions card body as a bold title followed by one row per entry in the state's
 * permission map. Each row shows the permission name on the left and a two-valued status label on
 * the right.
 */
package app.permissions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.permission.PermissionStatus

@Composable
internal fun PermissionsContent(uiState: State<StatusUiState>) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("Permissões", fontWeight = FontWeight.SemiBold)
        // Rows follow the map's iteration order; an empty map shows only the title. A divider
        // comes before every row, including the first, which separates it from the title.
        uiState.value.permissions.forEach { (permission, status) ->
            HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
            // SpaceBetween places the name at the left edge and the label at the right edge of the
            // full-width row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(permission.name)
                // Every status other than GRANTED shows "PENDENTE", so the label cannot tell apart
                // the non-granted statuses.
                val label = if (status == PermissionStatus.GRANTED) "OK" else "PENDENTE"
                Text(label, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
