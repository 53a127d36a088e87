package sdk.core.base.config;

/**
 * Stand-in for the SDK's environment: the system property "env.beta" chooses the beta
 * environment, and "env.server" holds the reward server's address (set to this machine by the
 * start command and the tests).
 */
public class EnvConfig
{
    public enum Environment
    {
        BETA, PRODUCTION;

        public boolean isBeta()
        {
            return this == BETA;
        }
    }

    private static final EnvConfig INSTANCE = new EnvConfig();

    public static EnvConfig getInstance()
    {
        return INSTANCE;
    }

    public Environment getEnvironment()
    {
        return Boolean.getBoolean("env.beta") ? Environment.BETA : Environment.PRODUCTION;
    }

    public String getServer()
    {
        return System.getProperty("env.server");
    }
}
