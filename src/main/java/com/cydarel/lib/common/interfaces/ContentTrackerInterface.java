package com.cydarel.lib.common.interfaces;

import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * Interface for ContentTracker.
 */
public interface ContentTrackerInterface {

    /**
     * This method is used to set Videoview.
     */
    public void setVideoView(VideoView videoView);

    /**
     * This method is used to set MediaPlayer.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer);

    /**
     * This method is used to stop.
     */
    public void stop();

    /**
     * This method is used to stop immediately.
     */
    public void forceStop();

    /**
     * This method is used to check the validation.
     */
    public Boolean isValid();

    /**
     * This method is used to resume.
     */
    public void resume();

}
