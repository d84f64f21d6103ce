package config;

public abstract class AppConfig {
    /**
     * Only version gets a value ("0"). The other fields start null or false.
     */
    public static final ConfigState defaultConfig = new ConfigState();

    /**
     * Unit id the letter screen's recordings are scored under; letters belong to no textbook unit,
     * so it is "0", the id pattern scoring uses as well.
     */
    public static final String letterUnitId = "0";

    static {
        defaultConfig.appId = null;
        defaultConfig.appKey = null;
        defaultConfig.appSecret = null;
        defaultConfig.sign = null;
        defaultConfig.version = "0";
        defaultConfig.channel = null;
        defaultConfig.url = null;
        defaultConfig.debug = false;
    }
}
