package com.brivilin.weicai.model;

import java.util.List;

/**
 * The user's games reply. Data is the list shown in the home game grid.
 */
public class RespMyGameData extends BaseResp<List<GameBean>> {
}
