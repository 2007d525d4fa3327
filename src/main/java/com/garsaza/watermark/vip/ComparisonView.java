/*
 * Membership benefits comparison table shown in a vertical RecyclerView. On creation it fills the
 * list with a built-in five-column table (benefit name, then four tiers), and setEquity later
 * replaces it with rows from an EquityBean. Both paths pass string rows through convertData. That
 * method turns the first row into a header item and each later row into either a text item or a
 * tick/cross item for EquityComparisonAdapter.
 */
package com.garsaza.watermark.vip;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.EquityBean;
import com.garsaza.watermark.bean.EquityComparisonBean;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.vip.adapter.EquityComparisonAdapter;
import com.garsaza.watermark.widget.decoration.VerticalItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ComparisonView extends FrameLayout {
    private RecyclerView comparisonRV;
    private EquityComparisonAdapter adapter;

    /**
     * Every constructor calls initView, so the default table is visible even if setEquity is never
     * called.
     */
    public ComparisonView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ComparisonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ComparisonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ComparisonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_comparison, this, true);
        comparisonRV = findViewById(R.id.comparison_rv);
        comparisonRV.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // 0.5dp light-grey divider drawn between rows.
        var itemDecoration = new VerticalItemDecoration(getContext(), UIUtil.dip2px(getContext(), 0.5), Color.parseColor("#EDEDED"));
        comparisonRV.addItemDecoration(itemDecoration);
        adapter = new EquityComparisonAdapter();
        comparisonRV.setAdapter(adapter);
        // Default rows. convertData reads cells 0 to 4, so each row must keep at least five
        // entries in this order.
        List<List<String>> data = new ArrayList<>();

        List<String> row = new ArrayList<>();
        row.add("权益名称");
        row.add("普通");
        row.add("月会员");
        row.add("半年会员");
        row.add("年会员");
        data.add(row);

        List<String> row1 = new ArrayList<>();
        row1.add("提取次数");
        row1.add("3");
        row1.add("200次/月");
        row1.add("300次/月");
        row1.add("500次/月");
        data.add(row1);

        List<String> row2 = new ArrayList<>();
        row2.add("提取纪录");
        row2.add("无");
        row2.add("200条");
        row2.add("300条");
        row2.add("500条");
        data.add(row2);

        List<String> row3 = new ArrayList<>();
        // The x and √ cells make convertData treat this row as a tick/cross row.
        row3.add("去水印");
        row3.add("x");
        row3.add("\u221A");
        row3.add("\u221A");
        row3.add("\u221A");
        data.add(row3);

        List<String> row4 = new ArrayList<>();
        row4.add("清晰度");
        row4.add("标清");
        row4.add("高清");
        row4.add("高清");
        row4.add("高清");
        data.add(row4);

        adapter.setList(convertData(data));
    }

    /**
     * Types: 1 for the first row; 2 when any cell of a later row is exactly "x" or "√"; 0
     * otherwise. Each row needs at least five cells or get() throws IndexOutOfBoundsException, and
     * cells after the fifth are ignored. An empty list gives an empty result.
     */
    private List<EquityComparisonBean> convertData(List<List<String>> data) {
        List<EquityComparisonBean> result = new ArrayList<>();
        if (data.isEmpty()) {
            return result;
        }
        List<String> row0 = data.get(0);
        // type 1: header row
        result.add(new EquityComparisonBean(1, row0.get(0), row0.get(1), row0.get(2), row0.get(3), row0.get(4)));
        for (int i = 1; i < data.size(); i++) {
            List<String> row = data.get(i);
            boolean needToConvertToBool = false;
            // The scan also covers the name cell, but only cells 1 to 4 are turned into booleans.
            for (String s : row) {
                if ("x".equals(s) || "\u221A".equals(s)) {
                    needToConvertToBool = true;
                    break;
                }
            }
            // Example: ["去水印","x","√","√","√"] becomes type 2 with false, true, true, true.
            // ["清晰度","标清","高清","高清","高清"] has no marker and stays type 0 text.
            if (needToConvertToBool) {
                // type 2: check/cross row, type 0: text row
                result.add(new EquityComparisonBean(2, row.get(0), convertBool(row.get(1)), convertBool(row.get(2)), convertBool(row.get(3)), convertBool(row.get(4))));
            } else {
                result.add(new EquityComparisonBean(0, row.get(0), row.get(1), row.get(2), row.get(3), row.get(4)));
            }
        }
        return result;
    }

    private boolean convertBool(String t) {
        // Only the exact "√" string is true; "x", any other text or null gives false.
        return "\u221A".equals(t);
    }

    public void setEquity(EquityBean equityBean) {
        // Replaces the whole list, including the default table. The first row of equityBean.list
        // is always treated as the header.
        adapter.setList(convertData(equityBean.list));
    }
}
