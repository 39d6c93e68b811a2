package com.drameno.spotifywallpaper.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.ui.components.TopBar
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

/**
 * Composable que muestra información sobre la importancia de otorgar el acceso a las notificaciones
 * y el estado actual de dicho permiso.
 *
 * @param mainViewModel ViewModel principal que maneja la lógica de la app.
 * @param close Función para cerrar esta pantalla y regresar a la anterior.
 */
@Composable
fun NotificationAccess(mainViewModel: MainViewModel, close: () -> Unit) {
    // Maneja el botón "atrás" para cerrar esta pantalla
    BackHandler(true, close)

    // Estado que indica si se ha concedido el permiso de notificaciones
    val isGranted = mainViewModel.isGrantedNotificationPermission.value

    // Estructura general de la pantalla con barra superior
    Scaffold(
        topBar = { TopBar(stringResource(id = R.string.guarantee_notification_access), close) },
        content = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // weight(1F) makes this block take all the height the outer Column has left, so
                // the button and bottom spacer stay at the bottom and only this area scrolls.
                Column(
                    modifier = Modifier.padding(horizontal = 24.dp).weight(1F),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Lista scrollable con contenido informativo
                    LazyColumn(modifier = Modifier.fillMaxWidth()) {
                        // All the content sits in one item, so on short screens it scrolls as a
                        // single block instead of being clipped.
                        item {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // On the icon below, clip comes before background so the coloured
                                // square has rounded corners. Padding comes last, so its 12dp
                                // inset leaves a 156dp glyph inside the 180dp square.
                                Spacer(modifier = Modifier.height(40.dp))

                                // Ícono de campana como representación visual
                                Icon(
                                    painterResource(id = R.drawable.ic_outline_notifications_24),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(180.dp)
                                        .clip(RoundedCornerShape(32.dp))
                                        .background(MaterialTheme.colors.secondary)
                                        .padding(12.dp),
                                    tint = MaterialTheme.colors.onPrimary
                                )

                                Spacer(modifier = Modifier.height(40.dp))

                                // Si ya se concedió el acceso, muestra mensaje de confirmación
                                if (isGranted) {
                                    Row(
                                        modifier = Modifier.padding(horizontal = 24.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // The description is null because the text beside it
                                        // already states that access is granted.
                                        Icon(
                                            imageVector = Icons.Default.CheckCircle,
                                            contentDescription = null,
                                            tint = MaterialTheme.colors.secondary
                                        )
                                        Spacer(modifier = Modifier.width(16.dp))
                                        Text(
                                            text = stringResource(id = R.string.access_granted),
                                            color = MaterialTheme.colors.secondary,
                                        )
                                    }
                                }

                                // This gap stays whether or not the confirmation row is shown, so
                                // the explanation never touches the icon's spacer.
                                Spacer(modifier = Modifier.height(16.dp))

                                // Texto explicativo sobre la necesidad de permitir notificaciones
                                Text(
                                    text = stringResource(id = R.string.require_notification),
                                    modifier = Modifier.padding(horizontal = 32.dp),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }

                        item { Column {} }
                    }
                }

                // Botón para abrir la configuración del sistema si aún no se ha concedido el permiso
                if (!isGranted) {
                    // The button shows only when isGranted is false, the opposite of the
                    // confirmation row, so the screen shows either the row or the button, never
                    // both.
                    OutlinedButton(
                        onClick = { mainViewModel.openNotificationSettings() },
                        shape = RoundedCornerShape(16.dp)
                    ) {
                        Text(
                            text = stringResource(id = R.string.open_notification_settings),
                            color = MaterialTheme.colors.secondary
                        )
                    }
                }

                // This spacer stays even when the button is hidden, keeping a 24dp margin at the
                // bottom of the screen.
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    )
}
