/*
 * Shows three on/off settings for push message alerts: receive notifications, sound and vibration.
 * Each is backed by a boolean in GlobalSettings that defaults to true when unset. Each tap flips
 * the stored value, and refreshSwitchViews then redraws every switch from storage, so the views
 * hold no state of their own. The notification switch also drives the other two. Turning it off
 * stores both as off, turning it on stores both as on, and the sound and vibration rows accept
 * taps only while notifications are on.
 */
package com.evvirio.echat.app.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.GlobalSettings;
import com.evvirio.echat.app.activity.BaseActivity;

public class PushMsgNotifySettingActivity extends BaseActivity {
    private RelativeLayout mLayoutSwitchPlayAudio = null;
    private RelativeLayout mLayoutSwitchReceivePushMsg = null;
    private RelativeLayout mLayoutSwitchShake = null;

    /**
     * The switch states set here are placeholders that refreshSwitchViews replaces with stored
     * values at the end. All rows share one item layout, so titles and switch images are looked up
     * inside each row rather than in the activity.
     */
    private void initView() {
        this.mLayoutSwitchReceivePushMsg = (RelativeLayout) findViewById(R.id.layout_receive_push_msg);
        switchBtn(this.mLayoutSwitchReceivePushMsg, true);
        ((TextView) this.mLayoutSwitchReceivePushMsg.findViewById(R.id.tv_config_item_title)).setText("接收新消息通知");
        this.mLayoutSwitchReceivePushMsg.setOnClickListener(this);
        this.mLayoutSwitchPlayAudio = (RelativeLayout) findViewById(R.id.layout_play_audio);
        switchBtn(this.mLayoutSwitchPlayAudio, false);
        ((TextView) this.mLayoutSwitchPlayAudio.findViewById(R.id.tv_config_item_title)).setText("声音");
        this.mLayoutSwitchShake = (RelativeLayout) findViewById(R.id.layout_shake);
        switchBtn(this.mLayoutSwitchShake, false);
        ((TextView) this.mLayoutSwitchShake.findViewById(R.id.tv_config_item_title)).setText("震动");
        refreshSwitchViews();
    }

    /**
     * Example: with notifications stored as false, the sound and vibration rows get no click
     * listener. Both also show off, because the tap that turned notifications off stored them as
     * false.
     */
    private void refreshSwitchViews() {
        boolean ckAllowNotify = GlobalSettings.getBoolean(this, "push_msg_remind_notification", true);
        switchBtn(this.mLayoutSwitchReceivePushMsg, ckAllowNotify);
        if (ckAllowNotify) {
            this.mLayoutSwitchPlayAudio.setOnClickListener(this);
            this.mLayoutSwitchShake.setOnClickListener(this);
        } else {
            this.mLayoutSwitchPlayAudio.setOnClickListener(null);
            this.mLayoutSwitchShake.setOnClickListener(null);
        }
        boolean ckAllowVoice = GlobalSettings.getBoolean(this, "push_msg_remind_voice", true);
        switchBtn(this.mLayoutSwitchPlayAudio, ckAllowVoice);
        boolean ckAllowShake = GlobalSettings.getBoolean(this, "push_msg_remind_shake", true);
        switchBtn(this.mLayoutSwitchShake, ckAllowShake);
    }

    private void switchBtn(RelativeLayout switchLayout, boolean on) {
        ImageView iv_switch_on = (ImageView) switchLayout.findViewById(R.id.iv_switch_on);
        ImageView iv_switch_off = (ImageView) switchLayout.findViewById(R.id.iv_switch_off);
        if (on) {
            // Exactly one of the two images shows at a time.
            iv_switch_on.setVisibility(View.VISIBLE);
            iv_switch_off.setVisibility(View.GONE);
            return;
        }
        iv_switch_on.setVisibility(View.GONE);
        iv_switch_off.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each case reads the current value with the same default as refreshSwitchViews. A
        // never-set key therefore counts as on, and the first tap turns it off.
        boolean ckAllowShake = true;
        boolean ckAllow = true;
        switch (v.getId()) {
            case R.id.layout_play_audio:
                if (GlobalSettings.getBoolean(this, "push_msg_remind_voice", true)) {
                    ckAllow = false;
                }
                GlobalSettings.setBoolean(this, "push_msg_remind_voice", ckAllow);
                refreshSwitchViews();
                return;
            case R.id.layout_receive_push_msg:
                ckAllow = GlobalSettings.getBoolean(this, "push_msg_remind_notification", true);
                GlobalSettings.setBoolean(this, "push_msg_remind_notification", !ckAllow);
                // ckAllow holds the value from before the tap. If it was true, notifications were
                // just turned off, so sound and vibration are stored off too. If it was false,
                // notifications were just turned on, so both are reset to on and their earlier
                // choices are discarded.
                if (ckAllow) {
                    GlobalSettings.setBoolean(this, "push_msg_remind_voice", false);
                    GlobalSettings.setBoolean(this, "push_msg_remind_shake", false);
                } else {
                    GlobalSettings.setBoolean(this, "push_msg_remind_voice", true);
                    GlobalSettings.setBoolean(this, "push_msg_remind_shake", true);
                }
                refreshSwitchViews();
                return;
            case R.id.layout_shake:
                if (GlobalSettings.getBoolean(this, "push_msg_remind_shake", true)) {
                    ckAllowShake = false;
                }
                GlobalSettings.setBoolean(this, "push_msg_remind_shake", ckAllowShake);
                refreshSwitchViews();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_push_msg_remind_index);
        initTopbarBackAndTitle("消息提醒设置");
        initView();
    }
}
