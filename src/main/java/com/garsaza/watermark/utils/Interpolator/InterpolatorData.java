/*
 * Holds parallel lists of key times and values and looks up the value in force at a given time as
 * a step function, with no blending between neighbours.
 */
package com.garsaza.watermark.utils.Interpolator;

import com.garsaza.watermark.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 插值数据
 */
public class InterpolatorData<T> {
    private List<T> values = new ArrayList<>();
    private List<Double> keyTimes = new ArrayList<>();

    public void add(InterpolatorData data) {
        values.addAll(data.values);
        keyTimes.addAll(data.keyTimes);
    }

    public void addKeyTime(Double keyTime) {
        this.keyTimes.add(keyTime);
    }

    public void addValue(T value) {
        this.values.add(value);
    }

    /**
     * Needs at least one key time, because get(0) on an empty list throws.
     */
    public boolean contains(double totalDuration) {
        return totalDuration >= keyTimes.get(0);
    }

    public List<Double> getKeyTimes() {
        return keyTimes;
    }

    /**
     * Returns the value paired with the last key time not above the query. For example, key times
     * [0,100,200] with values [a,b,c] give b for 150 and c for 250, and a time before the first
     * key gives the first value.
     */
    public T getTValueByKeyTime(double totalDuration) {
        if (ListUtils.isEmpty(keyTimes)) {
            return null;
        }

        if (totalDuration < keyTimes.get(0)) {
            return values.get(0);
        }

        T t = null;
        int index = 1;
        for (; index < keyTimes.size(); index++) {
            double keyTime = keyTimes.get(index);

            if (totalDuration < keyTime) {
                t = values.get(index - 1);
                break;
            }
        }
        if (index >= keyTimes.size()) {
            t = values.get(values.size() - 1);
        }

        return t;
    }

    public List<T> getValues() {
        return values;
    }
}
