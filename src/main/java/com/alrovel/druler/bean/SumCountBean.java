/*
 * Pairs a status string with an int count that defaults to 0; toString prints both, e.g.
 * SumCountBean{status='null', _count=0} for a fresh instance.
 */
package com.alrovel.druler.bean;

public class SumCountBean {

    private String status;
    private int _count;

    public String getStatus() {
        return status;
    }

    public int get_count() {
        return _count;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void set_count(int _count) {
        this._count = _count;
    }

    @Override
    public String toString() {
        return "SumCountBean{" +
                "status='" + status + '\'' +
                ", _count=" + _count +
                '}';
    }
}
