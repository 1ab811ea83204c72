package best.vanish.music

import android.app.Application

class VanishApp : Application() {
    /** Built on first use, so the server setting is read when the first screen needs it. */
    val container: AppContainer by lazy { AppContainer(this) }
}
