/*
 * Pairs a status code with a nullable list of CateListItem rows.
 */
package com.galrevel.app.model.manager

data class ManagerCateProduce (

	val prouctList : List<CateListItem> ?,
	val status : Int = 0
)
