package web.module.core.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import web.module.core.WebActivity;
import web.module.core.model.params.WebParams;

/**
 * Stand-in for the web module's navigator: starts the target page, or the module's own
 * WebActivity when none is set, with the address.
 */
public class ActivityNavigator
{
    public static void start(Context context, WebParams params)
    {
        Class<?> target = params.getTargetClass() != null ? params.getTargetClass() : WebActivity.class;
        Intent intent = new Intent(context, target).putExtra(WebActivity.URL, params.getUrl());
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
