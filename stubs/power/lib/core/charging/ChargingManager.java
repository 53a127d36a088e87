package power.lib.core.charging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the power library's charging manager: battery level and charging state from the
 * system's battery broadcast, a 5-minute virtual charge, and the signed-in user's token (a sign-in
 * stand-in that keeps one token for this install).
 */
public class ChargingManager
{
    public interface Listener
    {
        void onBatteryLevelChanged(int batteryLevel);

        void onChargingStateChanged(boolean isCharging);

        void onChargingModeChanged(int chargingMode);
    }

    private static final long VIRTUAL_CHARGE_MS = 5 * 60 * 1000;

    private static ChargingManager instance;

    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private int batteryLevel;
    private int plugged;
    private long virtualChargeEnd;

    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            readBattery(intent);
            for (Listener listener : new ArrayList<>(listeners))
            {
                report(listener);
            }
        }
    };

    private ChargingManager(Context context)
    {
        this.context = context;
    }

    /**
     * One manager for each application, made when the app starts.
     */
    public static void init(Context context)
    {
        if (instance == null || instance.context != context.getApplicationContext())
        {
            instance = new ChargingManager(context.getApplicationContext());
        }
    }

    public static ChargingManager getInstance()
    {
        return instance;
    }

    /**
     * The first listener registers the battery receiver; every new listener hears the current
     * state at once.
     */
    public void addListener(Listener listener)
    {
        if (listeners.isEmpty())
        {
            readBattery(context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
        }
        listeners.add(listener);
        report(listener);
    }

    public void removeListener(Listener listener)
    {
        if (listeners.remove(listener) && listeners.isEmpty())
        {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * What the charging page shows: whether it is charging and whether the page is on.
     */
    public void setCharging(boolean isCharging, boolean isShowing)
    {
        Log.i("ChargingManager", "page charging=" + isCharging + " showing=" + isShowing);
    }

    public String getToken()
    {
        SharedPreferences preferences = context.getSharedPreferences("charging_manager", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null)
        {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }

    /**
     * Counts as charging for five minutes, then the real state is reported again.
     */
    public void claimVirtualCharge()
    {
        virtualChargeEnd = SystemClock.elapsedRealtime() + VIRTUAL_CHARGE_MS;
        receiver.onReceive(context, null);
        handler.postDelayed(() -> receiver.onReceive(context, null), VIRTUAL_CHARGE_MS);
    }

    private void readBattery(Intent intent)
    {
        if (intent != null)
        {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        }
    }

    private void report(Listener listener)
    {
        listener.onBatteryLevelChanged(batteryLevel);
        listener.onChargingStateChanged(plugged != 0 || SystemClock.elapsedRealtime() < virtualChargeEnd);
        listener.onChargingModeChanged(plugged);
    }
}
