/*
 * Maps the notice list reply to one bean of public fields per rolling notice, each with its title,
 * optional action, speed and countdown.
 */
package com.brivilin.weicai.model;

import java.util.List;

/**
 * Notice reply. Each notice rolls in the home notice bar; ScrollSpeed "slow" keeps it longer, and
 * Action, when present, is opened on a tap.
 */
public class RespHomeMsg extends BaseResp<List<RespHomeMsg.Bean>> {

    public static class Bean {
        public String Title;
        public ActionBean Action;
        public String ScrollSpeed;
        public int CountdownSeconds;
    }
}
