package vip.qqf.common;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Analytics stand-in: send() logs the event with its parameters under the tag "QfqStatistics".
 */
public class QfqStatistics
{
    private final String event;
    private final Map<String, Object> params = new LinkedHashMap<>();

    private QfqStatistics(String event)
    {
        this.event = event;
    }

    public static QfqStatistics create(String event)
    {
        return new QfqStatistics(event);
    }

    public QfqStatistics params(String key, Object value)
    {
        params.put(key, value);
        return this;
    }

    public void send()
    {
        Log.i("QfqStatistics", event + " " + params);
    }
}
