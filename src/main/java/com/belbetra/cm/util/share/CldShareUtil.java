/*
 * Keeps what is being shared in public static fields that the share screens read, so each field
 * must be set before its screen opens. The create methods fill cldSharePoi or cldShareRoute, clear
 * shareShortUrl and open the F2 mode. getCldShortShareUrl fills shareShortUrl later, when the link
 * service answers. The send methods build a CldShareBean that uses the short link when there is
 * one and otherwise the long link, store it in cldShareBean and start CldShareActivity. Because
 * each create call clears the short link, a short-link request must come after it. The class also
 * renders QR bitmaps, groups K codes, sends points to the account's navigation devices or a
 * hotlinked device, and guards against double clicks.
 */
package com.belbetra.cm.util.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.share.mode.CldModeF2;
import com.belbetra.cm.ui.share.mode.CldModeM81;
import com.belbetra.cm.ui.share.mode.CldModeM83;
import com.belbetra.cm.ui.share.mode.CldShareActivity;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldHotLink;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.pub.bean.CldShareItem;
import com.belbetra.ols.module.urltranser.CldKUrlTransAPI;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.wifiap.ProtocalData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Sharing of points and routes: holds what is being shared, opens the share screens and sends
 * through the chosen channel.
 */
public class CldShareUtil {
    /** The point being shared (F2, M81, M83 read it). */
    public static CldShareBean.CldPoiInfoShare cldSharePoi;
    /** The route being shared. */
    public static CldShareBean.CldRouteInfo cldShareRoute;
    /** What CldShareActivity sends. */
    public static CldShareBean cldShareBean;
    /** Search results offered for sharing. */
    public static List<CldSearchSpec.CldPoiInfo> cldShareSearchResult;
    /** Short link of the share; empty until the service answers. */
    public static String shareShortUrl;

    /**
     * The edge length in pixels used when no size, or a size <= 0, is given.
     */
    private static final int QR_SIZE = 400;
    /**
     * This class has its own guard timestamp, separate from the one in CldBitmapUtil.
     */
    private static long lastClickTime;

    public static void createPoiShare(CldSearchSpec.CldPoiInfo poi) {
        // Keeps the POI's type code; createLocationShare passes 0 instead.
        createPoiShare(poi.name, poi.address, poi.getX(), poi.getY(), poi.typeCode);
    }

    public static void createLocationShare(CldSearchSpec.CldPoiInfo poi) {
        createPoiShare(poi.name, poi.address, poi.getX(), poi.getY(), 0);
    }

    public static void createPoiShare(String name, String district, long x, long y) {
        createPoiShare(name, district, x, y, 0);
    }

    private static void createPoiShare(String name, String district, long x, long y, int typeCode) {
        // Replaces any earlier point. The short link is cleared so that a link made for an earlier
        // share is not sent with this one.
        cldSharePoi = new CldShareBean.CldPoiInfoShare(name, district, typeCode, x, y);
        shareShortUrl = null;
        // F2 reads cldSharePoi, so the field has to be set before the mode opens.
        openShareMode(CldModeF2.class, "share_poi");
    }

    /**
     * Shares the planned route; type is a CldShareBean.ShareRouteType.
     */
    public static void createRouteShare(int type) {
        // Both branches assign start and dest, so the null check below can read them.
        HPRoutePlanAPI.HPRPPosition start, dest;
        CldShareBean.CldRouteInfo info = new CldShareBean.CldRouteInfo();
        Context ctx = HFModesManager.getContext();
        // Without a context nothing is stored and cldShareRoute keeps its earlier value.
        if (ctx == null) {
            return;
        }
        // Any type other than BUS takes the second branch, and inside it any type other than WALK
        // is treated as drive.
        if (type == CldShareBean.ShareRouteType.BUS) {
            start = CldBusRouteUtil.getStart();
            dest = CldBusRouteUtil.getDes();
            info.setRouteType(ctx.getString(R.string.share_routetype_bus));
            info.setRouteInfo(CldShareContentMgr.getBusRouteInfo());
        } else {
            start = CldRoute.getStart();
            dest = CldRoute.getDestination();
            boolean walk = type == CldShareBean.ShareRouteType.WALK;
            info.setRouteType(ctx.getString(walk ? R.string.share_routetype_walk
                    : R.string.share_routetype_drive));
            info.setRouteInfo(walk ? CldShareContentMgr.getWalkRouteInfo()
                    : CldShareContentMgr.getDriveRouteInfo());
            // Only drive and walk routes get a pass list. A null list gives an empty one, and null
            // entries are skipped.
            List<HPDefine.HPWPoint> pass = new ArrayList<HPDefine.HPWPoint>();
            ArrayList<HPRoutePlanAPI.HPRPPosition> passList = CldDriveRouteUtil.getFramePassedList();
            if (passList != null) {
                for (HPRoutePlanAPI.HPRPPosition p : passList) {
                    if (p != null) {
                        pass.add(p.getPoint());
                    }
                }
            }
            info.setPassPList(pass);
        }
        // info is local, so returning here leaves every static field as it was.
        if (start == null || dest == null) {
            return;
        }
        info.setTypeCode(type);
        info.setStartName(start.uiName);
        info.setStartP(start.getPoint());
        info.setDesName(dest.uiName);
        info.setDesP(dest.getPoint());
        // Stored only after every field is filled, so readers never see a half-built route.
        cldShareRoute = info;
        shareShortUrl = null;
        openShareMode(CldModeF2.class, "share_route");
    }

    /** Works out the short link of poi for its QR code (message 2159 when done). */
    public static void setShareShortUrl(CldSearchSpec.CldPoiInfo poi) {
        CldShareBean.CldPoiInfoShare share = new CldShareBean.CldPoiInfoShare(poi.name,
                poi.address, poi.typeCode, poi.getX(), poi.getY());
        // The long link comes from a new share object, so cldSharePoi is left untouched.
        getCldShortShareUrl(CldShareContentMgr.getCldSharePoiUrl(share));
    }

    /**
     * Asks the link service for the short form of longUrl; sets shareShortUrl and sends message
     * 2159 when it answers.
     */
    public static void getCldShortShareUrl(String longUrl) {
        // Cleared before the request, so anything sent before the answer arrives uses the long
        // link.
        shareShortUrl = null;
        CldKUrlTransAPI.getInstance().long2shortUrl(longUrl,
                new CldKUrlTransAPI.ICldUrlTransListener() {
                    @Override
                    public void onGetResult(int errCode, String url) {
                        // On an error or an empty reply shareShortUrl stays null, but the message
                        // is still sent, so receivers must check the field.
                        if (errCode == 0 && !TextUtils.isEmpty(url)) {
                            shareShortUrl = url;
                        }
                        HFModesManager.sendMessage(null,
                                CldModeUtils.CLDMessageId.MSG_ID_GET_SHORTURL_SUCCESS, null, null);
                    }
                });
    }

    public static Bitmap createQRBitmap(String content) {
        return createQRBitmap(content, QR_SIZE);
    }

    /** QR code of content, size x size pixels (a default size for size <= 0); null for none. */
    public static Bitmap createQRBitmap(String content, int size) {
        // Empty or null content returns null without calling the encoder.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (size <= 0) {
            size = QR_SIZE;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A one-module quiet zone; QRCodeWriter scales the code to fill size x size.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size,
                    hints);
            // One ARGB int per cell, row by row at index y * size + x; size 400 needs 160000 ints.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // Returns null when encoding fails.
            return null;
        }
    }

    public static String cld2Kcode(CldShareBean.CldPoiInfoShare poi) {
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        // Only x and y are copied into the new point; its other fields keep their defaults.
        point.x = poi.getPoiX();
        point.y = poi.getPoiY();
        return cld2Kcode(point);
    }

    public static String cld2Kcode(HPDefine.HPWPoint point) {
        return CldCoordUtil.cldToKCode(point);
    }

    /** The K code in groups of three: "123456789" becomes "123 456 789". */
    public static String getKCodeSubString(String kCode) {
        if (kCode == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The last group may be shorter: "12345678" gives "123 456 78", and "" gives "".
        for (int i = 0; i < kCode.length(); i += 3) {
            if (i > 0) {
                sb.append(' ');
            }
            // The end index is exclusive, and min keeps the last group within the string.
            sb.append(kCode, i, Math.min(i + 3, kCode.length()));
        }
        return sb.toString();
    }

    public static boolean isLogin() {
        return CldKAccountUtil.getInstance().isLogined();
    }

    public static String getLoginName() {
        return CldKAccountUtil.getInstance().getUserName();
    }

    /** Opens the system SMS editor for mobile with content. */
    public static void sendSystemSMS(String mobile, String content) {
        // A null mobile gives "smsto:", which opens the editor with no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + (mobile == null ? "" : mobile)));
        intent.putExtra("sms_body", content);
        // Nothing opens when there is no current context.
        startActivity(intent);
    }

    /** mediaType: 0 WeChat chat, 1 WeChat moments, 2 Weibo. */
    public static void sendPosMedia(CldShareBean.CldPoiInfoShare poi, int mediaType) {
        // The short link is used once the service has answered; otherwise a long link is built
        // from poi.
        sendMedia(mediaType, poi.getPoiName(), CldShareContentMgr.getCldPoiContent(poi, mediaType),
                TextUtils.isEmpty(shareShortUrl) ? CldShareContentMgr.getCldSharePoiUrl(poi) : shareShortUrl);
    }

    public static void sendRouteMedia(CldShareBean.CldRouteInfo route, int mediaType) {
        sendMedia(mediaType, route.getRouteType(), CldShareContentMgr.getCldRouteContent(route, mediaType),
                TextUtils.isEmpty(shareShortUrl) ? CldShareContentMgr.getCldShareRouteUrl(route) : shareShortUrl);
    }

    public static void sendPushMedia(String url, String text, int mediaType) {
        // text serves as both the title and the body.
        sendMedia(mediaType, text, text, url);
    }

    private static void sendMedia(int mediaType, String title, String text, String url) {
        CldShareBean bean = new CldShareBean(mediaType);
        bean.setTitle(title);
        bean.setText(text);
        bean.setUrl(url);
        sendWebMediaShare(bean);
    }

    /** Hands bean to CldShareActivity, which sends it. */
    public static void sendWebMediaShare(CldShareBean bean) {
        // Set before the activity starts, because the activity reads it from this field; it is set
        // even when no context is found.
        cldShareBean = bean;
        Context ctx = HFModesManager.getCurrentContext();
        if (ctx != null) {
            Intent intent = new Intent(ctx, CldShareActivity.class);
            intent.putExtra("isSendShare", true);
            ctx.startActivity(intent);
        }
    }

    /** Opens the send-to-car screen for poi. */
    public static void sharePoi2Car(CldShareBean.CldPoiInfoShare poi) {
        cldSharePoi = poi;
        openShareMode(CldModeM81.class, "share_poi");
    }

    /** Opens the K friends screen for poi. */
    public static void sharePoi2KFriend(CldShareBean.CldPoiInfoShare poi) {
        cldSharePoi = poi;
        openShareMode(CldModeM83.class, "share_poi");
    }

    /** Sends poi to the navigation devices of the signed-in account (message 2160 on success). */
    public static void sendMsg2Car(CldShareBean.CldPoiInfoShare poi) {
        if (poi == null) {
            return;
        }
        // The progress stays up until the callback cancels it.
        CldProgress.showProgress("正在发送...", null);
        List<CldShareItem> list = new ArrayList<CldShareItem>();
        CldShareItem item = new CldShareItem();
        item.name = poi.getPoiName();
        item.type = 3;
        item.x = (int) poi.getPoiX();
        item.y = (int) poi.getPoiY();
        list.add(item);
        CldKCommonAPI.getInstance().shareKCItem(1, CldKAccountAPI.getInstance().getKuid(), null,
                list, new ICldResultListener() {
                    @Override
                    public void onGetResult(int errCode) {
                        // The progress is closed first, whatever the outcome.
                        CldProgress.cancelProgress();
                        // The last argument records the outcome: 1 for success, 0 for failure.
                        CldNvStatistics.onShareTo(0, 1, 0, errCode == 0 ? 1 : 0);
                        if (errCode == 0) {
                            CldModeUtils.showToast(R.string.share_success);
                            HFModesManager.sendMessage(null,
                                    CldModeUtils.CLDMessageId.MSG_ID_SENGCAR_SUCCESS, null, null);
                        } else {
                            CldModeUtils.showToast(R.string.share_failed);
                            HFModesManager.sendMessage(null,
                                    CldModeUtils.CLDMessageId.MSG_ID_SENGCAR_FAILED, null, null);
                        }
                    }
                });
    }

    /** Sends poi to the device joined over the Wi-Fi hotlink. */
    public static void send2WifiApOp(CldShareBean.CldPoiInfoShare poi, boolean isToast) {
        ProtocalData.ApPoiInfo info = new ProtocalData.ApPoiInfo();
        info.name = poi.getPoiName();
        // The K code is derived from poi's x and y through cld2Kcode.
        info.kcode = cld2Kcode(poi);
        info.selType = 1;
        // Sends with HFModesManager.getContext(), not the current context.
        CldHotLink.getInstance().sendConnectedMessage(info, HFModesManager.getContext(), isToast);
    }

    /** Keeps only letters, digits and spaces, the text a voice prompt can read. */
    public static String filtCloudVoiceString(String text) {
        // \p{L} matches letters of any script, \p{N} digits and \s whitespace, so all else is
        // removed: "Hi, there!" becomes "Hi there". Null gives "".
        return text == null ? "" : text.replaceAll("[^\\p{L}\\p{N}\\s]", "").trim();
    }

    /** True for a click within 800 ms of the last accepted one. */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A gap of 0 or less, as on the first call when lastClickTime is 0 or when the clock moved
        // back, counts as accepted. After an accepted click at 1000, a call at 1500 is rejected
        // and one at 1900 is accepted.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        // Updated only on accepted clicks, so a run of rejected taps does not stretch the window.
        lastClickTime = time;
        return false;
    }

    private static void openShareMode(Class<?> cls, String tag) {
        Context ctx = HFModesManager.getCurrentContext();
        if (ctx != null) {
            Intent intent = new Intent(ctx, cls);
            // Carries share_poi or share_route, matching the static field the caller just set.
            intent.putExtra("share_tag", tag);
            // Opened as a mode through HFModesManager, not as an activity. Without a current
            // context nothing opens, but the field the caller set stays set.
            HFModesManager.createMode(intent);
        }
    }

    private static void startActivity(Intent intent) {
        Context ctx = HFModesManager.getCurrentContext();
        if (ctx != null) {
            // Without a current context the intent is dropped.
            ctx.startActivity(intent);
        }
    }
}
