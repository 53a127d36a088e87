/*
 * Sets up the charging manager with the application context, then puts the charging-money page in
 * the content view. On recreation the fragment manager restores the page instead.
 */
package ugly.dog.smartpowerbank;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import power.lib.core.charging.ChargingManager;

import vip.qqf.charging.money.ChargingMoneyFragment;

/**
 * 启动页，展示充电赚钱页面
 */
public class MainActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ChargingManager listens to the battery through the application context.
        ChargingManager.init(getApplicationContext());
        // Adding only on a fresh start keeps a second page from stacking on the restored one.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ChargingMoneyFragment())
                    .commit();
        }
    }
}
