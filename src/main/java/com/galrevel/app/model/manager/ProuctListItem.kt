/*
 * Holds one product row with Double prices; saleStatus must be passed, while type defaults to 2
 * and may change.
 */
package com.galrevel.app.model.manager

data class ProuctListItem(// 这是供应商管理的数据类

        val accountId: String = "",
        val marketPrice: Double = 0.0,
        val productId: String = "",
        val imagePath: String = "",
        val purchasePrice: Double = 0.0,
        val mainType: Int = 0,
        val secondType: Int = 0,
        val productName: String = "",
        val saleStatus: Boolean,
        var  type:Int=2)
