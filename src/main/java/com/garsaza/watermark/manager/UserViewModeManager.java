/*
 * Holds app-wide LiveData for the current user and for a payment-success type string, shared
 * through one instance from getInstance. UserManager pushes login and logout changes through
 * setUser.
 */
package com.garsaza.watermark.manager;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.garsaza.watermark.bean.User;

/**
 * this class is used to manage data in the same activity, so that different fragments
 * can get a viewModel storing the data
 */

public class UserViewModeManager extends ViewModel {
    private static class Holder {
        public static UserViewModeManager manager = new UserViewModeManager();
    }

    public static UserViewModeManager getInstance() {
        return Holder.manager;
    }

    private MutableLiveData<User> liveData;
    private MutableLiveData<String> paySuccessType;
    private final User user;

    public UserViewModeManager() {
        // Snapshot of UserManager's user at construction; it is only used as the LiveData's first
        // value.
        user = UserManager.getInstance().getUser();
    }

    public MutableLiveData<User> getLiveData() {
        // The LiveData is created on first request and seeded with the snapshot.
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            liveData.setValue(user);
        }

        return liveData;
    }

    public MutableLiveData<String> getPaySuccessType() {
        if (paySuccessType == null) {
            paySuccessType = new MutableLiveData<>();
        }
        return paySuccessType;
    }

    public void setPaySuccessType(String value) {
        // Expects getPaySuccessType to have created the LiveData first; setValue must be called on
        // the main thread.
        paySuccessType.setValue(value);
    }

    public void setUser(User user) {
        // Expects getLiveData to have run first, since the LiveData is only created there.
        liveData.setValue(user);
    }
}
