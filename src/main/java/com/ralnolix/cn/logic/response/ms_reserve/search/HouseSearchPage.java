/*
 * Fixes T to HouseSearchData so Gson fills content with houses.
 */
package com.ralnolix.cn.logic.response.ms_reserve.search;

import com.ralnolix.cn.logic.response.Page;

public class HouseSearchPage extends Page<HouseSearchData> {
}
