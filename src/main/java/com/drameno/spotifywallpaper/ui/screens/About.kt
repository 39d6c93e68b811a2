package com.drameno.spotifywallpaper.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.drameno.spotifywallpaper.BuildConfig
import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.ui.components.TopBar
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

/**
 * About screen (code 4): app icon, name, version, developer and the support e-mail button.
 *
 * @param mainViewModel ViewModel principal que maneja la lógica de la app.
 * @param close Función para cerrar esta pantalla y regresar a la anterior.
 */
@Composable
fun About(mainViewModel: MainViewModel, close: () -> Unit) {
    // Maneja el botón "atrás" para cerrar esta pantalla
    BackHandler(true, close)

    Scaffold(
        topBar = { TopBar(stringResource(id = R.string.about), close) },
        content = {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                item {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Spacer(modifier = Modifier.height(40.dp))

                        Image(
                            painter = painterResource(id = R.drawable.app_icon),
                            contentDescription = null,
                            modifier = Modifier
                                .size(120.dp)
                                .clip(RoundedCornerShape(32.dp))
                        )

                        Spacer(modifier = Modifier.height(24.dp))

                        Text(
                            text = stringResource(id = R.string.app_name),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.h6,
                            textAlign = TextAlign.Center
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        Text(
                            text = "${stringResource(id = R.string.app_version)} ${BuildConfig.VERSION_NAME}",
                            textAlign = TextAlign.Center
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        Text(
                            text = stringResource(id = R.string.developer),
                            textAlign = TextAlign.Center
                        )

                        Spacer(modifier = Modifier.height(40.dp))

                        OutlinedButton(
                            onClick = { mainViewModel.sendSupportEmail() },
                            shape = RoundedCornerShape(16.dp)
                        ) {
                            Text(text = stringResource(id = R.string.support), color = MaterialTheme.colors.secondary)
                        }

                        Spacer(modifier = Modifier.height(8.dp))

                        Text(
                            text = stringResource(id = R.string.support_email),
                            color = MaterialTheme.colors.secondary,
                            textAlign = TextAlign.Center
                        )

                        Spacer(modifier = Modifier.height(24.dp))
                    }
                }
            }
        }
    )
}
