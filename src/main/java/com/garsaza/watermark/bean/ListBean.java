package com.garsaza.watermark.bean;

import java.util.List;

/**
 * A list reply: code and msg, with the items under res.list. List endpoints of the server send
 * the ListResBean part ({"list": [...]}) as their data.
 */
public class ListBean<T> {
    private int code;
    private String msg;
    private ListResBean<T> res;

    public ListResBean<T> getRes() {
        return res;
    }

    public void setRes(ListResBean<T> res) {
        this.res = res;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class ListResBean<T> {
        private List<T> list;

        public List<T> getList() {
            return list;
        }

        public void setList(List<T> list) {
            this.list = list;
        }
    }
}
