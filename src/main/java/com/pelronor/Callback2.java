package com.pelronor;

public interface Callback2 {


    public void onComplete();
}
