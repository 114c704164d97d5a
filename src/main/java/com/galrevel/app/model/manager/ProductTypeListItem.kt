/*
 * Describes one product type; every field defaults to empty text or zero.
 */
package com.galrevel.app.model.manager

data class ProductTypeListItem (

	val typePath : String = "",
	val typeName : String = "",
	val typeLogo : String = "",
	val typeId : Int = 0
)
