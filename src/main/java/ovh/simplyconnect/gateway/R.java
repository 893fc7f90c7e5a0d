package ovh.simplyconnect.gateway;

/**
 * Gateway app resources.
 */
public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_gateway_brand_mark = 2131165299;

    public static int ic_gateway_notification = 2131165300;

    public static int ic_launcher_background = 2131165301;

    public static int ic_launcher_foreground = 2131165302;

    public static int ic_launcher_monochrome = 2131165303;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;

    public static int ic_launcher_round = 2131492865;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131558430;

    public static int gateway_channel_name = 2131558467;

    public static int gateway_running_description = 2131558468;

    public static int gateway_running_title = 2131558469;

    public static int stop_gateway = 2131558559;

    private string() {}
  }

  public static final class style {
    public static int Theme_SimplyConnectGateway = 2131624206;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131755009;

    public static int data_extraction_rules = 2131755010;

    public static int mms_file_paths = 2131755012;

    private xml() {}
  }
}
