/*
 * Holds one product row with prices as whole numbers; only saleStatus lacks a default and may
 * change.
 */
package com.galrevel.app.model.manager

data class CateListItem (

	val accountId : String = "",
	val marketPrice : Int = 0,
	val productId : String = "",
	val imagePath : String = "",
	val purchasePrice : Int = 0,
	val mainType : Int = 0,
	val secondType : Int = 0,
	val productName : String = "",
	var saleStatus : Boolean
)
