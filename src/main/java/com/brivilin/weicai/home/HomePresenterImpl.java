/*
 * Fetches three data sets for the home screen: index content, the signed-in user's games and
 * notices. Each load builds a request through ServiceFactory, and its callback checks the response
 * before passing it on to the listener given at construction. Requests whose state is not
 * accepted, or that fail, are mostly dropped without reaching the view.
 */
package com.brivilin.weicai.home;

import com.brivilin.weicai.util.ListUtils;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.common.ApiClient;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.model.RespHomeData;
import com.brivilin.weicai.model.RespHomeMsg;
import com.brivilin.weicai.model.RespMyGameData;

import java.util.ArrayList;
import java.util.List;

/**
 * Every request issued is kept until cancelRequests cancels all of them. Results are passed to the view
 * only through HomeDataListener.
 */
public class HomePresenterImpl implements HomeCallbacks.HomeActionListener {

    private HomeCallbacks.HomeDataListener homeView;
    /**
     * Each request is added when issued and stays in the list after it completes or is cancelled.
     */
    private List<ApiRequest.HttpRequest> pendingRequests = new ArrayList<>();

    public HomePresenterImpl(HomeCallbacks.HomeDataListener homeView) {
        this.homeView = homeView;
    }

    @Override
    public void loadHomeData() {
        // Sends the app version and the cached layout version with the request. Whether the result
        // came from cache is ignored.
        ApiRequest.HttpRequest request = ServiceFactory.create()
                .url("Content/GetIndexContent")
                .param("appversion", ListUtils.getAppVersion())
                .param("layoutversion", ApiClient.getInstance().getLayoutVersion())
                .post()
                .execute(new ApiRequest.ResponseCallback<RespHomeData>() {

                    @Override
                    public void onSuccess(RespHomeData response, boolean fromCache) {
                        // A response with null Data counts as a failure, so the fragment still
                        // stops its refresh spinner.
                        if (response.Data != null)
                            homeView.onHomeDataLoaded(response);
                        else
                            homeView.onLoadFailed();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        homeView.onLoadFailed();
                    }
                });
        pendingRequests.add(request);
    }

    @Override
    public void loadMyGames() {
        // Without a token no request is made, so the panel keeps its previous content.
        if (!UserSession.getToken().isEmpty()) {
            ApiRequest.HttpRequest request = ServiceFactory.create()
                    .url("Account/GetMyGame")
                    .get()
                    .execute(new ApiRequest.ResponseCallback<RespMyGameData>() {
                        @Override
                        public void onSuccess(RespMyGameData response, boolean fromCache) {
                            // An "unlogin" state clears the stored token rather than notifying the
                            // view. Other states and network failures are ignored.
                            if ("success".equals(response.State))
                                homeView.onMyGameDataLoaded(response);
                            else if ("unlogin".equals(response.State))
                                UserSession.setToken("");
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                        }
                    });
            pendingRequests.add(request);

        }
    }

    @Override
    public void loadNotices() {

        ApiRequest.HttpRequest request = ServiceFactory.create()
                .url("Content/GetNoticeContent")
                .get()
                .execute(new ApiRequest.ResponseCallback<RespHomeMsg>() {
                    @Override
                    public void onSuccess(RespHomeMsg response, boolean fromCache) {
                        // Only "success" responses reach the view; anything else leaves the notice
                        // bar as it was.
                        if ("success".equals(response.State))
                            homeView.onHomeMsgLoaded(response);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                    }
                });
        pendingRequests.add(request);

    }

    @Override
    public void cancelRequests() {
        // Cancels every request added so far, including ones that have already finished.
        if (pendingRequests != null) {
            for (ApiRequest.HttpRequest request : pendingRequests) {
                request.cancel();
            }
        }
    }
}
