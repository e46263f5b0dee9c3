/*
 * Fixes T to OrderRoomData so Gson fills content with orders.
 */
package com.ralnolix.cn.logic.response.order;

import com.ralnolix.cn.logic.response.Page;

public class OrderRoomPage extends Page<OrderRoomData> {
}
