/*
 * Shows a pull-to-refresh feed of articles fetched page by page, and checks once at creation
 * whether a newer app version is available. onCreate wires the adapter and listeners in
 * setPullList, then calls checkUpdate. The shown reloads (onRefresh, onResume and the adapter's
 * callback) reset page to 1, clear the shared list and call getArtcleList, while onMore only bumps
 * page, so each successful response is appended to list before the adapter is told to redraw. A
 * version reply flagged for update opens a dialog whose confirm button hands the download path to
 * UpdateService.
 */
package com.dravevel.android.partbuilding;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevel.android.partbuilding.adapter.ListAdapter;
import com.dravevel.android.partbuilding.base.BaseActivity;
import com.dravevel.android.partbuilding.bean.ArtcleBean;
import com.dravevel.android.partbuilding.bean.ArtcleEntity;
import com.dravevel.android.partbuilding.common.Common;
import com.dravevel.android.partbuilding.common.JsonUtils;
import com.dravevel.android.partbuilding.common.Utils;
import com.dravevel.android.partbuilding.http.RequestData;
import com.dravevel.android.partbuilding.service.UpdateService;
import com.dravevel.android.partbuilding.ui.ArtcleInfoActivity;
import com.dravevel.android.partbuilding.ui.SayActivity;
import com.dravevel.android.partbuilding.view.list.PullDownView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements View.OnClickListener, PullDownView.OnPullDownListener {

    @ViewInject(R.id.pull_list)
    private PullDownView pullList;
    @ViewInject(R.id.btn_say)
    private Button btnSay;

    private ListView listView;
    private ListAdapter adapter;
    /**
     * Backing list shared with ListAdapter; it is cleared before page 1 loads and appended to for
     * later pages, so the adapter must be notified after each change.
     */
    private List<ArtcleBean> list = new ArrayList<>();
    /**
     * page is 1-based and rows is the page size; rows also decides whether the footer shows, since
     * a page shorter than rows means no further page.
     */
    private int page=1;
    private int rows=10;

    /**
     * Installed version name sent to the version check; it stays empty if the package lookup
     * fails.
     */
    String localVersion = "";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPullList();
        checkUpdate();
    }
    /**
     * Requests one page of articles and, on success, appends its rows; the pull view's refresh
     * indicator is ended on both success and error.
     */
    private void getArtcleList(int page, int row, String tags) {
        RequestData.getArticleList(page, row, tags, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("ArtcleList", s);
                pullList.RefreshComplete();
                ArtcleEntity entity = JsonUtils.jsonParse2Enity(s,
                        ArtcleEntity.class);
                if (entity.getState().equals("success")) {
                    // Example: with rows 10, a reply of 7 rows hides the footer, while exactly 10
                    // rows keeps it showing so onMore can ask for page 2.
                    if(entity.getRows().size()<rows)pullList.setHideFooter();
                    else pullList.setShowFooter();
                    // Appends rather than replaces, so a caller wanting a fresh list must clear
                    // list first, as onRefresh and onResume do.
                    list.addAll(entity.getRows());
                    adapter.notifyDataSetChanged();
                    pullList.notifyDidMore();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Common.showToast("网络异常，请稍后再试");
                pullList.RefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    public void initData(){
        for (int i = 0; i <10 ; i++) {
            HashMap<String ,String> map=new HashMap<>();
            map.put("user","好看"+i);
            map.put("time","2017-05-05 15:25:25");
            map.put("content","尽快尽快尽快看接口就看见看见红色警戒看尽快尽快尽快吉林省杰克逊数据库就看见看见接口就是客服就开始九分裤接口尽快尽快尽快就看见看见");
            map.put("img","null");
            map.put("comment","151");
            map.put("praise","12");
            map.put("share","52");
        }
        adapter.notifyDataSetChanged();
    }
    public void setPullList(){
        // The adapter callback reloads from page 1 in the same way as onRefresh, starting the
        // refresh animation first.
        adapter=new ListAdapter(this, list, new ListAdapter.onCallBack() {
            @Override
            public void onClick() {
                pullList.autoRefresh();
                page=1;
                list.clear();
                getArtcleList(page,rows,"");
            }
        });
        btnSay.setOnClickListener(this);
        listView=pullList.getListView();
        pullList.setOnPullDownListener(this);
        // The footer stays hidden until the first response shows a full page.
        pullList.setHideFooter();
        listView.setAdapter(adapter);
        pullList.autoRefresh();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("i",""+position);
                // List positions are offset by two from list indexes, so position 2 opens
                // list.get(0); positions 1 and list.size()+2 are not articles and open nothing.
                if(position!=1&&position!=list.size()+2) {
                    Intent intent = new Intent(MainActivity.this, ArtcleInfoActivity.class);
                    // ArtcleInfoActivity receives the article id as the "id" extra.
                    intent.putExtra("id",list.get(position-2).getId());
                    Bundle bundle=new Bundle();
                    bundle.putString("id" ,list.get(position-2).getId());
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        Utils.goToOtherClass(MainActivity.this, SayActivity.class
        );
    }

    @Override
    public void onRefresh() {
        page=1;
        list.clear();
        getArtcleList(page,rows,"");
    }

    /**
     * Loads the next page without clearing, so its rows land after those already shown.
     */
    @Override
    public void onMore() {
        page+=1;
        getArtcleList(page,rows,"");
    }


    /**
     * Stops any video playing in the list when the screen leaves the foreground; onDestroy repeats
     * this.
     */
    @Override
    protected void onPause() {
        super.onPause();

        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCVideoPlayer.releaseAllVideos();
    }
    /**
     * Reloads the first page each time the activity returns to the foreground, including right
     * after onCreate, so list is cleared first to avoid duplicate rows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pullList.autoRefresh();
        page=1;
        list.clear();
        getArtcleList(page,rows,"");
    }
    // 判断版本更新
    public void checkUpdate(){
        // Reads the installed version name, then asks the server whether an update exists; the
        // dialog is shown only for a JSON reply whose IsUpdate is "1".
        try {
            PackageInfo packageInfo =  getApplicationContext().getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        RequestData.checkVersion( localVersion, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // The exact replies "3", "2" and "0" are not treated as JSON and are ignored;
                // anything else is parsed, and a parse failure is only logged.
                if(result!=null && !result.equals("3") && !result.equals("2") &&
                        !result.equals("0")){
                    JSONObject jnewdata = null;
                    try {
                        jnewdata = new JSONObject(result);
                        if(jnewdata.get("IsUpdate").toString().equals("1")){
                            // AppUpdateInfo becomes the HTML body of the dialog and DownPath,
                            // trimmed, the download URL.
                            alertUserDown2(""+jnewdata.get("AppUpdateInfo"),jnewdata.get("DownPath").toString().trim());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Builds a custom update dialog: text is rendered as HTML in a WebView and url is kept for the
     * confirm button.
     */
    public void alertUserDown2(final String  text, final String  url){
        final AlertDialog.Builder dialogupdata=new AlertDialog.Builder(this);
        // The dialog is created before its view is inflated so both button listeners can close
        // this same instance; the view is attached just before show.
        final AlertDialog alertupdata=dialogupdata.create();
        View view = LayoutInflater.from(this).inflate( R.layout.z_system_of_dialog_page, null);
        TextView tvtitile=view.findViewById(R.id.z_system_dialog_tv_dialog_title);
        TextView tvdescription=view.findViewById(R.id.z_genxing_dialog_line2);
        tvtitile.setText("系统更新");
        final WebView wvDescription=view.findViewById(R.id.z_system_dialog_tv_dialog_description);
        wvDescription.loadDataWithBaseURL(null, text, "text/html",  "utf-8", null);
        wvDescription.getSettings().setJavaScriptEnabled(true);

        Button btnCancel=view.findViewById(R.id.z_system_dialog_btn_dialog_cancel);
        Button btnSure=view.findViewById(R.id.z_system_dialog_btn_dialog_sure);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertupdata.dismiss();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloading is delegated to UpdateService, with the app name and url passed as
                // extras.
                Intent updateIntent = new Intent(MainActivity.this,UpdateService.class);  //启动服务更新UpdateService
                updateIntent.putExtra("app_name", MainActivity.this.getResources().getString(R.string.app_name));
                updateIntent.putExtra("updatepath", url);
                startService(updateIntent);
                alertupdata.dismiss();
            }
        });
        alertupdata.setView(view);
        alertupdata.show();

    }
}
