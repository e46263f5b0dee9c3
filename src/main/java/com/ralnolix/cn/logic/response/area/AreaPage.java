/*
 * Fixes T to AreaData so Gson fills content with activities.
 */
package com.ralnolix.cn.logic.response.area;

import com.ralnolix.cn.logic.response.Page;

public class AreaPage extends Page<AreaData> {
}
