/*
 * Player controls a panel uses: seeking with a flag for whether the user did it, duration,
 * position, playing state, ParamHandler and pause.
 */
package app.edit.callback;

import app.edit.data.ParamHandler;

public interface PlayerControls {

    void onSeekTo(int value, boolean fromUser);

    int getDuration();

    int getCurrentPosition();

    boolean isPlaying();

    ParamHandler getParamHandler();

    void onVideoPause();
}
