package com.android.ks.orange.bean;

/**
 * A JPush custom message {c, f, g, n, t}: g is the group and n the kind inside it, f a flag,
 * c the content (usually JSON text) and t the update time in milliseconds.
 */
public class PushMessage {
    private String c;
    private int f;
    private int g;
    private int n;
    private long t;

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public int getF() {
        return f;
    }

    public void setF(int f) {
        this.f = f;
    }

    public int getG() {
        return g;
    }

    public void setG(int g) {
        this.g = g;
    }

    public int getN() {
        return n;
    }

    public void setN(int n) {
        this.n = n;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }
}
