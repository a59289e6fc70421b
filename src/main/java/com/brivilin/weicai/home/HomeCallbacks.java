/*
 * Pairs the home screen's request side (load home data, the user's games and notices, cancel
 * pending calls) with the listener that receives each loaded result or a load failure.
 */
package com.brivilin.weicai.home;

import com.brivilin.weicai.model.RespHomeData;
import com.brivilin.weicai.model.RespHomeMsg;
import com.brivilin.weicai.model.RespMyGameData;

public class HomeCallbacks {
    public interface HomeActionListener {
        void loadHomeData();

        void loadMyGames();

        void loadNotices();

        void cancelRequests();
    }

    public interface HomeDataListener {
        void onHomeDataLoaded(RespHomeData data);

        void onHomeMsgLoaded(RespHomeMsg homeMsg);

        void onMyGameDataLoaded(RespMyGameData data);

        void onLoadFailed();
    }
}
