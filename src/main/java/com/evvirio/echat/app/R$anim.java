package com.evvirio.echat.app;

/**
 * Each constant is a resource ID, not an animation. Load it through the Android resources API.
 */
public final class R$anim
{
    public static final int anim_play_other_voice = 2130968576;
    public static final int anim_play_self_voice = 2130968577;
    public static final int anim_recording_voice = 2130968578;
}
