package config;

public abstract class AppConfig {
    /**
     * Only version gets a value ("0"). The other fields start null or false.
     */
    public static final ConfigState defaultConfig = new ConfigState();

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
