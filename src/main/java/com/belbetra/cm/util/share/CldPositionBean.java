package com.belbetra.cm.util.share;

import hmi.packages.HPDefine;

/**
 * A position decoded from a share link or start intent: a K code or x/y with scale z; type
 * tells how x/y are to be read (0 GPS, 2, 3 other systems, 4 K code).
 */
public class CldPositionBean {
    private double x;
    private double y;
    private int z;
    private int type;
    /** "" until a link gives one: the program reads getName().length() of a position without a name (sn=). */
    private String name = "";
    private String kCode;
    private HPDefine.HPWPoint point;
    private int logo;
    private int c;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getkCode() {
        return kCode;
    }

    public void setkCode(String kCode) {
        this.kCode = kCode;
    }

    public HPDefine.HPWPoint getPoint() {
        return point;
    }

    public void setPoint(HPDefine.HPWPoint point) {
        this.point = point;
    }

    /** Start scene ("logo=" of the link). */
    public void setLogo(int logo) {
        this.logo = logo;
    }

    /** Route plan condition ("c=" of the link). */
    public void setC(int c) {
        this.c = c;
    }
}
