package com.evvirio.echat.app.activity;

import android.support.v4.app.Fragment;

/**
 * 首页各个页签的基类
 */
public abstract class BaseFragment extends Fragment {

}
