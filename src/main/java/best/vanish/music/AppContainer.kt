package best.vanish.music

import android.content.Context
import best.vanish.music.data.local.TokenStore
import best.vanish.music.data.remote.AuthInterceptor
import best.vanish.music.data.remote.VanishApi
import best.vanish.music.data.repository.AuthRepository
import best.vanish.music.data.repository.MusicRepository
import best.vanish.music.data.repository.PlaylistRepository
import best.vanish.music.data.repository.UpdateRepository
import best.vanish.music.player.PlayerController
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** Builds the app's single network stack, repositories and player. */
class AppContainer(context: Context) {
    private val tokenStore = TokenStore(context)

    /** The server address: one setting, this machine's stub server unless set otherwise. */
    private val serverUrl = context.getSharedPreferences(TokenStore.PREFS, Context.MODE_PRIVATE)
        .getString(KEY_SERVER_URL, DEFAULT_SERVER_URL) ?: DEFAULT_SERVER_URL

    private val api: VanishApi = Retrofit.Builder()
        .baseUrl(serverUrl)
        .client(OkHttpClient.Builder().addInterceptor(AuthInterceptor(tokenStore)).build())
        .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
        .build()
        .create(VanishApi::class.java)

    val authRepository = AuthRepository(api, tokenStore)
    val musicRepository = MusicRepository(api)
    val playlistRepository = PlaylistRepository(api)
    val updateRepository = UpdateRepository(api)
    val playerController = PlayerController()

    companion object {
        const val KEY_SERVER_URL = "server_url"
        const val DEFAULT_SERVER_URL = "http://127.0.0.1:8080/"
    }
}
