/*
 * Lets other apps receive periodic location fixes through IServiceServer: each client registers an
 * ICallBack with its minimum interval, stored in saMin under its binder's hashCode beside a
 * default entry at key 0. updateMinTime reduces all entries to one interval in the static
 * Const.lLoc, clamped to 500–300000 ms. The runnable rLoc runs on a HandlerThread, fetches a fix
 * from locService, turns it into a Location and then a JSON string, and broadcasts it to every
 * registered callback before posting itself again. onCreate must run before any stub call, since
 * it creates locService, the handler and rLoc.
 */
package com.belbetra.locationex.serviceserver;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.SparseArray;

import com.belbetra.locationex.Const;
import com.belbetra.locationex.ILocationService;
import com.belbetra.locationex.LocationInfo;
import com.belbetra.locationex.LocationServiceFactory;
import com.belbetra.locationex.util.Utils;

import org.json.JSONObject;

/**
 * 定位转发服务供外部程序调用，调用接口说明见ICallBack和IServiceServer
 */
public class ServiceServer extends Service {

    /**
     * Static, so it outlives a single service object; onCreate's null check makes initialization
     * run once until onDestroy clears it.
     */
    private static ILocationService locService = null;
    private static Handler handler = null;// 定位处理handler
    private Location loc = null;// 定位信息
    private Runnable rLoc = null;// 设定定位的runnable
    private int iLocNum = 0;// 定位次数
    private int iBindNum = 0;// clients数
    /**
     * Registered client callbacks; RemoteCallbackList drops a callback whose process dies.
     */
    private RemoteCallbackList<ICallBack> rcListICallBack = new RemoteCallbackList<ICallBack>();// server回调

    /**
     * Key 0 holds the default 300000 ms; other keys are callback binder hashCodes, so
     * re-registering the same binder overwrites its interval.
     */
    private SparseArray<Long> saMin = new SparseArray<Long>();// 存放并比较clients的定位最小间隔

    /**
     * 该接口为提供给外部程序调用的接口
     */
    private IServiceServer.Stub stub = new IServiceServer.Stub() {

        @Override
        public void requestUpdates(long lMin, ICallBack iCallBack) throws RemoteException {
            if (iCallBack != null) {
                // Only a successful registration enables the cache and stores the interval; the
                // reschedule below runs either way.
                if (rcListICallBack.register(iCallBack)) {// 注册成功
                    locService.setUseCache(true);// 设置使用缓存
                    int iCallBackId = iCallBack.asBinder().hashCode();
                    Utils.writeCat("server|register callback ", iCallBackId);
                    synchronized (ServiceServer.this) {
                        saMin.put(iCallBackId, lMin);// 放入最小量
                    }
                }
                updateMinTime();// 更新最小间隔
                // Cancelling first keeps at most one pending rLoc, so a new client's first fix
                // comes one full interval after this call.
                handler.removeCallbacks(rLoc, null);
                handler.postDelayed(rLoc, Const.lLoc);
            }
        }

        @Override
        public void removeUpdates(ICallBack iCallBack) throws RemoteException {
            if (iCallBack != null) {
                // After removal the minimum is recomputed, so dropping the only 1000 ms client
                // lets the interval grow back to the default 300000 ms.
                if (rcListICallBack.unregister(iCallBack)) {// 取消注册成功
                    locService.setUseCache(false);
                    int iCallBackId = iCallBack.asBinder().hashCode();
                    Utils.writeCat("server|unregister callback ", iCallBackId);
                    synchronized (ServiceServer.this) {
                        saMin.remove(iCallBackId);// 减小
                    }
                }
                updateMinTime();// 更新最小间隔
            }
        }

        @Override
        public void useGps(boolean bUse) {
            if (locService != null) {
                if (bUse) {
                    Utils.writeCat("server|use gps");
                }
                else{
                    Utils.writeCat("server|not use gps");
                }
                locService.setUseGps(bUse);
            }
        }

        @Override
        public void upZip(boolean bUp) throws RemoteException {
            locService.setUpZip(bUp);
        }
    };

    /**
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        if (locService == null) {// 加强健壮性
            // The default entry keeps the computed minimum at or below 300000 ms even with no
            // clients.
            saMin.put(0, 300000L);// 第一个放在最前
            locService = LocationServiceFactory.getInstance();
            locService.init(getApplicationContext());
            locService.setUseCache(true);// 默认使用缓存
            locService.setUseGps(false);// 不使用GPS
            locService.setAuth("autonavi_test##00F02AEB4E8C1295BC6BC8E020DE1033##apsamapapiserviceserver");

            HandlerThread handlerThread = new HandlerThread("serviceserver");
            handlerThread.start();// 开启线程
            // The handler must exist before updateMinTime, which calls handler.removeCallbacks
            // when the interval changes.
            handler = new MyLocationHandler(handlerThread.getLooper());// 该looper为线程中的looper
            // rLoc is still null here, so a changed interval only removes callbacks and posts
            // nothing.
            updateMinTime();// 第一次更新定位间隔

            // Re-posts itself after every fetch and reads Const.lLoc each time, so interval
            // changes made during the fetch apply to the next cycle.
            rLoc = new Runnable() {
                @Override
                public void run() {
                    getLoc();// 获取定位数据
                    if (handler != null) {
                        handler.removeCallbacks(this, null);
                        handler.postDelayed(this, Const.lLoc);
                    }
                }
            };
            // The first fetch waits Const.lDelay instead of the computed interval.
            handler.postDelayed(rLoc, Const.lDelay);// 第一次定位间隔
            iBindNum = 0;// 重置client数量
        }
        // Logs on every create, including when static state already existed.
        Utils.writeCat("server|on create with lib version ", locService.getVersion());
    }

    /**
     * 找出最小的定位间隔，并限制在0.5s到5min之间
     */
    private synchronized void updateMinTime() {
        // The previous value is kept so rLoc is rescheduled only when the interval actually
        // changes.
        long lLastLoc = Const.lLoc;
        int iKey = 0;
        long lValue = 0;
        // Index 0 only seeds the search, and the loop keeps the smallest of all entries; e.g.
        // {300000, 1000, 200} gives 200, which the clamp below raises to 500.
        for (int i = 0; i < saMin.size(); i++) {
            iKey = saMin.keyAt(i);
            lValue = saMin.get(iKey);
            if (i == 0) {// 第0个为默认值，初始化
                Const.lLoc = lValue;
            } else {
                if (lValue < Const.lLoc) {// 较小时进入
                    Const.lLoc = lValue;
                }
            }
        }
        if (Const.lLoc < 500) {// 小于0.5s时
            Const.lLoc = 500;
        } else if (Const.lLoc > 300000) {// 大于5min时
            Const.lLoc = 300000;
        }
        if (lLastLoc != Const.lLoc) {// 间隔改变，需要定位
            handler.removeCallbacks(rLoc, null);
            // The null check covers the call from onCreate, made before rLoc exists.
            if (rLoc != null) {
                handler.postDelayed(rLoc, Const.lLoc);
            }
            Utils.writeCat("server|set min time ", Long.valueOf(Const.lLoc), "ms");
        }
    }

    /**
     * Synchronized on the service, the same monitor as updateMinTime, notifyAll and the saMin
     * writes, so a fetch and a client's registration never interleave.
     */
    private synchronized void getLoc() {
        if (locService != null) {
            iLocNum++;
            Utils.writeCat("server|get loc#", iLocNum);
            LocationInfo locationInfo = new LocationInfo();
            
            try {
                // If getLocation throws, the exception is logged and the pre-built empty
                // LocationInfo goes to updateLoc instead.
                locationInfo = locService.getLocation();//获取位置
            } catch (Exception e) {
                Utils.printE(e);
             }
            updateLoc(locationInfo);
        }
    }

    /**
     * 获取location
     * 
     * @param locationInfo
     */
    private void updateLoc(LocationInfo locationInfo) {
        // A missing fix, an empty provider name or a latitude of exactly 0 is sent to clients as a
        // null string.
        if (locationInfo == null) {
            notifyAll(null);
        } else if (locationInfo.getProvider().length() < 1) {
            Utils.writeCat("loc is not null, but provider illegal");
            notifyAll(null);
        } else if (locationInfo.getLat() == 0) {
            Utils.writeCat("loc is not null, but lat illegal");
            notifyAll(null);
        } else {
            loc = new Location(locationInfo.getProvider());
            loc.setLongitude(locationInfo.getLon());
            loc.setLatitude(locationInfo.getLat());
            loc.setAccuracy(locationInfo.getAccuracy());
            loc.setSpeed(locationInfo.getSpeed());
            loc.setBearing(locationInfo.getBearing());
            loc.setTime(locationInfo.getTime());

            // Extras carry fields Location has no setters for; getLocStr reads them back by these
            // keys.
            Bundle bundle = new Bundle();
            bundle.putString("type", locationInfo.getType());
            bundle.putString("retype", locationInfo.getRetype());
            bundle.putString("city", locationInfo.getCity());
            bundle.putString("address", locationInfo.getAddress());
            bundle.putString("adcode", locationInfo.getAdcode());

            loc.setExtras(bundle);
            notifyAll(getLocStr());
        }
    }
    
    /**
     * loc转json字符串
     * 
     * @return
     */
    private String getLocStr() {
        // Reads the loc field, so it is valid only after updateLoc has assigned it; a JSON error
        // is logged and the keys written so far are returned.
        JSONObject json = new JSONObject();
        try {

            json.put("provider", loc.getProvider());
            json.put("longitude", loc.getLongitude());
            json.put("latitude", loc.getLatitude());
            json.put("accuracy", loc.getAccuracy());
            json.put("speed", loc.getSpeed());
            json.put("bearing", loc.getBearing());
            json.put("time", loc.getTime());

            Bundle bundle = loc.getExtras();
            json.put("type", bundle.getString("type"));
            json.put("retype", bundle.getString("retype"));
            // JSON names differ from the bundle keys: "city" becomes "citycode" and "address"
            // becomes "desc".
            json.put("citycode", bundle.getString("city"));
            json.put("desc", bundle.getString("address"));
            json.put("adcode", bundle.getString("adcode"));
        } catch (Exception e) {
            Utils.printE(e);
        }

        return json.toString();
    }

    /**
     * 通知定位变化，回调onLocationChanged()
     * 
     * @param strLoc
     */
    private synchronized void notifyAll(String strLoc) {
        // Takes a String, so it is an overload distinct from Object.notifyAll() and does not wake
        // waiting threads.
        if (locService != null && rcListICallBack != null) {
            // Runs before the broadcast so any interval change is in place when rLoc re-posts
            // itself.
            autoFren();// 自动调节频率
            // beginBroadcast and finishBroadcast must be paired; no other broadcast may start
            // between them.
            int iClients = rcListICallBack.beginBroadcast();// 开始广播
            Utils.writeCat("server|notify ", iClients, " clients");
            if (iClients == 0) {// 若无
                if (locService == null) {
                    return;
                }
                // With no listeners the next fetch skips the cache.
                locService.setUseCache(false);// 下次不用缓存
            }
            for (int i = 0; i < iClients; i++) {
                // Each client's failure is caught separately so one dead client does not stop
                // delivery to the rest.
                try {
                    rcListICallBack.getBroadcastItem(i).onLocationChanged(strLoc);
                } catch (Exception e) {
                    Utils.printE(e);
                }
            }
            rcListICallBack.finishBroadcast();// 结束广播
        }
    }

    /**
     * 自动调整间隔
     */
    private void autoFren() {
        if (loc != null) {
            if (loc.getProvider().equals("network")) {
                // Network fixes are throttled: a 1000 ms request becomes 3000 ms on the next
                // re-post of rLoc, until updateMinTime recomputes it.
                if (Const.lLoc < 3000) {// 快定位就慢下来
                    Utils.writeCat("server|slow down net loc");
                    Const.lLoc = 3000;// 设置最小间隔
                    Utils.writeCat("server|set min time ", Long.valueOf(Const.lLoc), "ms");
                }
            } else if (loc.getProvider().equals("gps")) {
                updateMinTime();
            }
        }
    }

    /**
     * 重载Service类中的onStart方法
     * 
     * @see android.app.Service#onStart(android.content.Intent, int)
     */
    @Override
    public void onStart(Intent intent, int iStartId) {
        Utils.writeCat("server|on start with id ", String.valueOf(iStartId));
    }

    /**
     * 进入界面为此Service绑定时，重载Service类中的onBind方法
     * 
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind is counted, and every client receives the same stub.
        iBindNum++;
        // MyLocationHandler.handleMessage has an empty body, so message 1 triggers no work.
        handler.sendEmptyMessage(1);
        Utils.writeCat("server|on bind, contain ", iBindNum, " binds");
        return stub;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {

        // Only logged; the count does not affect polling or the callback list.
        iBindNum--;
        Utils.writeCat("server|on unbind, contain ", iBindNum, " binds");
        return super.onUnbind(intent);
    }

    /**
     * 重载Service类中的onDestroy方法
     * 
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        Utils.writeCat("server|on destroy");
        // Pending fetches are removed before the looper quits, and handler and rLoc are nulled so
        // the runnable's null check stops any re-post.
        handler.removeCallbacks(rLoc, null);// 移除定位线程
        handler.getLooper().quit();
        handler = null;// 处理handler置空
        rLoc = null;// 置空
        // Unregisters every callback; the list then rejects new registrations.
        rcListICallBack.kill();// 反注册
        // Removes the default key-0 entry as well, so the next onCreate must put it back.
        saMin.clear();// 清空
        locService.destroy();
        // Nulling the static lets the next onCreate rebuild every piece of state.
        locService = null;
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onRebind(android.content.Intent)
     */
    @Override
    public void onRebind(Intent intent) {
        Utils.writeCat("server|on rebind");
        super.onRebind(intent);
    }

    /**
     * Static, so it holds no implicit reference to the enclosing service.
     */
    private static class MyLocationHandler extends Handler {
        private MyLocationHandler() {
        }

        private MyLocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }
}
