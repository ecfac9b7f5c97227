/*
 * Shows the orders taken during the current shift, lets the user open or print each one, and
 * handles shift change and logout from a side drawer. onCreate calls initUI, initData and
 * initEvent in that order, because initEvent attaches a click listener to mAdapter, which initData
 * creates. getOrderList pulls pages from the "selectorders" endpoint and uses the shared page
 * field to track which page comes next. selectMoney fills the drawer's shift totals whenever the
 * drawer opens or a newtotal broadcast arrives. Logout posts to the server first and only clears
 * local state once the reply allows it.
 */
package com.ixberen.sunmipos.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ixberen.sunmipos.R;
import com.ixberen.sunmipos.adapter.OrderListAdapter;
import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.base.BaseActivity;
import com.ixberen.sunmipos.bean.OrderEntity;
import com.ixberen.sunmipos.bean.ShiftEntity;
import com.ixberen.sunmipos.bean.UserBean;
import com.ixberen.sunmipos.enums.LoadType;
import com.ixberen.sunmipos.interfaces.ItemOnClick;
import com.ixberen.sunmipos.net.HttpUtils;
import com.ixberen.sunmipos.net.parameter.HttpCallBack;
import com.ixberen.sunmipos.net.parameter.ParametersPost;
import com.ixberen.sunmipos.service.ICometService;
import com.ixberen.sunmipos.utils.GsonUtil;
import com.ixberen.sunmipos.utils.SharePreferencesUtils;
import com.ixberen.sunmipos.utils.SystemUtils;
import com.ixberen.sunmipos.utils.TimeUtil;
import com.ixberen.sunmipos.utils.ToastUtil;
import com.ixberen.sunmipos.utilssunmi.AidlUtil;
import com.ixberen.sunmipos.utilssunmi.ThreadPoolManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener{
    private XRecyclerView recyclerView;
    private NavigationView ll_left_drawer;
    private DrawerLayout drawerLayout;
    private ImageView iv_left,iv_refresh;
    private TextView tv_class,tv_class_name,tv_startTime,tv_totalMoney,tv_totalNum,tv_title;

    private OrderListAdapter mAdapter;
    private List<OrderEntity> orderEntityList;
    private RelativeLayout empty_view;
    private MessageReceiver mReceiver;

    private UserBean userBean;
    /**
     * Next page number to request. Pull-to-refresh resets it to 1, a non-empty first page sets it
     * to 2, and each non-empty load-more adds 1.
     */
    private int page=1;
    /**
     * Replaced in initData by userBean.getType(). Value 1 prints through the server's addprint
     * call, 2 through AidlUtil on a pool thread, and 3 through latticePrinter; any other value
     * makes the print button do nothing.
     */
    private int print_type=1;
    /**
     * Volatile because the UI thread increments it in onBackPressed while the Timer thread sets it
     * back to 0.
     */
    private volatile int keyBackClickCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registers this activity with the application object; logoutDoData later calls that same
        // object's exitApp.
        ApplicationEx.getInstance().addActivity(this);
        initUI();
        initData();
        initEvent();
    }

    private void initUI(){
        drawerLayout=findViewById(R.id.drawerLayout);
        empty_view=findViewById(R.id.empty_view);
        ll_left_drawer=findViewById(R.id.ll_left_drawer);
        recyclerView=findViewById(R.id.recyclerView);

        //adapte the navigation drawer width
        DrawerLayout.LayoutParams layoutParams=(DrawerLayout.LayoutParams)ll_left_drawer.getLayoutParams();
        // The drawer takes three quarters of the screen width. For example, a screen 1080 px wide
        // gives a drawer 1080*3/4 = 810 px wide.
        int width = SystemUtils.getSize(this).x*3/4;
        layoutParams.width=width;
        ll_left_drawer.setLayoutParams(layoutParams);

        iv_left=findViewById(R.id.iv_left);
        tv_title=findViewById(R.id.tv_title);
        iv_refresh=findViewById(R.id.iv_refresh);
        // The shift summary views sit in the drawer's first header view rather than in the
        // activity layout, so they are looked up there.
        View headerView= ll_left_drawer.getHeaderView(0);
        tv_class=headerView.findViewById(R.id.tv_class);
        tv_class_name=headerView.findViewById(R.id.tv_class_name);
        tv_startTime=headerView.findViewById(R.id.tv_startTime);
        tv_totalMoney=headerView.findViewById(R.id.tv_totalMoney);
        tv_totalNum=headerView.findViewById(R.id.tv_totalNum);
        AidlUtil.getInstance().initPrinter();//connect to sunmi printer
    }

    private void initEvent(){
        iv_left.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        // Pull-to-refresh sets page back to 1 so the server returns the first page again.
        // Load-more requests whatever page the last successful load left in page.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page=1;
                getOrderList(LoadType.REFRESH);
            }

            @Override
            public void onLoadMore() {
                getOrderList(LoadType.MORE);
            }
        });
        // Handles the drawer menu. Returning false tells NavigationView not to mark the tapped
        // item as selected.
        ll_left_drawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()){
                    case R.id.item_shift:
                        Intent intentShift=new Intent(MainActivity.this,ShiftClassActivity.class);
                        // Request code 1 is the value onActivityResult checks to detect a finished
                        // shift change.
                        startActivityForResult(intentShift,1);
                        break;
                    case R.id.item_about:
                        Intent intentAbout=new Intent(MainActivity.this,AboutActivity.class);
                        startActivity(intentAbout);
                        break;
                    case R.id.item_logout:
                        ShowLogoutDialog(); //show Logout Dialog
                        break;
                    default:break;
                }
                return false;
            }
        });

        mAdapter.setItemOnClick(new ItemOnClick() {
            @Override
            public void onClick(int position, Object o, int viewType) {
                // viewType 0 means the row itself was tapped. Any other value is treated as a tap
                // on that row's print button.
                if(viewType==0){ //click itemview
                    OrderEntity orderEntity=(OrderEntity)o;
                    Intent intent=new Intent(MainActivity.this,DetailActivity.class);
                    intent.putExtra("orderBean",orderEntity);
                    startActivity(intent);
                }else  { //click btnprint
                    OrderEntity orderEntity=(OrderEntity)o;
                    // Type 1 asks the server to print the order and then reports the operation
                    // through sendOperation, passing the order number, shift number and sub_id.
                    if(print_type==1){
                        addprint(orderEntity.getOrderNo());
                        sendOperation(orderEntity.getOrderNo(),
                                userBean.getShift_num(), userBean.getSub_id());

                    }else if(print_type==2){
                        // The print and the 4-second sleep run on a pool thread so they do not
                        // block the UI thread. sendOperation below is called right after the task
                        // is queued and does not wait for the print to finish.
                        ThreadPoolManager.getInstance().executeTask(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if(!Thread.currentThread().isInterrupted()){
                                        AidlUtil.getInstance().printIxberenText(orderEntity,false,false);
                                    }
                                    Thread.sleep(4000);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    ToastUtil.showShort(ApplicationEx.getInstance(),"打印失败,请在商米上打印");
                                }
                            }
                        });
                        sendOperation(orderEntity.getOrderNo(),
                                userBean.getShift_num(), userBean.getSub_id());
                    }else if(print_type==3){
                        // Type 3 prints through the latticePrinter opened in initData. Unlike
                        // types 1 and 2, it does not call sendOperation.
                        wangOrderPrint(latticePrinter,orderEntity);
                    }
                }
            }
        });
    }

    /**
     * Opened only when print_type is 3. It stays null for every other type, and also when opening
     * throws.
     */
    private LatticePrinter latticePrinter;
    private void initData(){
        // Everything below reads from this userBean, and so do the request builders later. The
        // totals start as placeholders until selectMoney replaces them.
        userBean=ApplicationEx.getInstance().getUserBean();
        print_type=userBean.getType();
        String startTime= TimeUtil.parseTimeYMDhms(userBean.getLogin_time());
        tv_class.setText(userBean.getShift_num()); //shift_no
        tv_class_name.setText(userBean.getLoginName()); //loginName
        tv_startTime.setText(startTime); //loginTime
        tv_totalMoney.setText(0+"元");
        tv_totalNum.setText(0+"笔");
        tv_title.setText("订单列表");
        orderEntityList=new ArrayList<>();
        mAdapter=new OrderListAdapter(this);
        // getOrderList later changes orderEntityList in place, clearing it and adding to it,
        // instead of replacing it, and then notifies mAdapter.
        mAdapter.appendData(orderEntityList);

        LinearLayoutManager manager=new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(25);
        recyclerView.setAdapter(mAdapter);
        // The first load uses page's initial value of 1.
        getOrderList(LoadType.LOAD);

        // limit the receive msg type is newtotal
        doRegisterReceiver();

        // An open failure is only logged, so latticePrinter stays null.
        if(print_type==3) {
            try {
                latticePrinter = WeiposImpl.as().openLatticePrinter();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(e.getMessage());
            }
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_left: //show drawerLayout
                drawerLayout.openDrawer(Gravity.LEFT);
                // The totals are fetched again on every drawer opening, so the header shows the
                // shift's current figures.
                selectMoney(); //when opendrawer then selectmoney
                break;
            case R.id.iv_refresh: //refresh the recyclerview
                recyclerView.refresh();
                break;
            default:break;
        }
    }

    /**
     * back key press event
     */
    @Override
    public void onBackPressed() {
        // Trace: the first press reads 0, leaves the count at 1, shows a toast and schedules a
        // reset for 1500 ms later. A second press within that time reads 1 and finishes the
        // activity. Any further press before the reset reads 2 or more and does nothing.
        switch (keyBackClickCount++) {
            case 0:
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                // The reset runs on the Timer's own thread, not the UI thread; the timer then ends.
                final Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        keyBackClickCount = 0;
                        timer.cancel();
                    }
                };
                timer.schedule(task, 1500);
                break;
            case 1:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where initData never reached doRegisterReceiver.
        if(mReceiver!=null){
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resets the header to the userBean held since initData and sets the totals back to 0.
        // refresh() then goes through the same pull-to-refresh path, which resets page and reloads
        // the list.
        if(requestCode==1&&resultCode==Activity.RESULT_OK){ //user has chang the shift class
            String startTime= TimeUtil.parseTimeYMDhms(userBean.getLogin_time());
            //re setData
            tv_class.setText(userBean.getShift_num());
            tv_startTime.setText(startTime); //loginTime
            tv_totalMoney.setText(0+"元");
            tv_totalNum.setText(0+"笔");
            recyclerView.refresh();//refresh the orderList
        }
    }

    //show the logout confirm dialog
    private void ShowLogoutDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setTitle("退出提示");
        dialog.setMessage("是否继续退出");
        // A null listener means the cancel button only dismisses the dialog.
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The local session is cleared only inside logout's server reply, not here.
                logout();
            }
        });
        dialog.show();
    }

    /**
     * Overwrites the stored shift number with "-1", stamps the shift change time, and clears the
     * stored password and domain. It then stops ICometService through both its static stopService
     * and the Context call, and finally exits the app. The stored values are written before
     * exitApp is called.
     */
    private void logoutDoData(){
        SharePreferencesUtils.putString(getBaseContext(), "class_no", "-1");
        SharePreferencesUtils.putString(getBaseContext(),"shift_class_time", TimeUtil.getCurrentTime() +"");
        SharePreferencesUtils.putString(getBaseContext(),"loginpwd", "");
        SharePreferencesUtils.putString(getBaseContext(),"domain_name", "");
        ICometService.stopService();
        stopService(new Intent(this,ICometService.class));
        ApplicationEx.getInstance().exitApp();
    }
    /**
     * Get the order list of current user shift_class
     */
    private void getOrderList(final LoadType loadType){
        // Requests 15 orders per page, starting from the shift's login time. Example: LOAD returns
        // 15 orders and sets page to 2; a load-more returns 15 more and sets page to 3; a further
        // load-more returns none, so setNoMore(true) is called and page stays at 3.
        startProgressDialog(); //show progress dialog
        ParametersPost parametersPost=new ParametersPost(ApplicationEx.getInstance().getDomain_name()+"selectorders");
        parametersPost.addParameter("sub_id",userBean.getSub_id());
        //当前班要查询的开始时间
        parametersPost.addParameter("start_time",userBean.getLogin_time());
        //每页条数
        parametersPost.addParameter("r",15);
        //当前要查询的页码
        parametersPost.addParameter("page",page);

        HttpCallBack httpCallBack=new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                    int errNo = jsonObject.get("errNo").getAsInt();
                    if(errNo==0){
                        JsonArray jsonArray=jsonObject.getAsJsonObject("result").getAsJsonArray("list");

                        List<OrderEntity> orderEntities = GsonUtil.jsonToList(jsonArray.toString(), OrderEntity.class);
                        // Both views are first reset to the list state, so an earlier empty state
                        // is cleared before the load type decides.
                        empty_view.setVisibility(View.GONE);//hide the emptyView
                        recyclerView.setVisibility(View.VISIBLE);//set the recycleView visible
                        switch (loadType) {
                            case LOAD:
                                // On an empty first page the method returns early. orderEntityList
                                // and page are left untouched, so the hidden list keeps its old
                                // rows.
                                if (orderEntities == null || orderEntities.size() == 0) {
                                    //set the emptyview visible
                                    empty_view.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    return;
                                }
                                // Page 1 is now on screen, so the next load-more asks for page 2.
                                page=2;
                                orderEntityList.clear();
                                orderEntityList.addAll(orderEntities);
                                mAdapter.notifyDataSetChanged();
                                break;
                            case MORE:
                                if (orderEntities != null && orderEntities.size() > 0) {
                                    page++;
                                    orderEntityList.addAll(orderEntities);
                                    mAdapter.notifyDataSetChanged();
                                    recyclerView.setNoMore(false);
                                } else { //no more data
                                    recyclerView.setNoMore(true);
                                }
                                break;
                            case REFRESH:
                                // Refresh follows the same rules as LOAD: an empty reply shows the
                                // empty view, and a non-empty one replaces the list and sets page
                                // to 2.
                                if (orderEntities == null || orderEntities.size() == 0) {
                                    //set the emptyview visible
                                    empty_view.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    return;
                                }
                                page=2;
                                orderEntityList.clear();
                                orderEntityList.addAll(orderEntities);
                                mAdapter.notifyDataSetChanged();
                                break;
                            default:break;
                        }
                    }else {
                        // Any nonzero errNo leaves the list as it is and shows only the server's
                        // msg, and only when msg is not empty.
                        String msg=jsonObject.get("msg").getAsString(); //get the error msg
                        if(!TextUtils.isEmpty(msg)){
                            ToastUtil.showShort(getBaseContext(),msg);
                        }
                    }
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    Logger.d(e.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.d(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                showNetError(); //show Network error
            }

            @Override
            public void onFinished() {
                super.onFinished();
                stopProgressDialog(); //hide progress dialog
                // Both indicators are stopped whatever the load type was, because only one of them
                // was started.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }
        };

        // Posts to the endpoint named by the first argument, with a key read from string
        // resources. The reply arrives in httpCallBack above.
        HttpUtils.Post("selectorders",getString(R.string.serectkey), parametersPost,httpCallBack);

    }

    /**
     * submit logout to server
     */
    private void logout(){
        startProgressDialog(); //show progress dialog
        ParametersPost parametersPost=new ParametersPost(ApplicationEx.getInstance().getDomain_name()+"logout");
        parametersPost.addParameter("sub_id",userBean.getSub_id());
        parametersPost.addParameter("shift_num",userBean.getShift_num());
        parametersPost.addParameter("shift_num_next","-1"); //set to -1
        parametersPost.addParameter("posid",userBean.getPosId());
        parametersPost.addParameter("login_name",userBean.getLoginName());

        // Only errNo 0 or -2 clears the local session. Any other code, a network error or a parse
        // failure keeps the user logged in and shows a message or only logs.
        HttpCallBack httpCallBack=new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                    int errNo = jsonObject.get("errNo").getAsInt();
                    if(errNo==0){
                        JsonObject object=jsonObject.getAsJsonObject("result");
                        ShiftEntity shiftEntity=GsonUtil.GsonToBean(object.toString(),ShiftEntity.class);
                        logoutDoData();
                    }else if(errNo==-2){
                        try{
                            logoutDoData();
                        }catch (Exception e){
                            Logger.d(e.getMessage());
                            ApplicationEx.getInstance().exitApp();
                        }
                    } else {
                        String msg=jsonObject.get("msg").getAsString(); //get the error msg
                        if(!TextUtils.isEmpty(msg)){
                            ToastUtil.showShort(getBaseContext(),msg);
                        }
                    }
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    Logger.d(e.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.d(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                showNetError(); //show Network error
            }

            @Override
            public void onFinished() {
                super.onFinished();
                stopProgressDialog(); //hide progress dialog
            }
        };

        HttpUtils.Post("logout",getString(R.string.serectkey), parametersPost,httpCallBack);

    }

    /**
     * Get the total money and order count of the current shift
     */
    private void selectMoney(){
        ParametersPost parametersPost=new ParametersPost(ApplicationEx.getInstance().getDomain_name()+"selectmoney");
        parametersPost.addParameter("sub_id",userBean.getSub_id());
        parametersPost.addParameter("shift_num",userBean.getShift_num());
        parametersPost.addParameter("login_time",userBean.getLogin_time());

        HttpCallBack httpCallBack=new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                    int errNo = jsonObject.get("errNo").getAsInt();
                    if(errNo==0){
                        JsonObject resultObject=jsonObject.getAsJsonObject("result");
                        // Both values are shown exactly as the server returns them, replacing the
                        // "元" and "笔" placeholders that initData set.
                        String money=resultObject.get("money").getAsString();
                        String order_num=resultObject.get("order_num").getAsString();
                        tv_totalMoney.setText(money);
                        tv_totalNum.setText(order_num);
                    }else {
                        String msg=jsonObject.get("msg").getAsString(); //get the error msg
                        if(!TextUtils.isEmpty(msg)){
                            ToastUtil.showShort(getBaseContext(),msg);
                        }
                    }
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    Logger.d(e.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.d(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        };

        HttpUtils.Post("selectmoney",getString(R.string.serectkey), parametersPost,httpCallBack);
    }

    /***
     * submit addprint to server
     * @param order the order number
     */
    private void addprint(String order){
        startProgressDialog(); //show progress dialog
        ParametersPost parametersPost=new ParametersPost(ApplicationEx.getInstance().getDomain_name()+"addprint");
        parametersPost.addParameter("order_sn",order);

        HttpCallBack httpCallBack=new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                    int errNo = jsonObject.get("errNo").getAsInt();
                    if(errNo!=0){
                        String msg=jsonObject.get("msg").getAsString(); //get the error msg
                        if(!TextUtils.isEmpty(msg)){
                            ToastUtil.showShort(getBaseContext(),msg);
                        }
                    }
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    Logger.d(e.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.d(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                showNetError(); //show Network error
            }

            @Override
            public void onFinished() {
                super.onFinished();
                stopProgressDialog(); //hide progress dialog
            }
        };

        HttpUtils.Post("addprint",getString(R.string.serectkey), parametersPost,httpCallBack);

    }

    /**
     * register the receiver for new total broadcasts
     */
    private void doRegisterReceiver() {
        mReceiver = new MessageReceiver();
        // Any broadcast with this exact action string reaches MessageReceiver. It is registered
        // from initData and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("com.ixberen.sunmipos.newtotal");
        registerReceiver(mReceiver, filter);
    }

    //reload the shift totals when a new total broadcast arrives
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectMoney();
        }
    }
}
