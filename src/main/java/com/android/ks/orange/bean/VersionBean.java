package com.android.ks.orange.bean;

/**
 * An upgrade notice pushed through JPush (also kept as the cached upgrade info). pushType 1 and 2
 * are upgrade pushes; 3 counts only when numeroSign is even. content describes the new build.
 */
public class VersionBean {
    private int pushType;
    private int numeroSign;
    private Content content;

    public int getPushType() {
        return pushType;
    }

    public int getNumeroSign() {
        return numeroSign;
    }

    public Content getContent() {
        return content;
    }

    public static class Content {
        private String verName;
        private double verCode;
        private String instruction;
        private String url;

        public String getVerName() {
            return verName;
        }

        public double getVerCode() {
            return verCode;
        }

        public String getInstruction() {
            return instruction;
        }

        public String getUrl() {
            return url;
        }
    }
}
