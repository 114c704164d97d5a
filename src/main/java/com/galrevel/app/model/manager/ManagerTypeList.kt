/*
 * Pairs a status code with a nullable list of product types.
 */
package com.galrevel.app.model.manager

data class ManagerTypeList (

	val productTypeList : List<ProductTypeListItem> ?,
	val status : Int = 0
)
