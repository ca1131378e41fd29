/*
 * Adapts the BasePlayer hooks to a PlayerController: each lifecycle hook logs its name and
 * forwards to the matching controller call, and the mute, volume, frame and display-mode setters
 * pass straight through. handleInit builds an empty FrameLayout that getView hands out,
 * handlePrepare reports ready at once without loading anything, and getView2 offers no second
 * view. handleRelease is the only hook that checks the controller for null before using it.
 */
package com.evvato.rtspplayer;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.m.g.player.XmlNode;
import com.m.player.BasePlayer;

public class VideoPlayer extends BasePlayer {
    private FrameLayout view;
    private PlayerController controller;
    @Override
    public View getView() {
        return view;
    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    public int getVolume() {
        System.out.println("------getVolume（）-----"+controller.getVolume());
        return 0;
    }

    @Override
    protected void handleInit(Context context, String fileName) {
        Log.i("VideoPlayer","-----handleInit（）------");
        view = new FrameLayout(context);
        Log.i("VideoPlayer","我是用vlc播放的小视频");
    }

    @Override
    protected void handleOtherMsg(Message msg) {
        Log.i("VideoPlayer","-----handleOtherMsg（）------");
    }

    @Override
    protected long handlePause() {
        Log.i("VideoPlayer","-----handlePause（）------");
        controller.pause();
        return 0;
    }

    @Override
    protected void handlePrepare() {
        Log.i("VideoPlayer","-----handlePrepare（）------");
        // ready() is called inside the prepare hook itself, so the base player sees preparation
        // finish before handlePrepare returns.
        ready();
    }

    @Override
    protected void handleRelease() {
        Log.i("VideoPlayer","-----handleRelease（）------");
        if (controller != null){
            controller.stop();
        }

    }

    @Override
    protected void handleStart() {
        Log.i("VideoPlayer","-----handleStart（）------");
        controller.start();
    }

    @Override
    protected void handleStop() {
        Log.i("VideoPlayer","-----handleStop（）------");
        controller.stop();
    }

    @Override
    public void mute(boolean mute) {
        controller.setMute(mute);

    }

    @Override
    public void setArguments(XmlNode args) {
        Log.i("VideoPlayer","-----setArguments（）------");
    }

    @Override
    public void setDisplayMode(int dispalyMode) {
        // The base implementation runs first, then the same mode goes to the controller.
        super.setDisplayMode(dispalyMode);
        controller.setDisplayMode(dispalyMode);
    }

    @Override
    public void setFrame(int rect) {
        controller.setFrame(rect);
    }

    @Override
    public void setVolume(int volume) {
        controller.setVolume(volume);
    }
}
