package com.allevik.callback;

public interface RefreshListener {
    void refresh();
}
