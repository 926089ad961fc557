package com.belbetra.cm.util.share;

/**
 * A POI search QR code: the name to search and the district code.
 */
public class CldPOIQRBean {
    private String searchPOIname;
    private String districtCode;

    public String getSearchPOIname() {
        return searchPOIname;
    }

    public void setSearchPOIname(String searchPOIname) {
        this.searchPOIname = searchPOIname;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }
}
