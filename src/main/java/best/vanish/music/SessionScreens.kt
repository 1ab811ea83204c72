package best.vanish.music

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import best.vanish.music.ui.SessionViewModel
import best.vanish.music.ui.navigation.Routes
import kotlinx.coroutines.launch

@Composable
private fun AppLogo() {
    Image(painterResource(R.drawable.ic_launcher_foreground), contentDescription = null, modifier = Modifier.size(96.dp))
    Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
}

/** Waits for the stored token: none leads to sign-in, one to home. */
@Composable
internal fun SplashContent(session: SessionViewModel, nav: NavHostController) {
    val token by session.token.collectAsState()
    LaunchedEffect(token) {
        val stored = token ?: return@LaunchedEffect
        nav.openAlone(if (stored.isBlank()) Routes.Login else Routes.Home)
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        AppLogo()
    }
}

@Composable
internal fun LoginContent(session: SessionViewModel, nav: NavHostController, snackbarHostState: SnackbarHostState) {
    val account by session.account.collectAsState()
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppLogo()
        OutlinedTextField(username, { username = it }, label = { Text("Username") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            password, { password = it }, label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
        )
        Button(
            onClick = {
                focusManager.clearFocus()
                scope.launch {
                    session.login(username.trim(), password).join()
                    val result = session.account.value
                    if (result.data != null) nav.openAlone(Routes.Home)
                    else result.error?.let { snackbarHostState.showSnackbar(it) }
                }
            },
            enabled = !account.loading && username.isNotBlank() && password.isNotEmpty(),
            colors = vanishButtonColors(),
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (account.loading) "Signing in…" else "Sign in") }
    }
}

@Composable
internal fun ProfileScreen(session: SessionViewModel, nav: NavHostController) {
    val account by session.account.collectAsState()
    ReloadOnOpen(Unit, nav, reload = { session.loadAccount() }, state = { session.account.value })
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        ScreenTitle("Account")
        val user = account.data
        if (user == null) StateNotice(account, "Not signed in")
        else {
            Text(user.username, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            user.bio?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        Button(
            onClick = {
                session.logout()
                nav.openAlone(Routes.Login)
            },
            colors = vanishButtonColors(),
        ) { Text("Sign out") }
    }
}
