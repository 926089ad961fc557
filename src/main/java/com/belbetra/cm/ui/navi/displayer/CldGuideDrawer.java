/*
 * Renders turn-by-turn guidance onto HF mode widgets. Each draw method takes the current mode and
 * a guidance snapshot (HPGDInfo), looks up labels, images, layers or progress bars by common
 * control IDs, and sets their text, styled spans, drawables and visibility. Which widgets are used
 * depends on screen orientation, on whether the mode is named "A4", and on whether a junction-view
 * picture is being displayed. Region speed-camera data lives in three static fields behind
 * synchronized accessors; drawRegionSpeedLimitCamra writes them and clearGuideMarker resets the
 * camera.
 */
package com.belbetra.cm.ui.navi.displayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFProgressWidget;

import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.simulate.CldSimulate;
import com.belbetra.nv.guide.simulate.SimulateSpeedLevel;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.location.CldLocator.GPSInfo;
import com.belbetra.nv.setting.CldNvSetting;

import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPGuidanceAPI.HPGDInfo;
import hmi.packages.HPGuidanceAPI.HPGDJV;
import hmi.packages.HPGuidanceAPI.HPGDPinExInfo;
import hmi.packages.HPGuidanceAPI.HPGDPinInfo;
import hmi.packages.HPLocAPI;

import java.util.ArrayList;

/**
 * Holds no per-instance state, so every caller shares the static region-camera fields below.
 */
public class CldGuideDrawer {

    public final static int ARRIVESPGUIDEPOINTLIMIT = 500;

    /**
     * Replaced on every drawRegionSpeedLimitCamra call, including with null when no region camera
     * is reported.
     */
    static HPGDPinExInfo regionCamera;
    /**
     * Filled from getPinExPointByIndex with second argument 1; it is only written while the limit
     * layer exists and a camera is present.
     */
    static HPWPoint regionCameraStart;
    /**
     * Filled from getPinExPointByIndex with second argument 2; the return value of that same call
     * is what drawRegionSpeedLimitCamra returns.
     */
    static HPWPoint regionCameraEnd;

    // 绘制高速服务区

	public static void drawHighWayService(HFModeWidget pobjMode,
			HPGDInfo gdInfo) {
		// The list size picks the layout. One entry goes alone into the SERVICE3 label, and two or
		// more fill slots 1 and 2. For example, 3 entries hide SERVICE3_DIS and draw only entries
		// 0 and 1, so any further entries are never shown.
		ArrayList<HPGDPinInfo> SALst = CldGuideUtils.getServiceList(gdInfo);

		int SANum = SALst.size();
		CldLog.i("GD", "SANum" + SANum);
		boolean isPortrait = CldModeUtils.isPortraitScreen();
		// An empty list hides the whole service layer and leaves its child labels as they were.
		if (SANum <= 0) {
			CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HIGHWAY_SERVICE,
					false);
		} else {
			CldModeUtils.setLayerVisible(pobjMode,
					CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_HIGHWAY_SERVICE, true);
			CldModeUtils.setWidgetVisible(pobjMode,
					CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE3_DIS, 1 == SANum);
			// Only portrait has separate name labels; in landscape the name is appended to the
			// distance label instead.
			if (isPortrait) {
				CldModeUtils.setWidgetVisible(pobjMode,
						CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE1_NAME, 1 < SANum);
				CldModeUtils.setWidgetVisible(pobjMode,
						CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE2_NAME, 1 < SANum);
			}
			CldModeUtils.setWidgetVisible(pobjMode,
					CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE1_DIS, 1 < SANum);
			CldModeUtils.setWidgetVisible(pobjMode,
					CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE2_DIS, 1 < SANum);
			if (1 == SANum) {
				CldGuideDrawer.setHighWayDistanceAndName(pobjMode,
						CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE3_DIS, SALst.get(0));
			} else {
				// Portrait writes the name and the distance into separate widgets; landscape puts
				// both into one label per slot.
				if (isPortrait) {
					setHighWayNameText(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE1_NAME,
							SALst.get(0));
					setHighWayDistanceText(pobjMode,
							CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE1_DIS, SALst.get(0));
					setHighWayDistanceText(pobjMode,
							CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE2_DIS, SALst.get(1));
					setHighWayNameText(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE2_NAME,
							SALst.get(1));
				} else {
					CldGuideDrawer.setHighWayDistanceAndName(pobjMode,
							CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE1_DIS, SALst.get(0));
					CldGuideDrawer.setHighWayDistanceAndName(pobjMode,
							CldModeUtils.CldCommCtrlId.COMMON_GUIDE_HW_LBL_SERVICE2_DIS, SALst.get(1));
				}
			}
		}
	}

    // 绘制起点

    private static void drawStart( HFModeWidget pobjMode, HFLabelWidget pLabel ) {
        // The satellite image is looked up on every call, and its drawable is replaced in each
        // branch below.
        GPSInfo gps = CldLocator.getGpsInfo();
        HFImageWidget startImg = (HFImageWidget) CldModeUtils.findWidgetById( pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_SATELLITE );
        boolean isPro = CldModeUtils.isPortraitScreen();
        if ( pLabel != null ) {
            if ( CldLocator.isGpsValid() && gps != null ) {
                // At 6 or more satellites the image and text colour switch to the first pair of
                // values. Below 6, for example 4, the second pair is used and the label still
                // shows the actual count.
                if ( gps.iSatNum >= 6 ) {
                    ( (TextView) pLabel.getObject() ).setTextColor( isPro ? Color.parseColor( "#ffffff" ) : Color.rgb( 42, 116, 84 ) );
                    HFDynamicDrawable d = new HFDynamicDrawable( startImg, 41000, false, null );
                    startImg.setImageDrawable( d );
                } else {
                    ( (TextView) pLabel.getObject() ).setTextColor( isPro ? Color.parseColor( "#ffffff" ) : Color.rgb( 144, 33, 33 ) );
                    HFDynamicDrawable d = new HFDynamicDrawable( startImg, 9760, false, null );
                    startImg.setImageDrawable( d );
                }
                pLabel.setText( gps.iSatNum + "" );
            } else {
                // An invalid fix or missing GPS info shows the count as "0" with the same image as
                // the low-satellite case.
                HFDynamicDrawable d = new HFDynamicDrawable( startImg, 9760, false, null );
                startImg.setImageDrawable( d );
                ( (TextView) pLabel.getObject() ).setTextColor( isPro ? Color.parseColor( "#95ccb5" ) : Color.rgb( 144, 33, 33 ) );
                pLabel.setText( "0" );
            }
        }
    }

    // 绘制方向

    private static void drawDirection( HFImageWidget directionImg, int limgID, boolean isglint ) {
        // A value of -1 means no picture, and a null widget is skipped. Non-glint frames set the
        // widget drawable, while glint frames set the background of the underlying ImageView, so
        // the two alternate on different layers.
        if ( directionImg != null && limgID != -1 ) {
            if ( !isglint ) {
                CldModeUtils.setWidgetDrawable( directionImg, limgID );
            } else {
                ( (ImageView) directionImg.getObject() ).setBackgroundResource( limgID );
            }
        }

    }

    /**
     * 绘制全程距离和时间
     * 
     * @param pobjMode
     * @param gdInfo
     * @param pLabel
     */

    public static void drawDistanceAndTime( HFModeWidget pobjMode, HPGDInfo gdInfo, HFLabelWidget pLabel ) {
        if ( pLabel != null ) {
            HPLongResult out_lpRemDistance = new HPLongResult();
            HPLongResult out_lpRemTime = new HPLongResult();
            // Both results are filled by this call. The same holders feed the time and distance
            // formatters, so the two strings describe one reading.
            CldGuide.getRemainDistanceAndTime( -1, out_lpRemDistance, out_lpRemTime );
            String time = CldGuideUtils.getFormatRemainTime( gdInfo, out_lpRemDistance, out_lpRemTime );
            String dis = CldGuideUtils.getFormatRemainDis( gdInfo, out_lpRemDistance );
            // Two spaces separate the parts, and the span offsets below depend on that separator.
            String content = dis + "  " + time;

            String spec;
            // The unit marks where the distance number ends. The code relies on dis containing
            // either kilometres ("公里") or metres ("米"), because the span end is that unit's index.
            if ( dis.contains( "公里" ) ) {
                spec = "公里";
            } else {
                spec = "米";
            }

            if ( time.contains( "分钟" ) ) {
            }
            int largeSize = 38;
            SpannableStringBuilder ssb = new SpannableStringBuilder( content );
            // Example: dis "12.5公里" and time "1小时20分钟" give content "12.5公里  1小时20分钟". This span
            // covers [1,4) = "2.5"; the hour span covers [6,9) = "  1"; the minute span covers
            // [11,13) = "20".
            ssb.setSpan( new AbsoluteSizeSpan( CldModeUtils.getScaleTextSize( largeSize ) ), 1, content.indexOf( spec ), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            if ( time.contains( "小时" ) ) {
                // The hours span starts at the end of dis, so it includes the two-space separator.
                ssb.setSpan( new AbsoluteSizeSpan( CldModeUtils.getScaleTextSize( largeSize ) ), dis.length(), content.indexOf( "小时" ), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                if ( time.contains( "分钟" ) ) {
                    // The offset of 2 skips the two characters of "小时" and starts the minute span
                    // at its digits.
                    ssb.setSpan( new AbsoluteSizeSpan( CldModeUtils.getScaleTextSize( largeSize ) ), content.indexOf( "小时" ) + 2, content.indexOf( "分钟" ), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                }
            } else if ( time.contains( "分钟" ) ) {
                ssb.setSpan( new AbsoluteSizeSpan( CldModeUtils.getScaleTextSize( largeSize ) ), dis.length(), content.indexOf( "分钟" ), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            }
            else if(time.contains( "到达" )){
            	// Arrival-style time text enlarges everything from the end of the distance up to
            	// the word "到达".
            	ssb.setSpan( new AbsoluteSizeSpan( CldModeUtils.getScaleTextSize( largeSize ) ), dis.length(), content.indexOf( "到达" ), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            }
            pLabel.setText( ssb );
        }

    }

    // 绘制普通级别起点

    public static void drawNormalStart( HFModeWidget pobjMode ) {

        // The normal-level satellite label is used here; drawHalfJVStart passes the junction-view
        // label into the same drawStart routine.
        HFLabelWidget pLabel = (HFLabelWidget) CldModeUtils.findWidgetById( pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_SATELLITE_NUM );
        if ( pLabel != null ) {
            drawStart( pobjMode, pLabel );
        }
    }

    /**
     * 绘制路口名
     * @param type (0：普通级别路口 1：立体半实景路口 2：立体半实景全屏)
     * @param pobjMode
     * @param in_pGDInfo
     * @param isNeedContainNextEnter
     */

    public static void drawNextCrossRoadName( int type, HFModeWidget pobjMode, HPGDInfo in_pGDInfo, boolean isNeedContainNextEnter ) {
        // Picks the road-name label for this type; a null result (an unknown type or a null mode)
        // draws nothing.
        HFLabelWidget pLabel = getRoadNameOrDisLable( type, true, in_pGDInfo, pobjMode );
        if ( pLabel != null ) {
            if ( type == 0 ) {
                String result = CldGuideUtils.getNextRoadName( in_pGDInfo, isNeedContainNextEnter );
                // The "A4" mode gets plain text, while other modes pass through drawCrossRoadName
                // for prefix and suffix styling.
                if ( pobjMode.getName().equals( "A4" ) ) {
                    pLabel.setText( result );
                } else {
                    drawCrossRoadName( pLabel, result );
                }
            } else {
                // Types 1 and 2 dereference jvInfo and its first pin without a null check, so they
                // need a junction view with at least one pin.
                HPGDJV jvInfo = in_pGDInfo.getJv();
                CldLog.i( "JV", "jvInfo.getType():" + jvInfo.eType );
                String nextRoadName = CldGuideUtils.getJvNextRoadName( in_pGDInfo );
                String nextEnterTip = CldGuideUtils.getNextEnterTip( in_pGDInfo );
                if ( pobjMode.getName().equals( "A4" ) ) {
                    // In "A4" the tip itself is not shown; it only decides whether " 方向" is
                    // appended to the road name.
                    if ( nextEnterTip.startsWith( "往" ) ) {
                        nextRoadName = nextRoadName + " 方向";
                    }
                    pLabel.setText( nextRoadName );
                } else {
                    // Example: tip "往" and name "X" give "往 X". With blDirectionName > 0 this
                    // becomes "往 X 方向"; otherwise "行驶" is added only when isInCurrentRoad is true.
                    nextRoadName = nextEnterTip + " " + nextRoadName;
                    HPGDPinInfo nextPoit = jvInfo.getPinInfo( 0 );
                    if ( nextRoadName.startsWith( "往" ) && nextPoit.blDirectionName > 0 ) {
                        nextRoadName = nextRoadName + " 方向";
                    } else {
                        if ( CldGuideUtils.isInCurrentRoad( in_pGDInfo ) ) {
                            nextRoadName = nextRoadName + " " + "行驶";
                        }
                    }
                    drawCrossRoadName( pLabel, nextRoadName );
                }
            }
        }

    }

    /**
     * 判断当前屏幕模式(横竖屏),返回HFLabelWidget对象
     * @param type (0：普通级别路口 1：立体半实景路口 2：立体半实景全屏)
     * @param isRoadName
     * @param in_pGDInfo
     * @param pobjMode
     * @return HFLabelWidget
     */
    
    public static HFLabelWidget getRoadNameOrDisLable(int type,boolean isRoadName,HPGDInfo in_pGDInfo, HFModeWidget pobjMode) {
    	// A null mode returns null, and any type other than 0, 1 or 2 also ends with both
    	// candidates null.
    	if(pobjMode==null){
    		return null;
    	}
    	HFLabelWidget mRoadLabel;
    	HFLabelWidget mRoadLabe2;
    	HFLabelWidget mDisLabel;
    	HFLabelWidget mDisLabe2;
    	HFLabelWidget mOrigalDisLabel=null;
    	HFLabelWidget mOrigalRoadLabel=null;
    	
        // isShowAlong chooses between the normal road and distance pair and the "along" pair for
        // type 0.
        boolean isShowAlong = CldGuideUtils.isShowAlong( in_pGDInfo );
		if (type == 0) {
			mRoadLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode,CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_ROADNAME);
			mDisLabel = (HFLabelWidget) CldModeUtils.findWidgetById(
					pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_DIS);
			mRoadLabe2 = (HFLabelWidget) CldModeUtils.findWidgetById(
					pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_ROADNAMEALONG);
			mDisLabe2 = (HFLabelWidget) CldModeUtils.findWidgetById(
					pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_NEXT_DISALONG);
			if (isShowAlong) {
				// Outside "A4" the unused pair is hidden, so only one pair is visible at a time.
				if (!CldModeUtils.isCurrentMode("A4")) {
					CldModeUtils.setWidgetVisible(true, mRoadLabe2,
							mDisLabe2);
					CldModeUtils.setWidgetVisible(false, mRoadLabel,
							mDisLabel);
					mOrigalRoadLabel = mRoadLabe2;
					mOrigalDisLabel = mDisLabe2;
				} else {
					// In "A4" visibility is left alone. The distance result here is the normal
					// road-name widget, not the along distance label.
					mOrigalRoadLabel = mRoadLabe2;
					mOrigalDisLabel = mRoadLabel;
				}
			} else {
				if (!CldModeUtils.isCurrentMode("A4")) {
					CldModeUtils.setWidgetVisible(false, mRoadLabe2,
							mDisLabe2);
					CldModeUtils.setWidgetVisible(true, mRoadLabel, mDisLabel);
					mOrigalRoadLabel = mRoadLabel;
					mOrigalDisLabel = mDisLabel;
				} else {
					mOrigalRoadLabel = mRoadLabel;
					mOrigalDisLabel = mDisLabel;
				}
			}
		} else if (type == 1) {
			mOrigalRoadLabel = (HFLabelWidget) CldModeUtils.findWidgetById(
					pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_LBL_NEXTROAD);
			mOrigalDisLabel = (HFLabelWidget) CldModeUtils.findWidgetById(
					pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_LBL_NEXT_DIS);
		} else if (type == 2) {
			// Type 2 takes its road label from orientation, while its distance label is always the
			// full-screen junction-view one.
			if (CldModeUtils.isPortraitScreen()) {
				mOrigalRoadLabel = (HFLabelWidget) CldModeUtils.findWidgetById(
						pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_LBL_NEXTROAD);
			} else {
				mOrigalRoadLabel = (HFLabelWidget) CldModeUtils.findWidgetById(
						pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_LBL_NEXTROAD);
			}
			mOrigalDisLabel = (HFLabelWidget) CldModeUtils.findWidgetById(
					pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_LBL_NEXT_DIS);
		}
		return isRoadName ? mOrigalRoadLabel : mOrigalDisLabel;
	}
    
    /**
     * 绘制下一路口距离
     * @param type (0：普通级别路口 1：立体半实景路口 2：立体半实景全屏)
     * @param pobjMode
     * @param gdInfo
     */
    
    public static void drawNexCrossDistance( int type, HFModeWidget pobjMode, HPGDInfo gdInfo ) {
        // isRoadName false selects the distance label from the same lookup that
        // drawNextCrossRoadName uses.
        HFLabelWidget pLabel = getRoadNameOrDisLable(type,false, gdInfo, pobjMode);
        if ( pLabel != null ) {
            HPGDJV jvInfo = gdInfo.getJv();
            if ( jvInfo != null && pLabel != null ) {
                String strDis = CldGuideUtils.getNextRoadDis( gdInfo );
                if ( CldModeUtils.isCurrentMode( "A4" ) ) {
                    if ( CldGuideUtils.isShowAlong( gdInfo ) ) {
                        // In "A4" with the along layout, the whole distance string is drawn at
                        // scaled size 90.
                        SpannableStringBuilder sb = new SpannableStringBuilder( strDis );
                        sb.setSpan( new AbsoluteSizeSpan( CldModeUtils.getScaleTextSize( 90 ) ), 0, strDis.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                        pLabel.setText( sb );
                    } else {
                        pLabel.setText( strDis );
                    }
                } else {
                    // A junction view of eType 3 counts as full-screen, which selects the larger
                    // landscape size in drawCrossDistance; isFullJV uses the same test.
                    drawCrossDistance( strDis, pLabel, jvInfo.eType == 3 );
                }
            }
        }
    }

    private static void drawCrossDistance( String strDis, HFLabelWidget pLabel, boolean isFull ) {

        // Portrait always uses 40. Landscape uses 56 for a full junction view, 36 for a partial
        // one while a junction picture is displayed, and 40 otherwise.
        int textSize;
        if ( CldModeUtils.isPortraitScreen() ) {
            textSize = 40;
        } else {
            if ( CldGuide.isDisplayJvPic() ) {
				if (isFull) {
					textSize = 56;
				} else {
					textSize = 36;
				}
			} else {
                textSize = 40;
            }
        }

        String endSpe = "";
        // The first matching suffix wins. If none matches, endSpe stays empty and no suffix span
        // or bold trimming is applied.
        String[] mStartStr = new String[] {"米后","公里后","公里"};
		for (int i = 0; i < mStartStr.length; i++) {
			if (strDis.endsWith(mStartStr[i])) {
				endSpe = mStartStr[i];
				break;
			}
		}
        String startSpe = "";
        if ( strDis.startsWith( "行驶" ) ) {
            startSpe = "行驶";
        }
        SpannableStringBuilder sb = new SpannableStringBuilder( strDis );
        if ( !CldRouteUtil.isEmpty( endSpe ) ) {
            // The size span runs from the first occurrence of the suffix to the end of the string.
            sb.setSpan( new AbsoluteSizeSpan( CldModeUtils.getScaleTextSize( textSize ) ), strDis.indexOf( endSpe ), strDis.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        }

        if ( !CldRouteUtil.isEmpty( startSpe ) ) {
            int i = CldModeUtils.isPortraitScreen() ? Color.parseColor( "#b8e2d5" ) : Color.parseColor( "#8996a2" );
            // The "行驶" prefix is exactly two characters, so [0,2) recolours and resizes just that
            // word.
            sb.setSpan( new ForegroundColorSpan( i ), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            sb.setSpan( new AbsoluteSizeSpan( CldModeUtils.getScaleTextSize( textSize ) ), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        }

        // Example: "行驶 500米后" has length 8. The prefix style covers [0,2), the bold covers [3,6) =
        // "500", and the suffix span covers [6,8) = "米后".
        sb.setSpan( new StyleSpan( Typeface.BOLD ), CldRouteUtil.isEmpty( startSpe ) ? 0 : 3, CldRouteUtil.isEmpty( endSpe ) ? strDis.length() : strDis.length() - 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        pLabel.setText( sb );

    }

    /**
     * These accessors synchronize on the class object, so the camera and its two points are each
     * read and written under one lock.
     */
    public static synchronized HPGDPinExInfo getRegionCamera() {
        return regionCamera;
    }

    public static synchronized void setRegionCamera(HPGDPinExInfo regionCamera) {
        CldGuideDrawer.regionCamera = regionCamera;
    }

    public static synchronized HPWPoint getRegionCameraStart() {
        return regionCameraStart;
    }

    public static synchronized void setRegionCameraStart(HPWPoint regionCameraStart) {
        CldGuideDrawer.regionCameraStart = regionCameraStart;
    }

    public static synchronized HPWPoint getRegionCameraEnd() {
        return regionCameraEnd;
    }

    public static synchronized void setRegionCameraEnd(HPWPoint regionCameraEnd) {
        CldGuideDrawer.regionCameraEnd = regionCameraEnd;
    }

    /**
     * Only the camera is reset; the start and end points keep their last values.
     */
    public static void clearGuideMarker() {
        regionCamera = null;
    }

    /**
     * 绘制区间测速信息
     * @param pobjMode
     * @param hpGdInfo
     * @return pinExPointByIndex
     */
    public static int drawRegionSpeedLimitCamra(HFModeWidget pobjMode, HPGDInfo hpGdInfo) {
        // The camera is stored before any visibility check, so getRegionCamera reflects the latest
        // reading even when the layer is missing.
        HPGDPinExInfo camera = CldGuideUtils.getRegionSpeedLimit( hpGdInfo );
        HFLayerWidget layLimit = CldModeUtils.findLayerById( pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_REGIONSPEEDLIMIT );
        setRegionCamera( camera );
        // With no camera, the record's remaining and total lengths are zeroed so that no stale
        // region progress survives.
        if ( camera == null ) {
            CldGuideRecord.getInStance().setmRemLength( 0 );
            CldGuideRecord.getInStance().setmTolLength( 0 );
            if ( layLimit != null ) {
                layLimit.setVisible( false );
            }
        }
        // -1 is returned whenever the layer or the camera is absent.
        int pinExPointByIndex = -1;
        if ( layLimit != null && camera != null ) {
            HPGuidanceAPI gdApi = CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
            HPWPoint pt = new HPWPoint();
            // Start and end points come from the same first argument 0 with indices 1 and 2. New
            // HPWPoint objects are created each time, so earlier references held by callers are
            // not changed.
            gdApi.getPinExPointByIndex( 0, 1, pt );
            setRegionCameraStart( pt );
            HPWPoint pt1 = new HPWPoint();
            pinExPointByIndex = gdApi.getPinExPointByIndex( 0, 2, pt1 );
            setRegionCameraEnd( pt1 );
            // The layer is shown only while no junction-view picture is displayed; otherwise it is
            // hidden and the lengths are zeroed.
            if ( camera != null && !CldGuide.isDisplayJvPic() ) {
				layLimit.setVisible(true);
			} else {
                CldGuideRecord.getInStance().setmRemLength( 0 );
                CldGuideRecord.getInStance().setmTolLength( 0 );
                layLimit.setVisible( false );
            }
            HFImageWidget bgImg = (HFImageWidget) CldModeUtils.findWidgetById( pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_REGIONSPEEDLIMIT_IMG_INFO_BG );

            if ( camera != null ) {
                CldLog.i( "GD", "camera getCode:" + camera.lCode );
                CldLog.i( "GD", "camera getStatus:" + camera.eStatus );
				// Numbers are drawn only for eStatus 2 and no junction picture; any other status
				// hides the layer and zeroes the lengths.
				if (camera.eStatus == 2 && !CldGuide.isDisplayJvPic()) {
					layLimit.setVisible(true);
					CldGuideRecord.getInStance().setmRemLength(
							camera.lRemLength);
					CldGuideRecord.getInStance().setmTolLength(
							camera.lTotalLength);
					int limit;
					// Project type 2 prefers lTKSpeedLimit when it is positive; otherwise
					// lSpeedLimit is used.
					if (CldNvBaseEnv.getProjectType() == 2
							&& camera.lTKSpeedLimit > 0) {
						limit = camera.lTKSpeedLimit;
					} else {
						limit = camera.lSpeedLimit;
					}
                    // The average always comes from lSpeedLimit, even when the limit came from
                    // lTKSpeedLimit. Example: lSpeedLimit 0x00500064 gives averSpeed 80 and
                    // limitSpeed 100.
                    int averSpeed = (camera.lSpeedLimit >> 16) & 0xFFFF;
                    int limitSpeed = limit & 0xFFFF;
                    // 高16位为平均限速，低16位为实时限速
                    if ( averSpeed == 0 && CldLocator.isGpsValid() ) {
                        GPSInfo gps = CldLocator.getGpsInfo();
                        if ( gps != null )
                            averSpeed = (int) gps.dAvgSpeed;
                    }
                    // During emulated navigation, fixed speeds override both sources: SLOW 40,
                    // NORMAL 100, FASTEST 180, and any other level 100.
                    if ( CldGuide.isInNaviEmuStatus() ) {
                        if ( CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.SLOW ) {
                            averSpeed = 40;
                        } else if ( CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.NORMAL ) {
                            averSpeed = 100;
                        } else if ( CldSimulate.getInstance().getSpeedLevel() == SimulateSpeedLevel.FASTEST ) {
                            averSpeed = 180;
                        } else {
                            averSpeed = 100;
                        }
                    }
                    CldLog.i( "GD", "camera1 averSpeed" + averSpeed );
                    CldLog.i( "GD", "camera2 limitSpeed" + limitSpeed );
                    HFLabelWidget averSpeedLbl = (HFLabelWidget) CldModeUtils.findWidgetById( pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_REGIONSPEEDLIMIT_LBL_AVERSPEED );
                    HFLabelWidget limitSpeedLbl = (HFLabelWidget) CldModeUtils.findWidgetById( pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_REGIONSPEEDLIMIT_LBL_LIMITSPEED );

                    if ( averSpeedLbl != null && limitSpeedLbl != null ) {
                        averSpeedLbl.setText( averSpeed + "" );
                        limitSpeedLbl.setText( limitSpeed + "" );
                    }
                    // The background picks the first drawable only when the average strictly
                    // exceeds the limit; equal speeds pick the second.
                    CldModeUtils.setWidgetDrawable( bgImg, averSpeed > limitSpeed ? 41200 : 41210 );

                } else {
                    layLimit.setVisible( false );
                    CldGuideRecord.getInStance().setmRemLength( 0 );
                    CldGuideRecord.getInStance().setmTolLength( 0 );
                }
            }
        }
        return pinExPointByIndex;
    }

    public static void drawNormalLinkTurn(HFModeWidget pobjMode,
			HPGDInfo in_pGDInfo) {
		// Without junction-view info nothing changes, and the three link-turn widgets keep their
		// previous visibility.
		HPGDJV jvInfo = in_pGDInfo.getJv();
		if (jvInfo == null) {
			return;
		}
		HPGDPinInfo nextPoint = jvInfo.getPinInfo(0);
		// blCombined > 0 means the next guidance point has a linked point after it; that linked
		// point comes from CldGuide.getLinkGuidePoint.
		boolean isHaveLinkPoint = nextPoint.blCombined > 0 ? true : false;

		if (isHaveLinkPoint) {
			int spGpType = nextPoint.eSPGPType;
			HPGDPinInfo point = CldGuide.getLinkGuidePoint(in_pGDInfo);
			// Example: a linked point 350 m away and a next point 120 m away give a gap of 230,
			// which is inside the 10–1000 range.
			int linkTurnDis = point.lRemLength - nextPoint.lRemLength;
			// The hint shows when the next point's eSPGPType is not 1, the gap is 10 to 1000
			// inclusive, and the two directions are not both straight.
			boolean b = spGpType != 1
					&& linkTurnDis >= 10 && linkTurnDis <= 1000
					&& !(CldGuideUtils.isStright(jvInfo.eDirection) && CldGuideUtils
							.isStright(point.eDirection));
			CldModeUtils.setWidgetVisible( pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_INFO_BG, b );
			CldModeUtils.setWidgetVisible( pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_AFTERWORDS,b );
			CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_DREECTIONS, b);
			if (b) {
				HFImageWidget i = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_DREECTIONS);
				// The picture follows the linked point's direction, not the next point's.
				HFDynamicDrawable pic = new HFDynamicDrawable(i,CldGuideUtils.getLinkTurnDrectionPic(point.eDirection), false, null);
				i.setImageDrawable(pic);
			
			}
		} else {
			CldModeUtils.setWidgetVisible( pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_INFO_BG, false );
			CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_AFTERWORDS,false );
			CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_DREECTIONS, false);

		}
	}

    public static void drawFlickDirection(int type, HFModeWidget pobjMode, HPGDInfo in_pGDInfo, int flickFrameCount) {
        // Passes the frame count through; a non-zero count switches drawNormalDirection to
        // alternating glint pictures.
        drawNormalDirection(type,pobjMode, in_pGDInfo,flickFrameCount);
    }

    public static void drawNormalDirection( int type,HFModeWidget pobjMode, HPGDInfo in_pGDInfo ) {
    	// Frame count 0 means a static, non-flashing picture.
    	drawNormalDirection(type,pobjMode, in_pGDInfo ,0);
    }

    /**
     * A mode counts as HUD only when its name is exactly "A4"; a null mode or null name returns
     * false.
     */
    private static boolean isHudMode(HFModeWidget pobjMode) {
        if (pobjMode != null) {
            String curModeName = pobjMode.getName();
            if ("A4".equals(curModeName)) {
                return true;
            }
        }
        return false;
    }
	public static void drawNormalDirection(int type, HFModeWidget pobjMode,
			HPGDInfo in_pGDInfo, int flickFrameCount) {
		HPGDJV jvInfo = in_pGDInfo.getJv();
		HPLocAPI locApi = CldNvBaseEnv.getHpSysEnv().getLocAPI();

		int limgID;
		// Without the location API or junction-view info, nothing is drawn and the previous
		// picture stays.
		if (locApi != null && jvInfo != null) {
			String curModeName = pobjMode.getName();
			if (curModeName == null) {
				return;
			}
			boolean isHighWay = locApi.isHighWay();
			boolean isHud = isHudMode(pobjMode);

			// The base picture comes from the turn direction, with set 1 for HUD and set 2
			// otherwise; on a highway the HUD overrides it.
			limgID = CldGuideUtils.getNormalDrectionPic((isHud ? 1 : 2),
					jvInfo.eDirection);
			if(isHighWay&&isHud){
				limgID = 46250;
			}
			// With pins, the first pin's distance decides. At 5000 m or more the far picture is
			// used. Below that, eSPGPType 1 or 2 picks between a near picture (≤500 m) and a
			// middle one; other types keep the direction picture. Example: non-HUD, type 2, 300 m
			// gives 9860, and 800 m gives 9660.
			if (jvInfo.ucNumber > 0) {
				HPGDPinInfo nextPoit = jvInfo.getPinInfo(0);
				int spGpType = nextPoit.eSPGPType;
				if (isHud) {
					if (nextPoit.lRemLength >= 5000) {
						limgID = 9740;
					} else {
						if (spGpType == 1) {
							if (nextPoit.lRemLength <= 500) {
								limgID = 9730;
							} else {
								limgID = 46250;
							}
						} else if (spGpType == 2) {
							if (nextPoit.lRemLength <= 500) {
								limgID = 9860;
							} else {
								limgID = 46250;
							}
						}
					}
				} else {
					if (nextPoit.lRemLength >= 5000) {
						limgID = 9740;
					} else {
						if (spGpType == 1) {
							if (nextPoit.lRemLength <= 500) {
								limgID = 9730;
							} else {
								limgID = 9660;
							}
						} else if (spGpType == 2) {
							if (nextPoit.lRemLength <= 500) {
								limgID = 9860;
							} else {
								limgID = 9660;
							}
						}
					}
				}
			} else {
				// Without pins, total remaining distance decides, and the thresholds are strict
				// here: exactly 5000 m falls into the middle range, unlike the pin branch above.
				if (isHud) {
					if (in_pGDInfo.lRemDistance > 5000) {
						limgID = 9740;
					} else {
						if (in_pGDInfo.lRemDistance > 500) {
							limgID = 46250;
						} else {
							limgID = 9730;
						}
					}
				} else {

					if (in_pGDInfo.lRemDistance > 5000) {
						limgID = 9740;
					} else {
						if (in_pGDInfo.lRemDistance > 500) {
							limgID = 9660;
						} else {
							limgID = 9730;
						}
					}
				}
			}
			HFImageWidget pLabel = null;

			// Types other than 0, 1 and 2 leave the widget null, which drawDirection skips.
			if (type == 0) {
				pLabel = (HFImageWidget) CldModeUtils.findWidgetById(
						pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_NEXT_DIRECTION);
			} else if (type == 1) {
				pLabel = (HFImageWidget) CldModeUtils.findWidgetById(
						pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_IMG_DIRECITON);
			} else if (type == 2) {
				pLabel = (HFImageWidget) CldModeUtils.findWidgetById(
						pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_IMG_DIRECITON);
			}

			if (flickFrameCount == 0) {
				drawDirection(pLabel, limgID, false);
			} else {
				// Flashing replaces the distance-based choice with a glint picture. Even frames
				// use index 0 as the widget drawable, and odd frames use index 1 as the
				// background.
				boolean isEvenNum = flickFrameCount % 2 == 0;

				if ("A4".equals(curModeName)) {
					limgID = CldGuideUtils.getNormalGlintDrectionPicA4(
							jvInfo.eDirection, isEvenNum ? 0 : 1);
				} else {
					limgID = CldGuideUtils.getNormalGlintDrectionPic(
							jvInfo.eDirection, isEvenNum ? 0 : 1);
				}
				drawDirection(pLabel, limgID, !isEvenNum);
			}
		}
	}

    public static void drawRemainDistanceAndTime( HFModeWidget pobjMode, HPGDInfo in_pGDInfo ) {
        // Portrait combines distance and time in one styled label. Landscape fetches the remaining
        // values once and writes plain text into two labels.
        if ( CldModeUtils.isPortraitScreen() ) {
            HFLabelWidget pLabel = (HFLabelWidget) CldModeUtils.findWidgetById( pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_REMAINDISTANCE );
            if ( pLabel != null ) {
                drawDistanceAndTime( pobjMode, in_pGDInfo, pLabel );
            }
        } else {
            HPLongResult out_lpRemDistance = new HPLongResult();
            HPLongResult out_lpRemTime = new HPLongResult();
            CldGuide.getRemainDistanceAndTime( -1, out_lpRemDistance, out_lpRemTime );

            HFLabelWidget pDis = (HFLabelWidget) CldModeUtils.findWidgetById( pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_REMAINDISTANCE );
            HFLabelWidget pTime = (HFLabelWidget) CldModeUtils.findWidgetById( pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_RAMIAN_TIME );

            if ( pDis != null ) {
                String dis = CldGuideUtils.getFormatRemainDis( in_pGDInfo, out_lpRemDistance );
                pDis.setText( dis );
            }
            if ( pTime != null ) {
                String time = CldGuideUtils.getFormatRemainTime( in_pGDInfo, out_lpRemDistance, out_lpRemTime );
                pTime.setText( time );
            }

        }

    }

    public void drawHalfJVStart(HFModeWidget pobjMode) {
        // Same satellite drawing as the normal view, using the junction-view satellite label.
        HFLabelWidget pLabel = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_LBL_SATELLITE_NUM);
        if (pLabel != null) {
              drawStart( pobjMode, pLabel );
        }
    }

    public static void drawCrossRoadName( HFLabelWidget pLabel, String nextRoadName ) {
        int color;
        // The prefix and suffix colour follows orientation; the same two colours are used for the
        // "行驶" prefix in drawCrossDistance.
        if ( CldModeUtils.isPortraitScreen() ) {
            color = Color.parseColor( "#b8e2d5" );
        } else {
            color = Color.parseColor( "#8996a2" );
        }
        // The default is "进入", so a name with none of the listed prefixes still has its first two
        // characters coloured.
        String specileStr = "进入";
        String[] mStartStr = new String[] {"沿","往","进入","到达","经过"};
        for (int i = 0; i < mStartStr.length; i++) {
			if (nextRoadName.startsWith(mStartStr[i])) {
				specileStr = mStartStr[i];
				break;
			}
		}
		
        String endStr = "";
        // "方向" is checked before "行驶"; both are two characters long, which the length-2 bold end
        // below depends on.
        if ( nextRoadName.endsWith( "方向" ) || nextRoadName.endsWith( "行驶" ) ) {
            if ( nextRoadName.endsWith( "方向" ) ) {
                endStr = "方向";
            } else {
                endStr = "行驶";
            }
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder( nextRoadName );
        // Example: "往 X 方向" colours [0,1) = "往", bolds [1,len-2), and colours from the first "方向"
        // to the end.
        ssb.setSpan( new ForegroundColorSpan( color ), 0, specileStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        if ( !CldRouteUtil.isEmpty( endStr ) ) {
            ssb.setSpan( new ForegroundColorSpan( color ), nextRoadName.indexOf( endStr ), nextRoadName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        }
        ssb.setSpan( new StyleSpan( Typeface.BOLD ), specileStr.length(), CldRouteUtil.isEmpty( endStr ) ? nextRoadName.length() : nextRoadName.length() - 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        pLabel.setText( ssb );
    }

    public static void drawHalfJVProgress( HFModeWidget pobjMode, HPGDInfo in_pGDInfo, boolean isFull ) {
        // isFull selects between the full-screen and partial junction-view progress bars.
        HFProgressWidget pProgress = (HFProgressWidget) CldModeUtils.findWidgetById( pobjMode, isFull ? CldModeUtils.CldCommCtrlId.COMMON_GUIDE_FULL_JV_PGB_PROGRESS : CldModeUtils.CldCommCtrlId.COMMON_GUIDE_JV_PGB_PROGRESS );
        if ( pProgress != null ) {
            // Progress is the distance already travelled toward the first pin. Example: total 800
            // and remaining 300 give 500 of 800. This needs a junction view with a first pin.
            pProgress.setMaxProgress( in_pGDInfo.getJv().getPinInfo( 0 ).lTotalLength );
            pProgress.setProgress( in_pGDInfo.getJv().getPinInfo( 0 ).lTotalLength - in_pGDInfo.getJv().getPinInfo( 0 ).lRemLength );
        }
        
    }

    public static void drawCityName( HFModeWidget pobjMode ) {
        if ( pobjMode != null ) {
            HFLayerWidget mLayCity = pobjMode.findLayerById( CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LAY_CITY );
            HFLabelWidget mLblCity = (HFLabelWidget) pobjMode.findWidgetById( CldModeUtils.CldCommCtrlId.COMMON_GUIDE_LBL_CITY );
            // Both the layer and the label must exist; then they are shown or hidden together, and
            // the text is set only when shown.
            if ( mLblCity != null && mLayCity != null ) {
                if ( CldUiGuideUtil.isShowCityName() ) {
                    mLayCity.setVisibility( View.VISIBLE );
                    mLblCity.setText( CldUiGuideUtil.getmCurrentCity() );
                    mLblCity.setVisibility( View.VISIBLE );
                } else {
                    mLayCity.setVisibility( View.GONE );
                    mLblCity.setVisibility( View.GONE );
                }
            }

        }
    }

    public static void drawNormalMuitImg( HFModeWidget pobjMode ) {
        HFImageWidget img_mult;
        // In "A4" while a junction picture is displayed, the alternate MULT1 widget is used.
        if ( CldGuide.isDisplayJvPic() && pobjMode.getName().equals( "A4" ) ) {
            img_mult = (HFImageWidget) pobjMode.findWidgetById( CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_IMG_MULT1 );
        } else {
            img_mult = (HFImageWidget) pobjMode.findWidgetById( CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_IMG_MULT );
        }
        if ( img_mult != null ) {
            // Mute takes precedence over the Bluetooth picture; with neither, the widget is
            // hidden.
            if ( isMult() ) {
                img_mult.setVisibility( View.VISIBLE );
                CldModeUtils.setWidgetDrawable( img_mult, 41130 );
            } else if ( isBluetoothConnect() ) {
                img_mult.setVisibility( View.VISIBLE );
                CldModeUtils.setWidgetDrawable( img_mult, 41140 );
            } else {
                img_mult.setVisibility( View.GONE );
            }
        }
    }

    public static boolean isMult() {
        // A star number of 0 returns false before any mute or volume check. Otherwise the mute
        // setting returns true, and only then is the music stream volume read, where 0 counts as
        // muted.
        if ( CldGuideUtils.getStarNum() == 0 ) {
        	return false;
		} else {
			if (CldNvSetting.isMute()) {
				return true;
			}
		}
        AudioManager mgr = (AudioManager) HFModesManager.getContext().getSystemService( Context.AUDIO_SERVICE );
        int current = mgr.getStreamVolume( AudioManager.STREAM_MUSIC );
        if ( current == 0 ) {
            return true;
        }
        return false;
    }

    /**
     * 是否连接蓝牙耳机（目前未实现，始终返回false）
     * @return true：连接 false：未连接
     */
    public static boolean isBluetoothConnect() {
        return false;
    }

    public static void drawUnLoc( HFModeWidget pobjMode, HPGDInfo gdInfo ) {
        // A null snapshot draws nothing. Otherwise satellites and the mute icon are always drawn,
        // and the remaining distance and time only in portrait.
        if ( gdInfo == null ) {
			return;
		}
        drawNormalStart( pobjMode );
        if ( CldModeUtils.isPortraitScreen() ) {
            drawRemainDistanceAndTime( pobjMode, gdInfo );
        }
        drawNormalMuitImg( pobjMode );
    }

    public boolean isFullJV( HPGDInfo gdInfo ) {
        // Only landscape can be full-screen. jvInfo is dereferenced without a check, so a non-null
        // snapshot needs a junction view.
        if ( gdInfo != null && !CldModeUtils.isPortraitScreen() ) {
            HPGDJV jvInfo = gdInfo.getJv();
            if ( jvInfo.eType == 3 ) {
                return true;
            }
        }
        return false;
    }

    // 高速服务信息

    private static void setHighWayNameText( HFModeWidget pobjMode, int widgetID, HPGDPinInfo pointDetail ) {
        HFLabelWidget pLabel = (HFLabelWidget) CldModeUtils.findWidgetById( pobjMode, widgetID );
        if ( pLabel != null ) {
            String nameText = "";
            // A second name is joined to the first with ";" only when it is non-empty; otherwise
            // the first name is shown alone, even if null.
            if ( !TextUtils.isEmpty( pointDetail.uiName2 ) ) {
                nameText = pointDetail.uiName1 + ";" + pointDetail.uiName2;
            } else {
                nameText = pointDetail.uiName1;
            }

            // The label is made visible here because drawHighWayService only toggles visibility
            // for some slots, such as the portrait name labels.
            pLabel.setVisible( true );
            pLabel.setText( nameText );
        }
    }

    private static void setHighWayDistanceText( HFModeWidget pobjMode, int widgetID, HPGDPinInfo pointDetail ) {
        HFLabelWidget pLabel = (HFLabelWidget) CldModeUtils.findWidgetById( pobjMode, widgetID );
        if ( pLabel != null ) {
            String nameText = CldDataFromat.meterDis2String( pointDetail.lRemLength, true, true );

            pLabel.setVisible( true );
            pLabel.setText( nameText );
        }
    }

    private static void setHighWayDistanceAndName( HFModeWidget pobjMode, int widgetID, HPGDPinInfo pointDetail ) {
        HFLabelWidget pLabel = (HFLabelWidget) CldModeUtils.findWidgetById( pobjMode, widgetID );
        if ( pLabel != null ) {
            String disText = CldDataFromat.meterDis2String( pointDetail.lRemLength, true, true );

            String s = "";
            if ( !TextUtils.isEmpty( pointDetail.uiName2 ) ) {
                s = pointDetail.uiName1 + ";" + pointDetail.uiName2;
            } else {
                s = pointDetail.uiName1;
            }
            // Three spaces separate the distance from the name in the combined landscape and
            // single-entry label.
            String content = disText + "   " + s;

            pLabel.setVisible( true );
            pLabel.setText( content );
        }
    }

}
