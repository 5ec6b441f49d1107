package com.soldarex.solutions.mediametadata;

public final class R {
    private R() {
    }
}
