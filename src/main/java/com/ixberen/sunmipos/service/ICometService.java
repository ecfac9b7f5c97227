/*
 * Runs as a foreground Android service that keeps a comet push connection open for the channel
 * named by the "uname" intent extra and prints each pushed order. onStartCommand configures the
 * shared static ICometClient and connects it off the main thread via SubTask. MyConnCallback then
 * starts the network-speed timer and begins streaming, and MyCometCallback hands each data message
 * to mHanlder. The handler parses the payload, reports it back through sendOperation, prints it
 * according to the logged-in user's type and sends a broadcast. A one-minute check asks the push
 * server whether the channel is alive and reconnects if not, and onDestroy tears everything down
 * and starts the service again.
 */
package com.ixberen.sunmipos.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ixberen.icomet.Channel;
import com.ixberen.icomet.ChannelAllocator;
import com.ixberen.icomet.ICometCallback;
import com.ixberen.icomet.ICometClient;
import com.ixberen.icomet.ICometConf;
import com.ixberen.icomet.IConnCallback;
import com.ixberen.sunmipos.R;
import com.ixberen.sunmipos.base.ApplicationEx;
import com.ixberen.sunmipos.bean.CometDataEntity;
import com.ixberen.sunmipos.bean.OrderEntity;
import com.ixberen.sunmipos.constant.Constants;
import com.ixberen.sunmipos.net.HttpUtils;
import com.ixberen.sunmipos.net.parameter.HttpCallBack;
import com.ixberen.sunmipos.net.parameter.ParametersGet;
import com.ixberen.sunmipos.net.parameter.ParametersPost;
import com.ixberen.sunmipos.ui.MainActivity;
import com.ixberen.sunmipos.utils.NetSpeed;
import com.ixberen.sunmipos.utils.NetSpeedTimer;
import com.ixberen.sunmipos.utils.SummiDataUtil;
import com.ixberen.sunmipos.utils.SystemUtils;
import com.ixberen.sunmipos.utils.TimeUtil;
import com.ixberen.sunmipos.utils.ToastUtil;
import com.ixberen.sunmipos.utils.WangToolsUtil;
import com.ixberen.sunmipos.utilssunmi.AidlUtil;
import com.ixberen.sunmipos.utilssunmi.ThreadPoolManager;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Field;

public class ICometService extends Service {
  /**
   * These are handler message codes. The speed and ping codes reuse NetSpeedTimer's values because
   * that timer posts into mHanlder, so codes 0, 3, 4 and 5 must stay distinct from them.
   */
  private static final int WHAT_MESSAGE = 0;
  // sent by mNetSpeedTimer
  private static final int WHAT_NET_SPEED = NetSpeedTimer.WHAT_NET_SPEED;
  private static final int WHAT_PING_TIME = NetSpeedTimer.WHAT_PING_TIME;
  private static final int WHAT_DATAERROR = 3;
  private static final int SUCCESS = 4;
  private static final int RECONNET_SUCCESS = 5;
  /**
   * The client is static so the static stopService can reach it. onDestroy sets it to null, and
   * the next instance's constructor fetches the client again.
   */
  private static ICometClient mClient ;
  private Runnable runnable;
  private String uname;
  /**
   * Holds the latest ping time from mNetSpeedTimer. Like netRate, it stays null until the timer
   * reports, so sendOperation then sends "null_null".
   */
  private String pingTime;
  private String netRate;

  /**
   * The handler is created while the service is constructed, so it binds to that thread's looper,
   * which is the main thread for an Android service. Every case below, including type-3 printing,
   * runs there.
   */
  private Handler mHanlder = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      Logger.d("handle message, what=" + msg.what);
      switch (msg.what) {
        case WHAT_NET_SPEED:
          netRate = (String) msg.obj;
          break;
        case WHAT_MESSAGE:
          try{
            final String data = (String) msg.obj;
            if(!TextUtils.isEmpty(data)){
                    // Parsing happens here on the handler thread. A parse exception skips printing
                    // and the broadcast, and ends in the catch below with a toast.
                    final Object object = SummiDataUtil.getData(data);
                    if(ApplicationEx.getInstance().getUserBean()!=null && ApplicationEx.getInstance().getUserBean().getType()==2){
                      // Type-2 users print on a thread-pool worker, so reporting and printing stay
                      // off this thread, and a failure there is not caught by this handler's
                      // catch.
                      ThreadPoolManager.getInstance().executeTask(new Runnable() {
                        @Override
                        public void run() {
                          // Skips the job if the pool interrupted its worker before the job ran.
                          if(Thread.currentThread().isInterrupted()){
                            return;
                          }
                          if(object instanceof OrderEntity){
                            OrderEntity orderEntity = (OrderEntity) object;
                            sendOperation(orderEntity.getOrderNo());
                            AidlUtil.getInstance().printIxberenText(orderEntity,false,false);
                          }else if(object instanceof CometDataEntity){
                            CometDataEntity cometDataEntity = (CometDataEntity) object;
                            sendOperation(cometDataEntity.getOrder_sn());
                            AidlUtil.getInstance().printIxberenCustomText(cometDataEntity,false);
                          }
                          // Holds the worker for four seconds after each print; an interrupt
                          // during the wait is only logged.
                          try {
                            Thread.sleep(4000);
                          } catch (InterruptedException e) {
                            e.printStackTrace();
                          }
                        }
                      });
                    }else if(ApplicationEx.getInstance().getUserBean()!=null && ApplicationEx.getInstance().getUserBean().getType()==3){
                      if(object instanceof OrderEntity){
                        OrderEntity orderEntity = (OrderEntity) object;
                        sendOperation(orderEntity.getOrderNo());
                        wangOrderPrint(orderEntity);
                      }
                    }
              // Sent for every non-empty payload that parsed without throwing, whatever the user
              // type, so receivers of this action can update.
              Intent intent = new Intent();
               intent.setAction("com.ixberen.sunmipos.newtotal");
               sendBroadcast(intent);
                Logger.d(data);
            }
          }catch(Exception e){
            e.printStackTrace();
            ToastUtil.showShort(ApplicationEx.getInstance(),"打印数据有误");
            Logger.d(e.getMessage());
          }
          break;
        case WHAT_DATAERROR:
          break;
        case WHAT_PING_TIME:
          pingTime = (String) msg.obj;
          break;
        case SUCCESS:
          ToastUtil.showShort(ApplicationEx.getInstance(),"connection ok");
          break;
        case RECONNET_SUCCESS:
          ToastUtil.showShort(ApplicationEx.getInstance(),"reconnect success");
          break;
      }
    }

  };

  /**
   * The timer posts WHAT_NET_SPEED and WHAT_PING_TIME reports into mHanlder once
   * MyConnCallback.onSuccess starts it. It is declared after mHanlder because field initializers
   * run in textual order and mHanlder must already be set here.
   */
  private NetSpeedTimer mNetSpeedTimer = new NetSpeedTimer(this,new NetSpeed(),mHanlder)
      .setDelayTime(1000).setPeriodTime(1000);//延时一秒、间隔时间一秒
  private LatticePrinter latticePrinter;

  public ICometService() {
    mClient = ICometClient.getInstance();
    // Overwrites the client's private DELAY field by reflection with a three-element array. If the
    // field is missing, the error is printed and the client keeps its own value.
    try {
      Field field= mClient.getClass().getDeclaredField("DELAY");
      if(field!=null){
        field.setAccessible(true);
        try {
          field.set(mClient, new int[] { 3, 5, 10 });
        } catch (IllegalAccessException|IllegalArgumentException e) {
          e.printStackTrace();
        }
      }
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }

    // The lattice printer is opened once, at construction, and only when a type-3 user is already
    // logged in. Otherwise it stays null and wangOrderPrint refuses to print.
    if(ApplicationEx.getInstance().getUserBean()!=null && ApplicationEx.getInstance().getUserBean().getType()==3){
      try{
        latticePrinter = WeiposImpl.as().openLatticePrinter();
      }catch(Exception e){
        e.printStackTrace();
        Logger.d(e.getMessage());
      }
    }


  }

  @Override
  public IBinder onBind(Intent intent) {
    throw new UnsupportedOperationException("Not yet implemented");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The channel name comes from the start intent. START_REDELIVER_INTENT below has the system
    // redeliver that intent if it restarts the service, so uname is set again.
    uname = intent.getStringExtra("uname");
    // Only a client reporting status 0 is configured and connected; on a later start with the
    // client in another state, the existing connection is kept.
    if (mClient.currStatus() == 0) {
      ICometConf mConf = new ICometConf();
      mConf.host = "http://push.example";
      mConf.port = Constants.COMET_PORT;
      mConf.url = "stream";
      mConf.iConnCallback = new MyConnCallback();
      mConf.iCometCallback = new MyCometCallback();
      mConf.channelAllocator = new MyChannelAllocator();
      // prepare and connect run on the AsyncTask background thread instead of blocking the main
      // thread, and the callbacks set above drive the rest.
      new SubTask(mConf).execute();
    }

    //      每一分钟检查一次连接好不好用，不好用就重新去链接
    runnable = new Runnable() {
      @Override
      public void run() {
        checkIcomet();
        //post again
        mHanlder.postDelayed(runnable,60000);
      }
    };
    mHanlder.postDelayed(runnable,60000);

    Notification.Builder builder = new Notification.Builder(getApplicationContext());
    Intent nfIntent  = new Intent(this, MainActivity.class);
    builder.setContentIntent(PendingIntent.getActivity(this,  0,nfIntent, 0))
        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
        .setContentTitle("智慧油站收银机")
        .setSmallIcon(R.drawable.ic_launcher).setContentText("智慧油站收银机")
        .setWhen(System.currentTimeMillis());
    Notification notification = builder.build();
    notification.defaults =Notification.DEFAULT_SOUND;
    // Foreground status under notification id 110 keeps the service running with a visible
    // notification.
    startForeground(110, notification);

    return Service.START_REDELIVER_INTENT;
  }

  /**
   * Relies on mClient being non-null, which holds from construction until onDestroy clears it.
   */
  public static void stopService(){
    mClient.stopComet();
  }

  @Override
  public void onDestroy() {
    if(mNetSpeedTimer!=null){
      mNetSpeedTimer.stopSpeedTimer();
    }

    stopForeground(true);

    // The static stopService stops streaming first, and the null-checked block below calls
    // stopComet again, followed by stopConnect.
    stopService();
    super.onDestroy();
    Logger.d("onDestroy");
    NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
    //关闭id为0的notification
    manager.cancel(0);
    if (mClient != null) {
      mClient.stopComet();
      mClient.stopConnect();
      mClient = null;
      mHanlder.removeCallbacks(runnable);
    }
    // Starts a fresh instance with the same channel name, so each time onDestroy runs the service
    // is started again.
    startService(new Intent(this, ICometService.class).putExtra("uname", uname));
  }

  private void sendOperation(String orderSn) {
    // Joins the latest rate and ping with an underscore, as rate_ping.
    String ping_net=netRate+"_"+pingTime;
    // Reports one order to the domain's clicklog endpoint with shift, shop, outside IP, current
    // time and type 0. getUserBean() must be non-null, which both callers in the handler check
    // first.
    ParametersPost params=new ParametersPost(ApplicationEx.getInstance().getDomain_name()+ "clicklog");
    params.addParameter("order_sn",orderSn);
    params.addParameter("net_speed",ping_net);
    params.addParameter("banlance",ApplicationEx.getInstance().getUserBean().getShift_num());
    params.addParameter("shop_id",ApplicationEx.getInstance().getUserBean().getSub_id());
    params.addParameter("ip", SystemUtils.getOutNetIP(this, 1));
    params.addParameter("click_time", TimeUtil.getCurrentTime());
    params.addParameter("type", 0);
    HttpCallBack httpCallBack=new HttpCallBack<String>(){
      @Override
      public void onSuccess(String result) {
        super.onSuccess(result);
        try{
          // Reading errNo as an int throws when the body is not a JSON object or lacks that field,
          // and each such failure is only logged.
          JsonParser parser = new JsonParser();  //创建JSON解析器
          JsonObject object = parser.parse(result).getAsJsonObject();  //创建JsonObject对象
          object.get("errNo").getAsInt();
        }catch(JsonSyntaxException e){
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

    HttpUtils.Post("clicklog",getString(R.string.serectkey),params,httpCallBack);
  }

  class MyConnCallback implements IConnCallback {

    /**
     * After the first successful connect, the speed timer starts, a toast is queued and comet()
     * begins receiving messages.
     */
    @Override
    public void onSuccess() {
      mNetSpeedTimer.startSpeedTimer();
      mHanlder.sendEmptyMessage(SUCCESS);
      mClient.comet();
    }

    @Override
    public void onFail(String error) {
      Logger.d(error);
    }

    @Override
    public void onReconnectSuccess(int times) {
      mHanlder.sendEmptyMessage(RECONNET_SUCCESS);
      mClient.comet();
    }

    @Override
    public boolean onReconnect(int times) {
      // Returns false to the client on every attempt; the attempt count is only logged.
      Logger.d("reconnect, times: " + times);
      return false;
    }

    @Override
    public void onDisconnect() {
      Logger.d("disconnect");
    }

    @Override
    public void onStop() {
      Logger.d("stop");
    }

  }

  class MyCometCallback implements ICometCallback {

    @Override
    public void onDataMsgArrived(com.ixberen.icomet.message.Message.Content content) {
      Logger.d(content.text.toString());

      Message message = mHanlder.obtainMessage();
      message.what = WHAT_MESSAGE;
      message.obj = content.text.toString();
      mHanlder.sendMessage(message);
    }

    @Override
    public void onErrorMsgArrived(com.ixberen.icomet.message.Message message) {
      Logger.d(message.toString());
    }

    @Override
    public void onMsgArrived(com.ixberen.icomet.message.Message message) {
      Logger.d(message.toString());
    }

    @Override
    public void onMsgFormatError() {
      Logger.d("format error");
    }

  }

  class MyChannelAllocator implements ChannelAllocator {

    @Override
    public Channel allocate() {
      // Each connection subscribes to the channel named uname, starting at sequence 0 with an
      // empty token.
      Channel c = new Channel();
      Logger.d("uname: " + uname);
      c.cname = uname;
      c.seq = 0;
      c.token = "";
      return c;
    }
  }

  /**
   * @see AsyncTask
   */
  class SubTask extends AsyncTask<Void, Void, Void> {

    ICometConf c;

    public SubTask(ICometConf c) {
      this.c = c;
    }

    @Override
    protected Void doInBackground(Void... params) {
      // prepare hands the client this configuration, so it must come before connect.
      mClient.prepare(c);
      mClient.connect();
      return null;
    }
  }

  protected void wangOrderPrint(OrderEntity dataBean) {
    // Shows a toast and prints nothing when no lattice printer was opened in the constructor.
    if(latticePrinter==null){
      Toast.makeText(this, "尚未初始化点阵打印sdk，请稍后再试", Toast.LENGTH_SHORT).show();
      return;
    }

    WangToolsUtil.printLattice(this,latticePrinter,dataBean);
  }

  /**
   * Queries the push server's check endpoint for the uname channel and asks the client to
   * reconnect when the reply shows no live channel. It is skipped when no user is logged in or the
   * user is type 1.
   */
  private void checkIcomet() {
    if (ApplicationEx.getInstance().getUserBean() == null) {
      return;
    }

    if (ApplicationEx.getInstance().getUserBean().getType() == 1) {
      return;
    }

    ParametersGet request = new ParametersGet("http://push.example:8000/check?cname=" + uname);
    HttpUtils.Get(request, new HttpCallBack<String>() {
      @Override
      public void onSuccess(String res) {
        super.onSuccess(res);
        try {
          // && binds tighter than ||, so the client reconnects on an empty body or on one that
          // starts with "{}" and is shorter than five characters. For example, "{}" (length 2)
          // reconnects, while a longer reply does not.
          if (TextUtils.isEmpty(res) || res.startsWith("{}") && res.length() < 5) {
              mClient.myReconnect();
          }
        } catch (JsonSyntaxException e) {
          e.printStackTrace();
          Logger.d(e.getMessage());
        } catch (Exception e) {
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
    });
  }

}
