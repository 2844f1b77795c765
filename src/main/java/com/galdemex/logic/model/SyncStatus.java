/*
 * Holds four independent boolean flags, each false until set, with getters, setters and a toString
 * that lists every flag.
 */
package com.galdemex.logic.model;

public class SyncStatus {
    private boolean tqq;
    private boolean tsina;
    private boolean renren;
    private boolean kaixin001;

    public boolean isTqq() {
        return tqq;
    }

    public void setTqq(boolean tqq) {
        this.tqq = tqq;
    }

    public boolean isTsina() {
        return tsina;
    }

    public void setTsina(boolean tsina) {
        this.tsina = tsina;
    }

    public boolean isRenren() {
        return renren;
    }

    public void setRenren(boolean renren) {
        this.renren = renren;
    }

    public boolean isKaixin001() {
        return kaixin001;
    }

    public void setKaixin001(boolean kaixin001) {
        this.kaixin001 = kaixin001;
    }

    @Override
    public String toString() {
        // With only tsina set, this prints "SyncStatus [tqq=false, tsina=true, renren=false,
        // kaixin001=false]".
        return "SyncStatus [tqq=" + tqq + ", tsina=" + tsina + ", renren=" + renren + ", kaixin001="
                + kaixin001 + "]";
    }

}
