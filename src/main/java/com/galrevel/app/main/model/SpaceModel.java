/*
 * Empty type with no fields; unlike most models here, it does not extend BaseModel.
 */
package com.galrevel.app.main.model;

public class SpaceModel {
}
