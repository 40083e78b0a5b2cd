package com.cydarel.app.ui.controllers;

/**
 * An interface that represents the callbacks from a remote control client or
 * media session.
 */
public interface IPlaybackManagerConsumer {
     void onMediaStop();

     void onMediaPlayPause();

     void onMediaPlay();

     void onMediaPause();

     void onMediaPlayPrevious();

     void onMediaPlayNext();

     void onMediaFastForwad();

     void onMediaRewind();

     /**
      * The only query in the interface; the rest are commands returning nothing.
      */
     boolean isContentPlaying();
}
