/*
 * Shows the tool entries as a grid of labelled icons and opens the matching screen when one is
 * tapped. The list in tools is shared by the adapter, the click handler, the cache methods and the
 * network callback. On each resume, init first fills an empty list from a per-account cache file,
 * then asks ToolsListApi for a fresh list. On success it replaces the list, saves it to the cache
 * and resets the adapter. A kind-10 item starts the QR scanner for a result, and onActivityResult
 * forwards the scanned text to ScanQrCodeResultActivity.
 */
package com.evvirio.echat.app.activity.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.util.common.CacheFileNames;
import com.evvirio.echat.app.util.common.DefaultImageOptions;
import com.evvirio.echat.app.util.common.EmptyImageLoadingListener;
import com.evvirio.echat.app.api.misc.ToolsListApi;
import com.evvirio.echat.app.api.misc.ToolsListListener;
import com.evvirio.echat.app.model.Contact;
import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.util.cache.ObjectCacheUtils;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.activity.BaseFragment;
import com.evvirio.echat.app.activity.CommonLoginWebviewActivity;
import com.evvirio.echat.app.activity.clsgourp.ClassGroupActivity;
import com.google.zxing.client.android.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具列表界面
 */
public final class ToolFragment extends BaseFragment implements AdapterView.OnItemClickListener {

  private static final String TAG = ToolFragment.class.getSimpleName();

  private View contentView = null;
  GridView gridView = null;
  /**
   * Tool entries shown in the grid; the adapter, the click handler, the cache and the network
   * callback all read or replace this one list, which starts empty so the cache can fill it on the
   * first resume.
   */
  ArrayList<Contact> tools = new ArrayList<Contact>(0);

  ImageLoadingListener animateFirstListener = new EmptyImageLoadingListener();
  ImageLoader imageLoader = null;

  /**
   * Builds each grid cell from tools: a Contact's phone field is the label, its name field is the
   * icon URL, and getItemId returns its rank.
   */
  BaseAdapter mListAdapter = new BaseAdapter() {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      // A recycled cell is reused as it is; only a missing cell is inflated.
      if (convertView == null) {
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adt_tool_item, null);
      }

      Contact item = tools.get(position);

      if (item != null) {
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getPhone());
        ImageView iconView = ((ImageView) convertView.findViewById(R.id.iv_avatar));

        String iconUrl = item.getName();

        // The icon is only requested for a non-empty URL; otherwise the cell shows the default
        // icon and no image load is started for it.
        if (StringUtils.isNotEmpty(iconUrl)) {
          imageLoader.displayImage(iconUrl, iconView, DefaultImageOptions.displayOptions, animateFirstListener);
        } else {
          // Cancelling first stops a load started for an earlier item in a recycled cell from
          // later replacing the default icon.
          imageLoader.cancelDisplayTask(iconView);
          iconView.setImageResource(R.drawable.default_head);
        }

      }
      return convertView;
    }

    @Override
    public long getItemId(int position) {
      return tools.get(position).getRank();
    }

    @Override
    public Object getItem(int position) {
      return tools.get(position);
    }

    @Override
    public int getCount() {
      return tools.size();
    }
  };

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any RESULT_OK is passed to the scan handler without checking requestCode; other result codes
    // do nothing.
    switch (resultCode) {
      case Activity.RESULT_OK:
        handleScanQrcodeResult(data);
        break;
    }
  }

  private void handleScanQrcodeResult(Intent data) {

    // A null Intent starts nothing; otherwise the SCAN_RESULT text is passed on under the key
    // scanResult.
    if (data != null) {
      String resultString = data.getStringExtra("SCAN_RESULT");

      Intent intent = new Intent(getActivity(), ScanQrCodeResultActivity.class);
      intent.putExtra("scanResult", resultString);
      startActivity(intent);
    }

  }


  @Override
  public void onAttach(Activity activity) {
    Log.d(TAG, "onAttach start ...");
    super.onAttach(activity);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    Log.d(TAG, "onCreateView start ...");
    contentView = inflater.inflate(R.layout.frg_tool, null);
    gridView = (GridView) contentView.findViewById(R.id.gridview_tools);

    // getView needs imageLoader, but cells are only built when the grid is laid out after this
    // method returns, and by then it is set.
    gridView.setAdapter(mListAdapter);

    imageLoader = ImageLoader.getInstance();
    imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

    gridView.setOnItemClickListener(this);

    return contentView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    Contact item = tools.get(position);

    if (item != null) {
      // Kind picks the target: 10 opens the scanner for a result under request code 1009, 11 opens
      // DynamicPwdActivity, 0 opens ClassGroupActivity with the rank as class id, and any other
      // kind opens the web view on the remark field's URL with needTicket set to 1.
      switch (item.getKind()) {
        default: {
          Intent intent = new Intent(getActivity(), CommonLoginWebviewActivity.class);
          Bundle bundle = new Bundle();
          bundle.putString("title", item.getPhone());
          bundle.putString("url", item.getRemark());
          bundle.putInt("needTicket", 1);
          intent.putExtras(bundle);

          startActivity(intent);
        }
        break;
        case 10: {
          Intent intent = new Intent();
          intent.setAction("com.evvirio.echat.app.SCAN");
          intent.setClass(getActivity(), CaptureActivity.class);
          intent.putExtra("title", item.getPhone());
          startActivityForResult(intent, 1009);
        }
        break;
        case 11: {
          Intent intent = new Intent(getActivity(), DynamicPwdActivity.class);
          intent.putExtra("title", item.getPhone());
          startActivity(intent);
        }
        break;
        case 0: {
          Intent intent = new Intent(getActivity(), ClassGroupActivity.class);
          intent.putExtra("clsId", item.getRank());
          intent.putExtra("clsName", item.getPhone());
          startActivity(intent);
        }
        break;
      }
    }

  }

  @Override
  public void onResume() {
    Log.d(TAG, "onResume start ...");
    super.onResume();

    // Runs on every resume, so the list is requested from the server each time the fragment comes
    // back to the front.
    init();
  }


  @Override
  public void onSaveInstanceState(Bundle outState) {
    Log.d(TAG, "onSaveInstanceState start ...");
    super.onSaveInstanceState(outState);
  }

  /**
   * 从本地缓存恢复之前加载的工具列表
   */
  private void loadToolsListFromCache() {
    // The cache is read only while the list is empty, so it never overwrites a list that is
    // already filled; a read error is ignored and leaves the list empty.
    if (tools.isEmpty()) {
      // The file name depends on the logged-in id, so each account keeps its own saved list.
      String toolsFile = CacheFileNames.toolsListFile(Account.getLoginedTargetId(getActivity()));
      try {
        @SuppressWarnings("unchecked")
        List<Contact> tmpTools = (List<Contact>) ObjectCacheUtils.readObject(getActivity(), toolsFile);
        if (tmpTools != null) {
          tools.clear();
          if (tmpTools != null) {
            tools.addAll(tmpTools);
          }
        }
      }
      catch (Exception e) {
      }

    }
  }


  /**
   * 保存工具列表到本地缓存
   */
  final void saveToolsList2Cache() {
    String toolsFile = CacheFileNames.toolsListFile(Account.getLoginedTargetId(getActivity()));
    ObjectCacheUtils.saveObject(getActivity(), tools, toolsFile);
  }

  /**
   * 初始化
   */
  public void init() {

    loadToolsListFromCache();

    new ToolsListApi(getActivity()).getToolsList(new ToolsListListener() {

      @Override
      public void handleToolsListResult(int resultCode, String resultMessage, List<Contact> items) {

        // Only resultCode 0 changes the list; when it succeeds with null items, the list is
        // emptied and the cache is left as it was.
        if (resultCode == 0) {

          tools.clear();

          if (items != null) {
            tools.addAll(items);

            saveToolsList2Cache();
          }

          // Setting the adapter again makes the grid rebuild its cells from the new list contents.
          gridView.setAdapter(mListAdapter);
        }

      }
    });
  }


}
