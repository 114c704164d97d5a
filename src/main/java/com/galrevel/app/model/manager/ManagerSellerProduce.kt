/*
 * Pairs a status code with a nullable list of ProuctListItem rows.
 */
package com.galrevel.app.model.manager

data class ManagerSellerProduce (

	val prouctList : List<ProuctListItem> ?,
	val status : Int = 0
)
