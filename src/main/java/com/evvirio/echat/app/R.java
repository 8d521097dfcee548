package com.evvirio.echat.app;

public final class R
{
}
