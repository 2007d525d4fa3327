/*
 * Holds a public list of string lists, with no accessors or logic.
 */
package com.garsaza.watermark.bean;

import java.util.List;

public class EquityBean {

    public List<List<String>> list;//权益列表

}
