/*
 * Bridges an AIR exit request to FastSdk.exit and reports back to ActionScript, as a status event,
 * which side ended the game.
 */
package com.belrevex.open.fastaccess.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.FastSdk;

/**
 * 退出
 */
public class ExitFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // No extra argument is passed, and the function returns null at once. The outcome arrives
        // later through one of the two callbacks below.
        FastSdk.exit(context.getActivity(), null, new ExitCallback() {
            @Override
            public void onCustomExit(String value) {
                // A game-side exit and a channel-side exit map to different event codes, so
                // ActionScript can tell who closed the game.
                SDKExtension.callback(SDKContext.EXIT_BY_GAME, value);
            }

            @Override
            public void onExitSuccess(String value) {
                SDKExtension.callback(SDKContext.EXIT_BY_CHANNEL, value);
            }
        });
        return null;
    }

}
