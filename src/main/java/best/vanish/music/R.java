package best.vanish.music;

/** @noinspection all*/
public final class R {
  private R() {}

  public static final class drawable {
    /** @noinspection all*/
    public static int ic_launcher_foreground = 0x7f050058;

    private drawable() {}
  }

  public static final class string {
    /** @noinspection all*/
    public static int app_name = 0x7f0b0001;

    private string() {}
  }

  public static final class style {
    /** @noinspection all*/
    public static int Theme_VanishMusic = 0x7f0c002f;

    private style() {}
  }

  public static final class xml {
    /** @noinspection all*/
    public static int file_paths = 0x7f0e0000;

    private xml() {}
  }
}
