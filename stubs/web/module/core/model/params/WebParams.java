package web.module.core.model.params;

/**
 * Stand-in for the web module's page parameters: the address and the page class that shows it.
 */
public class WebParams
{
    private String url;
    private Class<?> targetClass;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public Class<?> getTargetClass()
    {
        return targetClass;
    }

    public void setTargetClass(Class<?> targetClass)
    {
        this.targetClass = targetClass;
    }
}
