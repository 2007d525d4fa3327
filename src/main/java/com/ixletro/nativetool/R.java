package com.ixletro.nativetool;

public final class R {

    private R() {
    }
}
