package vip.qqf.charging.web;

import web.module.core.WebActivity;

/**
 * 抽碎片页面，由网页模块的页面展示
 */
public class ChargingWebActivity extends WebActivity
{
}
