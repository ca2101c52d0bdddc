/*
 * Gson-serialised record of one stat event. The constructor stamps the type label and time, then
 * copies the app name, channel and version from StatConfig; act, wds and tab1 to tab5 are left
 * null for the caller to fill.
 */
package com.mellador.stat.core.data.bean;

import com.mellador.stat.core.StatAgent;
import com.mellador.stat.core.data.StatConfig;

/**
 * 一条统计事件，经 Gson 存入 T_Event 并上报。StatAgent 按字段名写入 tab1 至 tab5。
 */
public class Event {
    /** T_Event 的 _id，EventReader 读出时填入 */
    public int id;
    public String type;
    public long time;
    public String appName;
    public String channel;
    public String version;
    public String act;
    public String wds;
    public String tab1;
    public String tab2;
    public String tab3;
    public String tab4;
    public String tab5;

    /**
     * StatConfig must already hold its values when an event is built, because they are copied in
     * here and do not follow later changes.
     */
    public Event(StatAgent.EventType type, long seconds) {
        this.type = type.getLabel();
        this.time = seconds;
        this.appName = StatConfig.getInstance().getAppName();
        this.channel = StatConfig.getInstance().getChannel();
        this.version = StatConfig.getInstance().getVersionName();
    }
}
