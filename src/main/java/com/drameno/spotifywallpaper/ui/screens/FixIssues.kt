package com.drameno.spotifywallpaper.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.ui.components.TopBar
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

/**
 * Fix-issues screen (code 8): the steps that keep the service alive on brands that kill
 * background apps (auto-start, silent notifications, dontkillmyapp, videos).
 *
 * @param mainViewModel ViewModel principal que maneja la lógica de la app.
 * @param close Función para cerrar esta pantalla y regresar a la anterior.
 */
@Composable
fun FixIssues(mainViewModel: MainViewModel, close: () -> Unit) {
    // Maneja el botón "atrás" para cerrar esta pantalla
    BackHandler(true, close)

    val open = stringResource(id = R.string.open)

    Scaffold(
        topBar = { TopBar(stringResource(id = R.string.fix_issues), close) },
        content = {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                item {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Spacer(modifier = Modifier.height(24.dp))
                        Text(text = stringResource(id = R.string.some_brands_like))
                    }
                }

                // Auto-start
                item {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Spacer(modifier = Modifier.height(24.dp))
                        Text(text = stringResource(id = R.string.enable_auto_start))
                        Spacer(modifier = Modifier.height(16.dp))
                        FixIssuesImage(R.drawable.enable_autostart_default)
                        Spacer(modifier = Modifier.height(16.dp))
                        FixIssuesButton(stringResource(id = R.string.open_settings)) { mainViewModel.openAppInfo() }
                    }
                }

                // Silent notifications
                item {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Spacer(modifier = Modifier.height(24.dp))
                        Text(text = stringResource(id = R.string.make_sure_silent_notification))
                        Spacer(modifier = Modifier.height(16.dp))
                        FixIssuesImage(R.drawable.enable_silent_for_all)
                    }
                }

                // dontkillmyapp
                item {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Spacer(modifier = Modifier.height(24.dp))
                        Text(text = stringResource(id = R.string.fore_more_open_dont_kill))
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = stringResource(id = R.string.dont_kill_url),
                            color = MaterialTheme.colors.secondary
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        FixIssuesButton(stringResource(id = R.string.copy)) { mainViewModel.copyDontKillAppUrl() }
                    }
                }

                // Videos
                item {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Spacer(modifier = Modifier.height(24.dp))
                        Text(text = stringResource(id = R.string.video_enable))
                        Spacer(modifier = Modifier.height(8.dp))
                        Row(horizontalArrangement = Arrangement.Center) {
                            FixIssuesButton("$open 1") { mainViewModel.openUrl(R.string.url_video_1) }
                            Spacer(modifier = Modifier.width(16.dp))
                            FixIssuesButton("$open 2") { mainViewModel.openUrl(R.string.url_video_2) }
                        }
                        Spacer(modifier = Modifier.height(24.dp))
                    }
                }
            }
        }
    )
}

@Composable
private fun FixIssuesImage(id: Int) {
    Image(
        painter = painterResource(id = id),
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp)),
        contentScale = ContentScale.FillWidth
    )
}

@Composable
private fun FixIssuesButton(text: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, shape = RoundedCornerShape(16.dp)) {
        Text(text = text, color = MaterialTheme.colors.secondary)
    }
}
