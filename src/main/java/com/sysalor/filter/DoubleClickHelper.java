/*
 * Throttles repeated clicks with one shared static table that stores, for up to ten ids, the time
 * of the last accepted click. canClick is the entry point: it creates the table on first use, then
 * reads and writes it through the private lookup helpers.
 */
package com.sysalor.filter;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class DoubleClickHelper {

    /**
     * Window in milliseconds after an accepted click during which the same id is refused; setDelay
     * changes it for every caller.
     */
    private static long DELAY = 250;//ms
    /**
     * Gaps of this many milliseconds or less are let through rather than treated as a repeat.
     */
    private static long PASS_THROUGH = 5;//ms

    private static final int SAME_VIEW_SIZE = 10;
    /**
     * Kept in insertion order, so index 0 is the oldest id and is the one evicted when the table
     * is full.
     */
    private static List<Pair<Integer, Long>> viewIds;

    private DoubleClickHelper() {

    }

    public static void setDelay(long delay) {
        DELAY = delay;
    }

    public static long getDelay() {
        return DELAY;
    }

    private static long getLastTime(int id) {
        for (Pair<Integer, Long> pair : viewIds) {
            if (pair.first == id) {
                return pair.second;
            }
        }
        return -1;
    }

    private static long setLastTime(int id, long time) {
        for (Pair<Integer, Long> pair : viewIds) {
            if (pair.first == id) {
                pair.second = time;
                break;
            }
        }
        return -1;
    }

    private static void updateTime(int except, long time) {
        for (Pair<Integer, Long> pair : viewIds) {
            if (pair.first != except) {
                pair.second = time;
            }
        }
    }

    public static boolean canClick(int id) {
        long now = System.currentTimeMillis();
        if (viewIds == null) {
            viewIds = new ArrayList<>(SAME_VIEW_SIZE);
        }
        final long lastClickTime = getLastTime(id);
        // A known id is refused only when the gap lies in (PASS_THROUGH, DELAY]. A refused click
        // leaves the stored time unchanged, so with DELAY 250 a click at 1000 blocks one at 1100
        // but allows one at 1300.
        if (lastClickTime > 0) {
            long diff = now - lastClickTime;
            if (diff <= DELAY && diff > PASS_THROUGH) {
                return false;
            } else {
                setLastTime(id, now);
                return true;
            }
        } else {
            if (viewIds.size() >= SAME_VIEW_SIZE) {
                viewIds.remove(0);
            }
            viewIds.add(new Pair<>(id, now));
            return true;
        }
    }

    public static class Pair<F, S> {
        public S second;
        public F first;

        public Pair(F f, S s) {
            first = f;
            second = s;
        }

    }

    public interface Callback {
        boolean onClick(@IdRes int vId);

        void onClick(@NonNull View v);
    }

    public static class SampleCallback implements Callback {

        @Override
        public boolean onClick(@IdRes int vId) {
            return false;
        }

        @Override
        public void onClick(@NonNull View v) {

        }
    }

}
