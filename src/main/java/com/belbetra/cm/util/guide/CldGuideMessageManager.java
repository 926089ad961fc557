/*
 * Keeps one manager per string tag, and each manager shows guide messages one at a time.
 * addMessage puts a message into a priority-ordered MessageQueue unless its id is already current
 * or queued. sendNextMsg then takes the head as currentMsg and either passes it straight to
 * HFModesManager.sendMessage or posts it through mHandler after its delay. Nothing further is
 * dequeued until the caller reports finishedMsg or cancelMsg with the current id; received only
 * marks the current message as confirmed. pause drops pending delayed posts, and lifting it
 * resends the current message unless confirmed, or starts the next one.
 */
package com.belbetra.cm.util.guide;

import android.os.Handler;
import android.os.Message;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.log.CldLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CldGuideMessageManager {
    private MessageQueue msgQueue;
    private boolean      isPause = false;
    private Handler      mHandler;
    /**
     * Handler what-code for a delayed send; the MessageQueue.Message travels in Message.obj.
     */
    private static final int MSG_SEND_DELAY = 1;
    /**
     * While non-null, sendNextMsg does nothing, so the queue waits until finishedMsg, cancelMsg or
     * clearMsg clears it.
     */
    private MessageQueue.Message currentMsg;
    /**
     * Created lazily by getInstance and shared by the whole process, keyed by tag.
     */
    private static Map<String, CldGuideMessageManager> managers;

    public static final int TYPE_NORMAL        = 0;
    public static final int TYPE_AUTO_DISMISS  = 1; // 自动消失
    public static final int TYPE_HANDE_DISMISS = 2; // 手动关闭
    
    public class MESSAGE_PRIORITY {
        public static final int A1_TRIFFIC   = 20;
        public static final int A1_SETTING   = 21;
        public static final int A_TOP_OFF_MAP = 0;    
        public static final int A_LAND_GUIDE = 8;
        public static final int A_POI_SHARE  = 8;
        public static final int A_TOP_ACTIVITY  = 7;
        public static final int A_KEY_CALL  = 9;
        public static final int A_GUIDE_PAGE  = 10;
    }
    
    private CldGuideMessageManager () {
        msgQueue = new MessageQueue();
        
        if (mHandler == null) {
            // The Handler is built without a Looper argument, so it binds to the Looper of the
            // thread that first calls getInstance for a tag; that thread must have one, or the
            // constructor throws.
            mHandler = new Handler(new Handler.Callback() {
                @Override
                public synchronized boolean handleMessage(Message msg) {
                    // A delayed send that fires while paused is dropped; pause(false) sends
                    // currentMsg again itself.
                    if (!isPause) {
                        switch (msg.what) {
                            case MSG_SEND_DELAY:
                                currentMsg = (MessageQueue.Message) msg.obj;
                                currentMsg.state = 2; // sent
                                HFModesManager.sendMessage(null, currentMsg.id, currentMsg.obj, null);
                                break;
                        }
                    }
                    return false;
                }
            });
        }
    }
    
    /**
     * Repeated calls with one tag return the same manager; another tag gets its own queue and
     * current message.
     */
    public static CldGuideMessageManager getInstance(String tag) {
        if (managers == null) {
            managers = new HashMap<String, CldGuideMessageManager>();
        }
        CldGuideMessageManager manager = managers.get(tag);
        if (manager == null) {
            manager = new CldGuideMessageManager();
            managers.put(tag, manager);
        }
        return manager;
    }

    /**
     * Only a real change acts, so a second pause(true) does nothing.
     */
    public void pause(boolean isPause) {
        if (this.isPause != isPause) {
            this.isPause = isPause;
            if (this.isPause) {
                // currentMsg is kept so that resuming can send it again.
                mHandler.removeMessages(MSG_SEND_DELAY);    
            } else {
                if (currentMsg != null) {
                    // resend unless the receiver already confirmed it
                    if (currentMsg.state != 3) {
                        send(currentMsg);
                    }
                } else {
                    sendNextMsg();
                }
            }
        }
    }
    
    /**
     * Ids other than the current one are ignored; state 3 stops pause(false) from resending.
     */
    public void received(int id) {
        if (currentMsg != null) {
            if (currentMsg.id == id) {
                currentMsg.state = 3; // received
                CldLog.d("Guide", "received msg id = " + id);
            }
        }
    }
    
    public synchronized void addMessage(int id, Object obj) {
        // Defaults to priority 5, TYPE_NORMAL and no delay.
        addMessage(id, 5, TYPE_NORMAL, 0, obj);
    }
   
    public synchronized void addMessage(int id, int priority, Object obj, int type) {
       addMessage(id, priority, type, 0, obj);
    }
    
    public synchronized void addMessage(int id, int priority, int delay, Object obj) {
        addMessage(id, priority, TYPE_NORMAL, delay, obj);
    }    
    
    /**
     * @param delay  延迟发送时间，单位ms, 大于0表示延迟发送
     */
    public synchronized void addMessage(int id, int priority, int type, int delay, Object obj) {
        // The check covers the current and the queued ids, so adding id 7 twice keeps one entry.
        if (isContainMsg(id)) {
            CldLog.i("Guide", "the msg " + id + " is already contained !");;
        } else {
            MessageQueue.Message message = new MessageQueue.Message(id, priority, type, delay ,obj);
            CldLog.i("Guide", "add msg = " + message.toString());
            msgQueue.enqueue(message);
            // If a message is already current this only queues; a higher priority does not replace
            // the shown message.
            sendNextMsg();
        }
    }
    
    public synchronized int getCurrentMSGId() {
        return currentMsg == null ? -1 : currentMsg.id;
    }
    
    public synchronized void finishedMsg(int id) {
        // With nothing current, any id simply starts the next queued message; a mismatched id
        // while one is current is ignored.
        if (currentMsg == null) {
            sendNextMsg();
        } else if (id == currentMsg.id) {
            currentMsg  = null;
            sendNextMsg();
        }
    }
    
    public synchronized void cancelMsg(int id) {
        if (currentMsg != null && id == currentMsg.id) {
            // Passing the object removes only this message's pending delayed post.
            mHandler.removeMessages(MSG_SEND_DELAY, currentMsg);
            currentMsg = null;
            sendNextMsg();
        } else {
            // Removes every queued message with this id.
            msgQueue.remove(id);
        }
    }
    
    /**
     * The next message is not started here; the manager stays idle until the next addMessage or
     * finishedMsg.
     */
    public synchronized void clearMsg() {
        mHandler.removeMessages(MSG_SEND_DELAY);
        if (currentMsg != null) {
            currentMsg = null;
        }
        msgQueue.clear();
    }
    
    /**
     * Afterwards getInstance creates fresh managers for every tag.
     */
    public static void clear() {
        if (managers != null) {
            Iterator<CldGuideMessageManager> mgrs = managers.values().iterator();
            while (mgrs.hasNext()) {
                CldGuideMessageManager mgr = mgrs.next();
                mgr.clearMsg();
            }
            managers.clear();
        }
    }
    
    /**
     * The removed manager is not cleared, so a delayed send already posted on its Handler can
     * still fire.
     */
    public static void remove(String tag) {
        if (managers != null) {
            managers.remove(tag);
        }
    }
    
    private void sendNextMsg() {
        // Together these checks keep at most one message in flight and none while paused.
        if (currentMsg == null && !isPause) {
            currentMsg = msgQueue.dequeue();
            CldLog.d("Guide", "currentMsg = " + currentMsg);
            if (currentMsg != null) {
                send(currentMsg);
            }
        }
        
    }
    
    private void send(MessageQueue.Message msg) {
        CldLog.d("Guide", "send Msg = " + msg);
        // For example, delay 500 sets state 1 and sends after 500 ms through the Handler, while
        // delay 0 or a negative delay sets state 2 and sends at once.
        if (msg.delay > 0) {
            Message message = mHandler.obtainMessage(MSG_SEND_DELAY);
            message.obj = msg;
            msg.state = 1; // waiting to be sent
            mHandler.sendMessageDelayed(message, msg.delay);
        } else {
            msg.state = 2; // sent
            HFModesManager.sendMessage(null, msg.id, msg.obj, null);
        }
    }
    
    /**
     * Not synchronized, unlike the add and remove methods.
     */
    public boolean isContainMsg(int id) {
        if (currentMsg != null && currentMsg.id == id) {
            return true;
        }
        return msgQueue.isContain(id);
    }
    
    public boolean isContainTypeMsg(int type) {
        if (currentMsg != null && currentMsg.type == type) {
            return true;
        }
        return msgQueue.isContainType(type);
    }
}
