/*
 * Pins how CldShareParse classifies a shared string by its scheme and f= mark, and how each kind
 * is read into positions, a call object or a field map. getShareType returns a number per kind, 0
 * for an unrecognised site, and can store rewritten link data in CldNaviCtx as it goes. The parse
 * methods then read the fields and return null for input they refuse. NaviHarness.init() runs
 * first where classification needs the environment.
 */
package com.belbetra.cm.util.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.StdCall;
import com.belbetra.hy.frame.NaviHarness;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How shared links and codes are told apart and read (CldShareParse, CldIntentShare.parseParam). */
@RunWith(RobolectricTestRunner.class)
public class CldShareParseTest {
    /**
     * The base of site links; each case appends a query carrying its f= mark.
     */
    private static final String SITE = "http://www.kldlk.com/";

    @Test
    public void kindsAreToldByTheirMarks() throws Exception {
        NaviHarness.init();
        assertEquals(1, CldShareParse.getShareType("geo:22.5431,114.0579"));
        assertEquals(22, CldShareParse.getShareType("navione://?f=je&pn=13800000001&"));
        assertEquals(2, CldShareParse.getShareType(SITE + "?f=k&k=6dxqkw1hn"));
        assertEquals(3, CldShareParse.getShareType(SITE + "?f=v&u=1"));
        assertEquals(4, CldShareParse.getShareType(SITE + "?f=s&n=a&z=1"));
        assertEquals(5, CldShareParse.getShareType(SITE + "?f=d&daddr=1,2&"));
        assertEquals(13, CldShareParse.getShareType(SITE + "?f=td&daddr=1,2&"));
        assertEquals(6, CldShareParse.getShareType("cldqr://login?guid=7f3a"));
        assertEquals(20, CldShareParse.getShareType("navione://?param={}"));
        // The same f=k query on another host gives 0, so the host counts, not just the query.
        assertEquals(0, CldShareParse.getShareType("http://example.org/?f=k"));
        // a geo: link with q= coordinates is rewritten to the plain form; a bare q= name is a place search
        assertEquals(1, CldShareParse.getShareType("geo:39.9,116.4?q=39.9,116.4(Tower)"));
        // The q= coordinates replace the ones before the '?', the bracketed label becomes the
        // name, and type=google is appended.
        assertEquals("geo:39.9,116.4,Tower?type=google", CldNaviCtx.getAppIntentData());
        // When q= holds only a URL-encoded name, the kind is 7, a place search, and parsePoiUrl
        // returns the decoded text.
        assertEquals(7, CldShareParse.getShareType("geo:0,0?q=%E5%8A%A0%E6%B2%B9%E7%AB%99"));
        assertEquals("加油站", CldShareParse.parsePoiUrl("geo:0,0?q=%E5%8A%A0%E6%B2%B9%E7%AB%99"));
    }

    @Test
    public void geoLinkReadsItsPointByType() {
        CldPositionBean p = CldShareParse.parseGEOLocation("geo:22.5431,114.0579,%E6%B8%AF%E5%8F%A3?z=16");
        // The first number of a geo link is latitude and the second longitude, so X is 114.0579
        // and Y is 22.5431. Without type=, the type is 0.
        assertEquals(114.0579, p.getX(), 0);
        assertEquals(22.5431, p.getY(), 0);
        assertEquals(16, p.getZ());
        assertEquals(0, p.getType());
        assertEquals("港口", p.getName());
        // With type=careland, the integers are kept as given and the type is 3.
        p = CldShareParse.parseGEOLocation("geo:410609160,81155160?z=1,type=careland");
        assertEquals(410609160, p.getX(), 0);
        assertEquals(3, p.getType());
        // type=kcode reads the first field as a kcode and the second as the name, giving type 4.
        // type=baidu gives 2, and a non-numeric point gives null.
        p = CldShareParse.parseGEOLocation("geo:6dxqkw1hn,Harbour?type=kcode");
        assertEquals("6dxqkw1hn", p.getkCode());
        assertEquals(4, p.getType());
        assertEquals("Harbour", p.getName());
        assertEquals(2, CldShareParse.parseGEOLocation("geo:39.9,116.4?z=3,type=baidu").getType());
        assertNull(CldShareParse.parseGEOLocation("geo:abc"));
    }

    @Test
    public void placeAndRouteLinksGiveKCodesAndNames() {
        // The + in n= is read as a space, and the empty z= does not stop parsing.
        CldPositionBean p = CldShareParse.parseCldLocationShare(SITE + "?f=k&k=6dxqkw1hn&z=&n=Harbour+Logistics+Park");
        assertEquals("6dxqkw1hn", p.getkCode());
        assertEquals("Harbour Logistics Park", p.getName());
        CldPositionBean[] route = CldShareParse.parseHTTPLocation(
                SITE + "?f=d&saddr=6dwpajxw8&daddr=6dxqkw1hn&type=kcode&n=Harbour&p=&c=1&hl=zh-cn");
        assertEquals("6dwpajxw8", route[0].getkCode());
        assertEquals("6dxqkw1hn", route[1].getkCode());
        assertEquals("Harbour", route[1].getName());
        assertNull(route[2]);
        // c= gives the plan type, and c=0 falls back to 1.
        assertEquals(2, CldShareParse.getPlanType("&c=2&"));
        assertEquals(1, CldShareParse.getPlanType("&c=0&"));
    }

    @Test
    public void callsOfOtherAppsAndEnterpriseLinksAreReadOrRefused() {
        StdCall call = CldShareParse.parseHYLocation("navione://?param={\"jump\":\"navi\",\"param\":"
                + "{\"etlat\":\"22.5431\",\"etlon\":\"114.0579\",\"etname\":\"%E6%B8%AF\",\"height\":\"4.2\"}}");
        // The JSON param is read into StdCall; the name is URL-decoded, and height lands in
        // s_height as a float.
        assertEquals("navi", call.jump);
        assertEquals("港", call.param.etname);
        assertEquals(4.2f, call.param.s_height, 0);
        // A call without coordinates is refused with null.
        assertNull(CldShareParse.parseHYLocation("navione://?param={\"jump\":\"navi\",\"param\":{\"etname\":\"x\"}}"));
        HashMap<String, String> ent = CldShareParse.parseEnterpriseHTTPLocation(
                "navione://?f=je&pn=13800000001&vc=123456&en=%E8%BF%90%E8%BE%93&gn=A&lockid=L1");
        // Short keys map to longer names: pn to mobileNumber, en (decoded) to companyName, and
        // lockid to lockId.
        assertEquals("13800000001", ent.get("mobileNumber"));
        assertEquals("运输", ent.get("companyName"));
        assertEquals("L1", ent.get("lockId"));
        // parseParam returns the decoded value of the named key, or the input unchanged when the
        // key is absent.
        assertEquals("b/c", CldIntentShare.parseParam("a?x=1&url=b%2Fc", "url"));
        assertEquals("a?x=1", CldIntentShare.parseParam("a?x=1", "url"));
    }
}
